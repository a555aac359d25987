/*
 * Maps wallpaper theme data to files under filesDir/wallpaper/<theme name>: final images, temp
 * download targets prefixed "temp_", and theme zip packages. The loader downloads into the temp
 * path, renames it to the final name on success, then reads the final file back as a bitmap. Each
 * method returns null or does nothing when context or data is null.
 */
package com.bravimex.weather3.wallpaper.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageData;
import com.bravimex.weather3.wallpaper.utils.WallpaperGraphicsUtils;

import java.io.File;

public class ImageFileCache {

    private static final String TAG = "ImageFileCache";
    public static final String FILE_DIRECTORY = "wallpaper";

    public static final String TEMP = "temp_";

    public ImageFileCache() {

    }

    /**
     * Creates the theme directory if needed, since the download writes into it; theme "rain" and
     * image "bg.jpg" give .../files/wallpaper/rain/temp_bg.jpg. The file itself is not created
     * here.
     */
    public File getTempDownloadWallpaperFile(Context context, WallpaperThemeImageData data) {
        File file = null;
        if (context != null && data != null) {
            Log.d(TAG, "[getWallpaperFileOutputStream] themeName = " + data.getThemeName()
                    + " fileName = " + data.getImageName());

            File dir = context.getFilesDir();
            String path = dir.getAbsolutePath();
            File fileDir = new File(path, FILE_DIRECTORY);
            File themeDir = new File(fileDir, data.getThemeName());
            if (!themeDir.exists()) {
                themeDir.mkdirs();
            }
            file = new File(themeDir, TEMP + data.getImageName());
        }
        return file;
    }

    /**
     * Moves temp_<image> onto <image> in the same theme directory; the renameTo result is only
     * logged, so if it returns false the next load misses the file tier.
     */
    public void renameTempWallpaperFile(Context context, File tempFile,
            WallpaperThemeImageData data) {
        if (context != null && tempFile != null && data != null) {
            Log.d(TAG, "[renameTempWallpaperFile] : themeName = " + data.getThemeName()
                    + " imageName = " + data.getImageName());

            File dir = context.getFilesDir();
            String path = dir.getAbsolutePath();
            File fileDir = new File(path, FILE_DIRECTORY);
            File themeDir = new File(fileDir, data.getThemeName());
            File file = new File(themeDir, data.getImageName());
            boolean ret = tempFile.renameTo(file);
            Log.d(TAG, "[renameTempWallpaperFile] : ret = " + ret);
        }
    }

    /**
     * Unlike the image paths, this uses the theme's getName and getThemeZipName with no temp
     * prefix, so the package path is its final name.
     */
    public File getWallpaperPackageDownloadFile(Context context, WallpaperThemeData data) {
        File file = null;
        if (context != null && data != null) {
            Log.d(TAG, "[getTempWallpaperPackageDownloadFile] themeName = " + data.getName()
                    + " fileName = " + data.getThemeZipName());

            File dir = context.getFilesDir();
            String path = dir.getAbsolutePath();
            File fileDir = new File(path, FILE_DIRECTORY);
            File themeDir = new File(fileDir, data.getName());
            if (!themeDir.exists()) {
                themeDir.mkdirs();
            }
            file = new File(themeDir, data.getThemeZipName());
        }
        return file;
    }

    /**
     * Only an existing final file is decoded, through WallpaperGraphicsUtils with the image data;
     * a temp_ file from an unfinished download is never read here.
     */
    public Bitmap getWallpaperFileCache(Context context, WallpaperThemeImageData data) {
        Bitmap bitmap = null;

        if (context != null && data != null) {
            File dir = context.getFilesDir();
            String path = dir.getAbsolutePath();
            File fileDir = new File(path, FILE_DIRECTORY);
            File themeDir = new File(fileDir, data.getThemeName());
            File file = new File(themeDir, data.getImageName());
            if (file.exists()) {
                bitmap = WallpaperGraphicsUtils.getWallpaperThumbnailBitmap(context,
                        file.getAbsolutePath(), data);
            }
        }

        return bitmap;
    }

}
