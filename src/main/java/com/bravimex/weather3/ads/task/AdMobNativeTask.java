/*
 * Loads a fixed-size AdMob native express ad and returns the ad view itself through the task
 * callback. requestAd rejects screens 480 pixels wide or narrower by reporting an error at once.
 * Otherwise it creates the view, attaches AdmobListener and starts loading. The listener reports
 * success or failure to the task callback and forwards open and close events to the inherited
 * mAdCallback. onDestroy releases the view.
 */
package com.bravimex.weather3.ads.task;

import android.content.Context;
import android.util.Log;

import com.bravimex.weather3.ads.AdTask;
import com.bravimex.weather3.ads.AdTaskCallback;
import com.bravimex.weather3.ads.AdType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdMobNativeTask extends AdTask {
    private static final String TAG = "AdMobNativeTask";

    /**
     * AdSize takes these values in density-independent pixels, so the ad is 336 by 298 dp on any
     * screen.
     */
    private static final int ADMOB_NATIVE_W = 336;
    private static final int ADMOB_NATIVE_H = 298;
    private NativeExpressAdView mAdMobNativeExView;
    private AdTaskCallback mTaskCallback;

    public AdMobNativeTask(Context context, String adId) {
        super(context, adId);
    }

    @Override
    public void requestAd(AdTaskCallback taskCallback) {
        mTaskCallback = taskCallback;
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // widthPixels is in raw pixels. A screen 480 pixels wide is rejected with code -1, and no
        // request is made.
        if (screenWidth <= 480) {
            Log.i(TAG, "Screen width is short, screenWidth:" + screenWidth);
            if (taskCallback != null) {
                taskCallback.onError(-1, "Screen width is short", AdMobNativeTask.this);
            }
            setFinish(true);
            setLastTaskResult(false);
        } else {
            // A new view is created on each accepted request.
            mAdMobNativeExView = new NativeExpressAdView(mContext);
            mAdMobNativeExView.setAdUnitId(mAdId);
            mAdMobNativeExView.setAdSize(new AdSize(ADMOB_NATIVE_W, ADMOB_NATIVE_H));
            mAdMobNativeExView.setAdListener(new AdmobListener());

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdMobNativeExView.loadAd(adRequest);
        }
    }

    @Override
    public void onCancel() {
        // Clears only the callback. The listener still marks the task finished when the load ends.
        mTaskCallback = null;
    }

    @Override
    public void onDestroy() {
        // The destroyed view is the same object handed to onSuccess, so the caller must stop using
        // it after this runs.
        if (mAdMobNativeExView != null) {
            mAdMobNativeExView.destroy();
            mAdMobNativeExView = null;
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.AdMobNative;
    }

    @Override
    public boolean isVideoFullScreen() {
        return false;
    }

    /**
     * A non-static inner class, so it reads the task's current callbacks and view at the moment
     * each event fires.
     */
    private class AdmobListener extends AdListener {
        @Override
        public void onAdClosed() {
            Log.d(TAG, "[AdmobListener onAdClosed]");
            if (mAdCallback != null) {
                mAdCallback.onClose();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d(TAG, "[AdmobListener onAdFailedToLoad], errorCode:" + errorCode);
            if (mTaskCallback != null) {
                // Failures are reported with the SDK error code and an empty message.
                mTaskCallback.onError(errorCode, "", AdMobNativeTask.this);
            }
            setFinish(true);
            setLastTaskResult(false);
        }

        @Override
        public void onAdLeftApplication() {
            Log.d(TAG, "[AdmobListener onAdLeftApplication]");
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "[AdmobListener onAdLoaded]");
            // The view passed on is mAdMobNativeExView, which onDestroy later destroys.
            setLastTaskResult(true);
            if (mTaskCallback != null) {
                mTaskCallback.onSuccess(mAdMobNativeExView, AdMobNativeTask.this);
            }
            setFinish(true);
        }

        @Override
        public void onAdOpened() {
            Log.d(TAG, "[AdmobListener onAdOpened]");
            if (mAdCallback != null) {
                mAdCallback.onClicked();
            }
        }
    }
}
