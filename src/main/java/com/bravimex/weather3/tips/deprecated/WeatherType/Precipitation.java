/*
 * Category for codes 5 to 19 in three rows, labelled in the table comment as rain, snow and hail,
 * each with its own icon pair and tip message. It uses the warning background.
 */
package com.bravimex.weather3.tips.deprecated.WeatherType;

import com.bravimex.weather3.R;

public class Precipitation extends AbsWeatherType {
    public static final String TAG = Precipitation.class.getName();

    /**
     * Precipitation weather: rain, snow, hail
     */
    private static final int[][] PRECIPITATION_WEATHER = {
            { 5, 6, 7, 8, 9, 10, 11 },
            { 12, 13, 14, 15, 16, 17 },
            { 18, 19 } };
    
    /**
     * Weather icon for large view
     */
    private static final int[] ICON_ARRAY = {
            R.drawable.ic_weather_rain,
            R.drawable.ic_weather_snow,
            R.drawable.ic_weather_hail };

    /**
     * Weather icon for small view
     */
    private static final int[] SMALL_ICON_ARRAY = {
            R.drawable.ic_weather_rain_small,
            R.drawable.ic_weather_snow_small,
            R.drawable.ic_weather_hail_small };

    /**
     * Tips messages
     */
    private static final int[] MESSAGE_ARRAY = {
            R.string.tips_sudden_rain,
            R.string.tips_sudden_snow,
            R.string.tips_sudden_hail };

    private Precipitation() {
        super(PRECIPITATION_WEATHER, ICON_ARRAY, SMALL_ICON_ARRAY, MESSAGE_ARRAY);
    }

    /**
     * Returns null for any code outside 5 to 19.
     */
    public static Precipitation newInstance(String weatherType) {
        if (getArrayIndex(weatherType, PRECIPITATION_WEATHER) != -1) {
            return new Precipitation();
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
     * Returns the same tag for every row, so a change from rain to snow does not count as a
     * category change in WeatherFactory.
     */
    public static String match(String weatherType) {
        String result = null;

        if (getArrayIndex(weatherType, PRECIPITATION_WEATHER) != -1) {
            result = TAG;
        }

        return result;
    }
}
