/*
 * Drives the app's background services under Robolectric against a stub weather server, then polls
 * shared state until each job's effect appears. Each test seeds cities through
 * BackgroundTestSupport.addCity, starts a service with buildService(...).startCommand, and calls
 * waitUntil on WeatherManager's cache, the recorded broadcasts or the list of started services.
 * waitUntil idles the main looper between checks, so results that worker threads post back can
 * land before the assertions run. The assertions then read WeatherManager, CommonUtils preference
 * values and the extras of the recorded broadcast intents.
 */
package com.bravimex.weather3;

import static com.bravimex.weather3.BackgroundTestSupport.LONDON;
import static com.bravimex.weather3.BackgroundTestSupport.PARIS;
import static com.bravimex.weather3.BackgroundTestSupport.addCity;
import static com.bravimex.weather3.BackgroundTestSupport.broadcastSent;
import static com.bravimex.weather3.BackgroundTestSupport.broadcasts;
import static com.bravimex.weather3.BackgroundTestSupport.startedService;
import static com.bravimex.weather3.BackgroundTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;

import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.field.DBField;
import com.bravimex.weather3.core.service.NetLocation;
import com.bravimex.weather3.services.HotCityUpdateService;
import com.bravimex.weather3.utils.CommonUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Background jobs: auto update, default city, locating, hot cities, the screen receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesJobTest {
    private Application app;
    private WeatherManager manager;

    /**
     * Runs once before any test in the class, so the server is up before any service sends a
     * weather request.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same singleton the services write into, so its cache shows what each job stored.
        manager = WeatherManager.getInstance();
    }

    @Test
    public void autoUpdateRefreshesEverySavedCity() throws Exception {
        // London is saved and made current, and Paris is saved as well, so the auto update has two
        // cities to refresh.
        manager.updateCurrentCity(addCity(LONDON, "London", false));
        addCity(PARIS, "Paris", false);
        // Weather stored without the forecast: a refresh brings it back.
        app.getContentResolver().delete(DBField.Forecast.CONTENT_URI, null, null);
        // Reloads the manager from storage after the forecast rows are deleted, so its cache
        // starts with London's forecast empty, as the next assertion checks.
        manager.init(app);
        assertTrue(manager.getWeatherInfo(LONDON).getForecastList().isEmpty());

        // Flags 0 and start id 1, the first start of a fresh service instance.
        Robolectric.buildService(AutoUpdateService.class).create().startCommand(0, 1);
        // Waits for both cities, because a condition on one forecast alone could hold before the
        // other city's refresh has finished.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !manager.getWeatherInfo(LONDON).getForecastList().isEmpty()
                        && !manager.getWeatherInfo(PARIS).getForecastList().isEmpty();
            }
        });
        // The finishing broadcast is awaited separately, because it can arrive after both
        // forecasts are already in the cache.
        waitUntil(broadcastSent(CommonUtils.AUTO_UPDATED_BROADCAST));

        // The stored update time and the notification broadcast come from the same run that sent
        // the finishing broadcast.
        assertTrue(CommonUtils.getUpdateTime(app) > 0);
        assertFalse(broadcasts(CommonUtils.NOTIFICATION_UPDATE_BROADCAST).isEmpty());
    }

    @Test
    public void defaultCityActionAddsTheCityThenLocates() throws Exception {
        Intent intent = new Intent(app, AutoUpdateService.class);
        // This action and the "default_id" extra send the service down its default-city branch
        // instead of a plain refresh.
        intent.setAction("com.bravimex.weather3.DEFAULT_CITY");
        intent.putExtra("default_id", LONDON);
        final AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class, intent)
                .create().startCommand(0, 1).get();
        // The location service is started as part of handling the default city, and the test waits
        // for that start first.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return startedService(LocationUpdateService.class) != null;
            }
        });
        // Its one weather request answered, the service stops itself.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });

        // Of the auto-update broadcasts, only the one flagged "default_city_added" carries the
        // saved row id, which must equal the new WeatherCity's id.
        Intent added = BackgroundTestSupport.defaultCityAdded();
        assertNotNull(added);
        WeatherCity london = manager.getWeatherCity(LONDON);
        assertEquals("London", london.getCityName());
        assertEquals(london.getId(), added.getIntExtra("updated_weather_city_index", -1));
        assertNotNull(manager.getWeatherInfo(LONDON));
        assertTrue(CommonUtils.isDefaultCityAdded(app));
    }

    @Test
    public void locationServiceLocatesResolvesAndSavesTheLocatedCity() throws Exception {
        // Granted up front, so the permission checks on the location path pass in the shadow
        // application.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Reads NetLocation's private LocationManager, so the shadow calls below act on the exact
        // instance the service listens to.
        LocationManager lm = ReflectionHelpers.getField(NetLocation.getInstance(app), "mLocationManager");
        // With the network provider enabled, the fallback request can be registered on it.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        // The stand-in location SDK has no fix, so the service falls back to LocationManager.
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects the stub server to resolve this point to the PARIS id, as the
        // assertions below check.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        shadowOf(lm).simulateLocation(here);

        // The test waits for at least two location broadcasts and reads the first, which carries
        // the result code and the resolved CityInfo.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return broadcasts(CommonUtils.LOCATION_UPDATED_BROADCAST).size() >= 2;
            }
        });
        Intent located = broadcasts(CommonUtils.LOCATION_UPDATED_BROADCAST).get(0);
        assertEquals(1000, located.getIntExtra(CommonUtils.EXTRA_LOCATED_CODE, 0));
        assertEquals(PARIS, ((CityInfo) located.getSerializableExtra(CommonUtils.EXTRA_LOCATED_OBJECT)).getCityId());
        // The located city must also become the current city, be cached with weather and be
        // written to preferences.
        assertEquals(PARIS, manager.getLocatedCity().getCityId());
        assertEquals(PARIS, manager.getCurrentCity().getCityId());
        assertNotNull(manager.getWeatherInfo(PARIS));
        assertEquals(PARIS, CommonUtils.getCityInfoFromPreferences(app).getCityId());
    }

    @Test
    public void hotCityServiceStoresTheCountrysCitiesOncePerDay() throws Exception {
        // Stores the country code where the hot-city service reads the located country.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(CommonUtils.LOCATED_CITY_COUNTRY_CODE, "GB").commit();
        Robolectric.buildService(HotCityUpdateService.class).create().startCommand(0, 1);
        waitUntil(broadcastSent(CommonUtils.HOT_CITY_UPDATE_BROADCAST));

        String language = WeatherInfoManager.getInstance().getLanguage();
        List<WeatherCity> hot = manager.getHotCity("GB", language);
        // The stub server's reply for this country and language holds two cities.
        assertEquals(2, hot.size());
        assertTrue(manager.getHotCityUpdateTime("GB", language) > 0);

        // The second start, start id 2, falls on the same day. The 300 ms sleep and the idle give
        // any background work time to post, yet the broadcast count must stay at one.
        Robolectric.buildService(HotCityUpdateService.class).create().startCommand(0, 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts(CommonUtils.HOT_CITY_UPDATE_BROADCAST).size());
    }

    @Test
    public void updateOwedWhileScreenWasOffRunsWhenItComesOn() throws Exception {
        DisplayManager dm = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        // With the display off, starting the service only records that an update is owed, and no
        // new AutoUpdateService start appears.
        shadowOf(dm.getDisplay(Display.DEFAULT_DISPLAY)).setState(Display.STATE_OFF);
        Robolectric.buildService(AutoUpdateService.class).create().startCommand(0, 1);
        assertTrue(CommonUtils.isNeedUpdate(app));
        assertNull(startedService(AutoUpdateService.class));

        shadowOf(dm.getDisplay(Display.DEFAULT_DISPLAY)).setState(Display.STATE_ON);
        // The screen-on broadcast lets the receiver start the owed auto update, but it does not
        // start the location service.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(startedService(AutoUpdateService.class));
        assertNull(startedService(LocationUpdateService.class));
    }
}
