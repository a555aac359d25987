/*
 * Loads a Facebook Audience Network native ad and builds a view from fb_native_layout with its
 * icon, title, body, cover media, AdChoices badge, call-to-action and close button. requestAd
 * creates a new NativeAd with FbAdListener and asks for all media to be cached before load is
 * reported. onAdLoaded accepts only the ad the task currently holds, fills the view through
 * inflateAd and passes it to the task callback. A MediaViewListener keeps mVideoFullScreen in step
 * with the player for isVideoFullScreen. Clicks and the close button are forwarded to the
 * inherited mAdCallback.
 */
package com.bravimex.weather3.ads.task;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.ads.AdTask;
import com.bravimex.weather3.ads.AdTaskCallback;
import com.bravimex.weather3.ads.AdType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;

public class FacebookNativeTask extends AdTask {
    private static final String TAG = "FacebookNativeTask";

    private AdTaskCallback mTaskCallback;
    /**
     * The MediaViewListener sets this when the player enters full screen and clears it when the
     * player exits.
     */
    private boolean mVideoFullScreen = false;
    private NativeAd mFbNativeAd;
    /**
     * Created on the first inflateAd call only. While it is non-null, later calls add no further
     * AdChoices view.
     */
    private AdChoicesView adChoicesView;

    public FacebookNativeTask(Context context, String adId) {
        super(context, adId);
    }

