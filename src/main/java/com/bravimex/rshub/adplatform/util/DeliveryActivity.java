/*
 * Opens an offer URL in a full-screen WebView, follows each redirect inside it, and hands the
 * final store address to the system so a store app can open it. The WebViewClient shares
 * loadingFinished and redirect across shouldOverrideUrlLoading, onPageStarted and onPageFinished
 * to tell when a page has settled with no further redirect, and only then acts on its URL. Every
 * address visited is appended to mReportLinks by recordLink. When delivery ends in a back press, a
 * market URL no app can open, or a page that settles twice without reaching a store,
 * reportDeliveryFailed posts those links with offer and device details. A settled page that is
 * neither a market nor a Play address is reloaded once before falling back to viewURLSelf.
 */
package com.bravimex.rshub.adplatform.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bravimex.rshub.adplatform.R;
import com.bravimex.rshub.adplatform.RSBuild;
import com.bravimex.rshub.adplatform.data.DeliveryFailedReport;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * WebView container that follows an offer's redirect chain and hands the result to the store
 */
public class DeliveryActivity extends Activity {

    private static final String TAG = "DeliveryActivity";
    /**
     * Intent extra keys read in onCreate; DELIVER_PACKAGE names the app whose store page
     * viewURLSelf opens if the redirect chain never reaches a store.
     */
    public static final String DELIVER_URL_KEY = "DELIVER_URL_KEY";
    public static final String DELIVER_PACKAGE = "DELIVER_PACKAGE";

    /**
     * These three extras are only copied into failure reports.
     */
    public static final String DELIVER_SKEY = "DELIVER_SKEY";
    public static final String DELIVER_OFFER_ID = "DELIVER_OFFER_ID";
    public static final String DELIVER_COUNTRY = "DELIVER_COUNTRY";

    /**
     * reportDeliveryFailed appends the escaped JSON report directly after params=.
     */
    private static final String REPORT_DELIVERY_FAILED_URL = "https://adreport.example/hub/record/" + "recordError" + "?params=";
    /**
     * loadingFinished is false while a load is in flight, and redirect marks a new URL that
     * arrived before the previous load settled; onPageFinished acts only when the first is true
     * and the second false.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    /**
     * Set by onBackPressed and onPause; once true, the WebViewClient ignores further navigation
     * and page completions, so no store launch or report happens after leaving.
     */
    boolean backPressed = false;

    private WebView mWebView;

    private ProgressBar mProgress;

    private String mSkey;
    private String mOfferId;
    private String mCountry;

    /**
     * Start of the delivery and the time it ended; mEndTime is set just before each failure report
     * and both are written into it.
     */
    private long mOperateTime;
    private long mEndTime;

