/*
 * Robolectric tests that drive SettingsActivity by clicking its preference rows. They check the
 * stored preferences, row summaries, scheduled tip alarms, started services and sent broadcasts.
 * Each test runs on the fresh application class from TipsTestSupport. A debug config file on
 * external storage decides whether the debug row appears, and tearDown deletes it and
 * reinitialises WeatherConfig so later tests start without it. The unit test adds London through
 * the stub server and opens the main screen. It goes to settings, picks Fahrenheit and comes back
 * to compare the day temperature.
 */
package com.bravimex.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.weather3.config.WeatherConfig;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.debug.MainDebugActivity;
import com.bravimex.weather3.tips.TipAlarmManager;
import com.bravimex.weather3.tips.TipsTestSupport;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.wallpaper.data.WallpaperShareData;
import com.bravimex.weather3.wallpaper.ui.WallpaperThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The settings screen, driven by clicking its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TipsTestSupport.FreshApplication.class)
public class SettingsActivityTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Kept so a test can later pause and resume the same activity that open() built.
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        new File(Environment.getExternalStorageDirectory(), "ApeWeather/config.xml").delete();
        // Reinitialising after the delete keeps the singleton config from carrying this test's
        // debug flag into the next test.
        WeatherConfig.getInstance(app).initialize();
    }

    private SettingsActivity open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        return controller.get();
    }

    /** Clicks the list row of the preference with this key, as a tap would. */
    public static void clickRow(PreferenceActivity activity, String key) {
        Preference pref = activity.findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /**
     * Matches each scheduled alarm by the action of the intent saved in its PendingIntent. null
     * means no alarm with that action, which is how the tests check cancelling.
     */
    private ScheduledAlarm alarm(String action) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * True when any broadcast with this action has been sent since the application started.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void switchesAreStoredAndAutoUpdateDrivesServiceAndTipAlarms() {
        SettingsActivity activity = open();
        clickRow(activity, Settings.KEY_SETTINGS_NOTIFICATION);
        clickRow(activity, Settings.KEY_WIFI_UPDATE);
        // Each click flips a switch. The assertions show notification and Wi-Fi-only going from
        // off to on and the audio effect going from on to off.
        clickRow(activity, Settings.KEY_AUDIO_EFFECT);
        assertTrue(prefs.getBoolean(Settings.KEY_SETTINGS_NOTIFICATION, false));
        assertTrue(Settings.isOnlyWifi(app));
        assertFalse(Settings.isAudioEffect(app));
        assertTrue(sent("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST"));
        assertEquals(app.getString(R.string.pref_switch_off),
                activity.findPreference(Settings.KEY_AUDIO_EFFECT).getSummary());

        assertNotNull(alarm(TipAlarmManager.ACTION_SMART_ALERT));
        // Clearing the record makes getNextStartedService below return the service started by this
        // click.
        shadowOf(app).clearStartedServices();
        clickRow(activity, Settings.KEY_AUTO_UPDATE);
        // Turning auto update off starts AutoUpdateService and cancels both tip alarms. Turning it
        // back on reschedules both.
        assertFalse(Settings.isAutoUpdate(app));
        assertEquals(AutoUpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(alarm(TipAlarmManager.ACTION_SMART_ALERT));
        assertNull(alarm(TipAlarmManager.ACTION_SMART_FORECAST));

        clickRow(activity, Settings.KEY_AUTO_UPDATE);
        assertTrue(Settings.isAutoUpdate(app));
        assertNotNull(alarm(TipAlarmManager.ACTION_SMART_ALERT));
        assertNotNull(alarm(TipAlarmManager.ACTION_SMART_FORECAST));

        clickRow(activity, Settings.KEY_TIPS);
        assertFalse(Settings.isTips(app));
        // Turning tips off cancels the forecast alarm; only that alarm is checked here.
        assertNull(alarm(TipAlarmManager.ACTION_SMART_FORECAST));
        assertEquals(app.getString(R.string.pref_switch_off),
                activity.findPreference(Settings.KEY_TIPS).getSummary());
    }

    @Test
    public void wallpaperRowShowsNewDotAndOpensThemeList() {
        // The flag is set before open so the row shows the new-wallpaper dot as soon as it is
        // created.
        WallpaperShareData.setNewWallpaper(app, true);
        SettingsActivity activity = open();
        TextView title = rowTitle(activity, Settings.KEY_WALLPAPER);
        // Index 2 of the relative compound drawables is the end drawable, which is where the dot
        // sits.
        Drawable dot = title.getCompoundDrawablesRelative()[2];
        assertNotNull(dot);

        clickRow(activity, Settings.KEY_WALLPAPER);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperThemeActivity.class.getName(), next.getComponent().getClassName());

        WallpaperShareData.setNewWallpaper(app, false);
        // After the flag is cleared, a pause and resume is enough to remove the dot from the same
        // title view.
        controller.pause().resume();
        assertNull(title.getCompoundDrawablesRelative()[2]);
    }

    private static TextView rowTitle(PreferenceActivity activity, String key) {
        Preference pref = activity.findPreference(key);
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) {
                View row = list.getAdapter().getView(i, null, list);
                return (TextView) row.findViewById(android.R.id.title);
            }
        }
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void debugRowFollowsTheDebugConfigFile() throws Exception {
        // Without the config file the debug row is not in the screen.
        assertNull(open().findPreference(Settings.KEY_DEBUG));

        File config = new File(Environment.getExternalStorageDirectory(), "ApeWeather/config.xml");
        config.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(config);
        writer.write("<config><item name=\"key_debug\" value=\"true\"/></config>");
        writer.close();
        // The config must be re-read before open() builds a new screen, or the debug row stays
        // hidden.
        WeatherConfig.getInstance(app).initialize();

        SettingsActivity activity = open();
        assertNotNull(activity.findPreference(Settings.KEY_DEBUG));
        clickRow(activity, Settings.KEY_DEBUG);
        // The debug screen is started on the application rather than on the activity, so it is
        // read from the application's record.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainDebugActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void chooseFahrenheit(SettingsActivity activity) {
        clickRow(activity, Settings.KEY_TEMPERATURE_UNIT);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the second entry, Fahrenheit, which is stored as "1".
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unitChosenFromTheMainScreenIsStoredAndShownInFahrenheit() throws Exception {
        StubServer.start();
        BackgroundTestSupport.addCity(BackgroundTestSupport.LONDON, "London", false);
        prefs.edit().putBoolean(Settings.KEY_AUDIO_EFFECT, false).commit();
        ActivityController<DetailActivityMain> main = Robolectric.buildActivity(DetailActivityMain.class).setup();
        // Waiting 500 ms lets the main screen load London's weather before the day temperature is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        WeatherInfo.WeatherForecast today = WeatherManager.getInstance().getTwoDaysData(
                WeatherManager.getInstance().getWeatherInfo(BackgroundTestSupport.LONDON)).get(0);
        String dayTemp = ((TextView) main.get().findViewById(R.id.day_temp)).getText().toString();
        assertTrue(dayTemp, dayTemp.contains(today.tempHigh));

        main.get().findViewById(R.id.settings_btn).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Pausing and stopping the main screen mirrors leaving it for settings, so restart() later
        // runs its return path.
        main.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        Preference unit = settings.findPreference(Settings.KEY_TEMPERATURE_UNIT);
        assertEquals("Celsius (°C)", unit.getSummary());
        chooseFahrenheit(settings);
        assertEquals("Fahrenheit (°F)", unit.getSummary());
        assertEquals("1", Settings.getCurrTempUnitValue(app));
        // The choice is stored twice: once where Settings reads it and once in the separate
        // unit_preferences file.
        assertEquals("1", app.getSharedPreferences("unit_preferences", Context.MODE_PRIVATE)
                .getString(Settings.KEY_TEMPERATURE_UNIT, null));
        // The widgets are told 500 ms later.
        assertFalse(sent(SettingsActivity.ACTION_APE_WEATHER_UPDATE));
        // Moving past the 500 ms delay sends the widget update broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertTrue(sent(SettingsActivity.ACTION_APE_WEATHER_UPDATE));

        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        // convertTemp2C turns the stored high into the value the main screen must show after the
        // switch.
        String fahrenheit = Settings.convertTemp2C(today.tempHigh, app);
        dayTemp = ((TextView) main.get().findViewById(R.id.day_temp)).getText().toString();
        assertTrue(dayTemp, dayTemp.contains(fahrenheit));
    }
}
