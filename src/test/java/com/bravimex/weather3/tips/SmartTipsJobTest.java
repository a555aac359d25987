/*
 * Tests the alarm-driven path of the smart tips. Starting the application schedules a smart alert
 * alarm and a smart forecast alarm, and firing an alarm's PendingIntent and idling the main looper
 * runs the task that posts the notification. setUp makes AsyncTask work run on the thread that
 * executes it, so the notification exists as soon as fire() returns. alarmFor finds an alarm by
 * its intent action, and shownText reads a text from the inflated notification layout.
 */
package com.bravimex.weather3.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravimex.weather3.DetailActivity;
import com.bravimex.weather3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(application = TipsTestSupport.FreshApplication.class)
public class SmartTipsJobTest {
    private Application app;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    /** Starts with tips switched off, as the settings screen leaves them. */
    public static class TipsOffApplication extends TipsTestSupport.FreshApplication {
        @Override
        public void onCreate() {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("settings_tips", false).commit();
            super.onCreate();
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without this executor, AsyncTask work would stay queued and the checks after fire()
        // would find no notification.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private ScheduledAlarm alarmFor(String action) {
        // Returns the first scheduled alarm whose PendingIntent's saved intent has the given
        // action, or null. Alarms with no PendingIntent are skipped.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (alarm.operation != null
                    && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private void fire(ScheduledAlarm alarm) throws Exception {
        // send() delivers the alarm's intent, and idle() runs the main-looper work it causes,
        // including starting the task.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownText(Notification n, int id) {
        View v = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void alertAtSixIsPostedOnceADayAndOpensTheApp() throws Exception {
        TipsTestSupport.seedLocatedCity("21", "1", "Storm warning", "Rain tonight");
        // The alert alarm must fire at 06:00 and repeat every TipAlarmManager.DAY.
        ScheduledAlarm alert = alarmFor(TipAlarmManager.ACTION_SMART_ALERT);
        assertNotNull(alert);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alert.triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(TipAlarmManager.DAY, alert.interval);

        fire(alert);
        Notification n = shadowOf(notificationManager).getNotification(TipsNotification.NOTIFICATION_ID_SMART);
        assertNotNull(n);
        assertEquals("Storm warning", shownText(n, R.id.content));
        assertEquals("Testville", shownText(n, R.id.position));
        // The notification opens DetailActivity with "notification"=true, the extra that
        // AnalyticsJobTest counts as a notification launch.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("notification", false));

        // Firing the same alarm again on the same day posts nothing, because the first firing
        // marked today's alert as shown.
        notificationManager.cancelAll();
        fire(alert);
        assertNull(shadowOf(notificationManager).getNotification(TipsNotification.NOTIFICATION_ID_SMART));
    }

    @Test
    public void forecastAtFiveShowsTheHeadline() throws Exception {
        // The alert text is empty here, so only the forecast headline has something to show.
        TipsTestSupport.seedLocatedCity("21", "1", "", "Rain tonight");
        ScheduledAlarm forecast = alarmFor(TipAlarmManager.ACTION_SMART_FORECAST);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(forecast.triggerAtTime);
        // The forecast alarm must fire at 17:00.
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));

        fire(forecast);
        Notification n = shadowOf(notificationManager).getNotification(TipsNotification.NOTIFICATION_ID_SMART);
        assertEquals("Rain tonight", shownText(n, R.id.content));
    }

    @Test
    @Config(application = TipsOffApplication.class)
    public void withTipsOffNoAlarmIsSet() {
        assertNull(alarmFor(TipAlarmManager.ACTION_SMART_ALERT));
        assertNull(alarmFor(TipAlarmManager.ACTION_SMART_FORECAST));
    }

    @Test
    public void cancelAlsoReachesAlarmsSetByAnEarlierProcess() {
        assertNotNull(alarmFor(TipAlarmManager.ACTION_SMART_ALERT));
        // a new process holds no PendingIntents of its own
        TipsTestSupport.clearStatic(TipAlarmManager.class, "sTipAlarmManager");
        TipAlarmManager.getInstance(app).cancelSmartAlertAlarm();
        TipAlarmManager.getInstance(app).cancelSmartForecastAlarm();
        assertNull(alarmFor(TipAlarmManager.ACTION_SMART_ALERT));
        assertNull(alarmFor(TipAlarmManager.ACTION_SMART_FORECAST));
    }
}
