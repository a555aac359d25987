/*
 * Requests one banner ad from the JD SDK and, on success, hands it to the caller inside a
 * full-width white RelativeLayout. requestAd stores the callback and starts loading. The inner
 * listener then reports success or error through that callback and marks the task finished.
 * onCancel drops the callback so that later results are ignored, and onDestroy releases the SDK
 * view. The listener checks both fields for null because either may be cleared before the SDK
 * answers.
 */
package com.bravimex.weather3.ads.task;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravimex.weather3.R;
import com.bravimex.weather3.ads.AdTask;
import com.bravimex.weather3.ads.AdTaskCallback;
import com.bravimex.weather3.ads.AdType;
import com.jd.jdadsdk.AdListener;
import com.jd.jdadsdk.JDBannerAdView;

public class JDBannerTask extends AdTask {
    private static final String TAG = "JDBannerTask";
    private AdTaskCallback mTaskCallback;

    private JDBannerAdView mJDBannerAd;

    public JDBannerTask(Context context,String adId) {
        super(context,adId);
    }

    @Override
    public void requestAd(AdTaskCallback taskCallback) {
        this.mTaskCallback = taskCallback;
        //展示宽为320dp，高为48dp的广告
        mJDBannerAd = new JDBannerAdView(mContext, mAdId, "320x48");
        mJDBannerAd.setAdListener(new JdAdListener());
        mJDBannerAd.loadAds();
    }

    @Override
    public void onCancel() {
        mTaskCallback = null;
    }

    @Override
    public void onDestroy() {
        if (mJDBannerAd != null) {
            mJDBannerAd.destroy();
            mJDBannerAd = null;
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.AdJDBanner;
    }

    @Override
    public boolean isVideoFullScreen() {
        return false;
    }

    private class JdAdListener implements AdListener {

        @Override
        public void reqSuccess() {
            Log.i(TAG, "[JdAdListener.reqSuccess]");
            // Success is recorded as soon as the SDK answers, even when no callback is left to
            // receive the view.
            setLastTaskResult(true);
            if (mTaskCallback != null && mJDBannerAd != null) {
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RelativeLayout mJdAdContainer = new RelativeLayout(mContext);
                mJdAdContainer.setLayoutParams(layoutParams);
                mJdAdContainer.setBackgroundResource(R.color.white_color);

                View jdView = mJDBannerAd.getView();
                // Android's addView throws if the child already has a parent, so a view that is
                // still attached elsewhere is skipped. In that case no onSuccess is sent, yet the
                // task is still marked finished below.
                if (jdView.getParent() == null) {
                    mJdAdContainer.addView(mJDBannerAd.getView());
                    mTaskCallback.onSuccess(mJdAdContainer, JDBannerTask.this);
                }
            }

            setFinish(true);
        }

        @Override
        public void reqFailed(int i, String s) {
            Log.i(TAG, "[JdAdListener.reqFailed], i="+i+", s:"+s);
            if (mTaskCallback != null) {
                mTaskCallback.onError(i, s, JDBannerTask.this);
            }

            // This runs whether or not a callback was present, so a cancelled task still finishes.
            setFinish(true);
            setLastTaskResult(false);
        }

        @Override
        public void showSuccess() {
            Log.i(TAG, "[JdAdListener.showSuccess]");
        }

        @Override
        public void onClickAd() {
            Log.i(TAG, "[JdAdListener.onClickAd]");
            // Clicks go to mAdCallback from the base class, not to the per-request callback, so
            // they still reach listeners after onCancel has cleared mTaskCallback.
            if (mAdCallback != null) {
                mAdCallback.onClicked();
            }
        }

        @Override
        public void onLoadingFinish() {
            Log.i(TAG, "[JdAdListener.onLoadingFinish]");
        }
    }
}
