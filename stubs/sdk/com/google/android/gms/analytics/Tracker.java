/*
 * Stand-in for Google Analytics v4's Tracker (not served): called members only. send() writes the
 * hit to the log under the tag "GAv4" instead of dispatching it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;

    private final boolean mDryRun;

    private boolean mAdvertisingIdCollection;

    Tracker(String trackingId, boolean dryRun) {
        mTrackingId = trackingId;
        mDryRun = dryRun;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Log.i("GAv4", "hit tid=" + mTrackingId + (mDryRun ? " (dry run) " : " ") + params);
    }
}