    /**
     * True after the single reload of a settled non-store page; a second settle on such a page
     * counts as failure type 02.
     */
    private boolean mRetried;
    /**
     * Every URL loaded or intercepted, in order, each with the time it was recorded; sent as the
     * link list of any failure report.
     */
    private List<DeliveryFailedReport.Link> mReportLinks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delivery_layout);
        // On Lollipop and later the layout extends under transparent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        mOperateTime = System.currentTimeMillis();
        mWebView = (WebView)findViewById(R.id.webView);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        // Without the cache, each step of the redirect chain is fetched from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setBackgroundResource(0);
        String url = getIntent().getStringExtra(DELIVER_URL_KEY);
        final String packageName = getIntent().getStringExtra(DELIVER_PACKAGE);

        mSkey = getIntent().getStringExtra(DELIVER_SKEY);
        mOfferId = getIntent().getStringExtra(DELIVER_OFFER_ID);
        mCountry = getIntent().getStringExtra(DELIVER_COUNTRY);

        mWebView.loadUrl(url);
        Log.d(TAG, "mWebView.loadUrl =" + url);
        // The starting URL is the first entry of the reported link chain.
        recordLink(url);
        mProgress.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                Log.d(TAG, "shouldOverrideUrlLoading url =" + urlNewString);
                if (backPressed){
                    return true;
                }

                if (!loadingFinished) {
                    redirect = true;
                }

                // Marks a load in flight so onPageFinished waits until it settles.
                loadingFinished = false;
                if(urlNewString.contains("https://play.google.com")) {
                    redirect = false;
                }else {
                    view.loadUrl(urlNewString);
                }
                recordLink(urlNewString);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (backPressed){
                    return;
                }
                // A page that finishes while redirect is set is the tail of a redirect; the final
                // else only clears the flag so the next finish can settle.
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {
                    Log.d(TAG, "loadfinished and no redirect url =" + url);
                    // Example: an https page that is neither market nor Play settles for the first
                    // time and goes to the retry branch below; when it settles again mRetried is
                    // true, so it reports 02 and opens the package's own store page.
                    if (mRetried || Uri.parse(url).getScheme().equals("market")
                            || url.contains("https://play.google.com")) {
                        if (mRetried && !Uri.parse(url).getScheme().equals("market")
                                && !url.contains("https://play.google.com")) {
                            mEndTime = System.currentTimeMillis();
                            recordLink(url);
                            // page error
                            reportDeliveryFailed("02");
                            viewURLSelf(packageName);
                        } else {
                            if (Uri.parse(url).getScheme().equals("market")) {
                                try {
                                    Log.d(TAG, "startMarket url =" + url);
                                    // The market intent is started from the WebView's host
                                    // activity, which then finishes; if no app handles market:,
                                    // the web fallback below runs instead.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    Activity host = (Activity) view.getContext();
                                    host.startActivity(intent);
                                    finish();
                                } catch (ActivityNotFoundException anfe) {
                                    Uri uri = Uri.parse(url);
                                    viewURL("https://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                                    mEndTime = System.currentTimeMillis();
                                    recordLink(url);
                                    // no app could open the market address
                                    reportDeliveryFailed("00");
                                }
                            }
                            // A Play web address is rewritten by viewURL into a market URL for a
                            // store app.
                            if(url.contains("https://play.google.com")) {
                                viewURL(url);
                            }
                        }

                        // Every settled path ends here, hiding progress and finishing even when
                        // viewURL or viewURLSelf has already called finish.
                        mProgress.setVisibility(View.GONE);
                        DeliveryActivity.this.finish();
                    } else {
                        // First settle on a non-store page: reload the same URL once and set
                        // mRetried so the next settle takes the failure path.
                        Log.d(TAG, "retry load page");
                        loadingFinished = false;
                        mWebView.loadUrl(url);
                        mRetried = true;
                    }
                } else {
                    Log.d(TAG, "reset redirect url =" + url);
                    redirect = false;
                }
            }
        });
    }


    private void viewURL(String url){
        Log.d(TAG, "viewURL=" + url);

        // With no '?', index is -1 and the whole URL is split as if it were the query.
        int index = url.indexOf('?');
        String str = url.substring(index + 1, url.length());
        String[] arr = str.split("&");

        StringBuilder stringBuilder = new StringBuilder("market://details?");
        int pcount = 0;
        for (int i = 0; i < arr.length; i++) {
            String s = arr[i];
            if (s.startsWith("id=")) {
                // 3 and 9 are the lengths of "id=" and "referrer=". "id=" is checked to start the
                // parameter; "referrer=" is assumed to.
                s = s.substring(3, s.length());
                stringBuilder.append("id=").append(s);
                // Only the first parameter found gets a trailing '&', so two found are joined by
                // one separator whatever their order.
                if (pcount == 0) {
                    stringBuilder.append("&");
                }
                pcount++;
            } else if (s.contains("referrer=")) {
                s = s.substring(9, s.length());
                stringBuilder.append("referrer=").append(s);
                if (pcount == 0) {
                    stringBuilder.append("&");
                }
                pcount++;
            }
        }

        // use the rebuilt market url only when both id and referrer were found
        String marketUrl;
        if (pcount == 2) {
            marketUrl = stringBuilder.toString();
        } else {
            marketUrl = url;
        }


        Log.d(TAG, "view marketUrl=" + marketUrl);
        Uri uri = Uri.parse(marketUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app handles the market address, the original URL is tried; if that fails too, the
        // failure is only logged.
        try {
            startActivity(it);
        } catch (ActivityNotFoundException anfe) {
            Log.d(TAG, "no app for marketUrl, view url=" + url);
            try {
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(web);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "no app for url=" + url);
            }
        }
        finish();
    }

    /**
     * Fallback store page built from the intent's package name, with the device brand as
     * utm_source in the referrer; if no app handles market:, nothing else is tried.
     */
    private void viewURLSelf(String packageName){
        String marketUrlSelf = "market://details?id=" + packageName + "&referrer=utm_source%3D" + Build.BRAND;
        Log.d(TAG, "viewURLSelf=" + marketUrlSelf);
        Uri uri = Uri.parse(marketUrlSelf);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException anfe) {
            Log.d(TAG, "no app for marketUrlSelf=" + marketUrlSelf);
        }
        finish();
    }


    /**
     * Types sent: 00 when no app opened a market URL, 01 on back press, 02 when the retried page
     * never reached a store. The report carries the offer extras, both times, the recorded link
     * chain, and device and host app details.
     */
    private void reportDeliveryFailed(String reportType){
        DeliveryFailedReport deliveryFailedReport = new DeliveryFailedReport();
        deliveryFailedReport.setId(mOfferId);
        deliveryFailedReport.setSkey(mSkey);
        deliveryFailedReport.setOperateTime(formateTime(mOperateTime));//timestamp
        deliveryFailedReport.setLinks(mReportLinks);
        deliveryFailedReport.setCountry(mCountry);//country

        deliveryFailedReport.setOsversion(String.valueOf(Build.VERSION.SDK_INT)); //android version(API)
        deliveryFailedReport.setVendor(Build.BRAND);//brand
        deliveryFailedReport.setModel(Build.MODEL);//model
        deliveryFailedReport.setPname(getPackageName());//pkgname
        deliveryFailedReport.setSdkversion(RSBuild.VERSION_NAME);//sdk-version
        deliveryFailedReport.setAppversion(getVersionName());
        deliveryFailedReport.setType(reportType);
        deliveryFailedReport.setEndTime(formateTime(mEndTime));
        Gson gson = new Gson();
        String json = gson.toJson(deliveryFailedReport);
        Log.e(TAG, "reportDeliveryFailed param =" + json);
        // The JSON travels in the query string. '%' and '+' are escaped so that the server's
        // decoding gives back the recorded links unchanged; '%' goes first.
        json = json.replace("%", "%25").replace("+", "%2B").replace(" ", "%20");
        // A new queue per report, stopped once the result arrives. The result is only logged and
        // never retried.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        String finalUrl = spellFailedReportUrl(json);
        Log.e(TAG, "reportDeliveryFailed url =" + finalUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, finalUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "reportDeliveryFailed onResponse:" + response);
                        requestQueue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d(TAG, "reportDeliveryFailed onErrorResponse:" + error);
                requestQueue.stop();
            }
        });
        requestQueue.add(stringRequest);
    }


    /**
     * With a null or empty param the URL ends at params=.
     */
    private String spellFailedReportUrl(String param){
        StringBuilder stringBuilder = new StringBuilder(REPORT_DELIVERY_FAILED_URL);
        if (!TextUtils.isEmpty(param)){
            stringBuilder.append(param);
        }
        return stringBuilder.toString();
    }

    /**
     * Appends one link stamped with the current time; called for the start URL, each intercepted
     * URL and the URL at a settled failure.
     */
    private void recordLink(String url){
        DeliveryFailedReport.Link link = new DeliveryFailedReport.Link();
        link.setEndTime(formateTime(System.currentTimeMillis()));
        link.setAction(url);
        mReportLinks.add(link);
    }

    private String formateTime(long time){
        // Uses the default locale and time zone; hh is the hour on a 12-hour clock and
        // milliseconds follow a colon.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
        return df.format(new Date(time));
    }

    /**
     * Returns the host app's versionName, or "0" if the package lookup fails.
     */
    private String getVersionName(){
        String version = "0";
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the flag then stops the WebViewClient from
        // launching a store after the report is sent.
        super.onBackPressed();
        backPressed = true;
        mEndTime = System.currentTimeMillis();
        // user went back
        reportDeliveryFailed("01");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any pause, including the switch to a store app just launched, sets backPressed and finishes
     * the activity, so the WebView stops acting; unlike back press, no report is sent.
     */
    @Override
    protected void onPause() {
        super.onPause();
        backPressed = true;
        finish();
    }
}
