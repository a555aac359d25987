/*
 * Holds the wallpaper feature's shared constants, such as the 16:9 image ratio, the grid row
 * count, the storage directory name and the default theme's id, type and name. It also builds
 * download URLs for a single theme image or a whole theme package by joining a base path, the
 * theme name and a file name.
 */
package com.bravimex.weather3.wallpaper;

import java.io.File;

public class WallpaperConfig {
    //获取的壁纸图片的尺寸比例是16:9
    public static final float WALLPAPER_IMG_RATIO = (16.0f / 9.0f);
    public static final int WALLPAPER_GRID_ROW = 2;
    public static final String WALLPAPER_DIRECTORY = "wallpaper";
    public static final String WALLPAPER_JSON_URL = "http://cdn.wallpaper.example/weather-wallpaper/wallpaper.json";
    public static final String WALLPAPER_DEBUG_JSON_URL = "http://cdn.wallpaper.example/weather-wallpaper/debug/wallpaper.json";
    public static final int DEFAULT_THEME_ID = 0;
    public static final int DEFAULT_THEME_TYPE = 0;
    public static final String DEFAULT_THEME_NAME = "default";
    public static final String WALLPAPER_TYPE_SEPARATED = "_";
    public static final String WALLPAPER_TYPE_JSON_NAME = "wallpaper_type.json";

    /**
     * 获取完整的壁纸图片url
     */
    public static String getWallpaperImageDownloadUrl(
            WallpaperThemeImageData wallpaperThemeImage) {
        // Null input yields null, so callers must check the result before downloading.
        String wallpaperUrl = null;

        if (wallpaperThemeImage != null) {
            StringBuffer wallpaperUrlBuffer = new StringBuffer()
                    .append(wallpaperThemeImage.getImagePath());

            // A separator is inserted between each part, so the base path should not end with one;
            // e.g. path base, theme rain and image a.jpg give base/rain/a.jpg, since
            // File.separator is a slash on Android.
            wallpaperUrlBuffer.append(File.separator)
                    .append(wallpaperThemeImage.getThemeName())
                    .append(File.separator)
                    .append(wallpaperThemeImage.getImageName());

            wallpaperUrl = wallpaperUrlBuffer.toString();
        }

        return wallpaperUrl;
    }

    /**
     * 获取完整的壁纸套装zip包url
     */
    public static String getWallpaperPackageDownloadUrl(
            WallpaperThemeData wallpaperThemeData) {
        String packageUrl = null;

        if (wallpaperThemeData != null) {
            StringBuffer packageUrlBuffer = new StringBuffer()
                    .append(wallpaperThemeData.getPath());

            // Packages use the same layout: the theme's path, its name, then its zip name, e.g.
            // base/rain/rain.zip.
            packageUrlBuffer.append(File.separator)
                    .append(wallpaperThemeData.getName())
                    .append(File.separator)
                    .append(wallpaperThemeData.getThemeZipName());

            packageUrl = packageUrlBuffer.toString();
        }

        return packageUrl;
    }
}
