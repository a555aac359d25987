/*
 * Turns weather codes, wind readings, temperatures and life-index codes into things the UI can
 * show: localized strings, drawable, layout and raw resource ids, and colour ids. It works with
 * two numbering schemes for conditions, a plain one (0–31) and an Accu one (0–44), and most
 * lookups come in a pair, one method per scheme. init(Context) must run first, because it stores
 * the context and loads the wind, windmill and index arrays that the wind and index-text lookups
 * read; updateResource reloads those arrays. The icon, layout, background and audio methods are
 * fixed switch tables. getWeatherColorId combines the Accu colour table with a comparison of
 * consecutive days' temperatures.
 */
package com.bravimex.weather3.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.Log;

import com.bravimex.weather3.R;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.ui.effect.WeatherEffectCategory;
import com.bravimex.weather3.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UIManager {
    private static final String TAG = "UIManager";

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the instance
     * has no context and no arrays until init has run.
     */
    private static UIManager sInstance = new UIManager();

    /**
     * Set by init and read by every string lookup and by initWindResource; before init it is null,
     * so those methods would throw NullPointerException.
     */
    private Context mContext;

    /**
     * getWindLevel reads these as thresholds: the index of the first entry greater than the
     * converted speed becomes the level, so the entries need to rise for the level to rise with
     * speed.
     */
    private int[] mWindSpeed;
    /**
     * Compared against direction × 10 in getWindDirectionString; consecutive entries act as the
     * bounds of an interval, so the lookup expects them in increasing order.
     */
    private int[] mWindDirection;
    /**
     * Indexed directly by the wind level, so it needs an entry for every index of mWindSpeed that
     * getWindLevel can return.
     */
    private int[] mWindmillSpeed;
    /**
     * Name used when the direction equals mWindDirection[i] exactly; entry 0 is also the fallback
     * when nothing matches.
     */
    private String[] mWindDirectionName;
    /**
     * Name used when the direction lies strictly between mWindDirection[i] and mWindDirection[i +
     * 1].
     */
    private String[] mWindDirectionRegion;

    /**
     * mDrsgIndex and mDrsgBrf are parallel arrays: a code's position in the index array selects
     * the text at the same position in the brief array, so the brief array must be at least as
     * long as the index array.
     */
    private String[] mDrsgIndex;
    private String[] mDrsgBrf;

    /**
     * Same parallel layout as the drsg pair, read by getUVString.
     */
    private String[] mUVIndex;
    private String[] mUVBrf;

    /**
     * Same parallel layout, read by getCWString.
     */
    private String[] mCWIndex;
    private String[] mCWBrf;

    /**
     * Same parallel layout, read by getTravString.
     */
    private String[] mTravIndex;
    private String[] mTravBrf;

    /**
     * Same parallel layout, read by getFluString.
     */
    private String[] mFluIndex;
    private String[] mFluBrf;

    /**
     * Same parallel layout, read by getSportString.
     */
    private String[] mSportIndex;
    private String[] mSportBrf;

    /**
     * Returns the eagerly built instance; the synchronized modifier does not initialise it, so
     * init must still have been called once before any lookup that reads resources.
     */
    public synchronized static UIManager getInstance() {
        return sInstance;
    }

    /**
     * Must run before any wind, windmill, index-text or string lookup. The context is kept for the
     * singleton's lifetime, and every later resource read goes through it.
     */
    public void init(Context context) {
        mContext = context;

        initWindResource();
    }

    /**
     * Loads every array field, not only the wind arrays, from the stored context's resources. Each
     * call replaces the previous arrays with newly read ones and touches no other state, so it can
     * be repeated.
     */
    private void initWindResource() {
        // wind
        mWindSpeed = mContext.getResources().getIntArray(R.array.wind_speed);
        mWindDirection = mContext.getResources().getIntArray(R.array.wind_direction);
        mWindDirectionName = mContext.getResources().getStringArray(R.array.wind_direction_name);
        mWindDirectionRegion = mContext.getResources()
                .getStringArray(R.array.wind_direction_region);

        // drsg
        mDrsgIndex = mContext.getResources().getStringArray(R.array.drsg_index);
        mDrsgBrf = mContext.getResources().getStringArray(R.array.drsg);

        // uv
        mUVIndex = mContext.getResources().getStringArray(R.array.uv_index);
        mUVBrf = mContext.getResources().getStringArray(R.array.uv);

        // cw
        mCWIndex = mContext.getResources().getStringArray(R.array.cw_index);
        mCWBrf = mContext.getResources().getStringArray(R.array.cw);

        // trav
        mTravIndex = mContext.getResources().getStringArray(R.array.trav_index);
        mTravBrf = mContext.getResources().getStringArray(R.array.trav);

        // flu
        mFluIndex = mContext.getResources().getStringArray(R.array.flu_index);
        mFluBrf = mContext.getResources().getStringArray(R.array.flu);

        // sport
        mSportIndex = mContext.getResources().getStringArray(R.array.sport_index);
        mSportBrf = mContext.getResources().getStringArray(R.array.sport);

        // windmill
        mWindmillSpeed = mContext.getResources().getIntArray(R.array.windmill_speed);
    }

    /**
     * Re-reads all arrays through the context given to init, so the wind and index lookups match
     * the resources as they are currently configured; the context itself is not replaced.
     */
    public void updateResource() {
        initWindResource();
    }

    /**
     * An exact match in the table gives mWindDirectionName[i], and a value between two consecutive
     * entries gives mWindDirectionRegion[i] for the lower one. Any other value keeps
     * mWindDirectionName[0].
     */
    public String getWindDirectionString(int direction) {
        String name = mWindDirectionName[0];
        // The table uses a ×10 scale, so a direction of 45 is compared as 450 and 360 as 3600
        // before the fold below.
        int tmpDirection = direction * 10;
        // 360 degrees is the same direction as 0
        if(tmpDirection == 3600)
            tmpDirection = 0;

        // One short of the length because each pass reads mWindDirection[i + 1] as the upper
        // bound. As a result the last entry only ever serves as a bound, so a value equal to it
        // matches neither test and keeps the fallback name.
        final int LENGTH = mWindDirection.length - 1;

        for (int i = 0; i < LENGTH; i++) {
            // The exact test comes first, so a value that sits on a boundary gets the point name
            // rather than a region name.
            if (tmpDirection == mWindDirection[i]) {
                name = mWindDirectionName[i];
                break;
            }

            // Strict on both sides, so values below the first entry or above the last never match
            // here and keep entry 0's name.
            if (tmpDirection > mWindDirection[i] && tmpDirection < mWindDirection[i + 1]) {
                name = mWindDirectionRegion[i];
                break;
            }
        }

        return name;
    }

    /**
     * The level from getWindLevel is used directly as an index into mWindmillSpeed, so the length
     * of that array limits which levels are valid.
     */
    public int getWindmillSpeed(float speed) {
        int level = getWindLevel(speed);
        return mWindmillSpeed[level];
    }

    /**
     * Returns the index of the first mWindSpeed threshold strictly above the converted speed. If
     * the speed reaches or passes every threshold, the loop finds nothing and the level stays 0.
     */
    public int getWindLevel(float speed) {
        int level = 0;
        // The arithmetic is done in float and then truncated, converting kilometres per hour into
        // tenths of a metre per second. A speed of 20 gives 20000 / 3600 = 5.56, × 10 = 55.6, cast
        // to 55; a speed of 36 gives exactly 100.
        int speedMS = (int) ((speed * 1000) / 3600 * 10);
        final int N = mWindSpeed.length;

        for (int i = 0; i < N; i++) {
            // The comparison is strict, so a speed exactly equal to a threshold moves on to the
            // next index.
            if (speedMS < mWindSpeed[i]) {
                level = i;
                break;
            }
        }

        return level;
    }

    public String getWindLevelString(float speed) {
        // The numeric level, not the speed, fills the wind_level template's argument; a level of 3
        // puts 3 into the formatted text.
        return mContext.getString(R.string.wind_level, getWindLevel(speed));
    }

    public String getWeatherCurrLowHigh(String low, String high) {
        // Both values go into the template unchanged as its two arguments; no parsing or unit
        // handling happens here.
        return mContext.getString(R.string.weather_curr_temp_range, low, high);
    }

    public String getWeatherForecastLowHigh(String low, String high) {
        // Same two-argument formatting as getWeatherCurrLowHigh, using the forecast template.
        return mContext.getString(R.string.weather_forecast_temp_range, low, high);
    }

    public String getWeatherConditionString(int type) {
        // The plain-scheme table gives codes 0, 27–31 and any unlisted value the weather_unknow
        // string.
        int id = getWeatherConditionStringResId(type);
        return mContext.getString(id);
    }

    public String getAccuWeatherConditionString(int type) {
        // The Accu table folds several codes into one text; for example 1, 2, 3 and 5 all give
        // weather_sunny.
        int id = getAccuWeatherConditionStringResId(type);
        return mContext.getString(id);
    }

    public String getDayOfWeekString(int offset) {
        // The offset counts whole days from the current instant, so 0 names today, 1 the next day
        // and -1 the previous day.
        Long currentTime = System.currentTimeMillis();
        // MILLIS_IN_DAY is a long, which keeps the multiplication in long. In int, offset *
        // 86400000 would overflow once offset reaches 25. "EE" gives the short weekday name in the
        // default locale.
        String dayOfWeek = convert2Date(currentTime + offset * CommonUtils.MILLIS_IN_DAY, "EE");
        return dayOfWeek;
    }

    // format eg:yyyy-MM-dd
    public static String convert2Date(Long time, String destFormat) {
        // A new formatter is built on each call, in the default locale and time zone. Because
        // SimpleDateFormat is not thread-safe, this keeps concurrent callers from sharing one.
        // format(Object) accepts the Long as a Number and reads it as epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat(destFormat);
        String date = format.format(time);
        return date;
    }

    /**
     * True only when the given instant and the present moment agree on both the day of month and
     * the day of week, each read in the default time zone. The month and year are not compared.
     */
    public static boolean isTaday(Long time) {
        boolean ret = true;
        Calendar currCalendar = Calendar.getInstance();
        Calendar lastUpdateCalendar = Calendar.getInstance();
        lastUpdateCalendar.setTimeInMillis(time);
        if ((currCalendar.get(Calendar.DAY_OF_MONTH) != lastUpdateCalendar
                .get(Calendar.DAY_OF_MONTH))
                || (currCalendar.get(Calendar.DAY_OF_WEEK) != lastUpdateCalendar
                .get(Calendar.DAY_OF_WEEK))) {
            ret = false;
        }

        return ret;
    }

    public String getDateString(int offset) {
        String dateString = "";

        return dateString;
    }

    /**
     * Absolute difference of two integer strings; "-3" and "4" give 7. Null or empty input, or
     * text that is not a plain integer such as "12.5", gives 0 because the NumberFormatException
     * is caught, so such pairs never count as a large change.
     */
    private int getTemperatureAbs(String temp1, String temp2) {
        int retVal = 0;

        try {
            if (temp1 != null && !temp1.isEmpty() && temp2 != null && !temp2.isEmpty()) {
                int value1 = Integer.valueOf(temp1);
                int value2 = Integer.valueOf(temp2);

                retVal = Math.abs(value1 - value2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * In the plain scheme only codes 0 and 23–26 get normal_weather_color; every other value,
     * including unknown ones, keeps bad_weather_color.
     */
    public int getWeatherColorIdByType(int type) {
        int colorId = R.color.bad_weather_color;
        switch (type) {
            case 0:
            case 23:
            case 24:
            case 25:
            case 26:
                colorId = R.color.normal_weather_color;
                break;
            default:
                break;
        }

        return colorId;

    }

    /**
     * In the Accu scheme codes 0–8 and 33–38 are normal and all others are bad. Because 0 is in
     * the normal set, a missing or unparsable code in getWeatherColorId starts out as normal.
     */
    public int getAccuWeatherColorIdByType(int type) {
        int colorId = R.color.bad_weather_color;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                colorId = R.color.normal_weather_color;
                break;
            default:
                break;
        }
        return colorId;
    }

    /**
     * Uses the plain-scheme icon and colour tables. Only a VectorDrawable is tinted: SRC_IN keeps
     * the icon's alpha shape and replaces its colours with the normal or bad weather colour. Other
     * drawable types come back untinted.
     */
    public Drawable getWeatherConditionIconDrawable(Context context, int type) {
        int id = getWeatherConditionIconResId(type);
        Drawable drawable = context.getResources().getDrawable(id);
        if (drawable instanceof VectorDrawable) {
            int colorId = getWeatherColorIdByType(type);
            drawable.setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.SRC_IN);
        }

        return drawable;
    }

    /**
     * A null current day gives the normal colour. Otherwise the Accu colour of acc_code decides,
     * and a normal result can still become bad when the low or high temperature moved by 5 or more
     * from the previous day.
     */
    public int getWeatherColorId(WeatherInfo.WeatherForecast before, WeatherInfo.WeatherForecast current) {
        int colorId;

        if (current == null) {
            colorId = R.color.normal_weather_color;
        } else {
            // Stays 0 when acc_code is null, empty or not an integer, and
            // getAccuWeatherColorIdByType treats 0 as normal.
            int type = 0;
            String code = current.acc_code;
            if (code != null && !code.isEmpty()) {
                try {
                    type = Integer.valueOf(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // check if type is a bad weather
            colorId = getAccuWeatherColorIdByType(type);
            // The temperature test runs only for a normal code. A bad code already gives the bad
            // colour, and a null before skips the test.
            if (colorId == R.color.normal_weather_color) {
                // check if the temperature change by compare to the day before is big.
                if (before != null) {
                    // Either bound is enough. A previous low of "10" and a current low of "16"
                    // give 6 ≥ 5, so the day turns bad even if the highs match; a difference of 4
                    // on both bounds stays normal.
                    if ((getTemperatureAbs(before.tempLow, current.tempLow) >= 5)
                            || (getTemperatureAbs(before.tempHigh, current.tempHigh) >= 5)) {
                        // a change of 5 degrees or more counts as bad weather
                        colorId = R.color.bad_weather_color;
                    }
                }
            }

        }
        return colorId;
    }

    /**
     * Plain codes 1–26 each map to an icon, with 5 and 6 sharing one and 14 and 15 sharing one.
     * Codes 0, 27–31 and any unlisted value give weather_null.
     */
    public int getWeatherConditionIconResId(int type) {
        int id;

        switch (type) {
            case 0:
                id = R.drawable.weather_null;
                break;
            case 1:
                id = R.drawable.weather_tornado;
                break;
            case 2:
                id = R.drawable.weather_tropical_storm;
                break;
            case 3:
                id = R.drawable.weather_hurricane;
                break;
            case 4:
                id = R.drawable.weather_blustery;
                break;
            case 5:
                id = R.drawable.weather_light_rain;
                break;
            case 6:
                id = R.drawable.weather_light_rain;
                break;
            case 7:
                id = R.drawable.weather_heavy_rain;
                break;
            case 8:
                id = R.drawable.weather_showers;
                break;
            case 9:
                id = R.drawable.weather_thunderstorms;
                break;
            case 10:
                id = R.drawable.weather_rainstorms;
                break;
            case 11:
                id = R.drawable.weather_severe_rainstorms;
                break;
            case 12:
                id = R.drawable.weather_rain_and_snow;
                break;
            case 13:
                id = R.drawable.weather_rain_and_hail;
                break;
            case 14:
                id = R.drawable.weather_light_snow;
                break;
            case 15:
                id = R.drawable.weather_light_snow;
                break;
            case 16:
                id = R.drawable.weather_heavy_snow;
                break;
            case 17:
                id = R.drawable.weather_snow_showers;
                break;
            case 18:
                id = R.drawable.weather_snow_and_hail;
                break;
            case 19:
                id = R.drawable.weather_hail;
                break;
            case 20:
                id = R.drawable.weather_dust;
                break;
            case 21:
                id = R.drawable.weather_foggy;
                break;
            case 22:
                id = R.drawable.weather_haze;
                break;
            case 23:
                id = R.drawable.weather_sunny;
                break;
            case 24:
                id = R.drawable.weather_sunny_night;
                break;
            case 25:
                id = R.drawable.weather_cloudy;
                break;
            case 26:
                id = R.drawable.weather_cloudy_night;
                break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            default:
                id = R.drawable.weather_null;
                break;
        }

        return id;
    }

    /**
     * Accu codes that have artwork map to the drawable with the same number in its name. Codes 0,
     * 9, 10, 27, 28, 30, 31 and unlisted values keep the weather_null default set before the
     * switch.
     */
    public int getAccuWeatherConditionIconResId(int type) {
        int id = R.drawable.weather_null;

        switch (type) {
            case 0:
                // Code 0 only breaks, so it keeps the weather_null default.
                break;
            case 1:
                id = R.drawable.accu_weather_type1_icon;
                break;
            case 2:
                id = R.drawable.accu_weather_type2_icon;
                break;
            case 3:
                id = R.drawable.accu_weather_type3_icon;
                break;
            case 4:
                id = R.drawable.accu_weather_type4_icon;
                break;
            case 5:
                id = R.drawable.accu_weather_type5_icon;
                break;
            case 6:
                id = R.drawable.accu_weather_type6_icon;
                break;
            case 7:
                id = R.drawable.accu_weather_type7_icon;
                break;
            case 8:
                id = R.drawable.accu_weather_type8_icon;
                break;
            case 11:
                id = R.drawable.accu_weather_type11_icon;
                break;
            case 12:
                id = R.drawable.accu_weather_type12_icon;
                break;
            case 13:
                id = R.drawable.accu_weather_type13_icon;
                break;
            case 14:
                id = R.drawable.accu_weather_type14_icon;
                break;
            case 15:
                id = R.drawable.accu_weather_type15_icon;
                break;
            case 16:
                id = R.drawable.accu_weather_type16_icon;
                break;
            case 17:
                id = R.drawable.accu_weather_type17_icon;
                break;
            case 18:
                id = R.drawable.accu_weather_type18_icon;
                break;
            case 19:
                id = R.drawable.accu_weather_type19_icon;
                break;
            case 20:
                id = R.drawable.accu_weather_type20_icon;
                break;
            case 21:
                id = R.drawable.accu_weather_type21_icon;
                break;
            case 22:
                id = R.drawable.accu_weather_type22_icon;
                break;
            case 23:
                id = R.drawable.accu_weather_type23_icon;
                break;
            case 24:
                id = R.drawable.accu_weather_type24_icon;
                break;
            case 25:
                id = R.drawable.accu_weather_type25_icon;
                break;
            case 26:
                id = R.drawable.accu_weather_type26_icon;
                break;
            case 29:
                id = R.drawable.accu_weather_type29_icon;
                break;
            case 32:
                id = R.drawable.accu_weather_type32_icon;
                break;
            case 33:
                id = R.drawable.accu_weather_type33_icon;
                break;
            case 34:
                id = R.drawable.accu_weather_type34_icon;
                break;
            case 35:
                id = R.drawable.accu_weather_type35_icon;
                break;
            case 36:
                id = R.drawable.accu_weather_type36_icon;
                break;
            case 37:
                id = R.drawable.accu_weather_type37_icon;
                break;
            case 38:
                id = R.drawable.accu_weather_type38_icon;
                break;
            case 39:
                id = R.drawable.accu_weather_type39_icon;
                break;
            case 40:
                id = R.drawable.accu_weather_type40_icon;
                break;
            case 41:
                id = R.drawable.accu_weather_type41_icon;
                break;
            case 42:
                id = R.drawable.accu_weather_type42_icon;
                break;
            case 43:
                id = R.drawable.accu_weather_type43_icon;
                break;
            case 44:
                id = R.drawable.accu_weather_type44_icon;
                break;
            case 9:
            case 10:
            case 27:
            case 28:
            case 30:
            case 31:
            default:
                break;
        }

        return id;
    }

    /**
     * Notification counterpart of getWeatherConditionIconResId, case for case, using the
     * weather_notification_ drawables with the same fallback for 0, 27–31 and unlisted codes.
     */
    public int getWeatherNotificationConditionIconResId(int type) {
        int id;

        switch (type) {
            case 0:
                id = R.drawable.weather_notification_null;
                break;
            case 1:
                id = R.drawable.weather_notification_tornado;
                break;
            case 2:
                id = R.drawable.weather_notification_tropical_storm;
                break;
            case 3:
                id = R.drawable.weather_notification_hurricane;
                break;
            case 4:
                id = R.drawable.weather_notification_blustery;
                break;
            case 5:
                id = R.drawable.weather_notification_light_rain;
                break;
            case 6:
                id = R.drawable.weather_notification_light_rain;
                break;
            case 7:
                id = R.drawable.weather_notification_heavy_rain;
                break;
            case 8:
                id = R.drawable.weather_notification_showers;
                break;
            case 9:
                id = R.drawable.weather_notification_thunderstorms;
                break;
            case 10:
                id = R.drawable.weather_notification_rainstorms;
                break;
            case 11:
                id = R.drawable.weather_notification_severe_rainstorms;
                break;
            case 12:
                id = R.drawable.weather_notification_rain_and_snow;
                break;
            case 13:
                id = R.drawable.weather_notification_rain_and_hail;
                break;
            case 14:
                id = R.drawable.weather_notification_light_snow;
                break;
            case 15:
                id = R.drawable.weather_notification_light_snow;
                break;
            case 16:
                id = R.drawable.weather_notification_heavy_snow;
                break;
            case 17:
                id = R.drawable.weather_notification_snow_showers;
                break;
            case 18:
                id = R.drawable.weather_notification_snow_and_hail;
                break;
            case 19:
                id = R.drawable.weather_notification_hail;
                break;
            case 20:
                id = R.drawable.weather_notification_dust;
                break;
            case 21:
                id = R.drawable.weather_notification_foggy;
                break;
            case 22:
                id = R.drawable.weather_notification_haze;
                break;
            case 23:
                id = R.drawable.weather_notification_sunny;
                break;
            case 24:
                id = R.drawable.weather_notification_sunny_night;
                break;
            case 25:
                id = R.drawable.weather_notification_cloudy;
                break;
            case 26:
                id = R.drawable.weather_notification_cloudy_night;
                break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            default:
                id = R.drawable.weather_notification_null;
                break;
        }

        return id;
    }

    public int getWeatherConditionIconVectorColorID(int type, boolean isTransparentBg) {
        // The base colour depends only on the background flag: white_color over a transparent
        // background, widget_weather_vector_color otherwise.
        int id = isTransparentBg ? R.color.white_color : R.color.widget_weather_vector_color;
        // Only plain code 23 replaces the base with yellow, whatever the background flag. Codes 24
        // and 25 are listed but keep the base colour.
        switch (type) {
            case 23:
                id = R.color.widget_weather_vector_color_yellow;
                break;
            case 24:
            case 25:
            default:
                break;
        }
        return id;
    }

    public int getAccuWeatherConditionIconVectorColorID(int type, boolean isTransparentBg) {
        int id = isTransparentBg ? R.color.white_color : R.color.widget_weather_vector_color;
        // Accu codes 1, 2, 3 and 5 switch to yellow. Every other listed code falls through to
        // default and keeps the base colour chosen above.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 5:
                id = R.color.widget_weather_vector_color_yellow;
                break;
            case 0:
            case 4:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            default:
                break;
        }
        return id;
    }

    /**
     * Maps Accu codes onto the plain scheme's notification icons by grouping them: 1/2/3/5 sunny,
     * 4/6/7/8 cloudy, 33/34/37 sunny night, 35/36/38 cloudy night. Codes 0, 9, 10, 27, 28, 30, 31
     * and unlisted values keep weather_notification_null.
     */
    public int getAccuWeatherNotificationConditionIconResId(int type) {
        int id = R.drawable.weather_notification_null;

        switch (type) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
            case 5:
                id = R.drawable.weather_notification_sunny;
                break;
            case 4:
            case 6:
            case 7:
            case 8:
                id = R.drawable.weather_notification_cloudy;
                break;
            case 11:
                id = R.drawable.weather_notification_foggy;
                break;
            case 12:
            case 13:
            case 14:
                id = R.drawable.weather_notification_showers;
                break;
            case 15:
            case 16:
            case 17:
                id = R.drawable.weather_notification_thunderstorms;
                break;
            case 18:
            case 26:
                id = R.drawable.weather_notification_heavy_rain;
                break;
            case 19:
            case 20:
            case 21:
                id = R.drawable.weather_notification_light_snow;
                break;
            case 22:
            case 23:
            case 24:
                id = R.drawable.weather_notification_heavy_snow;
                break;
            case 25:
                id = R.drawable.weather_notification_hail;
                break;
            case 29:
                id = R.drawable.weather_notification_rain_and_snow;
                break;
            case 32:
                id = R.drawable.weather_notification_blustery;
                break;
            case 33:
            case 34:
            case 37:
                id = R.drawable.weather_notification_sunny_night;
                break;
            case 35:
            case 36:
            case 38:
                id = R.drawable.weather_notification_cloudy_night;
                break;
            case 39:
            case 40:
                id = R.drawable.weather_notification_showers;
                break;
            case 41:
            case 42:
                id = R.drawable.weather_notification_thunderstorms;
                break;
            case 43:
                id = R.drawable.weather_notification_light_snow;
                break;
            case 44:
                id = R.drawable.weather_notification_heavy_snow;
                break;
            case 9:
            case 10:
            case 27:
            case 28:
            case 30:
            case 31:
            default:
                break;
        }
        return id;
    }

    /**
     * Plain-scheme text table. Codes 5 and 6 give different texts (weather_light_rain,
     * weather_rain) although the icon table shares one icon for them. Codes 0, 27–31 and any other
     * value give weather_unknow.
     */
    private int getWeatherConditionStringResId(int type) {
        int id;

        switch (type) {
            case 0:
                id = R.string.weather_unknow;
                break;
            case 1:
                id = R.string.weather_tornado;
                break;
            case 2:
                id = R.string.weather_tropical_storm;
                break;
            case 3:
                id = R.string.weather_hurricane;
                break;
            case 4:
                id = R.string.weather_blustery;
                break;
            case 5:
                id = R.string.weather_light_rain;
                break;
            case 6:
                id = R.string.weather_rain;
                break;
            case 7:
                id = R.string.weather_heavy_rain;
                break;
            case 8:
                id = R.string.weather_showers;
                break;
            case 9:
                id = R.string.weather_thunderstorms;
                break;
            case 10:
                id = R.string.weather_rainstorms;
                break;
            case 11:
                id = R.string.weather_severe_rainstorms;
                break;
            case 12:
                id = R.string.weather_rain_and_snow;
                break;
            case 13:
                id = R.string.weather_rain_and_hail;
                break;
            case 14:
                id = R.string.weather_light_snow;
                break;
            case 15:
                id = R.string.weather_snow;
                break;
            case 16:
                id = R.string.weather_heavy_snow;
                break;
            case 17:
                id = R.string.weather_snow_showers;
                break;
            case 18:
                id = R.string.weather_snow_and_hail;
                break;
            case 19:
                id = R.string.weather_hail;
                break;
            case 20:
                id = R.string.weather_dust;
                break;
            case 21:
                id = R.string.weather_foggy;
                break;
            case 22:
                id = R.string.weather_haze;
                break;
            case 23:
                id = R.string.weather_sunny;
                break;
            case 24:
                id = R.string.weather_sunny_night;
                break;
            case 25:
                id = R.string.weather_cloudy;
                break;
            case 26:
                id = R.string.weather_cloudy_night;
                break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            default:
                id = R.string.weather_unknow;
                break;
        }

        return id;
    }

    /**
     * Accu text table in which several codes share a text. Codes 35, 36 and 38 resolve to
     * weather_cloudy, while the notification table gives them the cloudy-night icon. Codes 0, 9,
     * 10, 27, 28, 30, 31 and unlisted values give weather_unknow.
     */
    private int getAccuWeatherConditionStringResId(int type) {
        int id;

        switch (type) {
            case 1:
            case 2:
            case 3:
            case 5:
                id = R.string.weather_sunny;
                break;
            case 4:
            case 6:
            case 7:
            case 8:
                id = R.string.weather_cloudy;
                break;
            case 11:
                id = R.string.weather_foggy;
                break;
            case 12:
            case 13:
            case 14:
                id = R.string.weather_showers;
                break;
            case 15:
            case 16:
            case 17:
                id = R.string.weather_thunderstorms;
                break;
            case 18:
            case 26:
                id = R.string.weather_rain;
                break;
            case 19:
            case 20:
            case 21:
                id = R.string.weather_light_snow;
                break;
            case 22:
            case 23:
            case 24:
                id = R.string.weather_snow;
                break;
            case 25:
                id = R.string.weather_hail;
                break;
            case 29:
                id = R.string.weather_rain_and_snow;
                break;
            case 32:
                id = R.string.weather_blustery;
                break;
            case 33:
            case 34:
            case 37:
                id = R.string.weather_sunny_night;
                break;
            case 35:
            case 36:
            case 38:
                id = R.string.weather_cloudy;
                break;
            case 39:
            case 40:
                id = R.string.weather_showers;
                break;
            case 41:
            case 42:
                id = R.string.weather_thunderstorms;
                break;
            case 43:
                id = R.string.weather_light_snow;
                break;
            case 44:
                id = R.string.weather_snow;
                break;
            case 0:
            case 9:
            case 10:
            case 27:
            case 28:
            case 30:
            case 31:
            default:
                id = R.string.weather_unknow;
                break;
        }
        return id;
    }

    /**
     * Picks the animated effect layout for a plain code. Codes 0, 23 and any unlisted value all
     * give effect_clear, and codes 1–4 share effect_wind.
     */
    public int getWeatherBackgroundLayoutId(int type) {
        int id;

        switch (type) {
            case 0:
                id = R.layout.effect_clear;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                id = R.layout.effect_wind;
                break;
            case 5:
                id = R.layout.effect_rain_small;
                break;
            case 6:
                id = R.layout.effect_rain_small;
                break;
            case 7:
                id = R.layout.effect_rain_strong;
                break;
            case 8:
                id = R.layout.effect_rain_random;
                break;
            case 9:
                id = R.layout.effect_thundershowers;
                break;
            case 10:
                id = R.layout.effect_thunderstorms;
                break;
            case 11:
                id = R.layout.effect_rain_heavy;
                break;
            case 12:
                id = R.layout.effect_rain_snow;
                break;
            case 13:
                id = R.layout.effect_rain_hail;
                break;
            case 14:
                id = R.layout.effect_snow_small;
                break;
            case 15:
                id = R.layout.effect_snow_small;
                break;
            case 16:
                id = R.layout.effect_heavy_snow;
                break;
            case 17:
                id = R.layout.effect_snow_random;
                break;
            case 18:
                id = R.layout.effect_snow_hail;
                break;
            case 19:
                id = R.layout.effect_hail;
                break;
            case 20:
                id = R.layout.effect_dust;
                break;
            case 21:
                id = R.layout.effect_fog;
                break;
            case 22:
                id = R.layout.effect_haze;
                break;
            case 23:
                id = R.layout.effect_clear;
                break;
            case 24:
                id = R.layout.effect_clear_night;
                break;
            case 25:
                id = R.layout.effect_cloudy;
                break;
            case 26:
                id = R.layout.effect_cloudy_night;
                break;
            default:
                id = R.layout.effect_clear;
                break;
        }

        return id;
    }

    /**
     * Returns a drawable id for a plain code, or -1, which is not a resource id. -1 comes back for
     * code 0, and for the day/night-dependent codes when category is neither Day nor Night.
     */
    public int getBackgroundResource(int type, WeatherEffectCategory category) {
        // This default stays for codes 27–31 and any unlisted code, because their cases only
        // break.
        int background = R.drawable.clear_day_bg;
        Log.d(TAG, "getBackgroundResource, type = " + type + "  category = " + category);
        switch (type) {
            case 0:
                background = -1;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.clear_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.clear_night_bg;
                } else {
                    background = -1;
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // All the rain codes 5–11 share one pair, and at night they use clear_night_bg
                // rather than a rain background.
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.rain_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.clear_night_bg;
                } else {
                    background = -1;
                }
                break;
            // Codes 12, 13, 18–22, 24 and 26 ignore the category and return one fixed background,
            // so code 24 gives clear_night_bg even when category is Day.
            case 12:
                background = R.drawable.rain_day_bg;
                break;
            case 13:
                background = R.drawable.rain_snow_bg;
                break;
            case 14:
            case 15:
            case 16:
            case 17:
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.rain_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.clear_night_bg;
                } else {
                    background = -1;
                }
                break;
            case 18:
                background = R.drawable.rain_day_bg;
                break;
            case 19:
                background = R.drawable.rain_day_bg;
                break;
            case 20:
                background = R.drawable.dust_day_bg;
                break;
            case 21:
                background = R.drawable.cloudy_fog_bg;
                break;
            case 22:
                background = R.drawable.dust_day_bg;
                break;
            case 23:
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.clear_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.clear_night_bg;
                } else {
                    background = -1;
                }
                break;
            case 24:
                background = R.drawable.clear_night_bg;
                break;
            case 25:
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.cloud_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.clear_night_bg;
                } else {
                    background = -1;
                }
                break;
            case 26:
                background = R.drawable.cloudy_night_xml_bg;
                break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            default:
                break;
        }

        return background;

    }

    /**
     * Accu version of getBackgroundResource. Unlike the plain version it never returns -1: when
     * category is neither Day nor Night, the day/night cases leave the clear_day_bg default in
     * place, and code 0 and unlisted codes get it too.
     */
    public int getAccuBackgroundResource(int type, WeatherEffectCategory category) {
        int background = R.drawable.clear_day_bg;

        Log.d(TAG, "getAccuBackgroundResource, type = " + type);

        switch (type) {
            case 1:
            case 2:
            case 3:
            case 5:
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.clear_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.clear_night_bg;
                }
                break;
            case 4:
            case 6:
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.cloud_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.cloudy_night_xml_bg;
                }
                break;
            case 7:
            case 8:
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.cloud_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.cloudy_night_xml_bg;
                }
                break;
            // Code 11 is the only Accu code here whose background does not depend on the category.
            case 11:
                background = R.drawable.cloudy_fog_bg;
                break;
            // All precipitation codes share one day/night pair, and at night they use
            // rain_night_bg, unlike the plain version.
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.rain_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.rain_night_bg;
                }
                break;
            case 32:
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.clear_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.clear_night_bg;
                }
                break;
            case 33:
            case 34:
            case 37:
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.clear_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.clear_night_bg;
                }
                break;
            // Codes 35–44 share the cloudy pair, so their rain and snow variants show cloud
            // backgrounds rather than the rain pair.
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
                if (WeatherEffectCategory.Day == category) {
                    background = R.drawable.cloud_day_bg;
                } else if (WeatherEffectCategory.Night == category) {
                    background = R.drawable.cloudy_night_xml_bg;
                }
                break;
            case 27:
            case 28:
            case 30:
            case 31:
            default:
                break;
        }
        return background;

    }

    /**
     * Raw sound id for a plain code, or -1 when none is assigned: codes 21, 22, 27–31 and unlisted
     * values. Because -1 is not a raw resource id, it has to be checked for before it is used as
     * one.
     */
    public int getAudioId(int type) {
        int id = -1;
        switch (type) {
            case 0:
                id = R.raw.clear_day;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                id = R.raw.wind_day;
                break;
            case 5:
                id = R.raw.rain_small_day;
                break;
            case 6:
                id = R.raw.rain_small_day;
                break;
            case 7:
                id = R.raw.rain_small_day;
                break;
            case 8:
                id = R.raw.rain_small_day;
                break;
            case 9:
                id = R.raw.thunder_rain_day;
                break;
            case 10:
                id = R.raw.thunder_rain_day;
                break;
            case 11:
                id = R.raw.rain_small_day;
                break;
            case 12:
                id = R.raw.rain_small_day;
                break;
            case 13:
                id = R.raw.rain_small_day;
                break;
            case 14:
                id = R.raw.snow;
                break;
            case 15:
                id = R.raw.snow;
                break;
            case 16:
                id = R.raw.snow;
                break;
            case 17:
                id = R.raw.snow;
                break;
            case 18:
                id = R.raw.snow;
                break;
            case 19:
                id = R.raw.hailstone_day;
                break;
            case 20:
                id = R.raw.wind_day;
                break;
            case 21:
                // Codes 21 and 22 only break, so they keep the -1 default.
                break;
            case 22:
                break;
            case 23:
                id = R.raw.clear_day;
                break;
            case 24:
                id = R.raw.clear_day;
                break;
            case 25:
                id = R.raw.clear_day;
                break;
            case 26:
                id = R.raw.clear_day;
                break;
            case 27:
                break;
            case 28:
                break;
            case 29:
                break;
            case 30:
                break;
            case 31:
                break;
            default:
                break;
        }

        return id;
    }

    /**
     * Accu sound table that returns -1 for codes 9, 10, 11, 27, 28, 30, 31 and unlisted values.
     * Code 11 has an icon and a text but no sound.
     */
    public int getAccuAudioId(int type) {
        int id = -1;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                id = R.raw.clear_day;
                break;
            case 12:
            case 13:
            case 14:
            case 18:
            case 26:
            case 29:
            case 39:
            case 40:
                id = R.raw.rain_small_day;
                break;
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                id = R.raw.thunder_rain_day;
                break;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 43:
            case 44:
                id = R.raw.snow;
                break;
            case 24:
            case 25:
                id = R.raw.hailstone_day;
                break;
            case 32:
                id = R.raw.wind_day;
                break;
            case 9:
            case 10:
            case 11:
            case 27:
            case 28:
            case 30:
            case 31:
            default:
                break;
        }
        return id;
    }

    /**
     * Linear search for an exact, case-sensitive match in mDrsgIndex; on a match the text at the
     * same position in mDrsgBrf is returned, otherwise live_index_none. drsg must not be null,
     * since equals is called on it.
     */
    public String getDrsgString(String drsg) {
        String result = mContext.getString(R.string.live_index_none);
        for (int i = 0; i < mDrsgIndex.length; i++) {
            String object = mDrsgIndex[i];
            if (drsg.equals(object)) {
                result = mDrsgBrf[i];
                // Because of this break, when a code appears twice in the index array the first
                // position wins.
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup as getDrsgString over the UV pair; a non-null argument is required.
     */
    public String getUVString(String uv) {
        String result = mContext.getString(R.string.live_index_none);
        for (int i = 0; i < mUVIndex.length; i++) {
            String object = mUVIndex[i];
            if (uv.equals(object)) {
                result = mUVBrf[i];
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup over the CW pair, falling back to live_index_none.
     */
    public String getCWString(String cw) {
        String result = mContext.getString(R.string.live_index_none);
        for (int i = 0; i < mCWIndex.length; i++) {
            String object = mCWIndex[i];
            if (cw.equals(object)) {
                result = mCWBrf[i];
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup over the Trav pair, falling back to live_index_none.
     */
    public String getTravString(String trav) {
        String result = mContext.getString(R.string.live_index_none);
        for (int i = 0; i < mTravIndex.length; i++) {
            String object = mTravIndex[i];
            if (trav.equals(object)) {
                result = mTravBrf[i];
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup over the Flu pair, falling back to live_index_none.
     */
    public String getFluString(String flu) {
        String result = mContext.getString(R.string.live_index_none);
        for (int i = 0; i < mFluIndex.length; i++) {
            String object = mFluIndex[i];
            if (flu.equals(object)) {
                result = mFluBrf[i];
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup over the Sport pair, falling back to live_index_none.
     */
    public String getSportString(String sport) {
        String result = mContext.getString(R.string.live_index_none);
        for (int i = 0; i < mSportIndex.length; i++) {
            String object = mSportIndex[i];
            if (sport.equals(object)) {
                result = mSportBrf[i];
                break;
            }
        }
        return result;
    }
}
