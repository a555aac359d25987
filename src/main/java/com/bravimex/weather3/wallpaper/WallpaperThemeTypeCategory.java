/*
 * Integer codes filtering themes to all, day-only or night-only.
 */
package com.bravimex.weather3.wallpaper;

public class WallpaperThemeTypeCategory {

    public static final int ALL_CATEGORY = 0;
    public static final int DAY_CATEGORY = 1;
    public static final int NIGHT_CATEGORY = 2;

}
