/*
 * Integer codes for a theme's lifecycle, from locked and downloading through paused, failed or
 * finished to usable and selected.
 */
package com.bravimex.weather3.wallpaper;

public class WallpaperThemeStatus {
    public static final int LOCK_STATUS = 1;
    public static final int UNLOCK_STATUS = 2;
    public static final int DOWNLOADING_STATUS = 3;
    public static final int DOWNLOAD_PAUSE_STATUS = 4;
    public static final int DOWNLOAD_FAIL_STATUS = 5;
    public static final int DOWNLOAD_FINISH_STATUS = 6;
    public static final int USABLE_STATUS = 7;
    public static final int SELECT_STATUS = 8;
}
