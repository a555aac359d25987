/*
 * Category for weather codes 23 to 26, held in a single row that maps to the sunny icons and sunny
 * tip message, with the normal background. newInstance and match make the same membership test:
 * one returns an instance or null, the other this class's name or null.
 */
package com.bravimex.weather3.tips.deprecated.WeatherType;

import com.bravimex.weather3.R;

public class Normal extends AbsWeatherType {
    public static final String TAG = Normal.class.getName();

    /**
     * Normal weather
     */
    private static final int[][] NORMAL_WEATHER = { { 23, 24, 25, 26 } };

    /**
     * Weather icon for large view
     */
    private static final int[] ICON_ARRAY = { R.drawable.ic_weather_sunny };

    /**
     * Weather icon for small view
     */
    private static final int[] SMALL_ICON_ARRAY = { R.drawable.ic_weather_sunny_small };

    /**
     * Tips messages
     */
    private static final int[] MESSAGE_ARRAY = { R.string.tips_sudden_sunny };

    /**
     * Private, so instances come only from newInstance after the code has matched.
     */
    private Normal() {
        super(NORMAL_WEATHER, ICON_ARRAY, SMALL_ICON_ARRAY, MESSAGE_ARRAY);
    }

    public static Normal newInstance(String weatherType) {

        if (getArrayIndex(weatherType, NORMAL_WEATHER) != -1) {
            return new Normal();
        }

        return null;
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.ic_weather_background_normal;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * WeatherFactory compares these tag strings to tell whether two days fall in the same
     * category.
     */
    public static String match(String weatherType) {
        String result = null;

        if (getArrayIndex(weatherType, NORMAL_WEATHER) != -1) {
            result = TAG;
        }

        return result;
    }
}
