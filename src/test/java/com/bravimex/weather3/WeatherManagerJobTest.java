/*
 * Exercises the WeatherManager singleton on its city list: adding cities with weather fetched from
 * StubServer, making one current, reordering, deleting, reloading with init, and adding a default
 * city read from a config file. addCity returns a number that updateCityOrder takes as a string,
 * while the lookup, current-city and delete calls take city ids such as LONDON.
 */
package com.bravimex.weather3;

import static com.bravimex.weather3.BackgroundTestSupport.LONDON;
import static com.bravimex.weather3.BackgroundTestSupport.PARIS;
import static com.bravimex.weather3.BackgroundTestSupport.addCity;
import static com.bravimex.weather3.BackgroundTestSupport.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import stubserver.StubServer;

/** WeatherManager: add with weather, list, current, reorder, delete; the default city. */
@RunWith(RobolectricTestRunner.class)
public class WeatherManagerJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; addCity and fetchWeather fetch weather through it.
        StubServer.start();
    }

    @Test
    public void citiesAreAddedMadeCurrentReorderedAndDeleted() throws Exception {
        WeatherManager manager = WeatherManager.getInstance();
        // The int returned here is kept for updateCityOrder and is separate from the city id
        // string LONDON.
        int london = addCity(LONDON, "London", false);
        int paris = addCity(PARIS, "Paris", false);
        assertNotNull(manager.getWeatherInfo(LONDON));
        assertEquals("Paris", manager.getWeatherInfo(PARIS).getCityName());
        // Passing London's own stored weather again returns null, which the test reads as the city
        // not being added a second time.
        assertNull("a listed city is added once", manager.processCityWeather(city(LONDON), manager.getWeatherInfo(LONDON)));

        assertTrue(manager.updateCurrentCity(paris));
        assertEquals(PARIS, manager.getCurrentCity().getCityId());

        List<WeatherCity> cities = manager.getWeatherCityList();
        // London, added first, heads the list before the reorder.
        assertEquals(LONDON, cities.get(0).getCityId());
        // Moving London's entry to Paris's place puts Paris first; the arguments are the numbers
        // addCity returned, turned into strings.
        assertTrue(manager.updateCityOrder(String.valueOf(london), String.valueOf(paris)));
        assertEquals(PARIS, manager.getWeatherCityList().get(0).getCityId());

        assertTrue(manager.deleteCity(LONDON));
        assertEquals(1, manager.getCityCount());
        // Deleting a city also removes its stored weather.
        assertNull(manager.getWeatherInfo(LONDON));

        // Kept across a restart of the cache.
        manager.init(RuntimeEnvironment.getApplication());
        // Paris is still current after init reloads the manager, so the current city is kept
        // outside the in-memory state.
        assertEquals(PARIS, manager.getCurrentCity().getCityId());
    }

    @Test
    public void defaultCityIsAddedOnlyWhenNotListed() throws Exception {
        // loadDefaultCity looks for default_city_id in this config file under external storage;
        // the XML written below sets it to PARIS.
        File config = new File(Environment.getExternalStorageDirectory(), "etc/apps/ApeWeather3/config.xml");
        config.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(config);
        writer.write("<config><item type=\"default\" name=\"default_city_id\" value=\"" + PARIS + "\"/></config>");
        writer.close();

        addCity(PARIS, "Paris", false);
        WeatherManager.getInstance().loadDefaultCity();
        // With Paris already listed, loadDefaultCity starts no service.
        assertNull(startedService(AutoUpdateService.class));

        WeatherManager.getInstance().deleteCity(PARIS);
        WeatherManager.getInstance().loadDefaultCity();
        // Once Paris is deleted, loadDefaultCity starts AutoUpdateService with the DEFAULT_CITY
        // action and the city id in the default_id extra.
        Intent intent = startedService(AutoUpdateService.class);
        assertEquals("com.bravimex.weather3.DEFAULT_CITY", intent.getAction());
        assertEquals(PARIS, intent.getStringExtra("default_id"));
    }

    @Test
    public void weatherStoredWithoutConditionCodeTakesItFromTheConditionType() throws Exception {
        WeatherInfo weather = BackgroundTestSupport.fetchWeather(LONDON);
        weather.setCityID(LONDON);
        // An empty acc_code makes the manager derive it from the condition type when storing.
        weather.getCondition().acc_code = "";
        weather.getCondition().type = String.valueOf(WeatherInfo.WEATHER_TYPE11_SEVERE_THUNDERSTORMS);
        WeatherManager.getInstance().processCityWeather(city(LONDON), weather);

        // The severe-thunderstorms type is expected to be stored as the AccuWeather thunderstorms
        // code.
        assertEquals(String.valueOf(WeatherInfo.ACCU_WEATHER_TYPE15_THUNDERSTORMS),
                WeatherManager.getInstance().getWeatherInfo(LONDON).getCondition().acc_code);
    }

    /**
     * Only the id is set because processCityWeather needs nothing else from the city here.
     */
    private static CityInfo city(String id) {
        CityInfo city = new CityInfo();
        city.setId(id);
        return city;
    }
}
