/*
 * Checks usage statistics in two places: the use_habit table of the statistics database, and log
 * messages tagged "GAv4" that carry a tracking id. Launches through DetailActivity add to the
 * current month's launcher or notification count. A finished month's row is reported once and then
 * deleted. A PrivacyStatementActivity that stops sends a first-use event at most once a day. setUp
 * nulls the DAO and helper singletons so each test opens the database again, hits() counts logged
 * messages for one id, and counts() reads one month's row.
 */
package com.bravimex.weather3.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.bravimex.weather3.DetailActivity;
import com.bravimex.weather3.DetailActivityMain;
import com.bravimex.weather3.PrivacyStatementActivity;
import com.bravimex.weather3.data.database.StatisticsDatabaseHelper;
import com.bravimex.weather3.data.database.dao.UseHabitDao;
import com.bravimex.weather3.tips.TipsTestSupport;
import com.bravimex.weather3.utils.TimeUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {
    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a new process: the statistics database of an earlier test is gone
        TipsTestSupport.clearStatic(UseHabitDao.class, "mDao");
        TipsTestSupport.clearStatic(StatisticsDatabaseHelper.class, "mHelper");
    }

    /**
     * Counts "GAv4" log messages whose text contains "tid=" followed by the given id. Each launch
     * that reports adds one message.
     */
    private int hits(String trackingId) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.contains("tid=" + trackingId)) {
                count++;
            }
        }
        return count;
    }

    /** Starts the app as its launcher or notification does, through the welcome screen. */
    private void launch(Intent intent) {
        // DetailActivity acts as the welcome screen. Idling four seconds of main-looper time runs
        // what it schedules in that span, which must include starting DetailActivityMain, as the
        // assertion below checks.
        Robolectric.buildActivity(DetailActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivityMain.class.getName(), main.getComponent().getClassName());
        // The started intent is passed on as it is, so the launcher category or the "notification"
        // extra reaches DetailActivityMain, which records the use.
        Robolectric.buildActivity(DetailActivityMain.class, main).setup();
    }

    private int[] counts(String month) {
        SQLiteDatabase db = StatisticsDatabaseHelper.getInstance(app).getDatabase();
        Cursor c = db.query("use_habit", new String[]{"launcher_times", "notification_times"},
                "use_date=?", new String[]{month}, null, null, null);
        try {
            // Returns {launcher_times, notification_times} for the month, or null when no row
            // exists, as for a month that was reported and dropped.
            return c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1)} : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void launcherAndNotificationUsesAreCountedPerMonth() {
        SQLiteDatabase db = StatisticsDatabaseHelper.getInstance(app).getDatabase();
        // A row for "2000-01" with 3 launcher uses and 2 notification uses plays a month long
        // finished before the current one.
        ContentValues lastMonth = new ContentValues();
        lastMonth.put("use_date", "2000-01");
        lastMonth.put("launcher_times", 3);
        lastMonth.put("notification_times", 2);
        db.insert("use_habit", null, lastMonth);

        // One launcher launch gives the current month {1, 0}. The same launch reports the old
        // month once under its tracking id and deletes its row.
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        String month = TimeUtils.toLocalDateWithoutDay();
        assertEquals(1, counts(month)[0]);
        assertEquals(0, counts(month)[1]);
        // the finished month is reported and dropped
        assertEquals(1, hits("UA-00000000-12"));
        assertNull(counts("2000-01"));

        // A launch with "notification"=true raises only notification_times, giving {1, 1}. The hit
        // count stays at 1 because the old month is already gone.
        launch(new Intent().putExtra("notification", true));
        assertEquals(1, counts(month)[0]);
        assertEquals(1, counts(month)[1]);
        assertEquals(1, hits("UA-00000000-12"));
    }

    @Test
    public void firstUseOfTheDayIsSentOnce() {
        // setup() alone sends nothing. The first-use event is sent only when the activity pauses
        // and stops, and a second activity on the same day adds no hit.
        ActivityController<PrivacyStatementActivity> first =
                Robolectric.buildActivity(PrivacyStatementActivity.class).setup();
        assertEquals(0, hits("UA-00000000-22"));
        first.pause().stop();
        assertEquals(1, hits("UA-00000000-22"));

        Robolectric.buildActivity(PrivacyStatementActivity.class).setup().pause().stop();
        assertEquals(1, hits("UA-00000000-22"));
    }
}
