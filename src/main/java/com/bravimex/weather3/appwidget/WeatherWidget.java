/*
 * Renders a home-screen widget that shows one date line and the current city's weather in a fixed
 * layout. onUpdate, and onReceive for a set of time, locale, unlock and app-defined actions while
 * at least one instance exists, call setUpWidgetAppViews. That method builds the views in
 * updateViews, adds the weather in updateWeatherViews, sets the click intent, and sends the result
 * to every instance. updateViews picks one date helper, which fills the shared static week_time
 * and date_time fields, and then joins them into the single line. The one exception is a branch
 * that takes WidgetUtils.getLocalizedDate whole. The brand comes from BaseConfigs, and text
 * colours come from widget_text_weather_wiko.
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

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.weather3.R;
import com.bravimex.weather3.SettingsActivity;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.ui.UIManager;

public class WeatherWidget extends AppWidgetProvider {
    private static final String TAG = "MyWeatherWidget";

    /**
     * Set from WidgetUtils at the start of each updateViews call and read only in the next line,
     * so nothing depends on its earlier value.
     */
    private static boolean isAlticeProject = false;

    /**
     * Static and shared. They are overwritten only when a formatted date holds ", ", so stale
     * values or "" can carry into date_string.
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
        // The base class sends standard widget broadcasts to onUpdate, onEnabled or onDisabled.
        // The list below handles the extra actions.
        super.onReceive(context, intent);

        String action = intent.getAction();
        Logger.d(TAG, "[onReceive], action:" + action + "\n this:" + this + ", context:" + context + ", application:" + context.getApplicationContext());

        // Skips the refresh when no instance of this provider is placed.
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
     * updateViews creates the RemoteViews, and the later steps change that same object. One
     * RemoteViews is sent to all ids, so every instance looks the same.
     */
    public void setUpWidgetAppViews(Context context) {
        RemoteViews updateViews = updateViews(context);
        updateWeatherViews(context, updateViews);

        PendingIntent weatherPI = createAppWeatherDetailPendingIntent(context);
        updateViews.setOnClickPendingIntent(R.id.widgetLayoutMain, weatherPI);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // With no placed instances the array is empty and the update has no effect.
        int[] widgetId = manager.getAppWidgetIds(new ComponentName(context, WeatherWidget.class));
        manager.updateAppWidget(widgetId, updateViews);

        Logger.d(TAG, "[setUpWidgetAppViews], widgetId.length:" + widgetId.length);
    }

    /**
     * The layout never changes. The branches are tried in order (project flag, brand, "EE" format,
     * WikFr project, default), and the first that matches decides the date text.
     */
    public static RemoteViews updateViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_4x2_wiko);

        // May be null when no format is set; isEmpty below treats null and "" alike.
        String data_value = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        String date_string = "";

        Logger.d(TAG, "[updateViews], data_value:" + data_value);

        // True for patterns such as "EEE dd/MM" and false for a single "E".
        boolean isTypeContainsEE= !TextUtils.isEmpty(data_value) && data_value.contains("EE");

        isAlticeProject = WidgetUtils.isWikFrAlticeProject();
        if(isAlticeProject) {
            setAlticeWeekAndMonth(context);
            date_string = date_time + "  " + week_time;
        } else if("SUGAR".equalsIgnoreCase(BaseConfigs.getBrand())) {
            setWeekAndMonth(context);
            date_string = date_time + "  " + week_time;
        } else if(isTypeContainsEE) { // date format setting includes a day-of-week pattern
            setLastThreeDateTypeInSettings(context, data_value);
            date_string = date_time + "  " + week_time;
        } else if(WidgetUtils.isWikFrProject()) {
            if(WidgetUtils.isCnLanguage()) {
                setWeekAndMonth(context);
                date_string = date_time + "  " + week_time;
            } else {
                try {
                    if(WidgetUtils.isThLanguage()) {
                        setWeekAndMonth(context);
                        date_string = date_time + "  " + week_time;
                    } else {
                        date_string = WidgetUtils.getLocalizedDate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setWeekAndMonth(context);
                    date_string = date_time + "  " + week_time;
                }
            }
        } else {
            // Every device that fits no earlier branch gets the default format and the ", " split.
            setWeekAndMonth(context);
            date_string = date_time + "  " + week_time;
        }

        // The date part comes first, then two spaces, then the week part. For example date_time "
        // 12 Jan" and week_time "Mon" give " 12 Jan  Mon".
        views.setTextViewText(R.id.date, date_string);

        return views;
    }

    /**
     * Splits at the first ", ". The text before it becomes week_time, and the rest, keeping the
     * leading space, becomes date_time.
     */
    private static void setAlticeWeekAndMonth(Context context) {
        String formatted = WidgetUtils.getDateFormatStringAltice(context);
        String date = WidgetUtils.formatDate(System.currentTimeMillis(), formatted);
        Logger.d(TAG, "[setAlticeWeekAndMonth], formatted = " + formatted + ", date = " + date);
        // The date needs ", " to split. Without it, both fields keep the values from the previous
        // call, or "" on the first call.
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
        // getDateString must return at least two entries: index 0 is the week part and index 1 is
        // the date part.
        String[] dateText = WidgetUtils.getDateString(context, dateFormat);
        week_time = dateText[0];
        date_time = dateText[1];
        Logger.d(TAG, "setLastThreeDateTypeInSettings------>week = " + week_time + ",date_time = " + date_time);
        // An empty part triggers setWeekAndMonth. If that date also lacks ", ", the values from
        // getDateString stay.
        if(TextUtils.isEmpty(week_time) || TextUtils.isEmpty(date_time)) {
            setWeekAndMonth(context);
        }
    }

    private static void setWeekAndMonth(Context context) {
        String formatted = WidgetUtils.getDateFormatString(context);
        String date = WidgetUtils.formatDate(System.currentTimeMillis(), formatted);
        Logger.d(TAG, "[setAlticeWeekAndMonth], formatted = " + formatted + ", date = " + date);

        // The brand is checked through Build.BRAND here, not BaseConfigs. For that brand "Tue,
        // 3/2" becomes "Tue, 3 2"; other brands do the same only when the system format contains
        // "EE".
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
        // For example "Tue, 3 Feb" gives week_time "Tue" and date_time " 3 Feb", with the space
        // kept.
        if (date != null && date.contains(", ")) {
            week_time = date.substring(0, date.indexOf(", "));
            date_time = date.substring(date.indexOf(", ") + 1);
        }
    }

    /**
     * Uses the WeatherManager singleton's current city. No city, or no info for its id, shows
     * placeholders. Both branches set the same views.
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

        Logger.i(TAG, "[updateWeatherViews], weatherInfo:" + weatherInfo);

        if (weatherInfo == null) {
            int textColorID = R.color.widget_text_weather_wiko;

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
            int textColorID = R.color.widget_text_weather_wiko;
            final String curTemp = weatherInfo.getTemp();

            // The converted text is shown unchanged, next to the degree drawable.
            final String cTemp = com.bravimex.weather3.util.Settings.convertTemp2C(curTemp, context);
            widgetView.setTextViewText(R.id.cur_temperature, cTemp);
            widgetView.setTextColor(R.id.cur_temperature, res.getColor(textColorID));
            final int tempUnitIconID = R.drawable.unit_degree;
            drawVectorImage(context, widgetView, R.id.temp_units, tempUnitIconID, textColorID);

            // acc_code must be a decimal integer string. Otherwise Integer.valueOf throws before
            // updateAppWidget, and the placed instances keep their previous views.
            int code = Integer.valueOf(weatherInfo.getCondition().acc_code);
            String phraseText = weatherInfo.getCondition().phrase;
            // A non-empty phrase from the data wins, and the code's text from UIManager is the
            // fallback.
            if (!TextUtils.isEmpty(phraseText)) {
                widgetView.setTextViewText(R.id.forecast_text, weatherInfo.getCondition().phrase);
            } else {
                String text = uiManager.getAccuWeatherConditionString(code);
                widgetView.setTextViewText(R.id.forecast_text, text);
            }
            widgetView.setTextColor(R.id.forecast_text, res.getColor(textColorID));

            int iconResID = uiManager.getAccuWeatherConditionIconResId(code);
            int colorValID =
                    uiManager.getAccuWeatherConditionIconVectorColorID(code, false);
            drawVectorImage(context, widgetView, R.id.forecastImage, iconResID, colorValID);

            widgetView.setTextViewText(R.id.cityText, weatherInfo.getCityName());
            // city is known to be non-null here, because weatherInfo can only be set when a city
            // exists.
            widgetView.setViewVisibility(R.id.located_city_icon, ((city.isLocated() ? View.VISIBLE : View.GONE)));
        }
    }

    /**
     * A VectorDrawable is tinted with SRC_IN, which keeps its shape and replaces its colour. Other
     * drawables are converted untinted, and the bitmap from WidgetUtils is what the view receives.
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

    private boolean widgetExists(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A null result is treated as zero instances.
        int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, WeatherWidget.class));
        int length = widgetIds == null ? 0: widgetIds.length;
        Logger.d(TAG, "widgetExists------>length = " + length);
        return length > 0;
    }

    private PendingIntent createAppWeatherDetailPendingIntent(Context context) {
        Intent intent = new Intent();
        // The target activity is named explicitly by package and class, with request code 0.
        intent.setClassName("com.bravimex.weather3", "com.bravimex.weather3.DetailActivity");
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private boolean isFahrenheitTemp(Context context) {
        return "1".equals(com.bravimex.weather3.util.Settings.getCurrTempUnitValue(context));
    }
}
