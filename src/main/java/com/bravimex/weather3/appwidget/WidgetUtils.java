/*
 * Helpers for the app widget: read two system properties to pick build-specific behaviour, test
 * the default locale's language, build or load date patterns for the widget clock, split a
 * system-formatted date into weekday and month-day text, and render a Drawable into a Bitmap.
 * Every member is static and no mutable state is shared. getDateString depends on
 * formatNowForSetting, which formats the current time with a hidden platform formatter reached by
 * reflection. Reflection failures are printed and replaced by defaults instead of being thrown.
 */
package com.bravimex.weather3.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.weather3.R;
import com.bravimex.weather3.core.service.common.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WidgetUtils {

    private final static String TAG = "MyWeatherWidget/WidgetUtils";

    public static final String ACTION_CURRENT_WEATHER_CHANGED = "com.bravimex.weather.current.changed";

    /**
     * Destination formats recognized by getDateString; any other pattern makes it return two empty
     * strings.
     */
    private static final String DATE_TYPE_4 = "EE-MM-dd-yyyy";
    private static final String DATE_TYPE_5 = "EE-dd-MM-yyyy";
    private static final String DATE_TYPE_6 = "yyyy-MM-dd-EE";

    /**
     * The *_DEFAULT values are both the fallback passed to SystemProperties.get and the value kept
     * when reflection fails, and neither equals the value it is compared with.
     */
    private static final String PROJECT = "ro.project";
    private static final String WIKO_FR = "wik_fr";
    private static final String PROJECT_DEFAULT = "trunk";

    private static final String OPERATOR = "ro.tinno.operator";
    private static final String OPERATOR_DEFAULT = "open_market";
    private static final String ALTICE_OPERATOR = "altice";
    public static final String CLOUD_FONE = "CloudFone";

    /**
     * Reads the project property through android.os.SystemProperties.get(key, default) by
     * reflection, as that class is not public API, and returns true only when it equals WIKO_FR;
     * any reflection error leaves the default and so yields false.
     */
    public static boolean isWikFrProject() {
        String project = PROJECT_DEFAULT;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            project = (String) method.invoke(clazz, PROJECT, PROJECT_DEFAULT);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace();
        }
        return WIKO_FR.equals(project);
    }

    /**
     * Reads both properties with the same Method and needs both to match; if the first invoke
     * fails, both keep their defaults, so the result is false.
     */
    public static boolean isWikFrAlticeProject() {
        String project = PROJECT_DEFAULT;
        String operator = OPERATOR_DEFAULT;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            project = (String) method.invoke(clazz, PROJECT, PROJECT_DEFAULT);
            operator = (String) method.invoke(clazz, OPERATOR, OPERATOR_DEFAULT);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "[isWikFrAlticeProject]------>project = " + project + ",operator = " + operator);
        return (WIKO_FR.equals(project) && ALTICE_OPERATOR.equals(operator));
    }

    /**
     * Each language check reads Locale.getDefault() on every call, so a locale change applies at
     * once; only the language code is compared, so region variants such as fr_CA also match.
     */
    public static boolean isFrLanguage() {
        return Locale.FRENCH.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    public static boolean isCnLanguage() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    public static boolean isThLanguage() {
        return "th".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }
    /**
     * Derives a year-less widget date pattern from the system date format setting, keeping its
     * day, month and weekday widths and their order. The setting is not read for the SUGAR brand
     * (case-insensitive), which therefore always gets the resource default. Example: "EEE, MMM d,
     * yyyy" gives dayValue "d", monthValue "MMM", weekValue "EEE" at positions 9, 5 and 0, hence
     * "EEE, MMM/d".
     */
    public static String getDateFormatString(Context context) {
        String value = null;
        if (!"SUGAR".equalsIgnoreCase(BaseConfigs.getBrand())) {
            value = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        }
        String ret = null;
        Logger.d(TAG, "[getDateFormatString], value = " + value);
        boolean isZh = Locale.getDefault().getLanguage().equals("zh");
        boolean isAr = Locale.getDefault().getLanguage().equals("ar");
        boolean isTr = Locale.getDefault().getLanguage().equals("tr");
        if (value != null) {
            // Widths are tested longest first, so "MMMM" is not taken as "MMM" or "MM".
            String dayValue = value.indexOf("dd") < 0 ? "d" : "dd";
            String monthValue;
            if (value.indexOf("MMMM") < 0) {
                if (value.indexOf("MMM") >= 0) {
                    monthValue = "MMM";
                } else {
                    monthValue = value.indexOf("MM") < 0 ? "M" : "MM";
                }
            } else {
                monthValue = "MMMM";
            }
            // When the setting has no weekday one is still shown: "E", or the full "EEEE" for
            // Turkish.
            boolean noWeek = value.indexOf("E") < 0;
            String weekValue = "E";
            if (isTr) {
                weekValue = "EEEE";
            }
            if(!noWeek) {
                weekValue = value.indexOf("EEEE") < 0 ? (value.indexOf("EEE") < 0 ? (value.indexOf("EE") < 0 ? "E" : "EE") : "EEE") : "EEEE";
            }
            int day = value.indexOf(dayValue);
            int month = value.indexOf(monthValue);
            int week = value.indexOf(weekValue);
            Logger.d(TAG, "noWeek = " + noWeek + "; dayValue = " + dayValue + "; monthValue = " + monthValue + "; weekValue = " + weekValue);
            Logger.d(TAG, "day = " + day + "; month = " + month + "; week = " + week);
            // The day suffix is added after the positions are found, so it cannot affect the
            // search.
            if (isZh && value.indexOf("MMM") >= 0) {
                dayValue += context.getResources().getString(R.string.day_suffix);
            }
            Logger.d(TAG, "dayValue = " + dayValue);
            // The weekday goes first when the setting has none or puts it before both day and
            // month, and last when it follows both. For "dd/MM/yyyy" (no weekday, day at 0, month
            // at 3) the result is "E, dd/MM". A weekday between day and month matches no branch
            // and leaves ret null.
            if (month >= 0 && day >= 0) {
                if (noWeek) {
                    ret = weekValue + ", ";
                    if (month < day) {
                        ret = ret + monthValue + "/" + dayValue;
                    } else {
                        ret = ret + dayValue + "/" + monthValue;
                    }
                } else if (week < month && week < day) {
                    ret = weekValue + ", ";
                    if (month < day) {
                        ret = ret + monthValue + "/" + dayValue;
                    } else {
                        ret = ret + dayValue + "/" + monthValue;
                    }
                } else if (month < day) {
                    if (week > day) {
                        ret = monthValue + "/";
                        ret = ret + dayValue + ", " + weekValue;
                    }
                } else if (day < month && week > month) {
                    ret = dayValue + "/";
                    ret = ret + monthValue + ", " + weekValue;
                }
            }
        }
        // A null result, or any Arabic locale, falls back to the resource pattern; Chinese then
        // gets the day suffix too.
        if (ret == null || isAr) {
            ret = context.getResources().getString(R.string.default_widget_date_format_no_year);
            if (isZh) {
                ret = ret + context.getResources().getString(R.string.day_suffix);
            }
        }
        return ret;
    }

    public static String getDateFormatStringWiko(Context context) {
        return context.getResources().getString(R.string.default_widget_date_format_no_year_wiko);
    }

    public static String getDateFormatStringAltice(Context context) {
        return context.getResources().getString(R.string.default_widget_date_format_no_year_altice);
    }

    /**
     * SimpleDateFormat.format takes the Long as a Number of epoch milliseconds; the pattern is
     * parsed with the default locale on each call.
     */
    public static String formatDate(Long time, String destFormat) {
        return new SimpleDateFormat(destFormat).format(time);
    }

    /**
     * Splits the current date from formatNowForSetting at commas and spaces. For DATE_TYPE_4 a
     * string such as "A, B, C" gives "A" and " B", because starting at indexOf(", ") + 1 keeps the
     * space after the comma.
     */
    public static String[] getDateString(Context context,String destFormat) {
        String date = formatNowForSetting(context, destFormat);
        Logger.d(TAG, "getDateString------>settings date = " + date);
        String weekDay = "", monthDay = "";
        // A missing separator makes substring throw; the error is logged and any part already set
        // is returned, the rest staying empty.
        try {
            if (DATE_TYPE_4.equals(destFormat)) {
                weekDay = date.substring(0, date.indexOf(","));
                monthDay = date.substring(date.indexOf(", ") + 1, date.lastIndexOf(","));
            } else if (DATE_TYPE_5.equals(destFormat)) {
                weekDay = date.substring(0, date.indexOf(","));
                monthDay = date.substring(date.indexOf(", ") + 1, date.lastIndexOf(" "));
            } else if (DATE_TYPE_6.equals(destFormat)) {
                weekDay = date.substring(date.indexOf(", ") + 1, date.length());
                monthDay = date.substring(date.indexOf(" ") + 1, date.lastIndexOf(", "));
            }
        } catch (Exception e) {
            Logger.e(TAG, "date format incorrect:" + e.toString());
        }
        return new String[]{weekDay, monthDay};
    }

    /**
     * Calls android.text.format.DateFormat.getDateFormatForSetting by reflection, since it is not
     * in the public SDK; if the method is absent or fails, the empty string is returned.
     */
    public static String formatNowForSetting(Context context, String destFormat) {
        String date = "";
        Calendar mDummyDate = Calendar.getInstance();
        mDummyDate.setTimeInMillis(System.currentTimeMillis());
        try {
            Class<?> DateFormatClass = Class.forName("android.text.format.DateFormat");
            Method method = DateFormatClass.getMethod("getDateFormatForSetting", Context.class, String.class);
            java.text.DateFormat dateFormat = (java.text.DateFormat) method.invoke(DateFormatClass,
                    context, destFormat);
            date = dateFormat.format(mDummyDate.getTime());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Draws at the intrinsic size into a new bitmap, ARGB_8888 when the drawable may be
     * translucent and the smaller RGB_565 when opaque. The intrinsic size must be positive, since
     * Bitmap.createBitmap rejects non-positive sizes.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable
                .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into whatever bounds it had
        // before.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Formats today in the default locale's FULL date style with the year removed and weekday and
     * month shortened, keeping the locale's order and separators.
     */
    public static String getLocalizedDate() {
        Locale current = Locale.getDefault();
        Date date = new Date();
        // The cast gives access to toPattern and applyPattern, which only SimpleDateFormat has.
        SimpleDateFormat fullFormat = (SimpleDateFormat) DateFormat.getDateInstance(
                DateFormat.FULL, current);

        String pattern = fullFormat.toPattern();
        // Removes the year along with the unquoted non-letters around it and any quoted word just
        // before or after it, then shortens the weekday and month. Example: "EEEE, MMMM d, y"
        // becomes "EEEE, MMMM d", then "EEE, MMM d".
        pattern = pattern.replaceAll("(?:\\s*'[^']*')?[^\\p{Alpha}']*y+[^\\p{Alpha}']*(?:'[^']*'[^\\p{Alpha}']*)?", "");
        pattern = pattern.replaceAll("E+", "EEE");
        pattern = pattern.replaceAll("M+", "MMM");

        // applyPattern keeps the formatter's locale symbols, so the shortened names stay
        // localized.
        fullFormat.applyPattern(pattern);

        return fullFormat.format(date);
    }
}
