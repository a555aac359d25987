/*
 * Checks that the application Robolectric creates, a WeatherApplication, has already set itself up
 * when a test runs: its instance, location service, ad platform, database file, repeating alarms,
 * screen receiver and a content observer. Alarms are matched to their targets by the component
 * class name in each alarm's saved intent.
 */
package com.bravimex.weather3.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.bravimex.weather3.AutoUpdateService;
import com.bravimex.weather3.LocationUpdateService;
import com.bravimex.weather3.provider.WeatherProvider;
import com.bravimex.weather3.receiver.WeatherScreenReceiver;
import com.bravimex.weather3.services.HotCityUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

/** App start: WeatherApplication.onCreate in the main process sets up its collaborators. */
@RunWith(RobolectricTestRunner.class)
public class WeatherApplicationStartTest {

    @Test
    public void onCreateOpensDatabaseArmsAlarmsAndRegistersListeners() {
        WeatherApplication app = (WeatherApplication) RuntimeEnvironment.getApplication();
        // getInstance must return the very object Robolectric created.
        assertSame(app, WeatherApplication.getInstance());
        assertNotNull(app.getLocationService());
        assertNotNull(app.getUFOAdPlatform());
        // forecasts.db exists on disk only once the database has been opened.
        assertTrue(app.getDatabasePath("forecasts.db").exists());

        Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = new HashMap<>();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms are keyed by target class, so if two alarms target one service the later one
            // in the list replaces the earlier.
            alarms.put(intent.getComponent().getClassName(), alarm);
        }
        // Auto update starts 5 minutes after start; all repeat.
        ShadowAlarmManager.ScheduledAlarm auto = alarms.get(AutoUpdateService.class.getName());
        assertNotNull(auto);
        // Four minutes rather than five leaves up to a minute for the time between arming the
        // alarm and this check.
        assertTrue(auto.getTriggerAtMs() > System.currentTimeMillis() + 4 * 60 * 1000L);
        // 2 × 60 × 60 × 1000 = 7,200,000 ms, a two-hour repeat.
        assertEquals(2 * 60 * 60 * 1000L, auto.getIntervalMs());
        assertNotNull(alarms.get(LocationUpdateService.class.getName()));
        assertEquals(AlarmManager.INTERVAL_DAY,
                alarms.get(HotCityUpdateService.class.getName()).getIntervalMs());

        boolean screenReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof WeatherScreenReceiver) {
                // Screen on and screen off must both be in the same filter; a later
                // WeatherScreenReceiver wrapper overwrites the result of an earlier one.
                screenReceiver = wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)
                        && wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF);
            }
        }
        assertTrue(screenReceiver);
        // A non-empty observer list on CURRENT_WEATHER_URL shows something watches changes to the
        // current weather.
        assertFalse(shadowOf(app.getContentResolver())
                .getContentObservers(WeatherProvider.CURRENT_WEATHER_URL).isEmpty());
    }
}
