/*
 * Robolectric tests that drive the wallpaper theme screens from start to finish: the list grid,
 * the detail pager and its viewer, unlocking through the share dialog, downloading with pause and
 * resume, unzipping, applying, and the statuses these leave in the database. StubServer starts
 * once for the class. Each setUp restarts the wallpaper state and waits until the theme list is in
 * WallpaperThemeDataCache, which every helper here reads through themes(). Work that runs in the
 * background is awaited with waitFor, and queued work is run with drain before any assertion that
 * depends on it.
 */
package com.bravimex.weather3.wallpaper.ui;

import static com.bravimex.weather3.wallpaper.WallpaperTestSupport.answerFacebookShare;
import static com.bravimex.weather3.wallpaper.WallpaperTestSupport.drain;
import static com.bravimex.weather3.wallpaper.WallpaperTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.weather3.DetailActivityMain;
import com.bravimex.weather3.R;
import com.bravimex.weather3.SettingsActivity;
import com.bravimex.weather3.runner.AppRunner;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.wallpaper.WallpaperTestSupport;
import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weather3.wallpaper.data.WallpaperShareData;
import com.bravimex.weather3.wallpaper.data.manager.WallpaperDatabaseManager;
import com.bravimex.weather3.wallpaper.manager.WallpaperPackageDownloadManager;
import com.bravimex.weather3.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperThemeJobsTest {

    /**
     * The Robolectric application, set again in each setUp and used by every helper and test.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once, before any setUp, so the server is up whenever wallpaper state restarts and
        // the theme list is awaited.
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The restart comes before the wait, so each test starts from a fresh state whose theme
        // list is already loaded in the cache.
        WallpaperTestSupport.restartWallpaper(app);
        WallpaperTestSupport.awaitThemeList(app);
    }

    @Test
    public void themeListFetchedInBackgroundShowsInGridAndLightsSettingsDotUntilOpened() throws Exception {
        // Before any theme screen is opened, the new-wallpaper flag is set and the settings row
        // shows its dot.
        assertTrue(WallpaperShareData.isNewWallpaper(app));
        assertTrue(wallpaperRowHasDot());

        final Activity list = Robolectric.buildActivity(WallpaperThemeActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) list.findViewById(R.id.wallpaper_layout);
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        assertEquals(themes().size(), adapter.getItemCount());
        // Position 0 is the default card with id 0, so the loop below starts at 2 and compares
        // each later pair only. For example, ids 0, 30, 29, 27 pass.
        assertEquals(0, adapter.getItemId(0));
        for (int i = 2; i < adapter.getItemCount(); i++) {
            assertTrue(adapter.getItemId(i - 1) > adapter.getItemId(i));
        }
        // The second card's small image comes from the stub; it then shows its name and opens
        // the detail screen titled after the theme id.
        final long secondId = adapter.getItemId(1);
        // Cards bind their images asynchronously, so the click listener on the second card's image
        // is the sign that it is ready to click.
        waitFor(() -> grid.getChildCount() > 1 && grid.getChildAt(1)
                .findViewById(R.id.wallpaper_grid_img).hasOnClickListeners());
        assertEquals(app.getString(R.string.wallpaper_default), cardName(grid.getChildAt(0)));
        String title = app.getString(R.string.wallpaper_theme_name, String.valueOf(secondId));
        assertEquals(title, cardName(grid.getChildAt(1)));
        assertTrue(grid.getChildAt(1).findViewById(R.id.wallpaper_lock).isShown());
        grid.getChildAt(1).findViewById(R.id.wallpaper_grid_img).performClick();
        // The detail screen is only recorded as started, not created, so the test checks its
        // extras. The default of -1 makes a missing ID fail the comparison.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(title, detail.getStringExtra(WallpaperThemeDetailActivity.TITLE));
        assertEquals(secondId, detail.getIntExtra(WallpaperThemeDetailActivity.ID, -1));

        // Opening the list cleared both the flag and the settings dot.
        assertFalse(WallpaperShareData.isNewWallpaper(app));
        assertFalse(wallpaperRowHasDot());
    }

    @Test
    public void detailPagesThroughBigImagesAndViewerReturnsToItsPage() throws Exception {
        // Needs at least two big images so that page 1 exists.
        WallpaperThemeData theme = themeWithPages();
        WallpaperThemeDetailActivity detail = openDetail(theme).get();
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.wallpaper_detail_viewpager);
        assertEquals(theme.getBigImgNameList().size(), pager.getAdapter().getCount());
        // Without animation the scroll position jumps at once, which currentPageImage depends on
        // to find the page.
        pager.setCurrentItem(1, false);
        waitFor(() -> currentPageImage(pager) != null && currentPageImage(pager).hasOnClickListeners());
        currentPageImage(pager).performClick();

        // The viewer is started for a result, and the request code is what lets the detail screen
        // recognise the reply.
        ShadowActivity.IntentForResult viewerIntent = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(WallpaperThemeDetailActivity.SHOW_REQUEST_CODE, viewerIntent.requestCode);
        // Built from the exact intent the detail screen sent, so the viewer gets the same extras.
        WallpaperThemeShowActivity viewer = Robolectric.buildActivity(WallpaperThemeShowActivity.class,
                viewerIntent.intent).setup().get();
        ViewPager viewerPager = (ViewPager) viewer.findViewById(R.id.wallpaper_show_viewpager);
        assertEquals(pager.getAdapter().getCount(), viewerPager.getAdapter().getCount());
        // The viewer opens on the page that was clicked.
        assertEquals(1, viewerPager.getCurrentItem());
        viewerPager.setCurrentItem(0, false);
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // Robolectric does not route results between activities, so the viewer's result code is
        // delivered by hand. The detail pager then follows the viewer back to page 0.
        shadowOf(detail).receiveResult(viewerIntent.intent, shadowOf(viewer).getResultCode(), null);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void withNeitherAppInstalledTheChoicesSayWhatIsMissingAndTheThemeStaysLocked() throws Exception {
        WallpaperThemeData theme = themeWithPages();
        ActivityController<WallpaperThemeDetailActivity> controller = openDetail(theme);
        Button button = (Button) controller.get().findViewById(R.id.wallpaper_detail_btn);
        assertEquals(app.getString(R.string.wallpaper_theme_lock), button.getText().toString());

        // No Facebook package is installed yet, so this choice only shows the install toast.
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_share_facebook).performClick();
        assertEquals(app.getString(R.string.toast_install_facebook), ShadowToast.getTextOfLatestToast());

        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_share_wechat_friend).performClick();
        // WXAPIFactory reports WeChat as installed only if com.tencent.mm is present. The entry
        // activity built from this intent therefore shows the install toast and finishes.
        Intent wechat = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();
        assertEquals(app.getString(R.string.toast_install_wechat), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // A pause and resume cycle, plus draining queued work, still leaves the status at 1 and
        // the lock label in place.
        controller.pause().resume();
        drain();
        assertEquals(1, theme.getThemeStatus());
        assertEquals(app.getString(R.string.wallpaper_theme_lock), button.getText().toString());
    }

    @Test
    public void facebookShareResultUnlocksTheTheme() throws Exception {
        WallpaperThemeData theme = themeWithPages();
        WallpaperThemeDetailActivity detail = openDetail(theme).get();
        unlockThroughFacebook(detail);
        // After the Facebook share result the status is 2 and the button offers the download.
        assertEquals(2, theme.getThemeStatus());
        assertEquals(app.getString(R.string.wallpaper_theme_download),
                ((Button) detail.findViewById(R.id.wallpaper_detail_btn)).getText().toString());
    }

    @Test
    public void unlockedThemeDownloadsWithPauseAndResumeUnzipsAndApplies() throws Exception {
        PausingTheme theme = new PausingTheme(themeWithPages());
        // Added to the cache before openDetail, which passes only the id to the screen.
        WallpaperThemeDataCache.getInstance(app).addWallpaperThemeData(theme);
        WallpaperThemeDetailActivity detail = openDetail(theme).get();
        unlockThroughFacebook(detail);
        final Button button = (Button) detail.findViewById(R.id.wallpaper_detail_btn);

        button.performClick();
        // While downloading, the button shows a percentage.
        assertTrue(button.getText().toString().endsWith("%"));
        // Waits until the download thread has reported more than 1024 bytes and is held inside
        // setThemeDownloadSize.
        assertTrue(theme.reached.await(20, TimeUnit.SECONDS));
        // The pause click happens while the download thread is held. The thread is released only
        // after that, so the pause is requested before it can go on.
        button.performClick();
        theme.release.countDown();
        final String resume = app.getString(R.string.wallpaper_theme_download_pause);
        waitFor(() -> resume.equals(button.getText().toString()));
        // The partial archive is kept under files/wallpaper/<name>/<zip name>.
        File zip = new File(app.getFilesDir(), "wallpaper/" + theme.getName() + "/" + theme.getThemeZipName());
        long partial = zip.length();
        assertTrue(partial > 1024);
        assertEquals(4, theme.getThemeStatus());
        assertTrue(((ProgressBar) detail.findViewById(R.id.wallpaper_process_bar)).getProgress() > 0);

        // Resuming runs the download to its end, then unzips. The button finally shows the apply
        // label.
        button.performClick();
        final String apply = app.getString(R.string.wallpaper_theme_apply);
        waitFor(() -> apply.equals(button.getText().toString()));
        // The resume asked only for the part after the kept file, less its last kilobyte.
        assertEquals(partial - 1024, theme.resumedFrom);
        // The archive is deleted once it has been unzipped.
        assertFalse(zip.exists());
        assertEquals(theme.getThemeSize(), theme.getThemeDownloadSize());
        assertNotNull(WallpaperThemeDataCache.getInstance(app).getWallpaperTypeData(app, theme));

        // Gives the main screen a city whose weather it can show once the theme is applied.
        WallpaperTestSupport.addCity("44418", "London");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Settings.KEY_AUDIO_EFFECT, false).commit();
        // Applying starts DetailActivityMain. Draining then lets the selection reach the cache,
        // after which the status is 8.
        button.performClick();
        Intent main = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivityMain.class.getName(), main.getComponent().getClassName());
        drain();
        assertEquals(theme.getId(), WallpaperThemeDataCache.getInstance(app).getSelectWallpaperThemeData().getId());
        assertEquals(8, theme.getThemeStatus());
        // The main screen's background is the theme's image for the shown weather.
        Activity screen = Robolectric.buildActivity(DetailActivityMain.class, main).setup().get();
        Drawable background = screen.findViewById(R.id.weather_background).getBackground();
        String source = shadowOf(((BitmapDrawable) background).getBitmap()).getCreatedFromPath();
        // The path is the failure message, so a wrong source shows where the bitmap came from.
        assertTrue(source, source.startsWith(new File(app.getFilesDir(), "wallpaper/" + theme.getName()).getPath()));
    }

    @Test
    public void themeScreenOpenedBeforeTheCacheIsReadShowsTheThemesOnResume() throws Exception {
        // With an empty cache the screen has no themes at creation, so the grid gets no adapter.
        WallpaperTestSupport.emptyCache();
        ActivityController<WallpaperThemeActivity> controller =
                Robolectric.buildActivity(WallpaperThemeActivity.class).setup();
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.wallpaper_layout);
        assertEquals(null, grid.getAdapter());
        WallpaperThemeDataCache.getInstance(app).init();
        WallpaperTestSupport.awaitThemeList(app);
        // Resuming after the cache is filled is what gives the grid its adapter.
        controller.pause().resume();
        assertEquals(themes().size(), grid.getAdapter().getItemCount());
    }

    @Test
    public void packageStatusIsStoredEvenWithoutACallback() throws Exception {
        WallpaperThemeData theme = themeWithPages();
        unlockThroughFacebook(openDetail(theme).get());
        // Without a callback, the status change to 7 is the only sign that the download has ended.
        WallpaperPackageDownloadManager.getInstance(app).downloadThemePackage(theme, null);
        waitFor(() -> theme.getThemeStatus() == 7);
        drain();
        // Reloading the cache from the database proves that status 7 was stored, not just kept in
        // memory.
        WallpaperTestSupport.restartCacheFromDatabase(app);
        assertEquals(7, WallpaperThemeDataCache.getInstance(app).getWallpaperThemeDataById(theme.getId())
                .getThemeStatus());
    }

    @Test
    public void selectingOneThemeAfterAnotherLeavesOnlyTheLastSelected() throws Exception {
        // Indexes 1 and 2 skip the default theme at position 0.
        WallpaperThemeData first = themes().get(1);
        WallpaperThemeData second = themes().get(2);
        WallpaperDatabaseManager.getInstance(app).setWallpaperThemeSelect(first);
        WallpaperDatabaseManager.getInstance(app).setWallpaperThemeSelect(second);
        // Both selections are written before the reload. The count afterwards shows that the first
        // selection was cleared.
        drain();
        WallpaperTestSupport.restartCacheFromDatabase(app);
        int selected = 0;
        for (WallpaperThemeData theme : themes()) {
            if (theme.getThemeStatus() == 8) {
                selected++;
            }
        }
        assertEquals(1, selected);
        assertEquals(second.getId(), WallpaperThemeDataCache.getInstance(app).getSelectWallpaperThemeData().getId());
    }

    /**
     * A theme whose download stops after its first kilobyte until the test has paused it, and
     * that notes where the next download starts.
     */
    private static class PausingTheme extends WallpaperThemeData {
        /**
         * Opened the first time a size above 1024 bytes is reported.
         */
        final CountDownLatch reached = new CountDownLatch(1);
        /**
         * Opened by the test once it has clicked pause.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Written on the download thread and read by the test thread, hence volatile. It stays at
         * -1 until a size is reported after release.
         */
        volatile long resumedFrom = -1;

        PausingTheme(WallpaperThemeData from) {
            // Copies the id, name, path, image names, zip name, version and status, so paths built
            // from the name and zip name match the original theme.
            setId(from.getId());
            setName(from.getName());
            setPath(from.getPath());
            setSmallImgName(from.getSmallImgName());
            setBigImgNameList(from.getBigImgNameList());
            setThemeZipName(from.getThemeZipName());
            setVersion(from.getVersion());
            setThemeStatus(from.getThemeStatus());
        }

        @Override
        public void setThemeDownloadSize(long size) {
            super.setThemeDownloadSize(size);
            // Checked before the block below. The call that blocks happens while release is still
            // closed, so it is never recorded. Only the first call after release is recorded.
            if (release.getCount() == 0 && resumedFrom < 0) {
                resumedFrom = size;
            }
            if (size > 1024 && reached.getCount() > 0) {
                reached.countDown();
                try {
                    // Holds the download thread for up to 20 seconds. An interruption is rethrown
                    // unchecked, since the override cannot throw a checked exception.
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private void unlockThroughFacebook(WallpaperThemeDetailActivity detail) throws Exception {
        // Registering a Facebook package in Robolectric's package manager makes the Facebook
        // choice go ahead instead of showing the install toast.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        // The normal permissions of the manifest, granted at install on a device.
        AppRunner.setUpDevice(app);
        detail.findViewById(R.id.wallpaper_detail_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_share_facebook).performClick();
        // Delivers the share result that unlocks the theme.
        answerFacebookShare(detail);
    }

    private List<WallpaperThemeData> themes() {
        return WallpaperThemeDataCache.getInstance(app).getWallpaperThemeDataList();
    }

    private WallpaperThemeData themeWithPages() {
        for (WallpaperThemeData theme : themes()) {
            if (theme.getBigImgNameList() != null && theme.getBigImgNameList().size() > 1) {
                return theme;
            }
        }
        // Fails at once if the theme list has no theme with two pages, since several tests need
        // page 1.
        throw new AssertionError("no theme with two big images");
    }

    private ActivityController<WallpaperThemeDetailActivity> openDetail(WallpaperThemeData theme) {
        Intent intent = new Intent(app, WallpaperThemeDetailActivity.class)
                .putExtra(WallpaperThemeDetailActivity.ID, theme.getId())
                .putExtra(WallpaperThemeDetailActivity.TITLE, theme.getName());
        return Robolectric.buildActivity(WallpaperThemeDetailActivity.class, intent).setup();
    }

    private static ImageView currentPageImage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll position is the current one.
            // Before layout no page matches and null is returned, which is why callers wait.
            if (page.getLeft() == pager.getScrollX()) {
                return (ImageView) page.findViewById(R.id.wallpaper_detail_img);
            }
        }
        return null;
    }

    private static String cardName(View card) {
        return ((TextView) card.findViewById(R.id.wallpaper_theme_name)).getText().toString();
    }

    private boolean wallpaperRowHasDot() {
        // Builds a new settings screen on each call, so the dot reflects the flag as it stands
        // now.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference preference = settings.findPreference("settings_wallpaper");
        ViewGroup row = (ViewGroup) preference.getView(null, new LinearLayout(settings));
        TextView title = (TextView) row.findViewById(android.R.id.title);
        // Index 2 of the relative compound drawables is the end drawable, which is where the dot
        // appears.
        return title.getCompoundDrawablesRelative()[2] != null;
    }
}
