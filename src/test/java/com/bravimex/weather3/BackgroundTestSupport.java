/*
 * Static helpers shared by the background and screen tests: they fetch weather synchronously, save
 * a city, and query Robolectric's records of broadcasts and started services. fetchWeather turns
 * the asynchronous listener call into a blocking one with a one-count latch, and addCity builds on
 * it through WeatherManager.processCityWeather. broadcasts, defaultCityAdded and broadcastSent
 * filter the shadow application's broadcast list, which keeps growing for the whole test.
 * waitUntil polls any Callable and idles the main looper between checks.
 */
package com.bravimex.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.job.listener.UpdateWeatherListener;
import com.bravimex.weather3.utils.CommonUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared steps of the application/background tests: weather from the stub server, waits. */
final class BackgroundTestSupport {
    /**
     * City ids kept as strings, in the form the weather requests and the WeatherManager lookups
     * take.
     */
    static final String LONDON = "44418";
    static final String PARIS = "615702";

    private BackgroundTestSupport() {
    }

    /**
     * Blocks for up to 15 s. The one-element array lets the anonymous listener hand its result
     * out. The result code is not checked, so the returned info is whatever the callback
     * delivered.
     */
    static WeatherInfo fetchWeather(String cityId) throws Exception {
        final WeatherInfo[] result = new WeatherInfo[1];
        final CountDownLatch latch = new CountDownLatch(1);
        WeatherInfoManager.getInstance().getCityWeather(cityId, new UpdateWeatherListener() {
            @Override
            public void onWeatherResult(int requestCode, int resultCode, String message, WeatherInfo info) {
                result[0] = info;
                latch.countDown();
            }
        });
        // Fails the test on timeout instead of returning an empty result.
        assertTrue(latch.await(15, TimeUnit.SECONDS));
        return result[0];
    }

    /** Saves the city with weather fetched from the stub server; returns its row _id. */
    static int addCity(String cityId, String name, boolean located) throws Exception {
        CityInfo city = new CityInfo();
        city.setId(cityId);
        city.setName(name);
        city.setIsLocated(located);
        WeatherInfo weather = fetchWeather(cityId);
        // Keys the weather to the requested id before it is saved.
        weather.setCityID(cityId);
        // processCityWeather returns the city id it saved, so a mismatch fails here.
        assertEquals(cityId, WeatherManager.getInstance().processCityWeather(city, weather));
        // Matching the located flag as well picks the row saved by this call when another row
        // shares the city id.
        for (com.bravimex.weather3.core.data.WeatherCity c : WeatherManager.getInstance().getWeatherCityList()) {
            if (c.getCityId().equals(cityId) && c.isLocated() == located) {
                return c.getId();
            }
        }
        throw new AssertionError("city not listed: " + cityId);
    }

    /**
     * Keeps the order in which the intents were sent, and returns an empty list if none match.
     */
    static List<Intent> broadcasts(String action) {
        List<Intent> result = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    /** The broadcast of the default city's addition, or null. */
    static Intent defaultCityAdded() {
        // Returns the first flagged auto-update broadcast, or null if none is flagged.
        for (Intent intent : broadcasts(CommonUtils.AUTO_UPDATED_BROADCAST)) {
            if (intent.getBooleanExtra("default_city_added", false)) {
                return intent;
            }
        }
        return null;
    }

    static Intent startedService(Class<?> cls) {
        // Intents without a component are skipped. The first start of the class is returned.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    static Callable<Boolean> broadcastSent(final String action) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return !broadcasts(action).isEmpty();
            }
        };
    }

    /** Waits until every city has weather in WeatherManager's cache. */
    static Callable<Boolean> weatherOf(final String... cityIds) {
        return new Callable<Boolean>() {
            public Boolean call() {
                for (String cityId : cityIds) {
                    if (WeatherManager.getInstance().getWeatherInfo(cityId) == null) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The 15 s deadline is checked only after the condition fails, so a condition that already
        // holds returns without waiting.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling before the sleep runs the callbacks that worker threads have posted, and the
            // 20 ms sleep gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs what the background job posted before the condition held (e.g. closing a dialog).
        shadowOf(Looper.getMainLooper()).idle();
    }
}
