/*
 * Sends the user to an ad, shows ad images, and reports each impression to the ad server. deliver
 * turns an AppData into either a DeliveryActivity screen or a browser view, with device
 * identifiers added to its URL. downloadAndDisplay loads an icon or banner through Glide.
 * loadOpenScreenAds shows the open screen picture from the files directory, checked against the
 * age and JSON kept in Offers' shared preferences. Both display paths share two maps, so each skey
 * and each offer id is reported once per instance until clearReportCache, by POST requests on one
 * static Volley queue.
 */
package com.bravimex.rshub.adplatform.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bravimex.rshub.adplatform.category.AdType;
import com.bravimex.rshub.adplatform.data.AppData;
import com.bravimex.rshub.adplatform.data.PreviewData;
import com.bravimex.rshub.adplatform.util.DeliveryActivity;
import com.bravimex.rshub.adplatform.util.Utils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

public class Delivery implements DeliveryApi {
    private static final String TAG = "Delivery";
    /**
     * Query fragments added to the delivery URL; each starts with & and is appended as is, so they
     * extend the query string the URL already carries.
     */
    private static final String DELIVER_OFFER_ANDROID_ID = "&androidId=";
    private static final String DELIVER_OFFER_GOOGLE_AD_ID = "&gaid=";
    private static final String REPORT_AD_SHOW_URL = "https://adhub.example/AdHub/record/recordShow";
    private static final String REPORT_OFFER_SHOW_URL = "https://adhub.example/AdHub/record/recordShowOffer";
    /**
     * Query fragments for the report URLs: the vendor one opens the query with ?, and the others
     * follow with &, so they have to be appended in this order.
     */
    private static final String GET_OFFER_FILTER_CUSTOMER = "?vendor=";
    private static final String GET_OFFER_FILTER_COUNTRY = "&country=";
    private static final String GET_OFFER_FILTER_SKEY = "&skey=";
    private static final String GET_OFFER_FILTER_OFFERID = "&offerId=";
    /**
     * This field is static, so the first Delivery creates the queue and every instance shares it.
     */
    public static RequestQueue mRequestQueue;
    private Context mContext;
    private String mCustomerName;
    private String mCountry;
    /**
     * Offer ids whose display has already been reported. Only whether a key is present matters,
     * since the value stored is always true.
     */
    private HashMap<String, Boolean> mImageVisibleMap;
    /**
     * Skeys whose ad show has already been reported, kept the same way. Both maps are emptied only
     * by clearReportCache.
     */
    private HashMap<String, Boolean> mSkeyShowMap;

