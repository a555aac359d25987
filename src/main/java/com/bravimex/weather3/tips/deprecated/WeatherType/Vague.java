/*
 * Category for codes 20 to 22 in one row, mapped to the smog icons and the vague tip message with
 * the warning background. newInstance returns an instance or null, and match returns this class's
 * name or null, for the same membership test.
 */
package com.bravimex.weather3.tips.deprecated.WeatherType;

import com.bravimex.weather3.R;

public class Vague extends AbsWeatherType {
    public static final String TAG = Vague.class.getName();

    /**
     * Vague weather
     */
    private static final int[][] VAGUE_WEATHER = { { 20, 21, 22 } };

    /**
     * Weather icon for large view
     */
    private static final int[] ICON_ARRAY = { R.drawable.ic_weather_smog };

    /**
     * Weather icon for small view
     */
    private static final int[] SMALL_ICON_ARRAY = { R.drawable.ic_weather_smog_small };

    /**
     * Tips messages
     */
    private static final int[] MESSAGE_ARRAY = { R.string.tips_sudden_vague };

    private Vague() {
        super(VAGUE_WEATHER, ICON_ARRAY, SMALL_ICON_ARRAY, MESSAGE_ARRAY);
    }

    /**
     * Private construction through this factory guarantees every instance matched a code in the
     * table.
     */
    public static Vague newInstance(String weatherType) {
        if (getArrayIndex(weatherType, VAGUE_WEATHER) != -1) {
            return new Vague();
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
     * Any code from 20 to 22 yields the same tag, which WeatherFactory uses to compare days.
     */
    public static String match(String weatherType) {
        String result = null;

        if (getArrayIndex(weatherType, VAGUE_WEATHER) != -1) {
            result = TAG;
        }

        return result;
    }
}
