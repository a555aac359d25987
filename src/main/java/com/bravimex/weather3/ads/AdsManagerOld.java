/*
 * Loads one ad into a container, trying a Facebook native ad first and an AdMob ad as a fallback,
 * and hands the resulting view to an AdsCallback. A flag in SharedPreferences records whether the
 * last Facebook request loaded. When that flag says it failed, loadAd also starts an AdMob request
 * at once, so the two race. The two listener classes share the request flags and decide which view
 * reaches the callback. A callback must be set before loadAd, and onDestroy releases whatever ad
 * objects are still held.
 */
package com.bravimex.weather3.ads;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.google.android.gms.ads.NativeExpressAdView;

public class AdsManagerOld {

    private static final String TAG = AdsManagerOld.class.getSimpleName();

    /**
     * SharedPreferences file and key for the stored Facebook outcome: true after a Facebook load,
     * false after a Facebook error, and true when nothing is stored yet.
     */
    private static final String DATA_TABLE = "ads_config";
    private static final String FB_REQUEST_FAIL = "fackbook_fail";
    /**
     * Marker id that skips a network; it is compared ignoring case.
     */
    private static final String INVALID_AD_ID = "invalid_id";

    /**
     * Fixed size of the AdMob native express ad in dp.
     */
    private static final int ADMOB_NATIVE_W = 336;
    private static final int ADMOB_NATIVE_H = 298;


    private Context mContext;
    private ViewGroup mContainer;
    private NativeAd mFbNativeAd;
    private AdView mAdView;
    private NativeExpressAdView mAdMobNativeExView;
    private String mFbPlacementId;
    private String mAdMobNativeId;
    private String mAdUnitId;
    /**
     * Content width in pixels used to scale the Facebook cover image; zero or less means it is
     * measured from the container after layout.
     */
    private int mViewWidth;
    /**
     * True once Facebook is out for the current load (error, or invalid placement id); AdMob
     * results are reported straight away only then.
     */
    private boolean mFbRequestFail = false;
    /**
     * Set by the AdMob listener so a Facebook error that arrives later can still deliver or reject
     * the AdMob result.
     */
    private boolean mAdmobRequestSuccess = false;

    private FbAdListener mFbAdListener;
    private AdmobListener mAdmobListener;
    private AdsCallback mCallback;
    /**
     * Last AdMob failure code, passed on when a later Facebook error ends the load.
     */
    private int mAdmobErrorCode;
    private AdType mAdType = AdType.None;


    public AdsManagerOld(Context context, ViewGroup container, int viewWidth, NWConfigsData nwData) {
        mContext = context;
        mContainer = container;
        mViewWidth = viewWidth;
        mFbPlacementId = nwData.getFbNativeId().getValue();
        mAdUnitId = nwData.getAdMobId().getValue();

        // Without a native id the native express path is skipped and requestAdmobAds falls back to
        // the banner id.
        if (nwData.getAdMobNativeId() != null) {
            mAdMobNativeId = nwData.getAdMobNativeId().getValue();
        } else {
            mAdMobNativeId = INVALID_AD_ID;
        }
    }

    public AdsManagerOld(Context context, ViewGroup container, int viewWidth, String fbPlacementId, String admobUnitId) {
        mContext = context;
        mContainer = container;
        mFbPlacementId = fbPlacementId;
        mViewWidth = viewWidth;
        mAdUnitId = admobUnitId;
        mAdMobNativeId = INVALID_AD_ID;
    }

    public void setAdsCallback(AdsCallback callback) {
        mCallback = callback;
    }

