/*
 * Helpers shared by the tips tests. FreshApplication nulls the TipAlarmManager and TipPreferences
 * singletons before WeatherApplication.onCreate(), so they are built again for each test's
 * Application. clearStatic does that nulling by reflection. seedLocatedCity stores a located,
 * current city whose weather is dated now, which the smart-notify rules treat as today's.
 */
package com.bravimex.weather3.tips;

import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.application.WeatherApplication;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;

import java.lang.reflect.Field;

/**
 * Test support: a located, current city with today's weather, and an application that starts
 * like a new process (Robolectric keeps static singletons from test to test).
 */
public class TipsTestSupport {

    public static class FreshApplication extends WeatherApplication {
        @Override
        public void onCreate() {
            // The singletons are cleared before super.onCreate(), because the start already uses
            // them; the alarm tests expect alarms scheduled at start.
            clearStatic(TipAlarmManager.class, "sTipAlarmManager");
            clearStatic(TipPreferences.class, "sInstance");
            super.onCreate();
        }
    }

    /**
     * Sets a static field to null. A missing or renamed field fails the test with an
     * AssertionError instead of leaving stale state behind.
     */
    public static void clearStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Saves the city as located and current with weather updated now. */
    public static WeatherInfo seedLocatedCity(String temp, String accCode, String alert, String headline) {
        CityInfo city = new CityInfo();
        city.setId("2151330");
        city.setName("Testville");
        city.setIsLocated(true);
        WeatherInfo info = new WeatherInfo();
        info.setCityID("2151330");
        // The weather is dated at the current time, so the smart alert and forecast rules accept
        // it as today's.
        info.getCondition().lDate = String.valueOf(System.currentTimeMillis());
        info.getCondition().temp = temp;
        info.getCondition().type = "23";
        info.getCondition().acc_code = accCode;
        info.getCondition().phrase = "Sunny";
        info.getCondition().alert_text = alert;
        info.getCondition().headline_text = headline;
        WeatherManager wm = WeatherManager.getInstance();
        // processCityWeather stores the city and its weather. The next call makes the located city
        // current, and the method returns what WeatherManager now holds for id 2151330.
        wm.processCityWeather(city, info);
        wm.updateCurrentCity(wm.getLocatedCity().getId());
        return wm.getWeatherInfo("2151330");
    }
}
