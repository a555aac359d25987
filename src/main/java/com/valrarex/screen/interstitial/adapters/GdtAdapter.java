/*
 * Wraps the SDK's InterstitialAD as an interstitial adapter and forwards its listener events to
 * the base adapter's click, close, receive, fail and display callbacks. initAdapter must run
 * first: it stores the ration id in key, resolves the Activity and builds iad, and handle then
 * attaches a listener to iad before loading. A received ad is either shown at once, when isShow is
 * already set, or held in isRecieved until showInstl uses it.
 */
package com.valrarex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.valrarex.adapters.AdViewAdapter;
import com.valrarex.AdRegistry;
import com.valrarex.manager.AdViewManager;
import com.valrarex.util.obj.AdRation2;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.valrarex.util.AdViewUtil;

public class GdtAdapter extends AdViewAdapter {
    private Activity context;
    InterstitialAD iad;
    String key;
    /**
     * Set when an ad has arrived but not yet been shown; each show path clears it first, so one
     * loaded ad is shown at most once.
     */
    boolean isRecieved = false;

    /**
     * Registers under the network type plus "_instl", which gives "24_instl", only when the SDK
     * class can be loaded; a ClassNotFoundException is ignored and the adapter is simply not
     * registered.
     */
    public static void load(AdRegistry registry) {
        try {
            Class<?> networkClass = Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
            if (networkClass != null) {
                registry.register(GdtAdapter.networkType() + "_instl", GdtAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    private static int networkType() {
        return 24;
    }

    @Override
    public void clean() {
    }

    @Override
    public void handle() {
        // The listener is set before loadAD below, so every callback from this load reaches the
        // base adapter with this adapter's key and ration.
        this.iad.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADClicked() {
                try {
                    AdViewUtil.logInfo("onADClicked");
                    GdtAdapter.this.onAdClick(GdtAdapter.this.key, GdtAdapter.this.ration);
                    // After the click is reported, the popup is closed so the interstitial does
                    // not stay on screen.
                    GdtAdapter.this.iad.closePopupWindow();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onADClosed() {
                AdViewUtil.logInfo("onADClosed");

                try {
                    GdtAdapter.this.onAdClosed(GdtAdapter.this.key, GdtAdapter.this.ration);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onADReceive() {
                try {
                    AdViewUtil.logInfo("onADReceive()");
                    GdtAdapter.this.isRecieved = true;
                    GdtAdapter.this.onAdRecieved(GdtAdapter.this.key, GdtAdapter.this.ration);
                    // If display was already requested before the ad arrived, both flags are
                    // cleared and the ad is shown now, so showInstl will not show it a second
                    // time.
                    if (GdtAdapter.this.isShow) {
                        GdtAdapter.this.isRecieved = false;
                        GdtAdapter.this.isShow = false;
                        GdtAdapter.this.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNoAD(int code) {
                try {
                    GdtAdapter.this.onAdFailed(GdtAdapter.this.key, GdtAdapter.this.ration);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        this.iad.loadAD();
    }

    @Override
    public void initAdapter(AdViewManager adViewManager, AdRation2 ration) {
        super.initAdapter(adViewManager, ration);
        this.key = ration.rationId;
        // The context registered for this ration id is cast to Activity; a context that is not an
        // Activity throws ClassCastException here.
        this.context = (Activity)AdViewManager.getAdRationContext(this.key);
        // The ration's key and key2 are passed to InterstitialAD as its two identifiers.
        this.iad = new InterstitialAD(this.context, ration.key, ration.key2);
    }

    public void show() {
        try {
            this.iad.show();
            // Display is reported only after iad.show returns; if show throws, the catch below
            // skips the report.
            super.onAdDisplyed(this.key, this.ration);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showInstl(Context activity) {
        try {
            // Shows only an ad that has already been received; otherwise nothing is displayed here
            // before the base class handles the call.
            if (this.isRecieved) {
                this.isRecieved = false;
                this.show();
            }

            super.showInstl(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
