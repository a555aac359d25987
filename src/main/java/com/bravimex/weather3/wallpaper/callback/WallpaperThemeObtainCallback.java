/*
 * Listener receiving obtained theme data lists and a boolean result about new themes.
 */
package com.bravimex.weather3.wallpaper.callback;

import com.bravimex.weather3.wallpaper.WallpaperThemeData;

import java.util.List;

public interface WallpaperThemeObtainCallback {

    void onObtainTheme(List<WallpaperThemeData> dataList);
    
    void onNewTheme(boolean result);
    
}
