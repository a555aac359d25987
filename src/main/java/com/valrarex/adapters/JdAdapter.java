/*
 * Shows a JD banner in the manager's container. handle builds a non-closable banner from the
 * ration's key, sets a listener that forwards events to the base class, loads ads and adds the
 * SDK's view to the container straight away. clean only drops the banner reference.
 */
package com.valrarex.adapters;

import android.app.Activity;

import com.valrarex.AdRegistry;
import com.valrarex.manager.AdViewManager;
import com.valrarex.util.AdViewUtil;
import com.valrarex.util.obj.AdRation2;
import com.jd.jdadsdk.AdListener;
import com.jd.jdadsdk.JDBannerAdView;

public class JdAdapter extends AdViewAdapter {
	private JDBannerAdView banner;
	String key;
	/**
	 * Keeps onAdFailed to at most one report per adapter instance, because nothing resets it.
	 */
	boolean hasFailed;

	// Registers this adapter only when the JD SDK is on the classpath.
	public static void load(AdRegistry registry) {
		try {
			if (Class.forName("com.jd.jdadsdk.AdListener") != null) {
				registry.registerAdapter(networkType() + "_banner", JdAdapter.class);
			}
		} catch (ClassNotFoundException e) {

		}
	}

	private static int networkType() {
		return 72;
	}

	@Override
	public void clean() {
		super.clean();
		if (banner != null) {
			// The reference is only cleared, and nothing is called on the banner.
			banner = null;
		}
	}

	@Override
	public void handle() {
		AdViewUtil.logInfo("Into Jd");
		AdViewManager adViewManager = adViewManagerReference.get();
		if (adViewManager != null) {
			Activity activity = (Activity) adViewManager.getView(adViewManager, key)
					.getContext();
			if (activity != null) {
				// The size string is fixed and does not depend on the configured adSize.
				banner = new JDBannerAdView(activity, ration.key, "320x48");
				banner.setClosable(false);
				banner.setAdListener(new AdListener() {

					@Override
					public void onClickAd() {
						onAdClick(key, ration);
					}

					@Override
					public void onLoadingFinish() {

					}

					@Override
					public void reqFailed(int nErrCode, String error) {
						if (!hasFailed) {
							hasFailed = true;
							AdViewUtil.logInfo("reqFailed jd " + nErrCode);
							onAdFailed(key, ration);
						}
					}

					@Override
					public void reqSuccess() {
						AdViewUtil.logInfo("reqSuccess");
						// Here received is reported before ready; display is reported only later,
						// in showSuccess.
						onAdRecieved(key, ration);
						onAdReady(key, ration);
					}

					@Override
					public void showSuccess() {
						// Exceptions from the display notification are printed and swallowed so
						// they do not reach the SDK's calling code.
						try {
							AdViewUtil.logInfo("onAdShow");
							onAdDisplyed(key, ration);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				banner.loadAds();
				adViewManager.addSubView(adViewManager.getView(adViewManager,
						key), banner.getView(), key);
			}
		}
	}

	@Override
	public void initAdapter(AdViewManager viewManager, AdRation2 ration) {
		super.initAdapter(viewManager, ration);
		key = ration.viewKey;
	}
}
