/*
 * Checks that WeatherReceiver posts the ongoing weather notification when
 * NOTIFICATION_UPDATE_BROADCAST arrives with the setting on, and removes it when the same
 * broadcast arrives with the setting off. The city's weather is fetched from StubServer and saved
 * with helpers from SearchCityActivityTest, then made current so that the notification describes
 * it.
 */
package com.bravimex.weather3.receiver;

import static com.bravimex.weather3.SearchCityActivityTest.fetchWeather;
import static com.bravimex.weather3.SearchCityActivityTest.saveCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravimex.weather3.DetailActivity;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.util.Settings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubserver.StubServer;

/** The ongoing weather notification follows NOTIFICATION_UPDATE_BROADCAST and its setting. */
@RunWith(RobolectricTestRunner.class)
public class WeatherReceiverTest {

    /**
     * Started once for the class, before fetchWeather asks it for the city's weather.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void broadcastShowsCurrentCityWeatherWhileSettingIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        saveCity(fetchWeather("615702"), "615702", "Paris", false);
        WeatherManager manager = WeatherManager.getInstance();
        // Makes the saved city current, since the notification is expected to show the current
        // city.
        manager.updateCurrentCity(manager.getWeatherCity("615702").getId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The setting is committed before the broadcast so the receiver reads the new value;
        // idling the main looper delivers the broadcast.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Settings.KEY_SETTINGS_NOTIFICATION, true).commit();
        app.sendBroadcast(new Intent("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(nm).getNotification(WeatherReceiver.NOTIFICATION_ID);
        assertNotNull(notification);
        // FLAG_ONGOING_EVENT marks a notification the user cannot swipe away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Paris", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        WeatherInfo weather = manager.getWeatherInfo("615702");
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text must begin with the stored temperature as converted by Settings.convertTemp2C,
        // followed by a degree sign.
        assertTrue(text, text.startsWith(Settings.convertTemp2C(weather.getTemp(), app) + "°"));
        // Tapping the notification must open DetailActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());

        // With the setting off, the same broadcast removes the notification under that id.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Settings.KEY_SETTINGS_NOTIFICATION, false).commit();
        app.sendBroadcast(new Intent("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(WeatherReceiver.NOTIFICATION_ID));
    }
}
