/*
 * Hands out four lazily created executors from one process-wide singleton; getInstance uses
 * double-checked locking on a volatile field, and each getter builds its pool on the first call
 * and returns that same instance afterwards. Three pools run their tasks one at a time, while the
 * package pool gives each submitted download its own thread.
 */
package com.bravimex.weather3.wallpaper.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 描述：线程管理类
 * 1.请求线程池
 * 2.数据库线程池
 * 3.预加载图片线程池
 */
public class WallpaperThreadManager {

    private static volatile WallpaperThreadManager mThreadManager;
    private ExecutorService mRequestThreadPool;
    private ExecutorService mDatabaseThreadPool;
    private ExecutorService mImageDownloadThreadPool;
    private ExecutorService mPackageDownloadThreadPool;

    /**
     * 获取对应的manager
     *
     * @return 单例模式
     */
    public static WallpaperThreadManager getInstance() {
        if (mThreadManager == null) {
            synchronized (WallpaperThreadManager.class) {
                if (mThreadManager == null) {
                    mThreadManager = new WallpaperThreadManager();
                }
            }
        }
        return mThreadManager;
    }

    /**
     * 构造方法
     */
    WallpaperThreadManager() {

    }

    /**
     * 获取请求线程池
     *
     * @return
     */
    public ExecutorService getRequestThreadPool() {
        if (mRequestThreadPool == null) {
            // With zero core threads and an unbounded queue, one worker is started when none
            // exists and the rest wait in the queue, so tasks run one at a time in submission
            // order; the idle worker exits after 60 seconds.
            mRequestThreadPool = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        return mRequestThreadPool;
    }

    /**
     * 获取数据库线程池
     *
     * @return
     */
    public ExecutorService getDatabaseThreadPool() {
        if (mDatabaseThreadPool == null) {
            // Same single-worker shape as the request pool, but a separate executor, so database
            // work never waits behind a request.
            mDatabaseThreadPool = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        return mDatabaseThreadPool;
    }

    /**
     * 获取图片下载线程池
     *
     * @return
     */
    public ExecutorService getImageDownloadThreadPool() {
        if (mImageDownloadThreadPool == null) {
            mImageDownloadThreadPool = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        return mImageDownloadThreadPool;
    }

    /**
     * 获取主题包下载线程池
     *
     * @return
     */
    public ExecutorService getPackageDownloadThreadPool() {
        if (mPackageDownloadThreadPool == null) {
            // SynchronousQueue holds nothing, so each submit goes to an idle thread or a newly
            // created one; several theme packages therefore download in parallel, and threads idle
            // for 60 seconds are reclaimed.
            mPackageDownloadThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        return mPackageDownloadThreadPool;
    }

}
