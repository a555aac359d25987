/*
 * Requests an AdMob native advanced ad that may arrive as either an app-install ad or a content
 * ad, and builds a filled-in view for whichever type loads. requestAd initializes the SDK,
 * registers one listener per ad type plus a shared AdListener, and starts the load. The matching
 * listener inflates a layout, fills it through populateAppInstallAdView or populateContentAdView,
 * passes the view to the task callback and then marks the task finished. Each inflated view is
 * kept in a field so onDestroy can release it, and onCancel drops the callback so later results
 * reach no one. Media heights are scaled to the ad width, and the inherited mViewWidth wins when
 * it is set.
 */
package com.bravimex.weather3.ads.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.ads.AdTask;
import com.bravimex.weather3.ads.AdTaskCallback;
import com.bravimex.weather3.ads.AdType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class AdMobNativeAdvancedTask extends AdTask {
    private static final String TAG = "AdMobNativeAdvancedTask";
    private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    /**
     * Receives the load outcome. requestAd sets it and onCancel clears it, so every use is
     * null-checked.
     */
    private AdTaskCallback mTaskCallback;
    /**
     * Hold the views built by the most recent app-install and content loads so that onDestroy can
     * destroy them.
     */
    private NativeAppInstallAdView mAppInstallAdView;
    private NativeContentAdView mContentAdView;

    public AdMobNativeAdvancedTask(Context context, String adId) {
        super(context, adId);
    }

    @Override
    public void requestAd(AdTaskCallback taskCallback) {
        mTaskCallback = taskCallback;
        // The SDK is initialized on every request, before the loader is built and the request is
        // sent.
        init();

        AdLoader.Builder builder = new AdLoader.Builder(mContext, mAdId);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                Log.d(TAG, "[onAppInstallAdLoaded]");
                // Success is recorded before the view is built and handed on. The layout is
                // inflated with no parent, so the callback receives a detached view.
                setLastTaskResult(true);
                NativeAppInstallAdView appInstallAdView = mAppInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(mContext)
                        .inflate(R.layout.admob_native_advanced_install_layout, null);
                // The view is filled completely before the callback sees it.
                populateAppInstallAdView(nativeAppInstallAd, appInstallAdView);

                if (mTaskCallback != null) {
                    mTaskCallback.onSuccess(appInstallAdView, AdMobNativeAdvancedTask.this);
                }
                setFinish(true);
            }

        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                Log.d(TAG, "[onContentAdLoaded]");
                setLastTaskResult(true);
                // The content ad follows the same order as the app-install path: record the
                // result, inflate and store the view, fill it, notify the callback, then finish.
                NativeContentAdView contentAdView = mContentAdView = (NativeContentAdView) LayoutInflater.from(mContext)
                        .inflate(R.layout.admob_native_advanced_content_layout, null);
                populateContentAdView(nativeContentAd, contentAdView);
                if (mTaskCallback != null) {
                    mTaskCallback.onSuccess(contentAdView, AdMobNativeAdvancedTask.this);
                }
                setFinish(true);
            }
        });

        // Video assets start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .setAdChoicesPlacement(2).build();
        builder.withNativeAdOptions(adOptions);

        // One AdListener serves both ad types. It reports load failures to the task callback and
        // forwards open and close events to the inherited mAdCallback as click and close.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "[onAdFailedToLoad] : errorCode = " + errorCode);
                if (mTaskCallback != null) {
                    mTaskCallback.onError(errorCode, "Failed to load native ad", AdMobNativeAdvancedTask.this);
                }
                // On failure the task is marked finished before the result is recorded, the
                // reverse of the two success paths.
                setFinish(true);
                setLastTaskResult(false);
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "[onAdOpened]");
                if (mAdCallback != null) {
                    mAdCallback.onClicked();
                }
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "[onAdClosed]");
                if (mAdCallback != null) {
                    mAdCallback.onClose();
                }
            }
        }).build();
        if (adLoader != null) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The video controller is read first because whether it has video content decides how the
        // media height is computed below.
        VideoController vc = nativeAppInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // The asset views are registered on the ad view, and their text is set, before setNativeAd
        // binds the ad at the end of the method.
        adView.setHeadlineView(adView.findViewById(R.id.ads_title));
        adView.setBodyView(adView.findViewById(R.id.ads_body));
        adView.setCallToActionView(adView.findViewById(R.id.ads_action_btn));
        adView.setIconView(adView.findViewById(R.id.ads_icon));

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ads_media);
        adView.setMediaView(mediaView);

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        NativeAd.Image image = nativeAppInstallAd.getIcon();

        // When the ad has no icon, the icon view is set to GONE so it takes no space. Otherwise it
        // is shown with the icon's drawable.
        if (image == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            adView.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }

        // Width resolution: use the measured width if the view has been laid out (it was inflated
        // detached, so usually it has not), else the screen width. A positive mViewWidth overrides
        // both.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int adViewWidth = adView.getWidth() > 0 ? adView.getWidth() : dm.widthPixels;
        if (mViewWidth > 0) {
            adViewWidth = mViewWidth;
        }
        // Video height is width divided by the aspect ratio. For example, 1080 wide at 16:9 (about
        // 1.778) gives 607.
        if (vc.hasVideoContent()) {
            // This cast assumes the media view's parent in the install layout is a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
            int videoWidth = adViewWidth;
            float aspectRatio = vc.getAspectRatio();
            int videoHeight = (int) (videoWidth / aspectRatio);
            params.height = videoHeight;
            mediaView.setLayoutParams(params);
        } else {
            // Without video, the first image's intrinsic size sets the height. With no images, the
            // layout's own height stays.
            List<NativeAd.Image> imgs = nativeAppInstallAd.getImages();
            if (imgs.size() > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                params.height = getMediaHeight(adViewWidth, imgs.get(0).getDrawable().getIntrinsicWidth(),
                        imgs.get(0).getDrawable().getIntrinsicHeight());
                mediaView.setLayoutParams(params);
            }
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // Content ads fill the ads_icon slot with the logo instead of an icon, and show their main
        // image in a plain ImageView.
        adView.setHeadlineView(adView.findViewById(R.id.ads_title));
        ImageView imgView = (ImageView) adView.findViewById(R.id.ads_img);
        adView.setImageView(imgView);
        adView.setBodyView(adView.findViewById(R.id.ads_body));
        adView.setCallToActionView(adView.findViewById(R.id.ads_action_btn));
        adView.setLogoView(adView.findViewById(R.id.ads_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<NativeAd.Image> images = nativeContentAd.getImages();
        // Only the first image is used. matchAdsImg resizes it only when mViewWidth is positive;
        // otherwise the layout height is kept.
        if (images.size() > 0) {
            Drawable drawable = images.get(0).getDrawable();
            matchAdsImg(imgView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo hides its view. Otherwise the drawable is set before the view is made
        // visible.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    private void init() {
        MobileAds.initialize(mContext, ADMOB_APP_ID);
    }

    @Override
    public void onCancel() {
        // Only the callback is cleared. The load keeps running, and its listeners still mark the
        // task finished.
        mTaskCallback = null;
    }

    @Override
    public void onDestroy() {
        // Destroys whichever views were built and nulls the fields, so a second call does nothing.
        if (mAppInstallAdView != null) {
            mAppInstallAdView.destroy();
            mAppInstallAdView = null;
        }
        if (mContentAdView != null) {
            mContentAdView.destroy();
            mContentAdView = null;
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.AdMobNativeAdvanced;
    }

    @Override
    public boolean isVideoFullScreen() {
        // This task never reports full-screen video.
        return false;
    }

    /**
     * 此方法用于图片广告自适应地适配
     * =============================
     * 其他视频或类似的广告不需要适
     * 配，因为有些广告的结构可能不
     * 适合做自适应
     * =============================
     */
    private void matchAdsImg(ImageView img, int originW, int originH) {

        // The height keeps the source aspect ratio at mViewWidth. For example, 720 wide with a
        // 1200x628 image gives 720/1200*628 = 376.8, truncated to 376. FIT_XY then stretches the
        // drawable to exactly that box.
        if (img != null && mViewWidth > 0) {
            int img_h = (int) ((double)mViewWidth / originW * originH);
            ViewGroup.LayoutParams para = img.getLayoutParams();
            para.height = img_h;
            img.setLayoutParams(para);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
        }

    }

    /**
     * Scales nativeHeight by viewWidth/nativeWidth in double and truncates. For example, 1080 wide
     * with a 1200x628 image gives 565.2, which becomes 565.
     */
    private int getMediaHeight(int viewWidth, int nativeWidth, int nativeHeight) {
        return (int) ((double)viewWidth / nativeWidth * nativeHeight);
    }
}
