/*
 * Connects a banner network whose SDK classes have short names to the adapter framework. load
 * registers the class under "995_banner" if the SDK can be found. initAdapter stores the ration's
 * view key, which handle and every callback use. handle turns the configured size, the extra's
 * colours and the ration's keys into a banner view. The interface callbacks pass ready, failure,
 * display, click and receive events on to the base class, and onReceivedAd also puts the view into
 * the manager's container. initAdapter must run before handle so that key is set.
 */
package com.valrarex.adapters;

import android.graphics.Color;
import android.view.ViewGroup;

import com.valrarex.AdRegistry;
import com.valrarex.InitConfiguration;
import com.valrarex.manager.AdViewManager;
import com.valrarex.util.AdViewUtil;
import com.valrarex.util.obj.AdExtra;
import com.valrarex.util.obj.AdRation2;
import com.kuaiyou.a_2;
import com.kuaiyou.c.g;
import com.kuaiyou.d.c;

public class AdViewDirectAdapter extends AdViewAdapter implements c {
	private String key;

	// Registers this adapter only when the direct SDK is on the classpath.
	public static void load(AdRegistry registry) {
		try {
			// Class.forName either returns a class or throws, so the catch below is the only path
			// that skips registration.
			if (Class.forName("com.kuaiyou.c.g") != null) {
				// The key joins the network code and suffix, giving "995_banner".
				registry.registerAdapter(networkType() + "_banner",
						AdViewDirectAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 995;
	}

	@Override
	public void handle() {
		AdViewUtil.logInfo("Into AdViewHouse");
		// If the manager is gone, nothing is built, so no later callback can happen for this
		// request.
		AdViewManager adViewManager = adViewManagerReference.get();
		if (adViewManager != null) {
			// Size code expected by the direct SDK for the configured banner size.
			int adSize = 0;
			// Any size not listed falls to default and keeps code 0, the same as auto fill.
			switch (AdViewManager.getConfiguration().adSize) {
			case BANNER_AUTO_FILL:
				adSize = 0;
				break;

			case BANNER_480X75:
				adSize = 2;
				break;

			case BANNER_728X90:
				adSize = 3;
				break;

			case BANNER_SMART:
				adSize = 5;
				break;

			default:
				break;
			}
			AdExtra extra = adViewManager.getExtra(key);
			// Color.rgb packs the parts into an opaque ARGB int; for example, 255, 0, 0 gives
			// 0xFFFF0000.
			int tc = Color.rgb(extra.textRed, extra.textGreen, extra.textBlue);
			int bc = Color.rgb(extra.backgroundRed, extra.backgroundGreen, extra.backgroundBlue);
			// The last argument is true only when the run mode is TEST.
			g adView = new g(adViewManager.getView(
							adViewManager, key).getContext(), ration.directKey, ration.key2,
					ration.type, tc, bc, ration.logo, adSize,
					AdViewManager.getConfiguration().runMode == InitConfiguration.RunMode.TEST);

			adView.a(this);
			adView.setHorizontalScrollBarEnabled(false);
			adView.setVerticalScrollBarEnabled(false);

		}
	}

	@Override
	public void initAdapter(AdViewManager viewManager, AdRation2 ration) {
		super.initAdapter(viewManager, ration);
		key = ration.viewKey;
	}

	@Override
	public void onAdClicked(a_2 arg0) {
		AdViewUtil.logInfo("onAdClicked");
		super.onAdClick(key, ration);
	}

	@Override
	public void onAdClose(a_2 arg0) {
	}

	@Override
	public void onAdClosedByUser(a_2 arg0) {
	}

	@Override
	public void onAdNotifyCustomCallback(ViewGroup arg0, int arg1, int arg2) {
	}

	@Override
	public void onAdReady(a_2 arg0) {
		try {
			// Exceptions from the base notification are printed and swallowed so they do not reach
			// the SDK's calling code.
			super.onAdReady(key, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectFailed(a_2 arg0, String arg1) {
		try {
			AdViewUtil.logInfo("AdViewHouse failure");
			super.onAdFailed(key, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisplayed(a_2 arg0) {
		try {
			super.onAdDisplyed(key, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceivedAd(a_2 adview) {
		try {
			AdViewUtil.logInfo("AdViewHouse success");
			// Receipt is reported before the manager check, so it is sent even when the view
			// cannot be attached.
			super.onAdRecieved(key, ration);
			AdViewManager adViewManager = adViewManagerReference.get();
			if (adViewManager != null) {
				adview.a();
				adview.startLayoutAnimation();
				adViewManager.addSubView(adViewManager.getView(
								adViewManager, key), adview, key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
