/*
 * Builds a query URL from the constructor settings and an OfferRequest, then fetches offers
 * through one static Volley queue. The JSON response is parsed, de-duplicated and filtered on a
 * per-instance cached thread pool. Success or failure goes back through a Handler, so listener
 * callbacks run on the thread that constructed the instance. The open-screen path reuses the same
 * fetch with a different offerType and takes the first returned offer. It picks the preview whose
 * height is closest to the requested one, downloads it with Glide on a new thread, copies it into
 * the app files dir, and records the offer JSON and time in SharedPreferences.
 */
package com.bravimex.rshub.adplatform.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bravimex.rshub.adplatform.category.AdType;
import com.bravimex.rshub.adplatform.category.OfferType;
import com.bravimex.rshub.adplatform.data.AppData;
import com.bravimex.rshub.adplatform.data.AppFeedData;
import com.bravimex.rshub.adplatform.data.PreviewData;
import com.bravimex.rshub.adplatform.filter.InstalledAppOffersFilter;
import com.bravimex.rshub.adplatform.filter.OffersFilter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>使用流程: 创建Offers实例 ->
 * 调用{@link #getOffer(OfferRequest, OnLoadOfferListener)} 进行获取offer操作,
 * 操作结果通过{@link OnLoadOfferListener}反馈给调用者</p>
 */

public class Offers implements OffersApi {
    private static final String TAG = "Offers";
    /**
     * Upper cap for maxCount. A request for 250 is sent as 100, and a request for 30 stays 30.
     */
    private static final int DEFAULT_MAX_REQUEST = 100;

    /**
     * These what values tell the handler callback whether to call onOfferLoaded or
     * onOfferLoadFailed.
     */
    private static final int MESSAGE_GET_OFFER_SUCCESS = 1001;
    private static final int MESSAGE_GET_OFFER_FAILED = 1002;
    /**
     * Base endpoint. spellGetOfferUrl appends the query parameters below in a fixed order.
     */
    private static final String GET_OFFER_URL = "https://offers.example/RsHub/exportOffers/findOffers";
    /**
     * Only this parameter starts with '?', so it must be appended first. Every other parameter
     * starts with '&'.
     */
    private static final String GET_OFFER_FILTER_CUSTOMER = "?custName=";
    private static final String GET_OFFER_FILTER_COUNTRY = "&country=";
    private static final String GET_OFFER_FILTER_APPPACKAGE = "&appPackage=";
    private static final String GET_OFFER_FILTER_SKEY = "&skey=";
    private static final String GET_OFFER_FILTER_CATEGORY = "&category=";
    private static final String GET_OFFER_LIMIT = "&maxCount=";
    private static final String GET_OFFER_AD_TYPE = "&type=";
    private static final String GET_OFFER_TYPE = "&offerType=";
    /**
     * Every offer request carries this one tag, so cancelRequest cancels the pending offer
     * requests of all instances, because they share the static queue.
     */
    private static final String REQUEST_TAG = "REQUEST";
    /**
     * Used for the application context of the queue and Glide, the default installed-app filter,
     * the files dir and the preferences.
     */
    private Context mContext;
    private String mCustomerName;
    private String mCountry;
    private String mAppPackage;
    /**
     * Its report cache is cleared after each successful parse, just before success is posted.
     */
    private Delivery mDeliveryApi;
    private String mSkey;
    /**
     * Preferences file that holds the cached open-screen offer as JSON plus the time it was
     * stored.
     */
    public static final String SHARE_PREFS_RSHUB = "rshub_ads_sf";
    public static final String OPEN_SCREEN_CACHED_JSON = "open_screen_ad_json";
    public static final String OPEN_SCREEN_CACHED_TIME = "open_screen_ad_cached_time";
    /**
     * 24*60*60*1000 is 86,400,000, which fits in int, so the int product does not overflow before
     * widening to long.
     */
    public static final long OPEN_SCREEN_AD_VALID_TIME = 24 * 60 * 60 * 1000; // validity of a cached open screen ad in millis
    /**
     * Name of the image file under getFilesDir(). Each successful open-screen download replaces
     * it.
     */
    public static final String FILE_OPEN_SCREEN_PIC = "open_screen_pic.jpg";

    /**
     * Response parsing runs here so it stays off the thread on which Volley delivers responses.
     */
    ExecutorService mExecutorService;
    /**
     * Static and created once, so every instance's requests and cancelRequest go through the
     * same queue.
     */
    public static RequestQueue mRequestQueue;

    /**
     * Created during construction and bound to the Looper of the constructing thread, so that
     * thread needs a Looper. Both onGetSuccess and onGetFailed post here.
     */
    private Handler mMainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only onGetSuccess and onGetFailed send to this handler, and both put a
            // ListenerHolder in obj.
            ListenerHolder listenerHolder = (ListenerHolder) msg.obj;
            switch (msg.what) {
                case MESSAGE_GET_OFFER_SUCCESS:
                    listenerHolder.getListener().onOfferLoaded(listenerHolder.getData());
                    break;
                case MESSAGE_GET_OFFER_FAILED:
                    listenerHolder.getListener().onOfferLoadFailed(listenerHolder.getException());
                    break;
            }
            // Every message is reported as handled. Unknown what values are ignored.
            return true;
        }
    });

    /**
     * Stores the request settings. The first instance creates the shared queue, and every instance
     * gets its own thread pool.
     */
    public Offers(Context context, String customerName, String country, String appPackageName,
                  Delivery delivery) {
        mContext = context;
        mCustomerName = customerName;
        mCountry = country;
        mAppPackage = appPackageName;
        mDeliveryApi = delivery;
        if (mRequestQueue == null) {
            // The application context keeps the static queue from holding on to the passed
            // Context, such as an Activity.
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        mExecutorService = Executors.newCachedThreadPool();
    }

    /**
     * Public entry for info-flow offers. It is the same fetch with openScreenAd false.
     */
    public void getOffer(final OfferRequest request, final OnLoadOfferListener<AppFeedData> listener) {
        getOffer(request, listener, false);
    }

    /**
     * openScreenAd only changes the offerType query value. Parsing, filtering and delivery are
     * identical.
     */
    private void getOffer(final OfferRequest request, final OnLoadOfferListener<AppFeedData> listener, final boolean openScreenAd) {
        final String finalUrl = spellGetOfferUrl(request, openScreenAd);
        // A null skey becomes "", so every parsed AppData gets a non-null skey.
        final String finalSkey = TextUtils.isEmpty(request.getSkey()) ? "" : request.getSkey();
        Log.d(TAG, "getOfferUrl:" + finalUrl);

        // The null request body makes Volley send a GET.
        JsonObjectRequest getOfferRequest = new JsonObjectRequest(finalUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // parse and filter the data off the main thread
                        mExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                // On a failure response or missing field, this has already posted
                                // the failure and returns null.
                                List<AppData> dataList = parseOfferResponse(response, listener, finalSkey);
                                List<AppData> filteredList = new ArrayList<>();

                                // null means the parse has already reported its failure; an empty
                                // result ends here with a failure.
                                if (dataList == null) {
                                    return;
                                }
                                if (dataList.size() <= 0) {
                                    onGetFailed(listener, new Exception("no ad data"));
                                    return;
                                }

                                // filter ad data
                                OffersFilter filter = request.getOffersFilter();
                                // With no filter supplied, offers for apps that
                                // InstalledAppOffersFilter rejects are dropped by default.
                                if (filter == null) {
                                    // add default offer filter - filter installed apps
                                    filter = new InstalledAppOffersFilter(mContext);
                                }
                                if (filter != null) {
                                    for (AppData data : dataList) {
                                        // If every entry is rejected, success is still posted,
                                        // with an empty list and not a failure.
                                        if (filter.accept(data)) {
                                            filteredList.add(data);
                                        } else {
                                            Log.d(TAG, "ad data not accepted - package=" + data.getPackageName());
                                        }
                                    }
                                } else {
                                    filteredList = dataList;
                                }

                                // Runs only after a successful parse and filter, and before the
                                // listener is notified.
                                mDeliveryApi.clearReportCache();
                                onGetSuccess(filteredList, listener);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, timeout and HTTP errors all reach the listener as a plain Exception
                // carrying the VolleyError text.
                Log.d(TAG, error.toString());
                onGetFailed(listener, new Exception(error.toString()));
            }
        });
        // The tag lets cancelRequest find this request.
        getOfferRequest.setTag(REQUEST_TAG);
        mRequestQueue.add(getOfferRequest);
    }

    /**
     * 预加载open screen ad
     */
    public void cacheOpenScreenAds(OfferRequest request, final int width, final int height) {
        // Failures and empty results are only logged, so the caller gets no signal. Only the first
        // offer that survives filtering is used.
        getOffer(request, new OnLoadOfferListener<AppFeedData>() {
            @Override
            public void onOfferLoaded(AppFeedData appData) {
                if (appData.getAppDataList() == null || appData.getAppDataList().isEmpty()) {
                    Log.d(TAG, "open screen ad load fail");
                    return;
                }
                AppData data = appData.getAppDataList().get(0);
                // Runs in the handler callback. The download itself moves to its own thread.
                downloadOpenScreenImage(data, height);
            }

            @Override
            public void onOfferLoadFailed(Exception e) {
                Log.d(TAG, "open screen ad load fail");
            }
        }, true);
    }

    /**
     * Returns the URL of the preview whose height is closest to the target. The starting bound
     * equals the target, so a preview qualifies only if its difference is strictly smaller. For a
     * target of 1920, a height of 1080 (difference 840) qualifies and a height of 4000 (difference
     * 2080) does not. Ties keep the earlier entry. A null or empty list, a target of 0, or no
     * qualifying preview gives null.
     */
    private String matchOpenScreenImageSize(List<PreviewData> list, int height) {
        int tempBalance = height;
        String finalImageUrl = null;
        PreviewData selectedData = null;
        if (list != null && list.size() != 0) {
            for (PreviewData data : list) {
                int currentBalance = Math.abs(data.getHeight() - height);
                if (currentBalance < tempBalance) {
                    tempBalance = currentBalance;
                    finalImageUrl = data.getUrl();
                    selectedData = data;
                }
            }
        }

        if (selectedData != null) {
            Log.d(TAG, "selcted preview width=" + selectedData.getWidth() + " height=" + selectedData.getHeight());
        }

        return finalImageUrl;
    }

    /**
     * Does nothing when no preview matched, including when parsing left the preview list unset.
     */
    private void downloadOpenScreenImage(final AppData openScreenData, final int height) {
        List<PreviewData> previewList = openScreenData.getPreviewList();
        final String openscreenImageUrl = matchOpenScreenImageSize(previewList, height);

        Log.d(TAG, "downloadOpenScreen url : " + openscreenImageUrl);
        if (!TextUtils.isEmpty(openscreenImageUrl)) {
            // target.get() blocks until Glide finishes, so the wait runs on a separate thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "glide download start");
                        FutureTarget<File> target = Glide.with(mContext.getApplicationContext())
                                .load(openscreenImageUrl)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        Log.d(TAG, "glide download finish");
                        File resultFile = target.get();
                        File fileDir = mContext.getFilesDir();
                        File targetfile = new File(fileDir, FILE_OPEN_SCREEN_PIC);
                        // The offer JSON and timestamp are written only after the image copy
                        // succeeds.
                        if (copyFile(resultFile, targetfile)) {
                            SharedPreferences sf = mContext.getSharedPreferences(SHARE_PREFS_RSHUB,
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sf.edit();
                            Gson gson = new Gson();
                            // Gson serializes the whole AppData, including skey, default banner
                            // and preview list.
                            String openScreenDataJsonValue = gson.toJson(openScreenData);
                            editor.putString(OPEN_SCREEN_CACHED_JSON, openScreenDataJsonValue);
                            // Stores the wall-clock time in epoch millis at which the image was
                            // saved.
                            editor.putLong(OPEN_SCREEN_CACHED_TIME, System.currentTimeMillis());
                            // save open screen offer json
                            editor.commit(); // write cache directly
                        }
                    } catch (ExecutionException e) {
                        Log.d(TAG, "glide ExecutionException");
                    } catch (InterruptedException e) {
                        Log.d(TAG, "glide InterruptedException");
                    }
                }
            }).start();
        }
    }

    /**
     * Deletes the target first, then copies in 1 KB chunks. Returns true only when the source
     * exists and the copy completes. Any exception is logged and gives false.
     */
    private boolean copyFile(File oldFile, File newFile) {
        try {
            int bytesum = 0;
            int byteread = 0;
            if (newFile.exists()) { //文件存在时
                newFile.delete();   //删除文件
            }
            // A missing source skips the copy and returns false. The old target has already been
            // deleted by then.
            if (oldFile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldFile); //读入原文件
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(newFile);
                    byte[] buffer = new byte[1024];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        fs.write(buffer, 0, byteread);
                    }
                    fs.flush();
                } finally {
                    try {
                        if (fs != null) {
                            fs.close();
                        }
                    } finally {
                        inStream.close();
                    }
                }
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "copy Glide file error");
        }
        return false;
    }

    /**
     * Can be called from the Volley delivery thread or a pool thread. Posting to the handler moves
     * the callback onto the handler's thread.
     */
    private void onGetFailed(OnLoadOfferListener<AppFeedData> listener, Exception e) {
        ListenerHolder listenerHolder = new ListenerHolder();
        listenerHolder.setException(e);
        listenerHolder.setListener(listener);
        // Message.obtain reuses pooled messages instead of allocating a new one each time.
        Message message = Message.obtain();
        message.what = MESSAGE_GET_OFFER_FAILED;
        message.obj = listenerHolder;
        mMainHandler.sendMessage(message);
    }

    /**
     * Wraps the filtered list in a new AppFeedData and posts it to the handler.
     */
    private void onGetSuccess(List<AppData> dataList, OnLoadOfferListener<AppFeedData> listener) {
        AppFeedData appFeedData = new AppFeedData();
        appFeedData.setAppDataList(dataList);
        ListenerHolder listenerHolder = new ListenerHolder();
        listenerHolder.setData(appFeedData);
        listenerHolder.setListener(listener);
        Message message = Message.obtain();
        message.what = MESSAGE_GET_OFFER_SUCCESS;
        message.obj = listenerHolder;
        mMainHandler.sendMessage(message);
    }

    /**
     * Example: customer "cust", country "US", empty package and skey, no category, maxRequest 250,
     * adType 1, not open-screen gives
     * findOffers?custName=cust&country=US&appPackage=&skey=&maxCount=100&type=1&offerType=
     * followed by INFO_FLOW_AD.
     */
    @NonNull
    private String spellGetOfferUrl(OfferRequest request, boolean openScreenAd) {
        StringBuilder stringBuilder = new StringBuilder(GET_OFFER_URL);
        // An empty customer, country, package or skey still emits its key with an empty value, so
        // those keys are always present.
        if (!TextUtils.isEmpty(mCustomerName)) {
            stringBuilder.append(GET_OFFER_FILTER_CUSTOMER).append(mCustomerName);
        } else {
            stringBuilder.append(GET_OFFER_FILTER_CUSTOMER);
        }
        if (!TextUtils.isEmpty(mCountry)) {
            stringBuilder.append(GET_OFFER_FILTER_COUNTRY).append(mCountry);
        } else {
            stringBuilder.append(GET_OFFER_FILTER_COUNTRY);
        }
        if (!TextUtils.isEmpty(mAppPackage)) {
            stringBuilder.append(GET_OFFER_FILTER_APPPACKAGE).append(mAppPackage);
        } else {
            stringBuilder.append(GET_OFFER_FILTER_APPPACKAGE);
        }

        String skey = request.getSkey();
        if (!TextUtils.isEmpty(skey)) {
            stringBuilder.append(GET_OFFER_FILTER_SKEY).append(skey);
        } else {
            stringBuilder.append(GET_OFFER_FILTER_SKEY).append("");
        }
        String requestCategory = request.getRequestCategory();
        // category is the one optional key, and it is left out entirely when empty.
        if (!TextUtils.isEmpty(requestCategory)) {
            stringBuilder.append(GET_OFFER_FILTER_CATEGORY).append(requestCategory);
        }
        // -1 means no limit, so maxCount is omitted. Other values go through Math.min, so 250
        // becomes 100 while 0 or -5 pass through unchanged.
        if (request.getMaxRequest() != -1) {
            int maxValue = Math.min(request.getMaxRequest(), DEFAULT_MAX_REQUEST);
            stringBuilder.append(GET_OFFER_LIMIT).append(maxValue);
        }
        int adType = request.getAdType();
        // type is always sent, whatever its value.
        stringBuilder.append(GET_OFFER_AD_TYPE).append(adType);
        if (openScreenAd) {
            stringBuilder.append(GET_OFFER_TYPE).append(OfferType.OPEN_SCREEN_AD);
        } else {
            stringBuilder.append(GET_OFFER_TYPE).append(OfferType.INFO_FLOW_AD);
        }
        return stringBuilder.toString();
    }

    /**
     * Maps each exportOffers entry to AppData stamped with skey. Returns null after posting a
     * failure when "success" is not "success", or when a missing required field throws
     * JSONException.
     */
    private List<AppData> parseOfferResponse(JSONObject response,
                                             OnLoadOfferListener<AppFeedData> listener, String skey) {
        List<AppData> dataList = new ArrayList<>();
        try {
            // A missing "success" key throws JSONException and takes the generic failure path
            // below.
            String successCode = response.getString("success");
            if (!"success".equals(successCode)) {
                // If either msg or errorCode is missing, the JSONException path reports
                // "parseOffer JSONException" instead of the server message.
                String errorMsg = response.getString("msg");
                String errorCode = response.getString("errorCode");
                Log.d(TAG, "getOfferFailed errorCode:" + errorCode + " errorMsg:" + errorMsg);
                onGetFailed(listener, new Exception(errorMsg));
                return null;
            }
            JSONObject data = response.getJSONObject("data");
            JSONArray exportOffers = data.getJSONArray("exportOffers");
            for (int i = 0; i < exportOffers.length(); i++) {
                JSONObject offer = exportOffers.getJSONObject(i);
                AppData appData = new AppData();
                appData.setSkey(skey);
                // Every field read here is mandatory. One missing field in any entry discards the
                // entries already parsed and fails the whole response.
                appData.setPackageName(offer.getString("packageName"));
                appData.setTitle(offer.getString("title"));
                appData.setUfoUrl(offer.getString("ufoUrl"));
                appData.setRevenueRate(offer.getString("revenueRate"));
                appData.setDescription(offer.getString("offerDesc"));
                appData.setSummary(offer.getString("summary"));
                appData.setIconUrl(offer.getString("icon"));
                appData.setFullScreenUrl(offer.getString("fullscreen"));
                appData.setHalfScreenUrl(offer.getString("halfscreen"));
                // The same "preview" key is read below as an array. getString stores its JSON text
                // here.
                appData.setPreviewUrl(offer.getString("preview"));
                appData.setStoreRating(offer.getString("storeRating"));
                appData.setPublisher(offer.getString("publisher"));
                appData.setPublisherUrl(offer.getString("publisherUrl"));
                appData.setVersion(offer.getString("version"));
                appData.setStoreDownloads(offer.getString("storeDownloads"));
                appData.setAppSize(offer.getString("appsize"));
                appData.setId(offer.getString("id"));
                appData.setValidTime(offer.getString("validTime"));
                appData.setBannerUrl(offer.getString("banner"));
                appData.setAdType(offer.getString("type"));

                // The default banner comes from the top-level banner, width and height, with
                // preview type 1. Missing width or height fails the whole parse.
                PreviewData defaultBanner = new PreviewData();
                defaultBanner.setPreviewType(1);
                defaultBanner.setUrl(offer.getString("banner"));
                defaultBanner.setHeight(offer.getInt("height"));
                defaultBanner.setWidth(offer.getInt("width"));
                appData.setDefaultBanner(defaultBanner);

                // The preview list is optional. A missing key or a bad entry leaves it unset
                // rather than empty, because it is only assigned after the loop finishes.
                try {
                    JSONArray previews = offer.getJSONArray("preview");
                    List<PreviewData> previewDatas = new ArrayList<>();
                    for (int j = 0; j < previews.length(); j++) {
                        JSONObject previewObject = previews.getJSONObject(j);
                        PreviewData previewData = new PreviewData();
                        previewData.setUrl(previewObject.getString("url"));
                        previewData.setPreviewType(previewObject.getInt("type"));
                        previewData.setHeight(previewObject.getInt("height"));
                        previewData.setWidth(previewObject.getInt("width"));
                        previewDatas.add(previewData);
                    }
                    appData.setPreviewList(previewDatas);
                } catch (JSONException e) {
                    Log.d(TAG, "no preivew list");
                }

                // Drops the new entry if any earlier kept entry that is not AD_TYPE_LINK has the
                // same package name. The check uses the earlier entry's type, not the new one's. A
                // kept link entry for package p lets a later p through, while a kept non-link p
                // blocks a later link entry for p.
                boolean accept = true;
                for (AppData data_ : dataList) {
                    if (Integer.parseInt(data_.getAdType()) == AdType.AD_TYPE_LINK) {
                        // entries of type 2 are not compared by package name
                        accept = true;
                    } else {
                        // The first match is enough to drop the entry, so the scan stops there.
                        if (data_.getPackageName().equals(appData.getPackageName())) {
                            accept = false;
                            break;
                        }
                    }
                }

                if (accept) {
                    dataList.add(appData);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "parseOffer get JsonException");
            onGetFailed(listener, new Exception("parseOffer JSONException"));
            e.printStackTrace();
            return null;
        }
        return dataList;
    }

    /**
     * Volley drops responses of cancelled requests. A response already handed to the pool still
     * reaches the listener.
     */
    @Override
    public void cancelRequest() {
        mRequestQueue.cancelAll(REQUEST_TAG);
    }

    /**
     * Carries the listener plus either data on success or the exception on failure through
     * Message.obj. The field that does not apply stays null.
     */
    private class ListenerHolder {
        OnLoadOfferListener<AppFeedData> listener;
        AppFeedData data;
        Exception exception;

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }

        public OnLoadOfferListener<AppFeedData> getListener() {
            return listener;
        }

        public void setListener(OnLoadOfferListener<AppFeedData> listener) {
            this.listener = listener;
        }

        public AppFeedData getData() {
            return data;
        }

        public void setData(AppFeedData data) {
            this.data = data;
        }
    }

}
