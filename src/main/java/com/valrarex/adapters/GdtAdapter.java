/*
 * Shows a GDT banner in the manager's container. handle takes the container's Activity, makes a
 * BannerView from the ration's two keys, sets a listener that forwards events to the base class,
 * starts loading and adds the banner to the container right away. clean calls super.clean and then
 * destroys the banner if it exists.
 */
package com.valrarex.adapters;

import android.app.Activity;

import com.valrarex.AdRegistry;
import com.valrarex.manager.AdViewManager;
import com.valrarex.util.AdViewUtil;
import com.valrarex.util.obj.AdRation2;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

public class GdtAdapter extends AdViewAdapter {
	private BannerView banner = null;
	String key;
	/**
	 * Becomes true after the first click, and after that receive callbacks are ignored.
	 */
	boolean isFirstClick = false;

	// Registers this adapter only when the GDT SDK is on the classpath.
	public static void load(AdRegistry registry) {
		try {
			if (Class.forName("com.qq.e.ads.banner.BannerView") != null) {
				registry.registerAdapter(networkType() + "_banner", GdtAdapter.class);
			}
		} catch (ClassNotFoundException e) {

		}
	}

	private static int networkType() {
		return 59;
	}

	@Override
	public void clean() {
		super.clean();
		if (banner != null) {
			banner.destroy();
		}
	}

	@Override
	public void handle() {
		AdViewUtil.logInfo("Into Gdt");
		AdViewManager adViewManager = adViewManagerReference.get();
		if (adViewManager != null) {
			// The container's context must be an Activity, or this cast throws.
			Activity activity = (Activity) adViewManager
					.getView(
							adViewManager, key).getContext();
			if (activity != null) {

				banner = new BannerView(activity, ADSize.BANNER, ration.key,
						ration.key2);

				banner.setRefresh(0);

				banner.setADListener(new AbstractBannerADListener() {

					@Override
					public void onADClicked() {
						try {
							onAdClick(key,
									ration);
							isFirstClick = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onADReceiv() {
						try {
							// Once a click has been recorded, further receives return without
							// reporting anything.
							if (isFirstClick || false)
								return;
							AdViewUtil.logInfo("onAdReceiv");
							// A single receive event fires ready, received and displayed one after
							// another, in that order.
							onAdReady(key,
									ration);
							onAdRecieved(key,
									ration);
							onAdDisplyed(key,
									ration);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onNoAD(int arg0) {
						try {
							onAdFailed(key,
									ration);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				banner.loadAD();
				// The banner is attached before any ad arrives, straight after loadAD.
				adViewManager.addSubView(adViewManager
						.getView(
								adViewManager, key),
						banner, key);
			}
		}
	}

	@Override
	public void initAdapter(AdViewManager viewManager, AdRation2 ration) {
		super.initAdapter(viewManager, ration);
		key = ration.viewKey;
	}
}
