/*
 * Category for codes 1 to 4 in one row, mapped to the wind icons and wind tip message with the
 * warning background. newInstance returns an instance or null, and match returns this class's name
 * or null, for the same membership test.
 */
package com.bravimex.weather3.tips.deprecated.WeatherType;

import com.bravimex.weather3.R;

public class Wind extends AbsWeatherType {
    public static final String TAG = Wind.class.getName();

    /**
     * Wind weather
     */
    private static final int[][] WIND_WEATHER = { { 1, 2, 3, 4 } };

    /**
     * Weather icon for large view
     */
    private static final int[] ICON_ARRAY = { R.drawable.ic_weather_wind };

    /**
     * Weather icon for small view
     */
    private static final int[] SMALL_ICON_ARRAY = { R.drawable.ic_weather_wind_small };

    /**
     * Tips messages
     */
    private static final int[] MESSAGE_ARRAY = { R.string.tips_sudden_wind };

    private Wind() {
        super(WIND_WEATHER, ICON_ARRAY, SMALL_ICON_ARRAY, MESSAGE_ARRAY);
    }

    /**
     * Returns null for codes outside 1 to 4. WeatherFactory tries this class last.
     */
    public static Wind newInstance(String weatherType) {
        if (getArrayIndex(weatherType, WIND_WEATHER) != -1) {
            return new Wind();
        }

        return null;
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.ic_weather_background_waring;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * The tag is the fully qualified class name, compared as a string against other days' tags.
     */
    public static String match(String weatherType) {
        String result = null;

        if (getArrayIndex(weatherType, WIND_WEATHER) != -1) {
            result = TAG;
        }

        return result;
    }
}
