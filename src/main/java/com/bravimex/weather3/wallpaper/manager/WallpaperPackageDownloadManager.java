/*
 * Keeps one WallpaperPackageDownloadTask per theme id and starts, resumes or cancels theme package
 * downloads through it. downloadThemePackage looks the task up in a static map, creates it with a
 * file from ImageFileCache when absent, and submits it to the package pool from
 * WallpaperThreadManager. The returned Future is stored on the task so its running state and
 * cancellation work. Tasks stay in the map after cancellation or completion until
 * removeDownloadThemePackageTask drops them.
 */
package com.bravimex.weather3.wallpaper.manager;

import android.content.Context;
import android.util.Log;

import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.cache.ImageFileCache;
import com.bravimex.weather3.wallpaper.callback.WallpaperPackageCallback;
import com.bravimex.weather3.wallpaper.task.WallpaperPackageDownloadTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 描述：壁纸包下载管理类
 * 1.提供方法：
 * （1）开始主题包下载
 * （2）取消下载
 */
public class WallpaperPackageDownloadManager {

    private static final String TAG = "WallpaperPackageManager";
    /**
     * Built from the application context so the singleton never holds an Activity; the volatile
     * field lets the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile WallpaperPackageDownloadManager mPackageDownloadManager = null;
    private Context mContext;
    private ImageFileCache mFileCache;
    // 主题包下载任务表
    private static Map<Integer, WallpaperPackageDownloadTask> mDownloadTaskMap = new LinkedHashMap<Integer, WallpaperPackageDownloadTask>();

    /**
     * 单例模式
     *
     * @param context
     * @return
     */
    public static WallpaperPackageDownloadManager getInstance(Context context) {
        if (mPackageDownloadManager == null) {
            synchronized (WallpaperPackageDownloadManager.class) {
                if (mPackageDownloadManager == null) {
                    mPackageDownloadManager = new WallpaperPackageDownloadManager(context
                            .getApplicationContext());
                }
            }
        }
        return mPackageDownloadManager;
    }

    /**
     * 构造方法
     *
     * @param context
     */
    WallpaperPackageDownloadManager(Context context) {
        this.mContext = context;
        mFileCache = new ImageFileCache();
    }

    /**
     * 开始下载主题包
     *
     * @param data                    提供主题包下载参数
     * @param wallpaperPackageCallback 主题包下载回调
     */
    public void downloadThemePackage(final WallpaperThemeData data, final WallpaperPackageCallback
            wallpaperPackageCallback) {
        if (data == null) {
            Log.d(TAG, "[downloadThemePackage] : data is null");
            return;
        }
        Log.d(TAG, "[downloadThemePackage] : themeName = " + data.getName() + " packageName = " + data.getThemeZipName());
        // 读取线程表
        WallpaperPackageDownloadTask downloadTask = mDownloadTaskMap.get(data.getId());
        ExecutorService downloadThreadPool = WallpaperThreadManager.getInstance().getPackageDownloadThreadPool();
        // No entry for this theme id: resolve the target file, submit a new task and remember it
        // so later calls reuse it.
        if (downloadTask == null) {
            // 创建空的下载线程，添加入表
            File file = mFileCache.getWallpaperPackageDownloadFile(mContext, data);
            downloadTask = new WallpaperPackageDownloadTask(mContext, data, file, wallpaperPackageCallback);
            // isRunning and cancelDownload consult this Future, so it is stored on the task right
            // after submit.
            Future<?> future = downloadThreadPool.submit(downloadTask);
            downloadTask.setFuture(future);
            mDownloadTaskMap.put(data.getId(), downloadTask);
        } else if (downloadTask.isRunning()) {
            // 更新回调
            downloadTask.updateWallpaperPackageDownloadCallback(wallpaperPackageCallback);
        } else {
            // 更新回调并重新执行
            downloadTask.updateWallpaperPackageDownloadCallback(wallpaperPackageCallback);
            // The same task object is resubmitted, so its run() finds the partial file from the
            // earlier attempt and asks the server to resume from it.
            Future<?> future = downloadThreadPool.submit(downloadTask);
            downloadTask.setFuture(future);
        }
    }

    /**
     * 取消下载主题包
     *
     * @param data 提供主题包下载参数
     */
    public void cancelDownloadThemePackage(WallpaperThemeData data) {
        if (data == null) {
            Log.d(TAG, "[cancelDownloadThemePackage] : data is null");
            return;
        }
        Log.d(TAG, "[cancelDownloadThemePackage] : themeName = " + data.getName() + " packageName = " + data.getThemeZipName());
        WallpaperPackageDownloadTask downloadTask = mDownloadTaskMap.get(data.getId());
        if (downloadTask != null) {
            // The task stays in the map, so a later downloadThemePackage for the same id resubmits
            // it instead of creating a new one.
            downloadTask.cancelDownload();
        }
    }

    /**
     * 删除下载主题包
     *
     * @param data
     */
    public void removeDownloadThemePackageTask(WallpaperThemeData data) {
        if (data == null) {
            return;
        }
        // After removal the next download for this id builds a fresh task and looks its file up
        // again.
        synchronized (mPackageDownloadManager) {
            mDownloadTaskMap.remove(data.getId());
        }
    }

}
