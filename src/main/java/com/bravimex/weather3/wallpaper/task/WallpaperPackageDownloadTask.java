/*
 * Downloads one theme's zip package, keeps the theme's status in step in memory and in the
 * database, and unpacks the package once it arrives. The three getters supply the address, target
 * file and download type. Each lifecycle hook first writes a status through updateWallpaperStatus
 * and then posts the matching listener call to mUIHandler. On finish the task removes itself from
 * WallpaperPackageDownloadManager, marks the download finished, unzips beside the zip, deletes the
 * zip, caches the parsed type data and ends in USABLE or UNLOCK status.
 */
package com.bravimex.weather3.wallpaper.task;

import android.content.Context;
import android.util.Log;

import com.bravimex.weather3.wallpaper.WallpaperConfig;
import com.bravimex.weather3.wallpaper.WallpaperDownloadType;
import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weather3.wallpaper.WallpaperThemeStatus;
import com.bravimex.weather3.wallpaper.WallpaperThemeTypeData;
import com.bravimex.weather3.wallpaper.callback.WallpaperPackageCallback;
import com.bravimex.weather3.wallpaper.data.manager.WallpaperDatabaseManager;
import com.bravimex.weather3.wallpaper.manager.WallpaperPackageDownloadManager;
import com.bravimex.weather3.wallpaper.utils.WallpaperTypeParseUtils;
import com.bravimex.weather3.wallpaper.utils.WallpaperZipUtils;

import java.io.File;
import java.util.Map;

public class WallpaperPackageDownloadTask extends WallpaperDownloadTask {
    private static final String TAG = "WallpaperPackageTask";

    /**
     * Shared record that this task mutates in place: progress sizes and status are written onto it
     * as the download runs.
     */
    private WallpaperThemeData mWallpaperThemeData;
    private File mWallpaperPackageFile;
    private WallpaperPackageCallback mWallpaperPackageCallback;

    public WallpaperPackageDownloadTask(Context context, WallpaperThemeData wallpaperThemeData, File wallpaperPackageFile,
                                        WallpaperPackageCallback wallpaperPackageCallback) {
        super(context);
        mWallpaperThemeData = wallpaperThemeData;
        mWallpaperPackageFile = wallpaperPackageFile;
        mWallpaperPackageCallback = wallpaperPackageCallback;
    }

    /**
     * A null argument is ignored, so an existing listener is never dropped; a new listener can
     * take over progress reports from a running task.
     */
    public void updateWallpaperPackageDownloadCallback(WallpaperPackageCallback wallpaperPackageCallback) {
        if (wallpaperPackageCallback != null) {
            this.mWallpaperPackageCallback = wallpaperPackageCallback;
        }
    }

    @Override
    protected String getDownloadUrl() {
        return WallpaperConfig.getWallpaperPackageDownloadUrl(mWallpaperThemeData);
    }

    @Override
    protected File getDownloadFile() {
        return mWallpaperPackageFile;
    }

    @Override
    protected WallpaperDownloadType getDownloadType() {
        return WallpaperDownloadType.PackageDownload;
    }

    @Override
    protected void onDownloadProgress(final long downloadSize, final long totalSize) {
        Log.d(TAG, "[onDownloadProgress] : downloadSize = " + downloadSize + " totalSize = " + totalSize);

        if (mWallpaperThemeData != null) {
            mWallpaperThemeData.setThemeDownloadSize(downloadSize);
            mWallpaperThemeData.setThemeSize(totalSize);
        }

        // The last tick, e.g. 500 of 500 bytes, posts no progress callback; success is posted from
        // onDownloadFinish instead.
        if (downloadSize < totalSize) {
            if (mWallpaperPackageCallback != null) {
                // The Runnable reads mWallpaperPackageCallback when it runs, so a listener swapped
                // in before then receives the event.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWallpaperPackageCallback.onPackageDownloadProgress(downloadSize, totalSize);
                    }
                });
            }
        }
    }

    @Override
    protected void onDownloadStart() {
        updateWallpaperStatus(WallpaperThemeStatus.DOWNLOADING_STATUS);

        if (mWallpaperPackageCallback != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWallpaperPackageCallback.onPackageDownloadStart();
                }
            });
        }
    }

    @Override
    protected void onDownloadFinish() {
        // Step 1. Remove task from download list
        WallpaperPackageDownloadManager.getInstance(mContext).removeDownloadThemePackageTask(mWallpaperThemeData);

        // Step 2 update status to database and callback
        updateWallpaperStatus(WallpaperThemeStatus.DOWNLOAD_FINISH_STATUS);

        // The success callback is posted before unzipping starts, so listeners hear of the
        // finished download before the unzip result.
        if (mWallpaperPackageCallback != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWallpaperPackageCallback.onPackageDownloadSuccess();
                }
            });
        }

        // Step 3. Unzip package
        unZipWallpaperPackage();
    }

    @Override
    protected void onDownloadPause() {
        updateWallpaperStatus(WallpaperThemeStatus.DOWNLOAD_PAUSE_STATUS);

        if (mWallpaperPackageCallback != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWallpaperPackageCallback.onPackageDownloadPause();
                }
            });
        }
    }

    @Override
    protected void onDownloadFail(final String msg) {
        updateWallpaperStatus(WallpaperThemeStatus.DOWNLOAD_FAIL_STATUS);

        if (mWallpaperPackageCallback != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWallpaperPackageCallback.onPackageDownloadFail(msg);
                }
            });
        }
    }

    /**
     * Sets the status on the in-memory record and persists the same record; with no theme data
     * nothing is stored.
     */
    private void updateWallpaperStatus(int status) {
        if (mWallpaperThemeData != null) {
            mWallpaperThemeData.setThemeStatus(status);
            WallpaperDatabaseManager.getInstance(mContext).updateWallpaperThemeStatus(mWallpaperThemeData);
        }
    }

    private void unZipWallpaperPackage() {
        if (mWallpaperPackageFile != null) {
            String zipFilePath = mWallpaperPackageFile.getPath();
            // Extracts into the zip's own directory: a package at themes/5.zip is unpacked into
            // themes/.
            String targetFilePath = mWallpaperPackageFile.getParent();

            final boolean unZipResult = WallpaperZipUtils.Unzip(zipFilePath, targetFilePath);
            // The zip is deleted whether or not extraction succeeded, so a failed unzip needs a
            // fresh download.
            if (mWallpaperPackageFile.exists()) {
                mWallpaperPackageFile.delete();
            }

            if (unZipResult && mWallpaperThemeData != null) {
                Map<String, WallpaperThemeTypeData> wallpaperThemeTypeDataMap = WallpaperTypeParseUtils.getWallpaperTypeData(mContext, mWallpaperThemeData);
                // A null map skips caching, but the status still becomes USABLE when the unzip
                // itself succeeded.
                if (wallpaperThemeTypeDataMap != null) {
                    WallpaperThemeDataCache.getInstance(mContext).addWallpaperTypeData(mWallpaperThemeData, wallpaperThemeTypeDataMap);
                }
            }


            // A failed unzip leaves the theme in UNLOCK status rather than a download state.
            updateWallpaperStatus(unZipResult ? WallpaperThemeStatus.USABLE_STATUS : WallpaperThemeStatus.UNLOCK_STATUS);
            if (mWallpaperPackageCallback != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unZipResult) {
                            mWallpaperPackageCallback.onUnzipPackageSuccess();
                        } else {
                            // The failure is reported with an empty message, since Unzip returns
                            // only a boolean.
                            mWallpaperPackageCallback.onUnzipPackageFail("");
                        }
                    }
                });
            }
        }
    }
}
