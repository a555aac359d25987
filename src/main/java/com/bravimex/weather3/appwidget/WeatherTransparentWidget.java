/*
 * Renders a home-screen widget that shows today's date in two parts (day of week and the rest)
 * together with the current city's weather. onUpdate and onReceive both lead to
 * setUpWidgetAppViews, but onReceive does so only for a fixed set of time, locale, unlock and
 * app-defined actions, and only while at least one instance is placed. setUpWidgetAppViews builds
 * a RemoteViews in updateViews, fills the weather part in updateWeatherViews, attaches a click
 * intent, and pushes the one result to every instance of this provider. The date helpers write the
 * shared static week_time and date_time fields, which updateViews reads right after calling one of
 * them. The layout is chosen from the device brand, read from a system property with Build.BRAND
 * as the fallback.
 */
package com.bravimex.weather3.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bravimex.weather3.R;
import com.bravimex.weather3.SettingsActivity;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.ui.UIManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeatherTransparentWidget extends AppWidgetProvider {

    private static final String TAG = "WeatherTransparentWidget";
    /**
     * Compared exactly when choosing the layout but ignoring case when choosing the date helper. A
     * brand of "sugar" therefore gets the default layout but the setWeekAndMonth date.
     */
    private static final String SUGAR_BRAND = "SUGAR";

    /**
     * Reassigned from WidgetUtils on every updateViews call and read only right after, so its
     * value never carries from one call to the next.
     */
    private static boolean isAlticeProject = false;

    /**
     * Shared by all calls and instances. The split helpers overwrite these only when the formatted
     * date holds ", ", so otherwise the last values (or "") remain on screen.
     */
    private static String week_time = "";
    private static String date_time = "";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.d(TAG, "[onUpdate]");

        setUpWidgetAppViews(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into onUpdate, onEnabled and
        // onDisabled calls. An update broadcast already refreshes the views through onUpdate, and
        // the checks below cover the other actions.
        super.onReceive(context, intent);

        String action = intent.getAction();
        Logger.d(TAG, "[onReceive], action:" + action + "\n this:" + this + ", context:" + context + ", application:" + context.getApplicationContext());

        // Time and locale broadcasts can arrive when no instance is placed, and in that case no
        // views are built.
        if(widgetExists(context)) {
            if(Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_DATE_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_LOCALE_CHANGED.equals(action)
                    || WidgetUtils.ACTION_CURRENT_WEATHER_CHANGED.equals(action)
                    || Intent.ACTION_USER_PRESENT.equals(action)
                    || SettingsActivity.ACTION_APE_WEATHER_UPDATE.equals(action)) {

                setUpWidgetAppViews(context);
            }
        }

    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.d(TAG, "[onEnabled]");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.d(TAG, "[onDisabled]");
    }

    /**
     * updateViews must run first because it creates the RemoteViews that the weather and click
     * steps then change. The same object goes to every id, so all instances show the same content.
     */
    public void setUpWidgetAppViews(Context context) {
        RemoteViews updateViews = updateViews(context);
        updateWeatherViews(context, updateViews);

        PendingIntent weatherPI = createAppWeatherDetailPendingIntent(context);
        updateViews.setOnClickPendingIntent(R.id.widgetLayoutMain, weatherPI);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The ids are fetched fresh on each call. If none are placed, the array is empty and
        // updateAppWidget changes nothing.
        int[] widgetId = manager.getAppWidgetIds(new ComponentName(context, WeatherTransparentWidget.class));
        manager.updateAppWidget(widgetId, updateViews);

        Logger.d(TAG, "[setUpWidgetAppViews], widgetId.length:" + widgetId.length);
    }

    /**
     * Static, so it needs no instance. The branches are tried in order (project flag, brand, "EE"
     * in the system date format, Chinese language), and only the first match sets the date fields.
     */
    public static RemoteViews updateViews(Context context) {
        RemoteViews views;

        if (SUGAR_BRAND.equals(getBrand())) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_main_4x2_transparent_sugar);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_main_4x2_transparent);
        }

        // The setting may be null or empty when no format was chosen; the isEmpty check below
        // covers both cases.
        String data_value = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        String date_string = "";

        Logger.d(TAG, "[updateViews], data_value:" + data_value);

        // Matches any pattern with two or more E letters in a row. "EEE, MMM d" matches, but "E,
        // MMM d" does not.
        boolean isTypeContainsEE= !TextUtils.isEmpty(data_value) && data_value.contains("EE");

        isAlticeProject = WidgetUtils.isWikFrAlticeProject();
        if(isAlticeProject) {
            setAlticeWeekAndMonth(context);
            date_string = date_time + "  " + week_time;
        } else if(SUGAR_BRAND.equalsIgnoreCase(getBrand())) {
            setWeekAndMonth(context);
            date_string = date_time + "  " + week_time;
        } else if(isTypeContainsEE) { // date format setting includes a day-of-week pattern
            setLastThreeDateTypeInSettings(context, data_value);
            date_string = date_time + "  " + week_time;
        } else {
            // Outside Chinese this uses the format string from getDateFormatStringWiko instead of
            // getDateFormatString, with the same split at ", ".
            if(WidgetUtils.isCnLanguage()) {
                setWeekAndMonth(context);
                date_string = date_time + "  " + week_time;
            } else {
                setWikoWeekAndMonth(context);
                date_string = date_time + "  " + week_time;
            }
        }

        // Only the two parts are shown, each in its own view. date_time usually keeps the leading
        // space from the split.
        views.setTextViewText(R.id.date_week, week_time);
        views.setTextViewText(R.id.date_month, date_time);

        return views;
    }

    /**
     * Splits at the first ", ". For example "Mon, 12 Jan" gives week_time "Mon" and date_time " 12
     * Jan".
     */
    private static void setAlticeWeekAndMonth(Context context) {
        String formatted = WidgetUtils.getDateFormatStringAltice(context);
        String date = WidgetUtils.formatDate(System.currentTimeMillis(), formatted);
        Logger.d(TAG, "[setAlticeWeekAndMonth], formatted = " + formatted + ", date = " + date);
        // The split needs a comma followed by a space. Without one, both fields keep their
        // previous values.
        if(date != null && date.contains(", ")) {
            week_time = date.substring(0, date.indexOf(", "));
            date_time = date.substring(date.indexOf(", ") + 1);
        }
    }

    private static void setWikoWeekAndMonth(Context context) {
        String formatted = WidgetUtils.getDateFormatStringWiko(context);
        String date = WidgetUtils.formatDate(System.currentTimeMillis(), formatted);
        Logger.d(TAG, "[setWikoWeekAndMonth], formatted = " + formatted + ", date = " + date);
        if(date != null && date.contains(", ")) {
            week_time = date.substring(0, date.indexOf(", "));
            date_time = date.substring(date.indexOf(", ") + 1);
        }
    }

    private static void setLastThreeDateTypeInSettings(Context context, String dateFormat) {
        String[] dateText = WidgetUtils.getDateString(context, dateFormat);
        // getDateString has to return at least two entries: index 0 becomes the week part and
        // index 1 the date part.
        week_time = dateText[0];
        date_time = dateText[1];
        Logger.d(TAG, "setLastThreeDateTypeInSettings------>week = " + week_time + ",date_time = " + date_time);
        // If either part is empty, both are recomputed from the default format. setWeekAndMonth
        // may still leave the values from getDateString in place when its own date has no ", ".
        if(TextUtils.isEmpty(week_time) || TextUtils.isEmpty(date_time)) {
            setWeekAndMonth(context);
        }
    }

    private static void setWeekAndMonth(Context context) {
        String formatted = WidgetUtils.getDateFormatString(context);
        String date = WidgetUtils.formatDate(System.currentTimeMillis(), formatted);
        Logger.d(TAG, "[setAlticeWeekAndMonth], formatted = " + formatted + ", date = " + date);

        // This check uses Build.BRAND directly, not getBrand. For that brand slashes always become
        // spaces, so "Mon, 12/01" turns into "Mon, 12 01". Other brands get the same replacement
        // only when the system date format contains "EE".
        if (WidgetUtils.CLOUD_FONE.equals(Build.BRAND)) {
            if (date != null) {
                date = date.replace("/", " ");
            }
        } else {
            String data_value = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

            if(data_value != null) {
                if(data_value.contains("EE")) {
                    if(date != null) {
                        date = date.replace("/", " ");
                    }
                }
            }
        }

        Logger.d(TAG, "setWeekAndMonth------>222date = " + date);
        // The replacement above runs before the split, so slashes never reach either field on
        // those paths.
        if (date != null && date.contains(", ")) {
            week_time = date.substring(0, date.indexOf(", "));
            date_time = date.substring(date.indexOf(", ") + 1);
        }
    }

    /**
     * The city comes from the WeatherManager singleton. If there is no city, or no stored info for
     * its id, placeholders are shown. Both branches set the same views, so each one gets a value
     * whichever branch runs.
     */
    private void updateWeatherViews(Context context, RemoteViews widgetView) {
        Resources res = context.getResources();
        UIManager uiManager = UIManager.getInstance();
        WeatherManager wm = WeatherManager.getInstance();
        WeatherCity city = wm.getCurrentCity();
        WeatherInfo weatherInfo = null;

        if (city != null) {
            weatherInfo = wm.getWeatherInfo(city.getCityId());
        }

        if (weatherInfo == null) {
            int textColorID = R.color.white_color;

            widgetView.setViewVisibility(R.id.located_city_icon, View.GONE);
            widgetView.setTextViewText(R.id.cur_temperature, "--");
            widgetView.setTextViewText(R.id.forecast_text, "N/A");

            widgetView.setTextColor(R.id.cur_temperature, res.getColor(textColorID));
            widgetView.setTextColor(R.id.forecast_text, res.getColor(textColorID));

            final int tempUnitIconID = R.drawable.unit_degree;
            drawVectorImage(context, widgetView, R.id.temp_units, tempUnitIconID, textColorID);

            final int weatherIconID = R.drawable.weather_err_widget;
            final int colorID = R.color.widget_weather_na_color;
            drawVectorImage(context, widgetView, R.id.forecastImage, weatherIconID, colorID);

            widgetView.setTextViewText(R.id.cityText, context.getText(R.string.weather_unknow));

        } else {
            int textColorID = R.color.white_color;
            final String curTemp = weatherInfo.getTemp();

            // The converted string is shown as it comes back, and the unit image is always the
            // degree drawable.
            final String cTemp = com.bravimex.weather3.util.Settings.convertTemp2C(curTemp, context);
            widgetView.setTextViewText(R.id.cur_temperature, cTemp);
            widgetView.setTextColor(R.id.cur_temperature, res.getColor(textColorID));
            final int tempUnitIconID = R.drawable.unit_degree;
            drawVectorImage(context, widgetView, R.id.temp_units, tempUnitIconID, textColorID);

            // acc_code must hold a decimal integer. Otherwise Integer.valueOf throws, and the
            // exception leaves setUpWidgetAppViews before updateAppWidget runs, so the instances
            // keep their earlier views.
            int code = Integer.valueOf(weatherInfo.getCondition().acc_code);
            String phraseText = weatherInfo.getCondition().phrase;
            // The provider's phrase is preferred. Only when it is null or empty is the text looked
            // up from the condition code.
            if (!TextUtils.isEmpty(phraseText)) {
                widgetView.setTextViewText(R.id.forecast_text, weatherInfo.getCondition().phrase);
            } else {
                String text = uiManager.getAccuWeatherConditionString(code);
                widgetView.setTextViewText(R.id.forecast_text, text);
            }
            widgetView.setTextColor(R.id.forecast_text, res.getColor(textColorID));

            int iconResID = uiManager.getAccuWeatherConditionIconResId(code);
            int colorValID =
                    uiManager.getAccuWeatherConditionIconVectorColorID(code, true);
            drawVectorImage(context, widgetView, R.id.forecastImage, iconResID, colorValID);

            widgetView.setTextViewText(R.id.cityText, weatherInfo.getCityName());
            // city is non-null here, because weatherInfo is only looked up when city is non-null.
            widgetView.setViewVisibility(R.id.located_city_icon, ((city.isLocated() ? View.VISIBLE : View.GONE)));
        }
    }

    /**
     * Only a VectorDrawable is tinted. SRC_IN keeps its shape's alpha and replaces its colour,
     * while other drawable types go to the bitmap untinted. The bitmap made by WidgetUtils is what
     * the RemoteViews carries.
     */
    private void drawVectorImage(Context context, RemoteViews widgetView, int viewId, int drawableID, int colorID) {
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(drawableID, null);

        if ((drawable instanceof VectorDrawable)) {
            drawable.setColorFilter(res.getColor(colorID), PorterDuff.Mode .SRC_IN);
        }

        Bitmap bmp = WidgetUtils.drawableToBitmap(drawable);
        widgetView.setImageViewBitmap(viewId, bmp);
    }

    /**
     * A null id array counts as zero instances.
     */
    private boolean widgetExists(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, WeatherTransparentWidget.class));
        int length = widgetIds == null ? 0: widgetIds.length;
        Logger.d(TAG, "widgetExists------>length = " + length);
        return length > 0;
    }

    /**
     * The activity is named by explicit package and class, and request code 0 is used each time.
     */
    private PendingIntent createAppWeatherDetailPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.bravimex.weather3", "com.bravimex.weather3.DetailActivity");
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private boolean isFahrenheitTemp(Context context) {
        return "1".equals(com.bravimex.weather3.util.Settings.getCurrTempUnitValue(context));
    }

    // Reads a system property through the hidden android.os.SystemProperties class.
    private static String systemPropertiesGet(String key, String defValue) {
        String ret = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[]{String.class, String.class});
            ret = (String)get.invoke(c, new Object[]{key, defValue});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A null or empty property, including the null from a failed reflective call, falls back to
     * Build.BRAND. updateViews calls this up to twice per refresh.
     */
    private static String getBrand() {
        String brandVersion = systemPropertiesGet("ro.product.brand", "");

        if(brandVersion == null || brandVersion.isEmpty()) {
            brandVersion = Build.BRAND;
        }
        return brandVersion;
    }
}
