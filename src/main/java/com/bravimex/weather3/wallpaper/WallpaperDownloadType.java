/*
 * Tells whether a wallpaper download fetches a single image or a whole theme package.
 */
package com.bravimex.weather3.wallpaper;

public enum WallpaperDownloadType {
    ImageDownload, //图片下载
    PackageDownload //打包下载
}
