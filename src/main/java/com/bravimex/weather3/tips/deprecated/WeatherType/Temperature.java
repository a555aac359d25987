/*
 * Tip category driven by the change in forecast temperatures between today and the next day rather
 * than by a weather code. innerMatch classifies the change as none, cooling, heating or large.
 * newInstance, match, getBackgroundRes and getTipSummary all rely on that result. getTipSummary is
 * overridden to pick resources directly, because this type has no code table.
 */
package com.bravimex.weather3.tips.deprecated.WeatherType;

import android.text.TextUtils;

import com.bravimex.weather3.R;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.tips.TipSummary;

public class Temperature extends AbsWeatherType {
    /**
     * Results of innerMatch. Large means both the high and the low moved by at least the
     * threshold.
     */
    private static final int TYPE_TEMPERATURE_NONE    = -1;
    private static final int TYPE_TEMPERATURE_COOLING = 0;
    private static final int TYPE_TEMPERATURE_HEATING = 1;
    private static final int TYPE_TEMPERATURE_LARGE   = 2;

    public static final String TAG = Temperature.class.getName();

    /**
     * Weather icon for large view
     */
    private static final int[] ICON_ARRAY = {
            R.drawable.ic_weather_cooling,
            R.drawable.ic_weather_heating };

    /**
     * Weather icon for small view
     */
    private static final int[] SMALL_ICON_ARRAY = {
            R.drawable.ic_weather_cooling_small,
            R.drawable.ic_weather_heating_small };

    /**
     * Tips messages
     */
    private static final int[] MESSAGE_ARRAY = {
            R.string.tips_sudden_cooling,
            R.string.tips_sudden_heating,
            R.string.tips_sudden_large_temperature };

    /**
     * The data given at creation. getBackgroundRes classifies this object, not the argument of
     * getTipSummary.
     */
    private WeatherInfo mWeatherInfo;

    private Temperature(WeatherInfo weatherInfo) {
        // A null code table makes every base getArrayIndex return -1.
        super(null, ICON_ARRAY, SMALL_ICON_ARRAY, MESSAGE_ARRAY);

        mWeatherInfo = weatherInfo;
    }

    public static Temperature newInstance(WeatherInfo weatherInfo) {
        if (innerMatch(weatherInfo) != TYPE_TEMPERATURE_NONE) {
            return new Temperature(weatherInfo);
        }

        return null;
    }

    @Override
    protected int getBackgroundRes() {
        int background = 0;
        // Large and heating use the warning background, cooling uses the cold one, and none leaves
        // 0.
        int result = innerMatch(mWeatherInfo);

        if (result == TYPE_TEMPERATURE_LARGE) {
            background = R.drawable.ic_weather_background_waring;
        } else if (result == TYPE_TEMPERATURE_HEATING) {
            background = R.drawable.ic_weather_background_waring;
        } else if (result == TYPE_TEMPERATURE_COOLING) {
            background = R.drawable.ic_weather_background_cold;
        }

        return background;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public TipSummary getTipSummary(WeatherInfo weather) {
        TipSummary tipSummary = new TipSummary();

        // The message and icons come from the argument weather, while the background comes from
        // mWeatherInfo. The two agree when the same object is passed.
        int result = innerMatch(weather);
        tipSummary.setBackground(getBackgroundRes());
        tipSummary.setWeatherType(TAG);
        // A large change uses the heating icons whatever its direction.
        if (result == TYPE_TEMPERATURE_LARGE) {
            tipSummary.setMessageRes(R.string.tips_sudden_large_temperature);
            tipSummary.setIconRes(R.drawable.ic_weather_heating);
            tipSummary.setSmallIconRes(R.drawable.ic_weather_heating_small);
        } else if (result == TYPE_TEMPERATURE_HEATING) {
            tipSummary.setMessageRes(R.string.tips_sudden_heating);
            tipSummary.setIconRes(R.drawable.ic_weather_heating);
            tipSummary.setSmallIconRes(R.drawable.ic_weather_heating_small);
        } else if (result == TYPE_TEMPERATURE_COOLING) {
            tipSummary.setMessageRes(R.string.tips_sudden_cooling);
            tipSummary.setIconRes(R.drawable.ic_weather_cooling);
            tipSummary.setSmallIconRes(R.drawable.ic_weather_cooling_small);
        } else {
            // No qualifying change means no summary.
            tipSummary = null;
        }

        if (tipSummary != null) {
            String city = weather.getLocation().cityName;
            if (TextUtils.isEmpty(city)) {
                city = weather.getCityName();
            }
            if (!TextUtils.isEmpty(city)) {
                tipSummary.setCity(city);
            }
        }

        return tipSummary;
    }

    public static String match(WeatherInfo weatherInfo) {
        String result = null;

        if (innerMatch(weatherInfo) != TYPE_TEMPERATURE_NONE) {
            result = TAG;
        }

        return result;
    }

    /**
     * Needs at least two forecasts and non-empty highs and lows, otherwise it returns none.
     * Non-integer strings make Integer.valueOf throw. For example, today 20/10 and tomorrow 14/8
     * give diffs of -6 and -2, which is cooling. Tomorrow 26/16 gives +6 and +6, which is large.
     */
    private static int innerMatch(WeatherInfo weatherInfo) {
        int result = TYPE_TEMPERATURE_NONE;

        if (weatherInfo.getForecastList().size() >= AbsWeatherType.MIN_NEED_FORECAST_COUNT) {
            WeatherInfo.WeatherForecast today = weatherInfo.getForecast(AbsWeatherType.INDEX_FORECAST_TODAY);
            WeatherInfo.WeatherForecast next = weatherInfo.getForecast(AbsWeatherType.INDEX_FORECAST_NEXTDAY);

            if (!TextUtils.isEmpty(today.tempHigh)
                    && !TextUtils.isEmpty(today.tempLow)
                    && !TextUtils.isEmpty(next.tempHigh)
                    && !TextUtils.isEmpty(next.tempLow)) {
                int tHighToday = Integer.valueOf(today.tempHigh);
                int tLowToday = Integer.valueOf(today.tempLow);
                int tHighTomorrow = Integer.valueOf(next.tempHigh);
                int tLowTomorrow = Integer.valueOf(next.tempLow);

                int diffTempHigh = tHighTomorrow - tHighToday;
                int diffTempLow = tLowTomorrow - tLowToday;

                // Both changes are checked first. Otherwise the high's change takes precedence
                // over the low's, and its sign picks heating or cooling.
                if (Math.abs(diffTempHigh) >= TEMPERATURE_DIFF_HIGH
                        && Math.abs(diffTempLow) >= TEMPERATURE_DIFF_LOW) {
                    result = TYPE_TEMPERATURE_LARGE;
                } else if (Math.abs(diffTempHigh) >= TEMPERATURE_DIFF_HIGH) {
                    result = diffTempHigh > 0 ? TYPE_TEMPERATURE_HEATING : TYPE_TEMPERATURE_COOLING;
                } else if (Math.abs(diffTempLow) >= TEMPERATURE_DIFF_LOW) {
                    result = diffTempLow > 0 ? TYPE_TEMPERATURE_HEATING : TYPE_TEMPERATURE_COOLING;
                }
            }
        }

        return result;
    }
}
