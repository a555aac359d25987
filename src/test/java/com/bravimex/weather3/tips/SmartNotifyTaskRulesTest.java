/*
 * Calls SmartNotifyTask.doInBackground directly, with no alarms, to pin the rules that decide
 * whether the smart notification is posted. Each test seeds a located city through
 * TipsTestSupport. It then sets the alert or forecast "dirty" times in TipPreferences, calls
 * run(action) and checks for a notification under NOTIFICATION_ID_SMART. FreshApplication rebuilds
 * the tips singletons for each test, so state held in them does not leak between tests.
 */
package com.bravimex.weather3.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = TipsTestSupport.FreshApplication.class)
public class SmartNotifyTaskRulesTest {
    private Application app;
    private TipPreferences prefs;
    private NotificationManager nm;
    private long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = TipPreferences.getInstance(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        now = System.currentTimeMillis();
    }

    /**
     * Cancelling all notifications first means any notification found afterwards came from this
     * call. Calling doInBackground on the test thread makes the call finish before the lookup.
     */
    private Notification run(String action) {
        nm.cancelAll();
        new SmartNotifyTask(app).doInBackground(action);
        return shadowOf(nm).getNotification(TipsNotification.NOTIFICATION_ID_SMART);
    }

    @Test
    public void alertOnlyOnceADayAndOnlyWithTodaysData() {
        TipsTestSupport.seedLocatedCity("21", "1", "Storm warning", "");
        // A dirty time of now counts as an alert already shown today, so no alert is posted.
        prefs.setSmartAlertDirty(now);
        assertNull(run(TipAlarmManager.ACTION_SMART_ALERT));

        prefs.setSmartAlertDirty(now - TipAlarmManager.DAY);
        // With the last alert a day ago, the alert is posted and its dirty time moves to today,
        // which the next line checks by day of year.
        assertNotNull(run(TipAlarmManager.ACTION_SMART_ALERT));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), dayOf(prefs.getSmartAlertDirty()));

        // an alert on the same day of last year does not count as today's
        Calendar lastYear = Calendar.getInstance();
        int today = lastYear.get(Calendar.DAY_OF_YEAR);
        lastYear.add(Calendar.YEAR, -1);
        // The day of year is set back to today's number after going back a year, because add(YEAR,
        // -1) keeps the calendar date. Example: 1 March of a leap year is day 61, but 1 March the
        // year before is day 60, so the day is set to 61, which is 2 March.
        lastYear.set(Calendar.DAY_OF_YEAR, today);
        prefs.setSmartAlertDirty(lastYear.getTimeInMillis());
        assertNotNull(run(TipAlarmManager.ACTION_SMART_ALERT));

        // weather of another day: nothing, whatever the dirty time
        WeatherInfo info = WeatherManager.getInstance().getWeatherInfo("2151330");
        // The test edits the object WeatherManager returns and relies on the task reading that
        // same object. Dating the weather two days back stops the alert even with a dirty time of
        // 0.
        info.getCondition().lDate = String.valueOf(now - 2 * TipAlarmManager.DAY);
        prefs.setSmartAlertDirty(0);
        assertNull(run(TipAlarmManager.ACTION_SMART_ALERT));
    }

    @Test
    public void alertFallsBackToAnotherCityWithAlertText() {
        // The located city has no alert text. The other city, 12345, carries today's weather with
        // "Thunderstorms", and the notification must show that text with "Stormtown" as its
        // position.
        TipsTestSupport.seedLocatedCity("21", "1", "", "");
        CityInfo other = new CityInfo();
        other.setId("12345");
        other.setName("Stormtown");
        WeatherInfo info = new WeatherInfo();
        info.setCityID("12345");
        info.getCondition().lDate = String.valueOf(now);
        info.getCondition().temp = "10";
        info.getCondition().acc_code = "15";
        info.getCondition().alert_text = "Thunderstorms";
        WeatherManager.getInstance().processCityWeather(other, info);

        Notification n = run(TipAlarmManager.ACTION_SMART_ALERT);
        // apply() inflates the notification's RemoteViews into a real view tree so its TextViews
        // can be read.
        View v = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Thunderstorms", ((TextView) v.findViewById(R.id.content)).getText().toString());
        assertEquals("Stormtown", ((TextView) v.findViewById(R.id.position)).getText().toString());
    }

    @Test
    public void forecastWaitsForItsIntervalLessHalfAnHour() {
        TipsTestSupport.seedLocatedCity("21", "1", "", "Rain tonight");
        prefs.setSmartForecastDirty(now - TipAlarmManager.DAY);
        // Even with the last forecast a full day ago, the task still waits, so no forecast is
        // posted.
        assertNull(run(TipAlarmManager.ACTION_SMART_FORECAST));

        // This dirty time is 20 minutes short of DEFAULT_FORECAST_INTERVAL. That is inside the
        // half-hour allowance, so the forecast is posted and its dirty time is reset to about now,
        // within one minute.
        prefs.setSmartForecastDirty(now - TipAlarmManager.DEFAULT_FORECAST_INTERVAL + 20 * TipAlarmManager.MINUTE);
        assertNotNull(run(TipAlarmManager.ACTION_SMART_FORECAST));
        assertEquals(now, prefs.getSmartForecastDirty(), TipAlarmManager.MINUTE);
    }

    @Test
    public void forecastAfterTodaysAlertOnlyOnFriday() {
        TipsTestSupport.seedLocatedCity("21", "1", "", "Rain tonight");
        prefs.setSmartAlertDirty(now);
        prefs.setSmartForecastDirty(now - 7 * TipAlarmManager.DAY);
        // The alert was already shown today and the last forecast is a week old. The expected
        // result depends on the day the test runs: a forecast is posted only on a Friday.
        boolean friday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
        assertEquals(friday, run(TipAlarmManager.ACTION_SMART_FORECAST) != null);
    }

    private static int dayOf(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.DAY_OF_YEAR);
    }
}
