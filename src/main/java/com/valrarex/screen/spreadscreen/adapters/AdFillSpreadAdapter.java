/*
 * Serves a spread ad through an instance of i, registered under "997_spread", and relays the
 * events of interface c to the base adapter with this ration's key. initAdapter must come first:
 * it records key and the manager's Activity, which handle needs. handle reads the spread manager's
 * view group, logo and colour plus the global configuration, applies them to the new i object, and
 * finally passes this adapter as its listener. cancleSpread forwards cancellation only when that
 * object exists.
 */
package com.valrarex.screen.spreadscreen.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import com.valrarex.InitConfiguration;
import com.valrarex.adapters.AdViewAdapter;
import com.valrarex.AdRegistry;
import com.valrarex.manager.AdViewManager;
import com.valrarex.manager.AdViewSpreadManager;
import com.valrarex.util.AdViewUtil;
import com.valrarex.util.obj.AdRation2;
import com.kuaiyou.a.i;
import com.kuaiyou.a_2;
import com.kuaiyou.d.c;

public class AdFillSpreadAdapter extends AdViewAdapter implements c {
    private Activity activity;
    private i adViewRTBSpread = null;
    private String key;

    /**
     * The key becomes "997_spread"; registration is skipped without error when class i cannot be
     * loaded.
     */
    public static void load(AdRegistry registry) {
        try {
            Class<?> networkClass = Class.forName("com.kuaiyou.a.i");
            if (networkClass != null) {
                registry.register(networkType() + "_spread", AdFillSpreadAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    private static int networkType() {
        return 997;
    }

    @Override
    public void cancleSpread() {
        try {
            // Null until handle has built it, so cancelling before handle, or after handle found
            // no Activity, does nothing.
            if (this.adViewRTBSpread != null) {
                this.adViewRTBSpread.d();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void handle() {
        // The manager reference is cast to AdViewSpreadManager, so this adapter only works when it
        // was initialised by a spread manager.
        AdViewSpreadManager adViewSpreadManager = (AdViewSpreadManager) this.adViewManagerReference.get();
        // Without an Activity no request object is built and failure is reported at once.
        if (this.activity == null) {
            super.onAdFailed(this.key, this.ration);
        } else {
            // The last argument equals networkType's value, 997.
            this.adViewRTBSpread = new i(this.activity, this.ration.appId, adViewSpreadManager.viewGroup, 997);
            // CPM is chosen only when the configured settle type is SPREAD_CPM; every other settle
            // type gives CPC.
            this.adViewRTBSpread.a(AdViewManager.getConfiguration().adSpreadSettleType == InitConfiguration.AdSpreadSettleType.SPREAD_CPM ? a_2.d.CPM : a_2.d.CPC);
            // The value is 0 only for NONSUPPORT and 1 for every other html5Switcher setting.
            this.adViewRTBSpread.a_8(AdViewManager.getConfiguration().html5Switcher == InitConfiguration.Html5Switcher.NONSUPPORT ? 0 : 1);
            if (adViewSpreadManager.logo != null) {
                this.adViewRTBSpread.setLogo(adViewSpreadManager.logo);
            }

            // A colour of 0 counts as unset, so fully transparent black can never be applied as a
            // background here.
            if (adViewSpreadManager.color != 0) {
                this.adViewRTBSpread.a_5().setBackgroundColor(adViewSpreadManager.color);
            }

            // Called last, after all settings are applied, with this adapter as the listener whose
            // callbacks follow.
            this.adViewRTBSpread.c(this);
        }

    }

    @Override
    public void initAdapter(AdViewManager adViewManager, AdRation2 ration) {
        super.initAdapter(adViewManager, ration);
        this.key = ration.rationId;
        this.activity = (Activity) adViewManager.getContext();
    }

    @Override
    public void onAdClicked(a_2 ad) {
        try {
            AdViewUtil.logInfo("onAdClicked");
            super.onAdClick(this.key, this.ration);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onAdClose(a_2 ad) {
        try {
            AdViewUtil.logInfo("onAdClose");
            super.onAdClosed(this.key, this.ration);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Both close callbacks report the same onAdClosed, so the base class cannot tell a user close
     * from any other close.
     */
    @Override
    public void onAdClosedByUser(a_2 ad) {
        try {
            AdViewUtil.logInfo("onAdClose");
            super.onAdClosed(this.key, this.ration);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onAdNotifyCustomCallback(ViewGroup customView, int status, int delay) {
        try {
            AdViewUtil.logInfo("onAdCustomCallback");
            // Passes the custom view, status and delay through unchanged.
            super.onAdSpreadNotifyCustom(this.key, this.ration, customView, status, delay);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onAdReady(a_2 ad) {
    }

    @Override
    public void onConnectFailed(a_2 ad, String errStr) {
        try {
            AdViewUtil.logInfo("onConnectFailed:" + errStr);
            super.onAdFailed(this.key, this.ration);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onDisplayed(a_2 ad) {
        try {
            // Display is reported separately from receipt, only when this callback arrives.
            super.onAdDisplyed(this.key, this.ration);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onReceivedAd(a_2 ad) {
        try {
            AdViewUtil.logInfo("onReceivedAd");
            super.onAdRecieved(this.key, this.ration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