    public Delivery(Context context, String vendor, String country, String packageName) {
        this.mContext = context;
        this.mCustomerName = vendor;
        this.mCountry = country;
        this.mImageVisibleMap = new HashMap<>();
        this.mSkeyShowMap = new HashMap<>();
        // Built from the application context because the static queue outlives this object and the
        // context passed in.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this.mContext.getApplicationContext());
        }
    }

    @Override
    public void deliver(AppData data) {
        String url = data.getUfoUrl();
        Log.d(TAG, "ufoUrl=" + url);
        // An empty or null URL from getUfoUrl makes the whole method do nothing.
        if (!TextUtils.isEmpty(url)) {
            StringBuilder stringBuilder = new StringBuilder(url);
            // Adds the device ids, so a URL of the form base?o=5 becomes
            // base?o=5&androidId=<android id>&gaid=<ad id>.
            stringBuilder.append(DELIVER_OFFER_ANDROID_ID).append(Utils.getAndroidId(this.mContext));
            stringBuilder.append(DELIVER_OFFER_GOOGLE_AD_ID).append(Utils.getGoogleAdIdId(this.mContext));
            String fullUrl = stringBuilder.toString();
            Log.d(TAG, "adType = " + data.getAdType());
            // ad type 1 opens the delivery screen, ad type 2 is a link opened in the browser
            if (AdType.AD_TYPE_APP == Integer.parseInt(data.getAdType())) {
                Intent intent = new Intent(this.mContext, DeliveryActivity.class);
                intent.putExtra(DeliveryActivity.DELIVER_URL_KEY, fullUrl);
                intent.putExtra(DeliveryActivity.DELIVER_PACKAGE, data.getPackageName());
                intent.putExtra(DeliveryActivity.DELIVER_OFFER_ID, data.getId());
                intent.putExtra(DeliveryActivity.DELIVER_SKEY, data.getSkey());
                intent.putExtra(DeliveryActivity.DELIVER_COUNTRY, this.mCountry);
                // NEW_TASK is needed because mContext may be an application context rather than an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.mContext.startActivity(intent);
            } else if (AdType.AD_TYPE_LINK == Integer.parseInt(data.getAdType())) {
                // Only a missing handler for ACTION_VIEW is caught; it is logged and nothing else
                // happens.
                try {
                    Log.d(TAG, "view link ad url =" + fullUrl);
                    Uri uri = Uri.parse(fullUrl);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.mContext.startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, "no browser installed to view ad url!");
                }
            }
        }
    }

    @Override
    public void downloadAndDisplay(ImageView imageView, AppData appData, String skey, int placeId, DeliveryApi.ImageType imageType) {
        // Hands off to the private loader, which picks the URL by image type and reports the show.
        downloadAndDisplayImage(imageView, appData, skey, placeId, imageType);
    }

    @Override
    public void loadOpenScreenAds(OpenScreenAdView adView, final OnOpenScreenLoadedCallback callback) {
        // A stored time of -1 means none was saved, which skips the age check.
        SharedPreferences preferences = this.mContext.getSharedPreferences(Offers.SHARE_PREFS_RSHUB,
                Context.MODE_PRIVATE);
        long cachedTime = preferences.getLong(Offers.OPEN_SCREEN_CACHED_TIME, -1L);
        // a cached open screen ad is valid for one day
        if (cachedTime != -1 && System.currentTimeMillis() - cachedTime >= Offers.OPEN_SCREEN_AD_VALID_TIME) {
            callback.onOpenScreenLoaded(false);
            Log.d(TAG, "cached open screen invalid");
            return;
        }
        // Reaching here means the cache is fresh or has no timestamp. The file named by
        // Offers.FILE_OPEN_SCREEN_PIC in the app's files directory decides the rest.
        File filesDir = this.mContext.getFilesDir();
        File file = new File(filesDir, Offers.FILE_OPEN_SCREEN_PIC);
        if (file != null && file.exists()) {
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // A file that cannot be decoded reports failure, just like a missing file.
            if (bitmap == null) {
                callback.onOpenScreenLoaded(false);
                return;
            }
            ImageView openScreenImage = adView.getOpenScreenImage();
            openScreenImage.setImageBitmap(bitmap);
            // Success is reported as soon as the image is set, before the stored JSON is read.
            // With no JSON the image still shows, but it is not clickable and no show is reported.
            callback.onOpenScreenLoaded(true);
            Gson gson = new Gson();
            String appDataJson = preferences.getString(Offers.OPEN_SCREEN_CACHED_JSON, null);
            if (appDataJson != null) {
                // Rebuilds the AppData saved for the cached picture. Its skey and id drive both
                // the click and the two show reports.
                final AppData appData = gson.fromJson(appDataJson, AppData.class);
                String skey = appData.getSkey();
                String offerId = appData.getId();
                Log.d(TAG, "cached open screen data skey= " + skey + " offerId=" + offerId);
                openScreenImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tells the caller first, then opens the ad through the same path as any
                        // other delivery.
                        callback.onOpenScreenAdClicked();
                        Delivery.this.deliver(appData);
                    }
                });
                // Same once-only reporting as downloadAndDisplayImage: a skey is reported the
                // first time it is seen, and an offer the first time its id is seen.
                if (!this.mSkeyShowMap.containsKey(skey)) {
                    this.mSkeyShowMap.put(skey, true);
                    reportAdShow(skey);
                }
                if (!this.mImageVisibleMap.containsKey(offerId)) {
                    this.mImageVisibleMap.put(offerId, true);
                    Log.d(TAG, "report offer show: " + offerId);
                    reportOfferShow(skey, offerId);
                    return;
                }
                return;
            }
            return;
        }
        callback.onOpenScreenLoaded(false);
    }

    private void downloadAndDisplayImage(ImageView imageView, AppData appData, String skey, int placeId, DeliveryApi.ImageType imageType) {
        String offerId = appData.getId();
        // APP_ICON uses the icon URL and BANNER uses the default banner's URL. For any other value
        // the URL stays empty, and nothing is loaded or reported.
        String url = "";
        if (imageType == DeliveryApi.ImageType.APP_ICON) {
            url = appData.getIconUrl();
        } else if (imageType == DeliveryApi.ImageType.BANNER) {
            url = appData.getDefaultBanner().getUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            // Glide is bound to the application context, so the load is not tied to an Activity
            // lifecycle. The placeId resource shows until the image arrives.
            Glide.with(this.mContext.getApplicationContext()).load(url).placeholder(placeId).into(imageView);
            // Reports go out when the load is started, not when it finishes. For example, offer 7
            // under skey A and then offer 7 under skey B sends the A show, the offer 7 show, and
            // then only the B show, since offer 7 is already in the map.
            if (!this.mSkeyShowMap.containsKey(skey)) {
                this.mSkeyShowMap.put(skey, true);
                reportAdShow(skey);
            }
            if (!this.mImageVisibleMap.containsKey(offerId)) {
                this.mImageVisibleMap.put(offerId, true);
                Log.d(TAG, "report offer show: " + offerId);
                reportOfferShow(skey, offerId);
            }
        }
    }

    private void downloadAndDisplayImage(ImageView imageView, AppData appData, String skey, int placeId, DeliveryApi.ImageType imageType, int offer_list_item_ad_image_layout_width) {
        String offerId = appData.getId();
        String url = "";
        if (imageType == DeliveryApi.ImageType.APP_ICON) {
            url = appData.getIconUrl();
        } else if (imageType == DeliveryApi.ImageType.BANNER) {
            url = appData.getDefaultBanner().getUrl();
            matchAdsImg(imageView, appData.getDefaultBanner(), offer_list_item_ad_image_layout_width);
        }
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this.mContext.getApplicationContext()).load(url).placeholder(placeId).into(imageView);
            if (!this.mSkeyShowMap.containsKey(skey)) {
                this.mSkeyShowMap.put(skey, true);
                reportAdShow(skey);
            }
            if (!this.mImageVisibleMap.containsKey(offerId)) {
                this.mImageVisibleMap.put(offerId, true);
                Log.d(TAG, "report offer show: " + offerId);
                reportOfferShow(skey, offerId);
            }
        }
    }

    // Scales the view height to keep the banner's aspect ratio
    private void matchAdsImg(ImageView detail_image, PreviewData browser_pop_ad_to_preview, int offer_list_item_ad_image_layout_width) {
        int adImg_w = browser_pop_ad_to_preview.getWidth();
        int adImg_h = browser_pop_ad_to_preview.getHeight();
        double scaleNum = (double) detail_image.getWidth() / adImg_w;
        int img_h = (int) (scaleNum * adImg_h);
        ViewGroup.LayoutParams params = detail_image.getLayoutParams();
        params.height = img_h;
        detail_image.setLayoutParams(params);
        detail_image.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * The report is a POST. The skey is used as the request tag, so queued reports can be
     * cancelled by skey.
     */
    private void reportAdShow(String skey) {
        String url = spellReportAdShowUrl(skey);
        Log.d(TAG, "reportAdShow url:" + url);
        // Responses and errors are only logged. This class never resends a report, and the skey
        // stays marked as reported even if the request fails.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Delivery.TAG, "reportAdShow onResponse:" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(Delivery.TAG, "reportAdShow onErrorResponse:" + error);
            }
        });
        request.setTag(skey);
        mRequestQueue.add(request);
    }

    /**
     * Same POST-and-log pattern as reportAdShow, with the offer id added to the URL. Because it is
     * also tagged by skey, cancelling that tag drops this report too.
     */
    private void reportOfferShow(String skey, String offerId) {
        String url = spellReportOfferShowUrl(skey, offerId);
        Log.d(TAG, "reportOfferShow url:" + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Delivery.TAG, "reportOfferShow onResponse:" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(Delivery.TAG, "reportOfferShow onErrorResponse:" + error);
            }
        });
        request.setTag(skey);
        mRequestQueue.add(request);
    }

    @NonNull
    private String spellReportAdShowUrl(String skey) {
        // Appends vendor, country and skey in that order and leaves empty values blank, with no
        // encoding. For example, vendor "v1", a null country and skey "k9" give
        // base?vendor=v1&country=&skey=k9.
        StringBuilder stringBuilder = new StringBuilder(REPORT_AD_SHOW_URL);
        if (!TextUtils.isEmpty(this.mCustomerName)) {
            stringBuilder.append(GET_OFFER_FILTER_CUSTOMER).append(this.mCustomerName);
        } else {
            stringBuilder.append(GET_OFFER_FILTER_CUSTOMER);
        }
        if (!TextUtils.isEmpty(this.mCountry)) {
            stringBuilder.append(GET_OFFER_FILTER_COUNTRY).append(this.mCountry);
        } else {
            stringBuilder.append(GET_OFFER_FILTER_COUNTRY);
        }
        if (!TextUtils.isEmpty(skey)) {
            stringBuilder.append(GET_OFFER_FILTER_SKEY).append(skey);
        } else {
            stringBuilder.append(GET_OFFER_FILTER_SKEY).append("");
        }
        return stringBuilder.toString();
    }

    @NonNull
    private String spellReportOfferShowUrl(String skey, String offerId) {
        // Built like the ad show URL, then adds &offerId= with the id or left blank, ending for
        // example in &skey=k9&offerId=7.
        StringBuilder stringBuilder = new StringBuilder(REPORT_OFFER_SHOW_URL);
        if (!TextUtils.isEmpty(this.mCustomerName)) {
            stringBuilder.append(GET_OFFER_FILTER_CUSTOMER).append(this.mCustomerName);
        } else {
            stringBuilder.append(GET_OFFER_FILTER_CUSTOMER);
        }
        if (!TextUtils.isEmpty(this.mCountry)) {
            stringBuilder.append(GET_OFFER_FILTER_COUNTRY).append(this.mCountry);
        } else {
            stringBuilder.append(GET_OFFER_FILTER_COUNTRY);
        }
        if (!TextUtils.isEmpty(skey)) {
            stringBuilder.append(GET_OFFER_FILTER_SKEY).append(skey);
        } else {
            stringBuilder.append(GET_OFFER_FILTER_SKEY).append("");
        }
        if (!TextUtils.isEmpty(offerId)) {
            stringBuilder.append(GET_OFFER_FILTER_OFFERID).append(offerId);
        } else {
            stringBuilder.append(GET_OFFER_FILTER_OFFERID).append("");
        }
        return stringBuilder.toString();
    }

    /**
     * Empties both maps, so the next display of any skey or offer is reported again.
     */
    public void clearReportCache() {
        this.mSkeyShowMap.clear();
        this.mImageVisibleMap.clear();
    }
}
