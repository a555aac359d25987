/*
 * Empty default methods let subclasses override only the image-loaded or progress event they need.
 */
package com.bravimex.weather3.wallpaper.callback;

import android.graphics.Bitmap;

import com.bravimex.weather3.wallpaper.WallpaperThemeImageData;

public class WallpaperImageLoadCallback {
    public void onImageLoad(Bitmap bitmap, WallpaperThemeImageData data) {
    }
    
    public void onImageProgress(WallpaperThemeImageData data) {
        
    }
}