    @Override
    public void requestAd(AdTaskCallback taskCallback) {
        mTaskCallback = taskCallback;
        // Each request replaces mFbNativeAd. A load reported for an older NativeAd then fails the
        // identity check in onAdLoaded.
        mFbNativeAd = new NativeAd(mContext, mAdId);
        mFbNativeAd.setAdListener(new FbAdListener());
        // MediaCacheFlag.ALL has the SDK fetch the ad's media before onAdLoaded fires.
        mFbNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    public void onCancel() {
        // Clears only the callback. Listener events still mark the task finished.
        mTaskCallback = null;
    }

    @Override
    public void onDestroy() {
        // Destroys the current ad and nulls it. A later onAdLoaded then takes the mismatch branch.
        if (mFbNativeAd != null) {
            mFbNativeAd.destroy();
            mFbNativeAd = null;
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.FacebookNative;
    }

    @Override
    public boolean isVideoFullScreen() {
        return mVideoFullScreen;
    }

    private void inflateAd(NativeAd fbNativeAd, View adView) {
        ImageView icon = (ImageView) adView.findViewById(R.id.ads_icon);
        TextView title = (TextView) adView.findViewById(R.id.ads_title);
        TextView callbtn = (TextView) adView.findViewById(R.id.ads_action_btn);
        TextView body = (TextView) adView.findViewById(R.id.ads_body);
        MediaView media = (MediaView) adView.findViewById(R.id.ads_media);
        ImageView close = (ImageView)adView.findViewById(R.id.ad_close);
        LinearLayout choices = (LinearLayout) adView.findViewById(R.id.ads_choice_layout);
        adView.findViewById(R.id.ad_click_layout);

        NativeAd.Image icon_img = fbNativeAd.getAdIcon();

        // The SDK helper downloads the icon and sets it on the ImageView.
        NativeAd.downloadAndDisplayImage(icon_img, icon);
        title.setText(fbNativeAd.getAdTitle());
        callbtn.setText(fbNativeAd.getAdCallToAction());
        NativeAd.Image media_img = fbNativeAd.getAdCoverImage();
        body.setText(fbNativeAd.getAdBody());
        media.setListener(new MediaViewListener() {
            /**
             * 视频播放结束时会回调
             * @param mediaView
             */
            @Override
            public void onComplete(MediaView mediaView) {
            }

            /**
             * 播放过程中音量发生改变
             */
            @Override
            public void onVolumeChange(MediaView mediaView, float v) {
            }

            /**
             * 暂停播放时回调
             * @param mediaView
             */
            @Override
            public void onPause(MediaView mediaView) {
            }

            /**
             * 播放时回调
             * @param mediaView
             */
            @Override
            public void onPlay(MediaView mediaView) {
            }

            /**
             * 全屏下，并且处于后台时回调
             * @param mediaView
             */
            @Override
            public void onFullscreenBackground(MediaView mediaView) {
            }

            /**
             * 全屏下，并且处于前台时回调
             * @param mediaView
             */
            @Override
            public void onFullscreenForeground(MediaView mediaView) {
            }

            /**
             * 退出全屏时回调
             * @param mediaView
             */
            @Override
            public void onExitFullscreen(MediaView mediaView) {
                mVideoFullScreen = false;
            }

            /**
             * 进入全屏时回调
             * @param mediaView
             */
            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                mVideoFullScreen = true;
            }
        });
        // The cover image's reported size scales the media height, as in getMediaHeight. Without a
        // cover image, the layout's height is kept.
        if (media_img != null) {
            int originW = media_img.getWidth();
            int originH = media_img.getHeight();

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // The measured width is used if it is positive, else the screen width. A positive
            // mViewWidth overrides both.
            int viewWidth = adView.getWidth() > 0 ? adView.getWidth() : dm.widthPixels;
            if (mViewWidth > 0) {
                viewWidth = mViewWidth;
            }
            // This cast assumes the media view's parent in fb_native_layout is a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) media.getLayoutParams();
            params.height = getMediaHeight(viewWidth, originW, originH);
            media.setLayoutParams(params);
        }

        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(mContext, fbNativeAd, true);
            choices.addView(adChoicesView);
        }
        // The ad is bound to the media view after its height has been set.
        media.setNativeAd(fbNativeAd);
        // Only the call-to-action view is registered for interaction, so only it reports ad
        // clicks.
        mFbNativeAd.registerViewForInteraction(callbtn);
        // The close button only notifies mAdCallback.onClose. Removing the view is left to that
        // callback.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[Ad close]");
                if (mAdCallback != null) {
                    mAdCallback.onClose();
                }
            }
        });
    }

    private class FbAdListener implements AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d(TAG, "[FbAdListener onError] : error code: " + adError.getErrorCode()
                    + " error msg: " + adError.getErrorMessage());
            if (mTaskCallback != null) {
                mTaskCallback.onError(adError.getErrorCode(), adError.getErrorMessage(), FacebookNativeTask.this);
            }
            setFinish(true);
            setLastTaskResult(false);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d(TAG, "[FbAdListener onAdLoaded]");
            // The view is built only when the loaded ad is the one this task currently holds.
            if (mFbNativeAd != null && mFbNativeAd == ad) {
                setLastTaskResult(true);
                // Any earlier view registration is removed before inflateAd registers the
                // call-to-action view.
                mFbNativeAd.unregisterView();
                View view = LayoutInflater.from(mContext)
                        .inflate(R.layout.fb_native_layout, null, false);
                inflateAd(mFbNativeAd, view);
                if (mTaskCallback != null) {
                    mTaskCallback.onSuccess(view, FacebookNativeTask.this);
                }
                setFinish(true);
            } else {
                // A mismatched ad is recorded as a failure and finishes the task without notifying
                // the task callback.
                Log.d(TAG, "[FbAdListener onAdLoaded] : native ad repeat");
                setLastTaskResult(false);
                setFinish(true);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.d(TAG, "[FbAdListener onAdClicked]");
            if (mAdCallback != null) {
                mAdCallback.onClicked();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Impressions are only logged.
            Log.d(TAG, "[FbAdListener onLoggingImpression]");
        }
    }

    private int getMediaHeight(int viewWidth, int nativeWidth, int nativeHeight) {
        // Same formula as the AdMob task. For example, 720 wide with a 1200x628 cover gives 376.
        return (int) ((double)viewWidth / nativeWidth * nativeHeight);
    }
}
