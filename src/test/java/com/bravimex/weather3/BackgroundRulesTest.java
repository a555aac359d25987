/*
 * Robolectric tests of AutoUpdateService's rules, each starting with London stored as the current
 * city and the stub server answering weather requests. Tests start the service directly and read
 * its start mode: START_NOT_STICKY where the update is skipped, START_STICKY where it runs. They
 * then poll with waitUntil for the stored results. Each test that runs an update ends only after
 * London's time zone is stored. The city-limit tests fill the city table through the content
 * provider before sending the default-city request.
 */
package com.bravimex.weather3;

import static com.bravimex.weather3.BackgroundTestSupport.LONDON;
import static com.bravimex.weather3.BackgroundTestSupport.PARIS;
import static com.bravimex.weather3.BackgroundTestSupport.broadcastSent;
import static com.bravimex.weather3.BackgroundTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.field.DBField;
import com.bravimex.weather3.utils.CommonUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Rules of the background updates: throttle, Wi-Fi only, retry, the city limit. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRulesTest {
    /** Woeids the stub server knows, besides London and Paris. */
    private static final String[] OTHER_CITIES = {"2459115", "2442047", "2379574", "2487956",
            "2151330", "2151849", "2161838", "2161853", "28218"};
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WeatherManager.getInstance().updateCurrentCity(BackgroundTestSupport.addCity(LONDON, "London", false));
    }

    @Test
    public void autoUpdateRunsAtMostEveryTwoHours() throws Exception {
        // One hour since the last update is too soon, so the service declines.
        CommonUtils.saveUpdatedTime(app, System.currentTimeMillis() - 60 * 60 * 1000L);
        assertEquals(Service.START_NOT_STICKY, start(new Intent()));

        // By the time the service checks, at least two hours have passed, so the update runs.
        CommonUtils.saveUpdatedTime(app, System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        assertEquals(Service.START_STICKY, start(new Intent()));
        waitUntil(updatedJustNow());
        waitUntil(timeZoneStored());
    }

    @Test
    public void wifiOnlySkipsUpdatesOnMobileData() throws Exception {
        // Turns on the Wi-Fi-only setting in the default preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("settings_wifi_update", true).commit();
        // Mobile data with the setting on: the update is skipped.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(Service.START_NOT_STICKY, start(new Intent()));

        // The same setting on Wi-Fi lets the update run.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals(Service.START_STICKY, start(new Intent()));
        waitUntil(updatedJustNow());
        waitUntil(timeZoneStored());
    }

    @Test
    public void failedUpdateIsRetriedTwiceWithoutCancellingTheRepeatingAlarm() {
        // setupService only creates the service, so results can be fed to onWeatherResult by hand.
        AutoUpdateService service = Robolectric.setupService(AutoUpdateService.class);
        // Each failure raises the stored retry count, to 1 and then 2; the third failure resets it
        // to 0 instead of counting on.
        service.onWeatherResult(4101, -1000, "network", null);
        assertEquals(1, AutoUpdateService.getUpdateRetries(app));
        service.onWeatherResult(4101, -1002, "server", null);
        assertEquals(2, AutoUpdateService.getUpdateRetries(app));
        service.onWeatherResult(4101, -1000, "network", null);
        assertEquals(0, AutoUpdateService.getUpdateRetries(app));

        // Looks through the alarms aimed at AutoUpdateService for two things: the repeating alarm
        // at INTERVAL_TIME, still in place, and a one-shot retry alarm more than nine minutes
        // ahead.
        boolean repeating = false;
        boolean retry = false;
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (AutoUpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                repeating |= alarm.getIntervalMs() == CommonUtils.INTERVAL_TIME;
                retry |= alarm.getIntervalMs() == 0
                        && alarm.getTriggerAtMs() > System.currentTimeMillis() + 9 * 60 * 1000L;
            }
        }
        assertTrue(repeating);
        assertTrue(retry);
    }

    @Test
    public void defaultCityIsDroppedWhenTheListIsFull() throws Exception {
        // With no located city, one of the ten places is kept for it: nine listed cities are full.
        for (int i = 0; i < 8; i++) {
            // Together with London these make nine listed cities.
            insertCity(OTHER_CITIES[i]);
        }
        // Reloads the manager's cache so it sees the rows inserted straight into the provider.
        WeatherManager.getInstance().refreshCityCache();
        // The object held now; a refresh stores a new one, which the reference check below
        // detects.
        final WeatherInfo london = WeatherManager.getInstance().getWeatherInfo(LONDON);
        startDefaultCity();
        // The request is dropped and the listed cities are refreshed instead, London too (two
        // results at once may send the broadcast before the last one is stored).
        waitUntil(BackgroundTestSupport.weatherOf(Arrays.copyOf(OTHER_CITIES, 8)));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return WeatherManager.getInstance().getWeatherInfo(LONDON) != london;
            }
        });
        // The auto-updated broadcast marks the end of the refresh; Paris must not have been added.
        waitUntil(broadcastSent(CommonUtils.AUTO_UPDATED_BROADCAST));
        assertFalse(WeatherManager.getInstance().isExists(PARIS));
        assertNull(BackgroundTestSupport.defaultCityAdded());
        waitUntil(timeZoneStored());
    }

    @Test
    public void locatedCityCountsAsItsOwnPlace() throws Exception {
        // Seven other cities plus London make eight; a ninth is inserted next to be flagged as
        // located.
        for (int i = 0; i < 7; i++) {
            insertCity(OTHER_CITIES[i]);
        }
        Uri located = insertCity(OTHER_CITIES[8]);
        ContentValues flags = new ContentValues();
        // The located flag takes the row id from the last segment of the insert URI.
        flags.put("located_city", Integer.valueOf(located.getLastPathSegment()));
        app.getContentResolver().update(DBField.CityFlags.CONTENT_URI, flags, null, null);
        WeatherManager.getInstance().refreshCityCache();
        assertNotNull(WeatherManager.getInstance().getLocatedCity());
        // Nine cities including the located one, and Paris is still expected to be added below.
        assertEquals(9, WeatherManager.getInstance().getCityCount());

        startDefaultCity();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return BackgroundTestSupport.defaultCityAdded() != null;
            }
        });
        assertTrue(WeatherManager.getInstance().isExists(PARIS));
    }

    private Callable<Boolean> updatedJustNow() {
        // The window opens one minute before this call; any update time stored after that counts.
        final long since = System.currentTimeMillis() - 60 * 1000L;
        return new Callable<Boolean>() {
            public Boolean call() {
                return CommonUtils.getUpdateTime(app) > since;
            }
        };
    }

    /**
     * The update also looks up London's time zone, which may be stored after its broadcast: a test
     * ends once it is, so that write cannot reach the next test's database.
     */
    private static Callable<Boolean> timeZoneStored() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return WeatherManager.getInstance().getWeatherCity(LONDON).getTimeZone() != null;
            }
        };
    }

    private int start(Intent intent) {
        // A new service each call, started with start id 1; its start mode is returned.
        return Robolectric.setupService(AutoUpdateService.class).onStartCommand(intent, 0, 1);
    }

    private void startDefaultCity() {
        // The default-city action, with Paris as the city to add.
        Intent intent = new Intent("com.bravimex.weather3.DEFAULT_CITY");
        intent.putExtra("default_id", PARIS);
        start(intent);
    }

    /**
     * Inserts through the content provider and returns the new row's URI.
     */
    private Uri insertCity(String cityId) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("name", "City " + cityId);
        values.put("timeZone", "UTC");
        return app.getContentResolver().insert(DBField.City.CONTENT_URI, values);
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow makes a connected network of the given type the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
