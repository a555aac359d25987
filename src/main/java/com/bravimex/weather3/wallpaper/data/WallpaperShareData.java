/*
 * Keeps two wallpaper flags in the app's default SharedPreferences: whether a new wallpaper is
 * pending, and when wallpaper data was last requested. Each setter writes synchronously with
 * commit. isNeedRequestWallpaper compares the stored request time with the current clock to decide
 * whether a fresh request is due.
 */
package com.bravimex.weather3.wallpaper.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WallpaperShareData {

    // 新壁纸
    private static final String NEW_WALLPAPER = "new_wallpaper";
    // 壁纸数据请求时间
    private static final String WALLPAPER_REQUEST_TIME = "wallpaper_request_time";
    // 壁纸间隔时间（一天）
    private static final int WALLPAPER_REQUEST_TIME_INTERVAL = 24 * 60 * 60 * 1000;

    public static void setNewWallpaper(Context context, boolean isNewWp) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(NEW_WALLPAPER, isNewWp);
        edit.commit();
    }

    public static boolean isNewWallpaper(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isNewWp = settings.getBoolean(NEW_WALLPAPER, false);
        return isNewWp;
    }

    public static void setWallpaperRequestTime(Context context, long time) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(WALLPAPER_REQUEST_TIME, time);
        edit.commit();
    }

    public static long getWallpaperRequestTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0 when nothing is stored, so the first check after install finds the
        // interval elapsed.
        long time = settings.getLong(WALLPAPER_REQUEST_TIME, 0);
        return time;
    }

    public static boolean isNeedRequestWallpaper(Context context) {
        boolean isNeedRequest;

        long last_request_time = getWallpaperRequestTime(context);
        // Math.abs also counts a clock moved back by a day or more as elapsed. For example, a last
        // time of 1,000,000,000 and a current time of 913,600,000 give 86,400,000, which is due.
        long interval = Math.abs(System.currentTimeMillis() - last_request_time);
        isNeedRequest = (interval >= WALLPAPER_REQUEST_TIME_INTERVAL);

        return isNeedRequest;
    }
}
