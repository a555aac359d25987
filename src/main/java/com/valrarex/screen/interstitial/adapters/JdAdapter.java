/*
 * Adapts the SDK's JDModalAdView as an interstitial, mapping its listener events onto the base
 * adapter's click, fail, receive and display callbacks. initAdapter builds instl at a fixed
 * "320x480" size with test mode off, handle attaches the listener and starts loading, and clean
 * destroys the view. The isRecieved and isShow flags decide whether a loaded ad is shown as soon
 * as it arrives or later in showInstl.
 */
package com.valrarex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.valrarex.adapters.AdViewAdapter;
import com.valrarex.AdRegistry;
import com.valrarex.manager.AdViewManager;
import com.valrarex.util.obj.AdRation2;
import com.valrarex.util.AdViewUtil;
import com.jd.jdadsdk.AdListener;
import com.jd.jdadsdk.JDModalAdView;

public class JdAdapter extends AdViewAdapter {
    private JDModalAdView instl;
    private Activity context;
    String key;
    boolean isRecieved = false;

    /**
     * Registers as "73_instl" when JDModalAdView can be loaded; otherwise the
     * ClassNotFoundException is ignored and nothing is registered.
     */
    public static void load(AdRegistry registry) {
        try {
            Class<?> networkClass = Class.forName("com.jd.jdadsdk.JDModalAdView");
            if (networkClass != null) {
                registry.register(JdAdapter.networkType() + "_instl", JdAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }

    }

    private static int networkType() {
        return 73;
    }

    @Override
    public void clean() {
        // instl is only created in initAdapter, so clean depends on initAdapter having run first.
        this.instl.destroy();
    }

    @Override
    public void handle() {
        this.instl.setAdListener(new AdListener() {
            @Override
            public void onLoadingFinish() {
            }

            @Override
            public void onClickAd() {
                JdAdapter.this.onAdClick(JdAdapter.this.key, JdAdapter.this.ration);
            }

            @Override
            public void reqFailed(int code, String msg) {
                // The SDK's code is only logged; every failure is reported to the base class in
                // the same way.
                AdViewUtil.logInfo("reqFailed jd " + code);
                JdAdapter.this.onAdFailed(JdAdapter.this.key, JdAdapter.this.ration);
            }

            @Override
            public void reqSuccess() {
                JdAdapter.this.isRecieved = true;
                JdAdapter.this.onAdRecieved(JdAdapter.this.key, JdAdapter.this.ration);
                // Shows immediately when a display request came before the ad; clearing isRecieved
                // keeps showInstl from showing the same ad again.
                if (JdAdapter.this.isShow) {
                    JdAdapter.this.isRecieved = false;
                    JdAdapter.this.isShow = false;
                    JdAdapter.this.show();
                }

            }

            @Override
            public void showSuccess() {
            }
        });
        this.instl.loadAds();
    }

    @Override
    public void initAdapter(AdViewManager adViewManager, AdRation2 ration) {
        super.initAdapter(adViewManager, ration);
        this.key = ration.rationId;
        this.context = (Activity)AdViewManager.getAdRationContext(this.key);
        this.instl = new JDModalAdView(this.context, ration.key, "320x480");
        this.instl.setTest(false);
    }

    public void show() {
        // Exceptions from show are not caught in this method, so they reach the caller and skip
        // the display report.
        this.instl.show();
        super.onAdDisplyed(this.key, this.ration);
    }

    @Override
    public void showInstl(Context activity) {
        // Displays only a received ad, clearing the flag first so repeated calls show it once.
        if (this.isRecieved) {
            this.isRecieved = false;
            this.show();
        }

        super.showInstl(activity);
    }
}
