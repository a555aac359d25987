package com.bravimex.weather3.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.job.listener.UpdateWeatherListener;
import com.bravimex.weather3.wallpaper.data.DatabaseManager;
import com.bravimex.weather3.wallpaper.data.manager.WallpaperDatabaseManager;
import com.bravimex.weather3.wallpaper.manager.WallpaperPackageDownloadManager;
import com.bravimex.weather3.wallpaper.manager.WallpaperThreadManager;
import com.facebook.internal.NativeProtocol;

import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helpers: a fresh wallpaper start for each test (the process-wide singletons outlive the
 * test's Application), polling for background work, and the Facebook app's share answer.
 */
public class WallpaperTestSupport {

    /** Waits for the start's fetch to end, drops the singletons and their database, starts again. */
    public static void restartWallpaper(Application app) throws Exception {
        drain();
        DatabaseManager old = (DatabaseManager) setStatic(DatabaseManager.class, "sInstance", null);
        if (old != null) {
            old.close();
        }
        app.deleteDatabase("wallpaper.db");
        setStatic(WallpaperDatabaseManager.class, "mWallpaperDatabaseManager", null);
        setStatic(WallpaperThemeDataCache.class, "mWallpaperThemeDataCache", null);
        setStatic(WallpaperThemeImageLoader.class, "mImageLoader", null);
        setStatic(WallpaperPackageDownloadManager.class, "mPackageDownloadManager", null);
        ((Map<?, ?>) getStatic(WallpaperThemeImageLoader.class, "mDownloadTaskMap")).clear();
        ((Map<?, ?>) getStatic(WallpaperPackageDownloadManager.class, "mDownloadTaskMap")).clear();
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("new_wallpaper")
                .remove("wallpaper_request_time").commit();
        WallpaperThemeDataCache.getInstance(app).init();
    }

    /** Saves a city with its weather from the stub server, as adding it in city search does. */
    public static void addCity(String cityId, String name) throws Exception {
        final WeatherInfo[] weather = new WeatherInfo[1];
        final CountDownLatch latch = new CountDownLatch(1);
        WeatherInfoManager.getInstance().getCityWeather(cityId, new UpdateWeatherListener() {
            @Override
            public void onWeatherResult(int requestType, int errCode, String errMsg, WeatherInfo info) {
                weather[0] = info;
                latch.countDown();
            }
        });
        latch.await(15, TimeUnit.SECONDS);
        CityInfo city = new CityInfo();
        city.setId(cityId);
        city.setName(name);
        weather[0].setCityID(cityId);
        WeatherManager.getInstance().processCityWeather(city, weather[0]);
    }

    /** A cache that has not yet read the database, as right after the start. */
    public static void emptyCache() throws Exception {
        setStatic(WallpaperThemeDataCache.class, "mWallpaperThemeDataCache", null);
    }

    /** Reads the cache again from the database, as a new process would. */
    public static void restartCacheFromDatabase(Application app) throws Exception {
        emptyCache();
        WallpaperThemeDataCache.getInstance(app).init();
        drain();
    }

    /** Waits until the theme list from the stub server is stored and cached. */
    public static void awaitThemeList(final Application app) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                java.util.List<WallpaperThemeData> list = WallpaperThemeDataCache.getInstance(app)
                        .getWallpaperThemeDataList();
                return list != null && list.size() > 1;
            }
        });
        drain();
    }

    public static void drain() throws Exception {
        WallpaperThreadManager threads = WallpaperThreadManager.getInstance();
        Runnable noop = new Runnable() {
            @Override
            public void run() {
            }
        };
        threads.getRequestThreadPool().submit(noop).get();
        threads.getDatabaseThreadPool().submit(noop).get();
        threads.getDatabaseThreadPool().submit(noop).get();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Stands for the Facebook app: answers the share dialog's started activity with a success,
     * as its result intent would.
     */
    public static void answerFacebookShare(final Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
                if (next != null && next.requestCode == 256) {
                    started[0] = next.intent;
                }
                return started[0] != null;
            }
        });
        Intent result = NativeProtocol.createProtocolResultIntent(started[0], new Bundle(), null);
        shadow.receiveResult(started[0], Activity.RESULT_OK, result);
    }

    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
