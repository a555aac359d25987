/*
 * Drives WeatherInfoManager's city and weather jobs against StubServer and records each job's
 * report in a Result listener. Every job call is followed by get(), and the test reads the
 * listener's fields right after, so it relies on get() returning only once the listener has been
 * called. A success is checked through result code 1000, and each failure through its own code:
 * -2003 for no match, -2000 for an error document from the server, -1002 with the server stopped.
 */
package com.bravimex.weather3.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.job.listener.UpdateCityListener;
import com.bravimex.weather3.core.service.job.listener.UpdateWeatherListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The weather data layer's jobs, through WeatherInfoManager as WeatherApplication sets it up,
 * against the stub weather server.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherInfoManagerJobsTest {

    /** Records what the job reports to its listener. */
    private static class Result implements UpdateCityListener, UpdateWeatherListener {
        /**
         * Only the most recent report is held, and a field stays null or zero until a callback
         * sets it.
         */
        int requestType;
        int code;
        String message;
        List<CityInfo> cities;
        WeatherInfo weather;

        @Override
        public void onCityResult(int requestType, int errCode, String errMsg, List<CityInfo> cities) {
            this.requestType = requestType;
            this.code = errCode;
            this.message = errMsg;
            this.cities = cities;
        }

        @Override
        public void onWeatherResult(int requestType, int errCode, String errMsg, WeatherInfo weather) {
            this.requestType = requestType;
            this.code = errCode;
            this.message = errMsg;
            this.weather = weather;
        }

        /**
         * Needs cities to be non-null; calling it before onCityResult, or on a null list, throws
         * NullPointerException.
         */
        List<String> names() {
            List<String> names = new ArrayList<String>();
            for (CityInfo city : cities) {
                names.add(city.getName());
            }
            return names;
        }
    }

    private static WeatherInfoManager manager() {
        return WeatherInfoManager.getInstance();
    }

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the test that stops the server starts it again in its
        // finally block.
        StubServer.start();
    }

    @Test
    public void searchesCitiesByName() {
        Result result = new Result();
        manager().getCityByName("new", result).get();
        // 4097 is the request type this test expects a name search to report.
        assertEquals(4097, result.requestType);
        assertEquals(1000, result.code);
        // "new" matches both New York and New Delhi, in that order.
        assertEquals(2, result.cities.size());
        CityInfo newYork = result.cities.get(0);
        assertEquals("New York", newYork.getName());
        assertEquals("2459115", newYork.getCityId());
        assertEquals("23424977", newYork.getCountryID());
        assertEquals("US", newYork.getCountryCode());
        assertEquals("America/New_York", newYork.getTimeZone());
        assertEquals("New Delhi", result.cities.get(1).getName());

        Result none = new Result();
        manager().getCityByName("Atlantis", none).get();
        // No match gives code -2003 with an empty list rather than null.
        assertEquals(-2003, none.code);
        assertTrue(none.cities.isEmpty());
    }

    @Test
    public void looksACityUpByWoeid() {
        Result result = new Result();
        manager().getCityByCityId("44418", result).get();
        assertEquals(1000, result.code);
        assertEquals("London", result.names().get(0));
        assertEquals("GB", result.cities.get(0).getCountryCode());
        assertEquals("51.51", result.cities.get(0).getLatitude());
    }

    @Test
    public void findsTheCityAtALatitudeAndLongitude() {
        Result result = new Result();
        manager().getCityByGeo("35.60", "139.80", result).get();
        assertEquals(1000, result.code);
        assertEquals("[Tokyo]", result.names().toString());
    }

    @Test
    public void loadsTheHotCitiesOfACountry() {
        Result result = new Result();
        manager().getHotCity("0", "CN", result).get();
        assertEquals(1000, result.code);
        assertEquals("[Beijing, Shanghai, Guangzhou]", result.names().toString());
        // The city type is expected to be "0", the first argument passed to getHotCity.
        assertEquals("0", result.cities.get(0).getCityType());
    }

    @Test
    public void fetchesTheWeatherOfOneAndOfSeveralWoeids() {
        Result result = new Result();
        // The object from get() is the same WeatherInfo handed to the listener, as checked a few
        // lines below.
        WeatherInfo returned = (WeatherInfo) manager().getCityWeather("2459115", result).get();
        assertEquals(1000, result.code);
        WeatherInfo weather = result.weather;
        assertTrue(returned == weather);
        assertEquals("2459115", weather.getCityID());
        assertEquals("New York", weather.getLocation().cityName);
        assertEquals("40.71", weather.getLocation().geoLat);
        assertEquals("-74.01", weather.getLocation().geoLong);
        assertEquals("C", weather.getUnits().temperature);
        // parseInt throws NumberFormatException, failing the test, unless the current temperature
        // is a whole number.
        Integer.parseInt(weather.getCondition().temp);
        assertFalse(weather.getCondition().type.equals("0"));
        assertEquals(10, weather.getForecastList().size());
        assertEquals(24, weather.getHourlyList().size());
        for (int i = 1; i < 10; i++) {
            WeatherInfo.WeatherForecast day = weather.getForecastList().get(i);
            // Forecast days must be in strictly increasing date order.
            assertTrue(day.date > weather.getForecastList().get(i - 1).date);
            // the server's high and low lie 8 C (14 or 15 F) apart
            int spread = Integer.parseInt(day.tempHigh) - Integer.parseInt(day.tempLow);
            // 14 °F is 7.8 °C and 15 °F is 8.3 °C; allowing 7 to 9 covers each end being rounded
            // or truncated on its own.
            assertTrue("converted to Celsius: " + spread, spread >= 7 && spread <= 9);
        }
        assertTrue(weather.getHourlyList().get(23).date > weather.getHourlyList().get(0).date);

        // the job reports only the first of several woeids
        Result two = new Result();
        manager().getCityWeather("1105779,2459115", two).get();
        assertEquals(1000, two.code);
        assertEquals("1105779", two.weather.getCityID());
        // Sydney's woeid, 1105779, is listed first in the request.
        assertEquals("Sydney", two.weather.getLocation().cityName);
    }

    @Test
    public void unknownWoeidReportsTheServersErrorDocument() {
        Result result = new Result();
        manager().getCityWeather("99", result).get();
        // The server's message is passed through unchanged, and no weather is reported.
        assertEquals(-2000, result.code);
        assertEquals("unknown woeid 99", result.message);
        assertNull(result.weather);
    }

    @Test
    public void everyRequestEndsInTheNetworkErrorWithTheServerStopped() {
        // Stopping the server makes every request below fail at the network.
        StubServer.stop();
        try {
            Result[] results = {new Result(), new Result(), new Result(), new Result(), new Result()};
            manager().getCityByName("new", results[0]).get();
            manager().getCityByCityId("44418", results[1]).get();
            manager().getCityByGeo("35.6", "139.8", results[2]).get();
            manager().getHotCity("0", "CN", results[3]).get();
            manager().getCityWeather("2459115", results[4]).get();
            for (Result result : results) {
                // Each of the five calls must report -1002 with neither cities nor weather.
                assertEquals(-1002, result.code);
                assertNull(result.cities);
                assertNull(result.weather);
            }
        } finally {
            // Restarted in finally because the server is started only once per class, and later
            // tests need it even if an assertion above fails.
            StubServer.start();
        }
    }
}
