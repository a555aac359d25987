/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics), whose implementation is not
 * served. Only the members the app calls; hits are not sent anywhere, Tracker logs them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private boolean mDryRun;

    private int mDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    public void setLocalDispatchPeriod(int periodInSeconds) {
        mDispatchPeriod = periodInSeconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, mDryRun);
    }
}
