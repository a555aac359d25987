/*
 * Shows a spread ad through the SDK's SplashAD, registered as "6_spread", with this class itself
 * acting as the SplashADListener. initAdapter stores the ration id and Activity; handle then
 * constructs SplashAD on the spread manager's view group, and no separate load call follows. The
 * four listener callbacks map to click, close, receive-plus-display and fail on the base adapter.
 */
package com.valrarex.screen.spreadscreen.adapters;

import android.app.Activity;

import com.valrarex.adapters.AdViewAdapter;
import com.valrarex.AdRegistry;
import com.valrarex.manager.AdViewManager;
import com.valrarex.manager.AdViewSpreadManager;
import com.valrarex.util.AdViewUtil;
import com.valrarex.util.obj.AdRation2;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

public class GdtSpreadAdapter extends AdViewAdapter implements SplashADListener {
    private Activity activity;
    private String key;
    private SplashAD splashAD;

    public static void load(AdRegistry registry) {
        try {
            Class<?> networkClass = Class.forName("com.qq.e.ads.splash.SplashAD");
            if (networkClass != null) {
                registry.register(networkType() + "_spread", GdtSpreadAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    private static int networkType() {
        return 6;
    }

    @Override
    public void handle() {
        // The base handle runs before the Activity check, so it runs even when this adapter then
        // reports failure.
        super.handle();
        if (this.activity == null) {
            super.onAdFailed(this.key, this.ration);
        } else {
            // The ration's key and key2 are the two identifiers passed to SplashAD, and the spread
            // manager's viewGroup is the container it receives.
            this.splashAD = new SplashAD(this.activity, ((AdViewSpreadManager) super.adViewManagerReference.get()).viewGroup, this.ration.key, this.ration.key2, this);
        }

    }

    @Override
    public void initAdapter(AdViewManager adViewManager, AdRation2 ration) {
        super.initAdapter(adViewManager, ration);
        this.key = ration.rationId;
        this.activity = (Activity) adViewManager.getContext();
    }


    @Override
    public void onADClicked() {
        AdViewUtil.logInfo("SplashADClicked");
        this.onAdClick(this.key, this.ration);

    }

    @Override
    public void onADDismissed() {
        AdViewUtil.logInfo("onADDismissed");
        this.onAdClosed(this.key, this.ration);

    }

    @Override
    public void onADPresent() {
        AdViewUtil.logInfo("onADPresent");
        // Presentation is the only success event handled, so it reports receipt and then display,
        // in that order.
        this.onAdRecieved(this.key, this.ration);
        this.onAdDisplyed(this.key, this.ration);

    }

    @Override
    public void onNoAD(int errorCode) {
        AdViewUtil.logInfo("onNoAD");
        // The error code is dropped; any no-ad result becomes one failure report to the base
        // class.
        this.onAdFailed(this.key, this.ration);

    }
}
