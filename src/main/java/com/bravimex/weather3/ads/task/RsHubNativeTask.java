/*
 * Fetches app offers from the RS hub ad platform, shows the first one in an inflated native layout
 * and reports the view or an error through the task callback. requestAd builds an offer request
 * keyed by mAdId and hands it to the platform. RsHubListener receives the result, and showAd fills
 * in the icon, banner, title and body before calling onSuccess. Every listener path calls
 * setFinish(true). A click on the delivered view calls deliver() on the delivery API and then the
 * base-class click callback, but only when the offer has a non-empty UFO url and the task has not
 * been destroyed.
 */
package com.bravimex.weather3.ads.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.rshub.adplatform.UFOAdPlatform;
import com.bravimex.rshub.adplatform.api.DeliveryApi;
import com.bravimex.rshub.adplatform.api.OfferRequest;
import com.bravimex.rshub.adplatform.api.OnLoadOfferListener;
import com.bravimex.rshub.adplatform.data.AppData;
import com.bravimex.rshub.adplatform.data.AppFeedData;
import com.bravimex.rshub.adplatform.data.PreviewData;
import com.bravimex.rshub.adplatform.filter.InstalledAppOffersFilter;
import com.bravimex.weather3.R;
import com.bravimex.weather3.ads.AdTask;
import com.bravimex.weather3.ads.AdTaskCallback;
import com.bravimex.weather3.ads.AdType;

public class RsHubNativeTask extends AdTask {

    private static final String TAG = "RsHubNativeTask";

    /**
     * Up to three offers are requested, but only the first entry of the returned list is ever
     * shown.
     */
    private static final int MAX_REQUEST_AD_NUM = 3;

    private AdTaskCallback mTaskCallback;

    private UFOAdPlatform mUFOAd;
    public RsHubNativeTask(Context context, String adId) {
        super(context, adId);

    }

    @Override
    public void requestAd(final AdTaskCallback taskCallback) {
        this.mTaskCallback = taskCallback;

        /****
         * 初始化RS_HUB平台
         ****/
        mUFOAd = UFOAdPlatform.newInstance(mContext);

        /**
         * 构造广告请求,
         */
        final OfferRequest.Builder builder = new OfferRequest.Builder();
        builder.setMaxAppsRequest(MAX_REQUEST_AD_NUM);
        builder.setSkey(mAdId);
        builder.setOffersFilter(new InstalledAppOffersFilter(mContext));
        final OfferRequest request = builder.build();

        // * 获取广告接口
        // * 若广告获取成功，系统会通过回调 onOfferLoaded() 返回广告物料
        // * 若失败，系统会通过回调 onOfferLoadFailed() 返回错误信息
        mUFOAd.getOffersApi().getOffer(request, new RsHubListener());
    }

    @Override
    public void onCancel() {
        mTaskCallback = null;
    }

    @Override
    public void onDestroy() {
        // A fresh platform instance is created on each request. Nulling it here makes showAd
        // return early and makes clicks do nothing for results that arrive afterwards.
        mUFOAd = null;
    }

    @Override
    public AdType getAdType() {
        return AdType.RsHubNative;
    }

    @Override
    public boolean isVideoFullScreen() {
        return false;
    }

    private class RsHubListener implements OnLoadOfferListener<AppFeedData> {

        @Override
        public void onOfferLoaded(final AppFeedData appFeedData) {
            // A null feed or list and an empty list (below) give the same code -1 and message, so
            // callers cannot tell them apart.
            if (appFeedData == null || appFeedData.getAppDataList() == null) {
                setLastTaskResult(false);
                if (mTaskCallback != null) {
                    mTaskCallback.onError(-1, "size is null",
                            RsHubNativeTask.this);
                }
                setFinish(true);

                return;
            }

            Log.d(TAG, "[onOfferLoaded] : ad size = "
                    + appFeedData.getAppDataList().size());

            // showAd may return without any callback if the task was destroyed, yet success has
            // already been recorded and the task is finished below.
            if (appFeedData.getAppDataList().size() > 0) {
                setLastTaskResult(true);
                AppData adData = appFeedData.getAppDataList().get(0);
                showAd(adData);
            } else {
                setLastTaskResult(false);
                if (mTaskCallback != null) {
                    mTaskCallback.onError(-1, "size is null",
                            RsHubNativeTask.this);
                }
            }

            setFinish(true);

        }

