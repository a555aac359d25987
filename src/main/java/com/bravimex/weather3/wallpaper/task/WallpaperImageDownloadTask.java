/*
 * Downloads one wallpaper image through the inherited run(), mirrors byte counts into the
 * WallpaperThemeImageData it was built with, and turns the finished file into a thumbnail. The
 * thumbnail goes to two listeners: the image-load callback on the main thread and the
 * download-task callback on the download thread. Pausing reports nothing.
 */
package com.bravimex.weather3.wallpaper.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bravimex.weather3.wallpaper.WallpaperConfig;
import com.bravimex.weather3.wallpaper.WallpaperDownloadType;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageData;
import com.bravimex.weather3.wallpaper.callback.WallpaperDownloadTaskCallback;
import com.bravimex.weather3.wallpaper.callback.WallpaperImageLoadCallback;
import com.bravimex.weather3.wallpaper.utils.WallpaperGraphicsUtils;

import java.io.File;

/**
 * 描述：壁纸图片下载任务，方便回调相关用户接口
 * 1.可以取消下载
 * 2.下载完成后生成缩略图
 */
public class WallpaperImageDownloadTask extends WallpaperDownloadTask {

    private static final String TAG = "ImageDownloadTask";
    private WallpaperThemeImageData mWallpaperThemeImageData;
    private File mWallpaperDownloadFile;
    private WallpaperImageLoadCallback mImageLoadCallback;
    private WallpaperDownloadTaskCallback mDownloadTaskCallback;

    public WallpaperImageDownloadTask(Context context, WallpaperThemeImageData data, File file,
                                      WallpaperImageLoadCallback loadCallback,
                                      WallpaperDownloadTaskCallback downloadTaskCallback) {
        super(context);
        this.mWallpaperThemeImageData = data;
        this.mWallpaperDownloadFile = file;
        this.mImageLoadCallback = loadCallback;
        this.mDownloadTaskCallback = downloadTaskCallback;
    }

    /**
     * A null argument keeps the current callback, so a caller cannot detach the listener through
     * this method.
     */
    public void updateImageLoadCallback(WallpaperImageLoadCallback loadCallback) {
        if (loadCallback != null) {
            this.mImageLoadCallback = loadCallback;
        }
    }

    @Override
    protected String getDownloadUrl() {
        return WallpaperConfig.getWallpaperImageDownloadUrl(mWallpaperThemeImageData);
    }

    @Override
    protected File getDownloadFile() {
        return mWallpaperDownloadFile;
    }

    @Override
    protected WallpaperDownloadType getDownloadType() {
        return WallpaperDownloadType.ImageDownload;
    }

    @Override
    protected void onDownloadProgress(long downloadSize, long totalSize) {
        // Runs on the download thread and calls the listener there too; the sizes travel inside
        // the data object, so the listener reads them from it.
        if (mWallpaperThemeImageData != null) {
            mWallpaperThemeImageData.setImageDownloadSize(downloadSize);
            mWallpaperThemeImageData.setImageTotalSize(totalSize);
        }
        if (mImageLoadCallback != null) {
            mImageLoadCallback.onImageProgress(mWallpaperThemeImageData);
        }
    }

    @Override
    protected void onDownloadStart() {
        if (mWallpaperThemeImageData != null) {
            Log.d(TAG, "[onDownloadStart]: " + getPrintWallpaperThemeName(mWallpaperThemeImageData));
        }
    }

    @Override
    protected void onDownloadFinish() {
        Log.d(TAG, "[onDownloadFinish]");
        if (mWallpaperDownloadFile != null && mWallpaperThemeImageData != null) {
            Log.d(TAG, "[onDownloadFinish]: " + getPrintWallpaperThemeName(mWallpaperThemeImageData));
            // The thumbnail is decoded on the download thread, since run() calls this hook
            // directly; if it comes back null, neither listener hears of the finished download.
            final Bitmap bitmap = WallpaperGraphicsUtils.getWallpaperThumbnailBitmap(mContext, mWallpaperDownloadFile.getAbsolutePath(),
                    mWallpaperThemeImageData);
            if (bitmap != null) {
                if (mImageLoadCallback != null) {
                    // Posting to mUIHandler delivers onImageLoad on the main thread.
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mImageLoadCallback.onImageLoad(bitmap, mWallpaperThemeImageData);
                        }
                    });
                }
                // Called directly on the download thread, unlike onImageLoad above, and possibly
                // before that posted call runs.
                if (mDownloadTaskCallback != null) {
                    mDownloadTaskCallback.onDownloadSuccess(bitmap, mWallpaperDownloadFile, mWallpaperThemeImageData);
                }
            } else {
                Log.d(TAG, "[onDownloadFinish] : bitmap is null");
            }
        } else {
            Log.d(TAG, "[onDownloadFinish] : download file is null");
        }
    }

    /**
     * Empty, so a cancelled image download gives its callbacks no notice.
     */
    @Override
    protected void onDownloadPause() {

    }

    @Override
    protected void onDownloadFail(String errorMsg) {
        // Failures are only logged; neither callback is told.
        Log.d(TAG, "[onDownloadFail] : " + errorMsg);
        if (mWallpaperThemeImageData != null) {
            Log.d(TAG, "[onDownloadFail]: " + getPrintWallpaperThemeName(mWallpaperThemeImageData));
        }
    }

    private String getPrintWallpaperThemeName(WallpaperThemeImageData data) {
        return data.getThemeName() + File.separator + data.getImageName();
    }

}
