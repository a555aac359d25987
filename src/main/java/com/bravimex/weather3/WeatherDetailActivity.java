/*
 * Shows a web page in a WebView under an action bar title. intoWeatherDetail packs the title and
 * URL into intent extras. onCreate sets up the WebView, sets the title from the extra or the app
 * name, and loads the URL if one is given. The WebView client keeps link clicks inside this view,
 * runs a script that hides the element with id "download" when a page starts and again when it
 * finishes, and cancels any load that hits an SSL error.
 */
package com.bravimex.weather3;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravimex.weather3.statistics.UMengStatistics;

public class WeatherDetailActivity extends Activity {

	private WebView mWebView;

	/**
	 * Extra keys shared between intoWeatherDetail and this activity's reads of its intent.
	 */
	private final static String DETAIL_URL = "detail_url";
	private final static String DETAIL_TITLE = "detail_title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_detail);
		initData();
		initView();
	}

	private void initData() {
		mWebView = (WebView) findViewById(R.id.weather_detail_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Fixes text zoom at 100 percent, so the system font size setting does not rescale the
		// page.
		mWebView.getSettings().setTextZoom(100);
		mWebView.setWebViewClient(new MyWebViewClient());
	}

	private void initView() {
		initActionBar();
		// With an empty or missing URL nothing is loaded and the view stays blank.
		if (getIntent() != null)
			if (!TextUtils.isEmpty(getIntent().getStringExtra(DETAIL_URL))) {
				mWebView.loadUrl(getIntent().getStringExtra(DETAIL_URL));
			}

	}

	/**
	 * Opens the detail page with the given title and url.
	 * 
	 * @param context
	 * @param title
	 * @param url
	 */
	public static void intoWeatherDetail(Context context,String title,String url) {
	    
		Intent intent = new Intent();
		intent.setClass(context, WeatherDetailActivity.class);
		intent.putExtra(DETAIL_TITLE, title);
		intent.putExtra(DETAIL_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengStatistics.onResume(this);
	}

	@Override
	protected void onPause() {
        super.onPause();
        UMengStatistics.onPause(this);
    }

	/**
     * set the actionBar view
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
    		if (getIntent() != null
    				&& !TextUtils.isEmpty(getIntent().getStringExtra(DETAIL_TITLE))) {
    			// Falls back to the app name when the title extra is missing or empty.
    			actionBar.setTitle(getIntent().getStringExtra(DETAIL_TITLE));
    		}else{
    			actionBar.setTitle(R.string.app_name);
    		}
    		
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home leads to onBackPressed, which finishes the activity; the superclass result is
			// still returned.
			onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onBackPressed() {
		finish();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		// 如果不需要其他對點擊鏈接事件的處理返回true，否則返回false
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 點連接繼續在當前browser中響應
			view.loadUrl(url);
			// Returning true marks the URL as handled here; loading it in the same view keeps
			// navigation inside this activity.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// At page start the element may not exist yet, so the same script runs again in
			// onPageFinished.
			mWebView.loadUrl("javascript:(function() {"
					+ "document.getElementById(\"download\").style.display = \"none\"\n" + "})()");
		}

		@Override
		// 頁面載入完後，用javascript隱藏相應元素
		public void onPageFinished(WebView view, String url) {
			mWebView.loadUrl("javascript:(function() {"
					+ "document.getElementById(\"download\").style.display = \"none\"\n" + "})()");
		}
		
		@Override      
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {      
	        // Cancelling makes the WebView stop the load for any certificate error.
	        handler.cancel();
	    }    
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
