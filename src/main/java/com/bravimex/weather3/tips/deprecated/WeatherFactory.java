/*
 * Static helpers that sort forecast weather-type codes into the Normal, Precipitation, Vague and
 * Wind categories and decide whether a tip applies. canWeatherSuddenNotify compares today's
 * category with the next day's. canTemperatureNotify delegates to Temperature's rule.
 * createWeatherInstance builds the category object for the next day's code. Categories are always
 * tried in the order Normal, Precipitation, Vague, Wind, and the first match wins.
 */
package com.bravimex.weather3.tips.deprecated;

import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.tips.deprecated.WeatherType.AbsWeatherType;
import com.bravimex.weather3.tips.deprecated.WeatherType.Normal;
import com.bravimex.weather3.tips.deprecated.WeatherType.Precipitation;
import com.bravimex.weather3.tips.deprecated.WeatherType.Temperature;
import com.bravimex.weather3.tips.deprecated.WeatherType.Vague;
import com.bravimex.weather3.tips.deprecated.WeatherType.Wind;

import java.util.List;

public class WeatherFactory {
    private static final String TAG = WeatherFactory.class.getName();

    public static boolean canWeatherSuddenNotify(WeatherInfo weatherInfo) {
        boolean result = false;

        // When the list is non-empty, both index 0 and index 1 are read, so it must then hold at
        // least two forecasts.
        List<WeatherInfo.WeatherForecast> forecastList = WeatherManager.getInstance().getTwoDaysData(weatherInfo);

        String todayWeatherType = null;
        String nextdayWeatherType = null;
        if (forecastList.size() > 0) {
            todayWeatherType = forecastList.get(AbsWeatherType.INDEX_FORECAST_TODAY).type;
            nextdayWeatherType = forecastList.get(AbsWeatherType.INDEX_FORECAST_NEXTDAY).type;
        }

        String today = matchWeather(todayWeatherType);
        String nextday = matchWeather(nextdayWeatherType);
        // Today "23" (Normal) against tomorrow "5" (Precipitation) gives true. "5" against "13"
        // gives false, because match returns one tag per class, not per row.
        if (today != null && nextday != null && !today.equals(nextday)) {
            result = true;
        }

        return result;
    }

    public static boolean canTemperatureNotify(WeatherInfo weatherInfo) {
        boolean result = false;

        if (Temperature.match(weatherInfo) != null) {
            result = true;
        }

        return result;
    }

    public static AbsWeatherType createWeatherInstance(WeatherInfo weatherInfo) {
        WeatherManager.getInstance().getTwoDaysData(weatherInfo);

        String nextDayType = null;
        // With fewer than two forecasts, nextDayType stays null and every newInstance returns
        // null. The same happens for a code in no category table. Temperature is not part of this
        // chain.
        if (weatherInfo.getForecastList().size() >= AbsWeatherType.MIN_NEED_FORECAST_COUNT) {
            nextDayType = weatherInfo.getForecast(AbsWeatherType.INDEX_FORECAST_NEXTDAY).type;
        }

        AbsWeatherType weatherType = Normal.newInstance(nextDayType);
        if (weatherType == null) {
            weatherType = Precipitation.newInstance(nextDayType);
        }
        if (weatherType == null) {
            weatherType = Vague.newInstance(nextDayType);
        }
        if (weatherType == null) {
            weatherType = Wind.newInstance(nextDayType);
        }

        return weatherType;
    }

    /**
     * Returns the fully qualified class name of the first category whose table holds the code, or
     * null.
     */
    private static String matchWeather(String weatherType) {
        String result = Normal.match(weatherType);
        if (result == null) {
            result = Precipitation.match(weatherType);
        }
        if (result == null) {
            result = Vague.match(weatherType);
        }
        if (result == null) {
            result = Wind.match(weatherType);
        }

        return result;
    }
}
