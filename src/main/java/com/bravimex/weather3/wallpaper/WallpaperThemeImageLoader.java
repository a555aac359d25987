/*
 * Loads wallpaper theme images through three tiers: an in-memory LRU cache, decoded files under
 * the app's files directory, then a background download. Every tier is keyed by theme name plus
 * image name. Downloads run on a shared thread pool and are tracked per key, so repeated requests
 * reuse one task. On success the task callback fills memory, drops the map entry and renames the
 * temp file, so later loads hit the file tier.
 */
package com.bravimex.weather3.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bravimex.weather3.wallpaper.cache.ImageFileCache;
import com.bravimex.weather3.wallpaper.cache.ImageMemoryCache;
import com.bravimex.weather3.wallpaper.callback.WallpaperDownloadTaskCallback;
import com.bravimex.weather3.wallpaper.callback.WallpaperImageLoadCallback;
import com.bravimex.weather3.wallpaper.manager.WallpaperThreadManager;
import com.bravimex.weather3.wallpaper.task.WallpaperImageDownloadTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class WallpaperThemeImageLoader {
    private static final String TAG = "WallpaperImageLoader";

    private static volatile WallpaperThemeImageLoader mImageLoader = null;

    /**
     * Double-checked locking on the volatile field creates one instance holding the application
     * context; later calls ignore their context argument.
     */
    public static WallpaperThemeImageLoader getInstance(Context context) {
        if (mImageLoader == null) {
            synchronized (WallpaperThemeImageLoader.class) {
                if (mImageLoader == null) {
                    mImageLoader = new WallpaperThemeImageLoader(context.getApplicationContext());
                }
            }
        }
        return mImageLoader;
    }

    private Context mContext;
    private ImageFileCache mFileCache;
    private ImageMemoryCache mMemoryCache;

    /**
     * Static and keyed like the caches; an entry lives from submission until onDownloadSuccess
     * removes it.
     */
    private static Map<String, WallpaperImageDownloadTask> mDownloadTaskMap = new LinkedHashMap<String, WallpaperImageDownloadTask>();

    WallpaperThemeImageLoader(Context context) {
        mContext = context;
        mMemoryCache = new ImageMemoryCache(mContext);
        mFileCache = new ImageFileCache();
    }

    /**
     * Memory and file hits call back synchronously on the caller's thread; only a miss on both
     * defers the callback to a download. Null data is logged and gets no callback.
     */
    public void loadImage(WallpaperThemeImageData wallpaperImageData,
            WallpaperImageLoadCallback callback) {
        if (wallpaperImageData == null) {
            Log.d(TAG, "[loadImage] : data is null");
            return;
        }

        String name = getWallpaperImageName(wallpaperImageData);
        Bitmap bitmap = mMemoryCache.getBitmapFromCache(name);
        if (bitmap == null) {
            bitmap = mFileCache.getWallpaperFileCache(mContext, wallpaperImageData);
            if (bitmap != null) {
                Log.d(TAG, "[loadImage] : get bitmap from file " + name);
                mMemoryCache.addBitmapToCache(name, bitmap);
                if (callback != null) {
                    callback.onImageLoad(bitmap, wallpaperImageData);
                }
            } else {
                downloadWallpaperImage(wallpaperImageData, callback);
            }
        } else {
            Log.d(TAG, "[loadImage] : get bitmap from memory " + name);
            if (callback != null) {
                callback.onImageLoad(bitmap, wallpaperImageData);
            }
        }
    }

    /**
     * Synchronized so two concurrent misses on one key cannot both create and submit a task.
     */
    private synchronized void downloadWallpaperImage(WallpaperThemeImageData data,
            WallpaperImageLoadCallback callback) {
        String name = getWallpaperImageName(data);
        WallpaperImageDownloadTask task = mDownloadTaskMap.get(name);
        ExecutorService threadPool = WallpaperThreadManager.getInstance()
                .getImageDownloadThreadPool();
        if (task == null) {
            File file = createTempWallpaperImageFile(data);
            task = new WallpaperImageDownloadTask(mContext, data, file, callback,
                    mDownloadTaskCallback);
            Future<?> future = threadPool.submit(task);
            task.setFuture(future);
            mDownloadTaskMap.put(name, task);
        } else {
            // An existing task that reports running only receives the new callback; one not
            // running is the same object resubmitted with a new future.
            if (task.isRunning()) {
                task.updateImageLoadCallback(callback);
            } else {
                task.updateImageLoadCallback(callback);
                Future<?> future = threadPool.submit(task);
                task.setFuture(future);
            }
        }
    }

    /**
     * Theme "rain" and image "bg.jpg" give "rain/bg.jpg" where the separator is a slash.
     */
    private String getWallpaperImageName(WallpaperThemeImageData wallpaperImageData) {
        String name = wallpaperImageData.getThemeName() + File.separator
                + wallpaperImageData.getImageName();
        return name;
    }

    private File createTempWallpaperImageFile(WallpaperThemeImageData data) {
        return mFileCache.getTempDownloadWallpaperFile(mContext, data);
    }

    private WallpaperDownloadTaskCallback mDownloadTaskCallback = new WallpaperDownloadTaskCallback() {

        @Override
        public void onDownloadSuccess(Bitmap bitmap, File tempFile, WallpaperThemeImageData data) {
            Log.d(TAG, "[onDownloadSuccess]");
            // Locks the singleton, the monitor downloadWallpaperImage holds when called on it, so
            // map removal and task lookup do not interleave.
            synchronized (mImageLoader) {
                if (bitmap == null || data == null) {
                    Log.d(TAG, "[onDownloadSuccess] : data is null");
                    return;
                }

                String name = getWallpaperImageName(data);
                Log.d(TAG, "[onDownloadSuccess] : name = " + name);

                mMemoryCache.addBitmapToCache(name, bitmap);
                mDownloadTaskMap.remove(name);

                // Renaming gives the file the final name getWallpaperFileCache checks, so a later
                // memory miss is served from disk.
                mFileCache.renameTempWallpaperFile(mContext, tempFile, data);
            }
        }

    };

    /**
     * Clears only the memory tier; files on disk and pending tasks remain.
     */
    public void clearCache() {
        mMemoryCache.clearAllCache();
    }

}