    /**
     * Does nothing until a callback is set. When the last stored Facebook result is false, AdMob
     * is requested together with Facebook and whichever result the listeners accept is delivered.
     */
    public void loadAd() {
        if (mCallback != null) {
            initData();
            initViewWidth();

            mAdType = AdType.None;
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
    }

    public void loadAd(AdsCallback callback) {
        mCallback = callback;
        loadAd();
    }

    /**
     * Listeners are cleared before destroying so the old AdMob views can no longer change the
     * flags or call the callback during the new load.
     */
    private void initData() {
        if (mAdView != null) {
            mAdView.setAdListener(null);
        }
        if (mAdMobNativeExView != null) {
            mAdMobNativeExView.setAdListener(null);
        }
        onDestroy();
        mFbNativeAd = null;
        mAdView = null;
        mAdMobNativeExView = null;

        mFbRequestFail = false;
        mAdmobRequestSuccess = false;
    }

    /**
     * Measures only once: the layout listener removes itself on the first pass and keeps the
     * container width minus its horizontal padding. If a Facebook ad loads before that pass, the
     * cover image is not resized.
     */
    private void initViewWidth() {
        if (mViewWidth <= 0 && mContainer != null) {
            mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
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

        // Screens 480 pixels wide or less get no AdMob ad. The error is raised here only if
        // Facebook has already failed; otherwise the Facebook outcome ends the load.
        final int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        if (screenWidth <= 480) {
            mAdmobRequestSuccess = false;
            Log.i(TAG, "Screen width is short, screenWidth:" + screenWidth);
            if (mFbRequestFail && null != mCallback) {
                mCallback.onError(0, "Screen width is short.");
            }
        } else if (!INVALID_AD_ID.equalsIgnoreCase(mAdMobNativeId)) {
            mAdMobNativeExView = new NativeExpressAdView(mContext);
            Log.d(TAG, "[requestAdmobAds] : mAdMobNativeId == " + mAdMobNativeId);
            mAdMobNativeExView.setAdUnitId(mAdMobNativeId);
            mAdMobNativeExView.setAdSize(new AdSize(ADMOB_NATIVE_W, ADMOB_NATIVE_H));
            mAdMobNativeExView.setAdListener(mAdmobListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdMobNativeExView.loadAd(adRequest);
        } else if (!INVALID_AD_ID.equalsIgnoreCase(mAdUnitId)) {
            mAdView = new AdView(mContext);
            Log.d(TAG, "[requestAdmobAds] : AdmobUnitId == " + mAdUnitId);
            mAdView.setAdUnitId(mAdUnitId);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdListener(mAdmobListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
        	mAdmobRequestSuccess = false;
			if (mFbRequestFail && null != mCallback) {
				mCallback.onError(0, "Invalid ad id.");
			}
        }
    }

    /**
     * Tells whether an AdMob request is still in flight, so a Facebook error knows whether AdMob
     * will report on its own later.
     */
    private boolean isAdMobAdLoading(){
        return (mAdView != null && mAdView.isLoading())
                || (mAdMobNativeExView != null && mAdMobNativeExView.isLoading());
    }

    /**
     * Also records the delivered type as a side effect. The banner is checked first and null comes
     * back when neither view exists.
     */
    private View getAdMobView() {
        View view = null;
        if (mAdView != null) {
            view = mAdView;
            mAdType = AdType.AdMobBanner;
        } else if (mAdMobNativeExView != null){
            view = mAdMobNativeExView;
            mAdType = AdType.AdMobNativeExPress;
        }
        return view;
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

    // Inflate Native Ad into Card Views
    private void inflateAd(NativeAd nativeAd, View adsView) {
        ImageView adsIcon = (ImageView) adsView.findViewById(R.id.ads_icon);
        TextView adsTitle = (TextView) adsView.findViewById(R.id.ads_title);
        TextView adsButton = (TextView) adsView.findViewById(R.id.ads_action_btn);
        ImageView adsShowImg = (ImageView) adsView.findViewById(R.id.ads_show_img);
        TextView adsBody = (TextView) adsView.findViewById(R.id.ads_body);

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
     * Scales the image height to keep the cover's aspect ratio at the content width, e.g. width
     * 1000 with a 1200x628 cover gives 1000 / 1200 * 628 = 523 pixels, then stretches the image to
     * fill it.
     */
    private void matchAdsImg(NativeAd.Image adImg, ImageView adsImg) {
        if (adImg != null && mViewWidth > 0) {
            int adImg_w = adImg.getWidth();
            int adImg_h = adImg.getHeight();
            int img_h = (int) ((double) mViewWidth / adImg_w * adImg_h);
            ViewGroup.LayoutParams params = adsImg.getLayoutParams();
            params.height = img_h;
            adsImg.setLayoutParams(params);
            adsImg.setScaleType(ImageView.ScaleType.FIT_XY);
            Log.d(TAG, "[matchAdsImg] : adImg w : " + adImg_w + " h: " + adImg_h
                    + "  adsImg w : " + mViewWidth + " h: " + img_h);
        }
    }

    /**
     * Static Facebook SDK setting, so it affects more than this instance.
     */
    public void setTestMode(boolean isTest) {
        AdInternalSettings.setTestMode(isTest);
    }

    /**
     * Destroys and drops each ad object that is still held; safe to call again because each is
     * nulled.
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
     * Which kind of view was last passed to onSuccess; loadAd resets it to None.
     */
    public static enum AdType {
        None, // No Ad
        FacebookNative, // Facebook Native Ads
        AdMobBanner, // Admob Banner Ads
        AdMobNativeExPress, // Admob Native Ex Press Ads
    }

    public interface AdsCallback {
        public void onClose();
        public void onSuccess(View view);
        public void onError(int code, String errorMsg);
        public void onClicked();

    }

    private class FbAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onAdClicked(Ad ad) {
            Log.d(TAG, "[FbAdListener onAdClicked]");
            if (mCallback != null) {
                mCallback.onClicked();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d(TAG, "[FbAdListener onAdLoaded]");
            // The old flag is read before it is overwritten, since it tells whether AdMob was
            // racing this request.
            final boolean lastResult = getFbLastRequestResult();
            setFbRequestResult(true);

            // AdMob was racing (last Facebook request failed) and already won, and its view was
            // delivered in its own onAdLoaded, so this ad is dropped to avoid a second delivery.
            if (mAdmobRequestSuccess && !lastResult) return;

            // Facebook wins here, so AdMob requests still loading are cancelled with their
            // listeners detached.
            if (mAdView != null && mAdView.isLoading()) {
                mAdView.setAdListener(null);
                mAdView.destroy();
            }

            if (mAdMobNativeExView != null && mAdMobNativeExView.isLoading()) {
                mAdMobNativeExView.setAdListener(null);
                mAdMobNativeExView.destroy();
            }

            // Only the ad object of the current load is shown; a load event from any other ad
            // object is only logged.
            if (mFbNativeAd != null && mFbNativeAd == ad) {
                // The ad is unregistered before it is bound to the new view.
                mFbNativeAd.unregisterView();
                View adContent = LayoutInflater.from(mContext)
                        .inflate(R.layout.fb_native_layout, mContainer, false);
                inflateAd(mFbNativeAd, adContent);
                mFbNativeAd.registerViewForInteraction(adContent);

                if (mCallback != null) {
                    mAdType = AdType.FacebookNative;
                    mCallback.onSuccess(adContent);
                }
            } else {
                Log.d(TAG, "[FbAdListener onAdLoaded] : native ad repeat !!");
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            Log.d(TAG, "[FbAdListener onAdLoaded] : error code: " + error.getErrorCode()
                    + " error msg: " + error.getErrorMessage());
            // The Facebook failure is stored, so the next loadAd races AdMob against Facebook.
            final boolean lastResult = getFbLastRequestResult();
            setFbRequestResult(false);
            mFbRequestFail = true;

            // An AdMob view exists when the request was raced. If it has finished: a success that
            // was held back because the old flag was true is delivered now, and a failure ends the
            // load with the AdMob code plus the Facebook error. If it is still loading, its
            // listener reports, since mFbRequestFail is now set.
            if (mAdView != null || mAdMobNativeExView != null) {
                if (!isAdMobAdLoading()) {
                    // With the old flag false, AdMob's onAdLoaded has already delivered its view,
                    // so nothing is sent again.
                    if (mAdmobRequestSuccess && lastResult) {
                        if (null != mCallback) {
                            mCallback.onSuccess(getAdMobView());
                        }
                    } else if (!mAdmobRequestSuccess) {
                        if (null != mCallback) {
                            mCallback.onError(mAdmobErrorCode, "fb error msg : " + error.getErrorCode() + " : " + error.getErrorMessage());
                        }
                    }
                }
            } else {
                // No race was started, so AdMob is tried now. When it cannot even start,
                // requestAdmobAds reports the error itself because mFbRequestFail is set.
                requestAdmobAds();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.d(TAG, "[FbAdListener onLoggingImpression]");
        }
    }

    private class AdmobListener extends AdListener {
        @Override
        public void onAdClosed() {
            Log.d(TAG, "[AdmobListener onAdClosed]");
            // Forwarded only when Facebook failed, meaning the AdMob ad is the one being shown.
            if (mFbRequestFail && mCallback != null) {
                mCallback.onClose();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d(TAG, "[AdmobListener onAdFailedToLoad], errorCode:" + errorCode);
            // Before Facebook has failed, the code is only kept for a later Facebook error to
            // report.
            mAdmobRequestSuccess = false;
            mAdmobErrorCode = errorCode;
            if (mFbRequestFail && null != mCallback) {
                mCallback.onError(errorCode, "");
            }
        }

        @Override
        public void onAdLeftApplication() {
            Log.d(TAG, "[FbAdListener onAdLeftApplication]");
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "[AdmobListener onAdLoaded]");
            mAdmobRequestSuccess = true;
            // Delivered at once if Facebook is out, or if Facebook failed last time (the raced
            // case, where AdMob wins by arriving first). Otherwise the success is only recorded
            // and the Facebook outcome decides.
            if (mFbRequestFail || !getFbLastRequestResult()) {
                if (mCallback != null) {
                    mCallback.onSuccess(getAdMobView());
                }
            }
        }

        @Override
        public void onAdOpened() {
            // Opening the AdMob ad is reported to the callback as a click.
            Log.d(TAG, "[AdmobListener onAdOpened]");
            if (null != mCallback) {
                mCallback.onClicked();
            }
        }
    }
}
