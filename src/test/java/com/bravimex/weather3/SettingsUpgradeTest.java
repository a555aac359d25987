/*
 * Robolectric tests of the check-for-updates settings row against the stub server. A newer version
 * opens a dialog and uploads the query report. Accepting it downloads the package and starts the
 * installer, and the install broadcast adds an install report. Further tests cover the up-to-date
 * toast, the offline toast and the ids given to report rows. tearDown clears the latest-version
 * override so each test starts with the version the stub offers by default.
 */
package com.bravimex.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.bravimex.upgrade.statisticsreport.database.TableInfo;
import com.bravimex.upgrade.statisticsreport.manager.ReportDataManager;
import com.bravimex.upgrade.statisticsreport.utils.Util;
import com.bravimex.weather3.runner.AppRunner;
import com.bravimex.weather3.util.Settings;
import com.common.upgrade.receiver.InstallReceiver;
import com.common.upgrade.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The settings row "check for updates" against the upgrade stub on update.vendor.example. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpgradeTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Wi-Fi up and mobile down, with the type names a device reports, as the start runner has them.
        AppRunner.setUpDevice(app);
    }

    @After
    public void tearDown() {
        StubServer.setLatestVersion(Settings.UPGRADE_APP_KEY, null);
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 50 ms each time, which is about
     * 15 seconds in all. The final assertion makes a timeout fail the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private void checkForUpdates() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Reuses the row click from SettingsActivityTest, so the update check starts exactly as a
        // tap would start it.
        SettingsActivityTest.clickRow(activity, Settings.KEY_APP_UPGRADE);
    }

    @Test
    public void newerVersionIsOfferedAndTheQueryReportIsUploaded() throws Exception {
        checkForUpdates();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The dialog must show both the new version and its release note.
        assertTrue(message, message.contains("1.1") && message.contains("Faster weather updates"));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Util.getLastUploadTime(app) > 0;
            }
        });
        assertTrue(StubServer.requests().contains("POST stats.example /uploadapk/apkstatistics"));
        Cursor left = new ReportDataManager(app).getAllReportData();
        // Once the upload time is set, no stored report rows remain.
        assertEquals(0, left.getCount());
        left.close();

        // Update: the package is downloaded and handed to the installer; its arrival is reported.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        // The installer intent's data points to the downloaded file, which must not be empty.
        Uri apk = shadowOf(app).getNextStartedActivity().getData();
        assertTrue(new File(apk.getPath()).length() > 0);
        assertEquals("2", Preferences.getInstallInfo(app).getVersion());

        // Sends the package-added broadcast for this app's upgrade key, as the system would after
        // an install.
        new InstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:" + Settings.UPGRADE_APP_KEY)));
        Cursor reports = new ReportDataManager(app).getAllReportData();
        boolean installed = false;
        while (reports.moveToNext()) {
            // The |= makes any row of install type count, whatever other reports share the table.
            installed |= TableInfo.FLAG_INSTALL.equals(reports.getString(TableInfo.INDEX_REPORT_TYPE));
        }
        reports.close();
        assertTrue(installed);
    }

    @Test
    public void noNewerVersionShowsTheLatestVersionToast() throws Exception {
        // Setting the stub's latest version to 1 means no newer version is offered.
        StubServer.setLatestVersion(Settings.UPGRADE_APP_KEY, 1);
        checkForUpdates();
        final String latest = app.getString(com.common.upgrade.R.string.common_update_toast_message);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latest.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutNetworkTheNetworkToastShows() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the check stop at once with a toast, so no waiting is
        // needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        checkForUpdates();
        assertEquals(app.getString(R.string.toast_require_network_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportRowsGetTheirIds() {
        ReportDataManager reports = new ReportDataManager(app);
        long first = reports.addQueryReportData("k", "1", "2");
        long second = reports.addDownloadReportData(true, "k", "1", "2");
        assertTrue(first > 0);
        assertEquals(first + 1, second);
        // Query, download and install rows get consecutive ids, so all three report types share
        // one table and one id sequence.
        assertEquals(second + 1, reports.addInstallReportData("k", "1", "2", 1));
    }
}
