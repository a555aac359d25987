/*
 * Listener for a theme package's download and unzip stages: start, progress counts, success, pause
 * and failure by theme name.
 */
package com.bravimex.weather3.wallpaper.callback;

public interface WallpaperPackageCallback {
    void onUnzipPackageStart();
    void onUnzipPackageSuccess();
    void onUnzipPackageFail(String themeName);

    void onPackageDownloadStart();
    void onPackageDownloadProgress(long total, long current);
    void onPackageDownloadSuccess();
    void onPackageDownloadFail(String themeName);
    void onPackageDownloadPause();
}
