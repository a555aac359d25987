/*
 * Kinds of image a wallpaper theme supplies.
 */
package com.bravimex.weather3.wallpaper;

public enum WallpaperThemeImageType {
    IndicateImage, DetailImage, WallpaperImage
}
