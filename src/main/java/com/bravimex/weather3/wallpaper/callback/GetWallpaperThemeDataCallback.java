/*
 * Single-method callback that hands its implementer a list of wallpaper theme data.
 */
package com.bravimex.weather3.wallpaper.callback;

import com.bravimex.weather3.wallpaper.WallpaperThemeData;

import java.util.List;

public interface GetWallpaperThemeDataCallback {
    void onWallpaperThemeDataCallback(List<WallpaperThemeData> dataList);
}
