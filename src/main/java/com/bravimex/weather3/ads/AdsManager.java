/*
 * Loads one ad for a container and reports the result through AdsCallback. It tries a Facebook
 * Audience Network native ad first and falls back to a Google AdMob native express or banner ad.
 * loadAd tears down earlier ads and requests Facebook. It also requests AdMob at once when the
 * last Facebook result stored in SharedPreferences was a failure. The two listeners share
 * mFbRequestFail, mAdmobRequestSuccess and mAdmobErrorCode. AdMob results go to the callback
 * directly only after Facebook has failed; otherwise FbAdListener.onError passes on the stored
 * AdMob outcome. A Facebook success stops any AdMob load still running.
 */
package com.bravimex.weather3.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.config.NWConfigsData;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.internal.util.AdInternalSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdsManager {

    private static final String TAG = AdsManager.class.getSimpleName();
    private static final int ADMOB_NATIVE_W = 336;
    private static final int ADMOB_NATIVE_H = 298;
    /**
     * Marks a network as disabled. It is compared case-insensitively against the configured ids.
     */
    private static final String INVALID_AD_ID = "invalid_id";
    private static final String DATA_TABLE = "ads_config";
    /**
     * Preference key for the last Facebook outcome: setFbRequestResult writes true after a load
     * and false after an error, and a missing value reads as true.
     */
    private static final String FB_REQUEST_FAIL = "fackbook_fail";

    private NativeAd mFbNativeAd;
    private FbAdListener mFbAdListener;
    private AdmobListener mAdmobListener;
    private Context mContext;
    private AdsCallback mCallback;
    private ViewGroup mContainer;
    private String mFbPlacementId;
    private String mAdMobNativeId;

    private AdView mAdView;
    private NativeExpressAdView mAdMobNativeExView;
    private int mViewWidth;
    private String mAdUnitId;
    /**
     * While false, AdMob listener results are held back instead of being sent to the callback.
     */
    private boolean mFbRequestFail = false;
    /**
     * Keeps the AdMob outcome so that a later Facebook error can report it.
     */
    private boolean mAdmobRequestSuccess = false;
    private int mAdmobErrorCode;
    private AdType mAdType = AdType.None;

    public AdsManager(Context context, ViewGroup container, int screenWidth, NWConfigsData configsData) {
        mContext = context;
        mContainer = container;
        mViewWidth = screenWidth;
        mFbPlacementId = configsData.getFbNativeId().getValue();
        mAdUnitId = configsData.getAdMobId().getValue();
        // Without a native express id the native path is disabled, and requestAdmobAds falls back
        // to the banner id.
        if (configsData.getAdMobNativeId() != null) {
            mAdMobNativeId = configsData.getAdMobNativeId().getValue();
        } else {
            mAdMobNativeId = INVALID_AD_ID;
        }
    }

    /**
     * No AdMob native id is set here, so mAdMobNativeId stays null and requestAdmobAds can only
     * use the banner.
     */
    public AdsManager(Context context, ViewGroup container, int screenWidth,
                      String fbId, String admobId) {
        mContext = context;
        mContainer = container;
        mFbPlacementId = fbId;
        mViewWidth = screenWidth;
        mAdUnitId = admobId;
    }

    public void setAdsCallback(AdsCallback callback) {
        mCallback = callback;
    }

    /**
     * Does nothing without a callback. With a stored Facebook result of true, only Facebook is
     * requested; with false, both networks are requested at the same time.
     */
    public void loadAd() {
        if (mCallback == null) return;

        initData();
        initViewWidth();

        mAdType = AdType.None;

        // A disabled Facebook id counts as an immediate failure, so AdMob results go straight to
        // the callback.
        if (INVALID_AD_ID.equalsIgnoreCase(mFbPlacementId)) {
            mFbRequestFail = true;
            requestAdmobAds();
        } else {
            requestFbAds();
            if (!getFbLastRequestResult()) {
                requestAdmobAds();
            }
        }
    }

    public void loadAd(AdsCallback callback) {
        mCallback = callback;
        loadAd();
    }

    private void initData() {
        // Listeners are detached before onDestroy so that late callbacks from the old views cannot
        // reach the shared flags or the callback.
        if (mAdView != null) mAdView.setAdListener(null);
        if (mAdMobNativeExView != null) mAdMobNativeExView.setAdListener(null);
        onDestroy();
        mFbRequestFail = false;
        mAdmobRequestSuccess = false;
    }

    private void initViewWidth() {
        // With no width given, the container's inner width is measured after its next layout. The
        // listener removes itself, so it runs once. Until then matchAdsImg leaves image heights
        // alone.
        if (mViewWidth <= 0 && mContainer != null) {
            mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mViewWidth = mContainer.getWidth() - mContainer.getPaddingLeft() - mContainer.getPaddingRight();
                }
            });
        }
    }

    private void requestFbAds() {
        if (mFbAdListener == null) {
            mFbAdListener = new FbAdListener();
        }
        Log.d(TAG, "[requestFbAds] : FbPlacementId == " + mFbPlacementId);

        mFbNativeAd = new NativeAd(mContext, mFbPlacementId);
        mFbNativeAd.setAdListener(mFbAdListener);
        mFbNativeAd.loadAd();
    }

    private void requestAdmobAds() {
        if (mAdmobListener == null) {
            mAdmobListener = new AdmobListener();
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Screens 480 px wide or narrower get no AdMob request. An error is reported only if
        // Facebook has already failed; otherwise Facebook's own outcome decides.
        if (screenWidth <= 480) {
            mAdmobRequestSuccess = false;
            Log.i(TAG, "Screen width is short, screenWidth:" + screenWidth);
            if (mFbRequestFail && mCallback != null) {
                mCallback.onError(0, "Screen width is short.");
            }
            return;
        }

        // Native express takes priority over the banner when both ids are usable.
        if (mAdMobNativeId != null && !INVALID_AD_ID.equalsIgnoreCase(mAdMobNativeId)) {
            mAdMobNativeExView = new NativeExpressAdView(mContext);
            Log.d(TAG, "[requestAdmobAds] : mAdMobNativeId == " + mAdMobNativeId);
            mAdMobNativeExView.setAdUnitId(mAdMobNativeId);
            mAdMobNativeExView.setAdSize(new AdSize(ADMOB_NATIVE_W, ADMOB_NATIVE_H));
            mAdMobNativeExView.setAdListener(mAdmobListener);
            AdRequest request = new AdRequest.Builder().build();
            mAdMobNativeExView.loadAd(request);
        } else if (!INVALID_AD_ID.equalsIgnoreCase(mAdUnitId)) {
            mAdView = new AdView(mContext);
            Log.d(TAG, "[requestAdmobAds] : AdmobUnitId == " + mAdUnitId);
            mAdView.setAdUnitId(mAdUnitId);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdListener(mAdmobListener);
            AdRequest request = new AdRequest.Builder().build();
            mAdView.loadAd(request);
        } else {
            mAdmobRequestSuccess = false;
            if (mFbRequestFail && mCallback != null) {
                mCallback.onError(0, "Invalid ad id.");
            }
        }
    }

    private boolean isAdMobAdLoading() {
        // && binds tighter than ||, so this is true if either existing view is still loading.
        return mAdView != null && mAdView.isLoading() || mAdMobNativeExView != null && mAdMobNativeExView.isLoading();
    }

    /**
     * Prefers the banner when both views exist, and records which AdMob type was delivered in
     * mAdType.
     */
    private View getAdMobView() {
        BaseAdView AdmobView = null;
        if (mAdView != null) {
            mAdType = AdType.AdMobBanner;
            AdmobView = mAdView;
        } else if (mAdMobNativeExView != null) {
            mAdType = AdType.AdMobNativeExPress;
            AdmobView = mAdMobNativeExView;
        }
        return AdmobView;
    }

    private boolean getFbLastRequestResult() {
        SharedPreferences sp = mContext.getSharedPreferences(DATA_TABLE, Context.MODE_PRIVATE);
        return sp.getBoolean(FB_REQUEST_FAIL, true);
    }

    private void setFbRequestResult(boolean result) {
        SharedPreferences sp = mContext.getSharedPreferences(DATA_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FB_REQUEST_FAIL, result);
        editor.commit();
    }

    /**
     * The layout must contain all five ids used here. The cover image is resized to the known
     * width before it is downloaded into the view.
     */
    private void inflateAd(NativeAd nativeAd, View adView) {

        ImageView adsIcon = (ImageView) adView.findViewById(R.id.ads_icon);
        TextView adsTitle = (TextView) adView.findViewById(R.id.ads_title);
        TextView adsButton = (TextView) adView.findViewById(R.id.ads_action_btn);
        ImageView adsShowImg = (ImageView) adView.findViewById(R.id.ads_show_img);
        TextView adsBody = (TextView) adView.findViewById(R.id.ads_body);

        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, adsIcon);

        adsTitle.setText(nativeAd.getAdTitle());
        adsButton.setText(nativeAd.getAdCallToAction());
        NativeAd.Image adImg = nativeAd.getAdCoverImage();
        matchAdsImg(adImg, adsShowImg);
        NativeAd.downloadAndDisplayImage(adImg, adsShowImg);

        adsBody.setText(nativeAd.getAdBody());
    }

    /**
     * Keeps the cover image's aspect ratio at the container width. Example: a width of 1080 and a
     * 1200x628 image give 1080 / 1200 * 628 = 565.2, so the height becomes 565.
     */
    private void matchAdsImg(NativeAd.Image adImg, ImageView adsImg) {

        if (adImg == null) return;
        if (mViewWidth <= 0) return;

        int adImg_w = adImg.getWidth();
        int adImg_h = adImg.getHeight();

        int img_h = (int) ((double) mViewWidth / (double) adImg_w * (double) adImg_h);


        ViewGroup.LayoutParams params = adsImg.getLayoutParams();
        params.height = img_h;
        adsImg.setLayoutParams(params);
        adsImg.setScaleType(ImageView.ScaleType.FIT_XY);

        Log.d(TAG, "[matchAdsImg] : adImg w : " + adImg_w + " h: " + adImg_h + "  adsImg w : " + mViewWidth + " h: " + img_h);
    }

    /**
     * Sets the Facebook SDK's global test flag, which affects every NativeAd, not only this
     * manager's.
     */
    public void setTestMode(boolean is_Test_mode) {
        if (is_Test_mode) AdInternalSettings.setTestMode(true);
        else AdInternalSettings.setTestMode(false);
    }

    /**
     * Also called by initData at the start of every load. Each ad is destroyed and its field
     * nulled, so a repeated call does nothing.
     */
    public void onDestroy() {
        if (mFbNativeAd != null) {
            mFbNativeAd.destroy();
            mFbNativeAd = null;
        }
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        if (mAdMobNativeExView != null) {
            mAdMobNativeExView.destroy();
            mAdMobNativeExView = null;
        }
    }

    public AdType getAdType() {
        return mAdType;
    }

    /**
     * getAdType returns None after each loadAd until an ad is delivered.
     */
    public enum AdType {
        None,
        FacebookNative,
        AdMobBanner,
        AdMobNativeExPress,
    }

    private class FbAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d(TAG, "[FbAdListener onAdLoaded] : error code: " + adError.getErrorCode() + " error msg: " + adError.getErrorMessage());
            setFbRequestResult(false);
            mFbRequestFail = true;
            // If AdMob was never requested (the last Facebook load succeeded), it is requested
            // now. If an AdMob load is still running, AdmobListener reports its result, because
            // mFbRequestFail is now true.
            if (mAdView == null && mAdMobNativeExView == null) {
                requestAdmobAds();
            } else {
                if (isAdMobAdLoading()) return;

                if (mAdmobRequestSuccess) {
                    if (mCallback != null) mCallback.onSuccess(getAdMobView());
                } else {
                    if (mCallback != null) {
                        mCallback.onError(mAdmobErrorCode, "fb error msg : " + adError.getErrorCode() + " : " + adError.getErrorMessage());
                    }
                }
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d(TAG, "[FbAdListener onAdLoaded]");
            setFbRequestResult(true);
            // Stops competing AdMob loads so only the Facebook ad is delivered. The listener is
            // removed first so the destroyed view reports nothing.
            if (mAdView != null && mAdView.isLoading()) {
                mAdView.setAdListener(null);
                mAdView.destroy();
            }

            if (mAdMobNativeExView != null && mAdMobNativeExView.isLoading()) {
                mAdMobNativeExView.setAdListener(null);
                mAdMobNativeExView.destroy();
            }

            // Only the ad requested by the latest loadAd is shown; callbacks for a replaced ad are
            // only logged.
            if (mFbNativeAd != null && mFbNativeAd == ad) {
                mFbNativeAd.unregisterView();
                // The container is used only as the layout parent and is not attached to; the
                // callback decides where the view goes.
                View adView = LayoutInflater.from(mContext).inflate(R.layout.fb_native_layout, mContainer, false);
                inflateAd(mFbNativeAd, adView);
                mFbNativeAd.registerViewForInteraction(adView);

                if (mCallback != null) {
                    mAdType = AdType.FacebookNative;
                    mCallback.onSuccess(adView);
                }
            } else {
                Log.d(TAG, "[FbAdListener onAdLoaded] : native ad repeat !!");
            }


        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.d(TAG, "[FbAdListener onAdClicked]");
            if (mCallback != null) mCallback.onClicked();
        }
    }

    private class AdmobListener extends AdListener {

        @Override
        public void onAdClosed() {
            Log.d(TAG, "[AdmobListener onAdClosed]");
            // Like load results, close events are sent only once Facebook has failed, so they come
            // only from an AdMob ad that was actually delivered.
            if (mFbRequestFail && mCallback != null) mCallback.onClose();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d(TAG, "[AdmobListener onAdFailedToLoad], errorCode:" + errorCode);
            mAdmobRequestSuccess = false;
            mAdmobErrorCode = errorCode;
            if (mFbRequestFail && mCallback != null) mCallback.onError(errorCode, "");
        }

        @Override
        public void onAdLeftApplication() {
            Log.d(TAG, "[FbAdListener onAdLeftApplication]");
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "[AdmobListener onAdLoaded]");
            mAdmobRequestSuccess = true;
            if (mFbRequestFail && mCallback != null) mCallback.onSuccess(getAdMobView());
        }

        @Override
        public void onAdOpened() {
            Log.d(TAG, "[AdmobListener onAdOpened]");
            // Opening an AdMob ad is reported as a click whatever the Facebook state.
            if (mCallback != null) mCallback.onClicked();
        }
    }

    /**
     * onSuccess receives a view that is not yet attached; the caller adds it to a layout. onError
     * receives an AdMob error code, or 0 when no AdMob request was made.
     */
    public interface AdsCallback {
        void onSuccess(View adView);

        void onError(int code, String msg);

        void onClose();

        void onClicked();
    }
}
