/*
 * Reports a finished image download: the decoded bitmap, its temp file and the image data.
 */
package com.bravimex.weather3.wallpaper.callback;

import android.graphics.Bitmap;

import com.bravimex.weather3.wallpaper.WallpaperThemeImageData;

import java.io.File;

public interface WallpaperDownloadTaskCallback {
    void onDownloadSuccess(Bitmap bitmap, File tmpFile, WallpaperThemeImageData data);
}
