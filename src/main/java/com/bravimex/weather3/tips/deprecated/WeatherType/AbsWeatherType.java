/*
 * Base for the code-driven tip categories. Each subclass supplies parallel tables: rows of numeric
 * weather codes, plus icon, small-icon and message resource arrays indexed by row. getTipSummary
 * takes the next day's forecast code, finds its row and builds a TipSummary from that row's
 * resources. It adds the subclass background and tag, and the city name.
 */
package com.bravimex.weather3.tips.deprecated.WeatherType;

import android.text.TextUtils;

import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.tips.TipSummary;

public abstract class AbsWeatherType {
    private static final String TAG = AbsWeatherType.class.getName();

    /**
     * Degree thresholds used by Temperature. A change of 5 or more in the next day's high or low
     * triggers a tip.
     */
    public static final int TEMPERATURE_DIFF_HIGH = 5; //°
    public static final int TEMPERATURE_DIFF_LOW  = 5; //°

    public static final int INDEX_FORECAST_TODAY   = 0;
    public static final int INDEX_FORECAST_NEXTDAY = 1;

    /**
     * The next-day index 1 must exist, so at least two forecasts are needed.
     */
    public static final int MIN_NEED_FORECAST_COUNT = 2;

    protected static final int TYPE_NONE = -1;

    /**
     * Weather index
     */
    private int[][] WEATHER_ARRAY = null;

    /**
     * Weather icon for large view
     */
    private int[] ICON_ARRAY = null;

    /**
     * Weather icon for small view
     */
    private int[] SMALL_ICON_ARRAY = null;

    /**
     * Tips messages
     */
    private int[] MESSAGE_ARRAY = null;


    public AbsWeatherType(int[][] weather, int[] icon, int[] smallIcon, int[] message) {
        WEATHER_ARRAY = weather;
        ICON_ARRAY = icon;
        SMALL_ICON_ARRAY = smallIcon;
        MESSAGE_ARRAY = message;
    }

    private int getArrayIndex(String weatherType) {
        return getArrayIndex(weatherType, WEATHER_ARRAY);
    }

    /**
     * Returns the index of the first row containing the parsed code. It returns -1 if the table or
     * type is null or nothing matches. Integer.valueOf throws NumberFormatException for a
     * non-numeric or empty string. For example, "13" in Precipitation's table returns 1.
     */
    public static int getArrayIndex(String weatherType, int[][] sourceArray) {
        if (sourceArray == null || weatherType == null) {
            return -1;
        }

        int iType = Integer.valueOf(weatherType);
        int index = -1;

        for (int i = 0; i < sourceArray.length; i++) {
            int[] array = sourceArray[i];

            for (int j = 0; j < array.length; j++) {
                if (iType == array[j]) {
                    index = i;
                    break;
                }
            }

            // Stops the outer loop too, so the earliest matching row wins.
            if (index != -1) {
                break;
            }
        }

        return index;
    }

    private int getIconRes(String weatherType) {
        // 0 stands for no resource when the code is not in this type's table.
        int iconRes = 0;
        int index = getArrayIndex(weatherType);

        if (index != -1) {
            iconRes = ICON_ARRAY[index];
        }

        return iconRes;
    }

    private int getSmallIconRes(String weatherType) {
        int iconRes = 0;
        int index = getArrayIndex(weatherType);

        if (index != -1) {
            iconRes = SMALL_ICON_ARRAY[index];
        }

        return iconRes;
    }

    private int getMessageRes(String weatherType) {
        int messageRes = 0;
        int index = getArrayIndex(weatherType);

        if (index != -1) {
            messageRes = MESSAGE_ARRAY[index];
        }

        return messageRes;
    }

    protected TipSummary innerTipSummary(String weatherType) {
        TipSummary tipSummary = new TipSummary();

        // No title resource is ever set by this path.
        tipSummary.setTitleRes(0);
        tipSummary.setIconRes(getIconRes(weatherType));
        tipSummary.setSmallIconRes(getSmallIconRes(weatherType));
        tipSummary.setMessageRes(getMessageRes(weatherType));

        tipSummary.setBackground(getBackgroundRes());
        tipSummary.setWeatherType(getTag());

        return tipSummary;
    }

    /**
     * 获取天气对应的TipSummary
     */
    public TipSummary getTipSummary(WeatherInfo weather) {
        TipSummary summary = null;

        // Fewer than two forecasts, or a next-day code outside this type's table, yields null.
        if (weather.getForecastList().size() >= MIN_NEED_FORECAST_COUNT) {
            String nextDayWeatherType = weather.getForecast(INDEX_FORECAST_NEXTDAY).type;

            if (getArrayIndex(nextDayWeatherType) != -1) {
                summary = innerTipSummary(nextDayWeatherType);

                // Prefers the location's city name and falls back to getCityName. If both are
                // empty, the city is left unset.
                String cityName = weather.getLocation().cityName;
                if (TextUtils.isEmpty(cityName)) {
                    cityName = weather.getCityName();
                }
                if (!TextUtils.isEmpty(cityName)) {
                    summary.setCity(cityName);
                }
            }
        }

        return summary;
    }

    public abstract String getTag();

    protected abstract int getBackgroundRes();
}
