/*
 * Integer flags for whether a theme effect is off or on.
 */
package com.bravimex.weather3.wallpaper;

public class WallpaperThemeTypeEffect {

    public static final int EFFECT_CLOSE = 0;
    public static final int EFFECT_OPEN = 1;

}