        @Override
        public void onOfferLoadFailed(final Exception e) {
            if (e != null) {
                // A null exception is reported with an empty message instead of being
                // dereferenced.
                if (mTaskCallback != null)
                    mTaskCallback.onError(-1, e.getMessage(),
                            RsHubNativeTask.this);
            } else {
                if (mTaskCallback != null) {
                    mTaskCallback.onError(-1, "", RsHubNativeTask.this);
                }
            }

            setFinish(true);
            setLastTaskResult(false);
        }
    }

    private void showAd(final AppData data) {
        if (mUFOAd == null) {
            return;
        }
        // The layout is inflated with a null parent, so its root layout params from XML only apply
        // once the caller adds it to a container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.rshub_native_layout,null,false);
        ImageView adsIcon = (ImageView)view.findViewById(R.id.ads_icon);
        TextView adsTitle = (TextView) view.findViewById(R.id.ads_title);
        ImageView adsShowImg = (ImageView) view.findViewById(R.id.ads_show_img);
        TextView adsBody = (TextView) view.findViewById(R.id.ads_body);

        mUFOAd.getDeliveryApi().downloadAndDisplay(adsIcon, data, mAdId,
                R.drawable.loading_icon_gray, DeliveryApi.ImageType.APP_ICON);
        // The banner view is sized before its image download is requested, so the image is
        // stretched into the computed box.
        matchAdsImg(adsShowImg, data.getDefaultBanner());
        mUFOAd.getDeliveryApi().downloadAndDisplay(adsShowImg, data, mAdId,
                0, DeliveryApi.ImageType.BANNER);
        // An empty or null title or description hides its view instead of showing blank text.
        if (!TextUtils.isEmpty(data.getTitle())) {
            adsTitle.setText(data.getTitle());
        } else {
            adsTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getDescription())) {
            adsBody.setText(data.getDescription());
        } else {
            adsBody.setVisibility(View.GONE);
        }

        if (mTaskCallback != null) {
            // The click listener is attached after onSuccess, but it is set on the same view
            // object, so it works even if the caller has already added the view.
            mTaskCallback.onSuccess(view, this);
        }
        /**
         * 视图点击事件,要调用deliver()方法来跟踪广告数据
         * */
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored after onDestroy or for offers with no UFO url, so only
                // tracked clicks reach mAdCallback.
                if (mUFOAd != null && data != null
                        && !TextUtils.isEmpty(data.getUfoUrl())) {

                    mUFOAd.getDeliveryApi().deliver(data);
                    if (mAdCallback != null) {
                        mAdCallback.onClicked();
                    }
                }
            }
        });

    }

    private void matchAdsImg(ImageView adImg,
            final PreviewData defaultBanner) {
        // The resize is skipped unless the host width and both banner dimensions are positive,
        // which also rules out dividing by zero.
        if (adImg != null && mViewWidth > 0 && defaultBanner != null
                && defaultBanner.getWidth() > 0 && defaultBanner.getHeight() > 0) {
            final int adImg_w = defaultBanner.getWidth();
            final int adImg_h = defaultBanner.getHeight();
            // Dividing as double keeps the fraction. With mViewWidth 720 and a 640x320 banner,
            // 720.0/640*320 gives 360, whereas integer division would give 720/640 = 1 and a
            // height of 320.
            final int img_h = (int) ((double) mViewWidth / adImg_w * adImg_h);
            final ViewGroup.LayoutParams params = adImg.getLayoutParams();
            params.height = img_h;
            adImg.setLayoutParams(params);
            adImg.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
