/*
 * Sends Google Analytics events through one app-wide instance. init must run first: it sets up the
 * GoogleAnalytics singleton from DefaultConfig, and the setters do nothing until it has. sendEvent
 * checks its inputs, gets a Tracker for the tracking id from a cache filled on demand, builds the
 * hit and sends it. A static counter guarded by mLock is shared by every tracking id and starts a
 * new session once the hit limit is reached.
 */
package com.bravimex.statisticalanalysis.statistics;

import android.app.Application;
import android.content.Context;

import com.bravimex.statisticalanalysis.config.DefaultConfig;
import com.bravimex.statisticalanalysis.util.LogUtils;
import com.bravimex.statisticalanalysis.util.StringUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class Statistics {

    private static final String TAG = "Statistics";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static Statistics ourInstance = new Statistics();

    public static Statistics getInstance() {
        return ourInstance;
    }

    private Context mContext;

    private GoogleAnalytics analytics;

    private Statistics() {
    }

    /**
     * getTracker calls into analytics, so init must run before the first sendEvent.
     */
    public void init(Application application) {
        LogUtils.debug(TAG, "[init]");
        mContext = application.getApplicationContext();
        analytics = GoogleAnalytics.getInstance(mContext);
        analytics.setDryRun(DefaultConfig.DRY_RUN);
        analytics.setLocalDispatchPeriod(DefaultConfig.DISPATCH_PERIOD);
    }

    public void setDryRun(boolean dryRun) {
        if (analytics != null) {
            LogUtils.debug(TAG, "[setDryRun]");
            analytics.setDryRun(dryRun);
        }
    }

    public void setLocalDispatchPeriod(int periodInSeconds) {
        if (analytics != null) {
            LogUtils.debug(TAG, "[setLocalDispatchPeriod]");
            analytics.setLocalDispatchPeriod(periodInSeconds);
        }
    }

    /**
     * One Tracker per tracking id. getTracker adds entries and nothing removes them.
     */
    private Map<String, Tracker> mTrackers = new HashMap<>();

    private static Object mLock = new Object();
    private static int mHitNum = 0;

    /**
     * Returns false for a null builder, an empty id, a missing tracker or empty built params, and
     * true once the hit is passed to the tracker. Example: after 500 counted hits, the next call
     * marks a new session and resets the counter to 0, and the send raises it to 1.
     */
    public boolean sendEvent(HitBuilders.EventBuilder builder, String trackId) {
        LogUtils.debug(TAG, "[sendEvent]");
        if (builder == null) {
            LogUtils.debug(TAG, "[sendEvent] : builder is null !!");
            return false;
        }
        if (StringUtils.isEmpty(trackId)) {
            LogUtils.debug(TAG, "[sendEvent] : trackingId is null !!");
            return false;
        }
        Tracker tracker = getTracker(trackId);
        if (tracker == null) {
            LogUtils.debug(TAG, "[sendEvent] : tracker is null !!");
            return false;
        }

        Map<String, String> params;
        synchronized (mLock) {
            // Once a session holds 500 hits, the next sent event starts a new session.
            if (mHitNum >= DefaultConfig.SESSION_MAX_MATCH) {
                mHitNum = 0;
                params = builder.setNewSession().build();
            } else {
                params = builder.build();
            }
        }
        if (params == null || params.size() < 1) {
            LogUtils.debug(TAG, "[sendEvent] : params size is null !!");
            return false;
        }
        LogUtils.debug(TAG, "[sendEvent] : tracker id " + trackId);
        LogUtils.debug(TAG, "[sendEvent] : params " + params);
        tracker.send(params);
        // Counted only after a send, so rejected events do not fill the session.
        synchronized (mLock) {
            ++mHitNum;
        }
        return true;
    }

    /**
     * Synchronized so that two threads asking for the same new id cannot create two trackers.
     */
    private synchronized Tracker getTracker(String trackId) {
        LogUtils.debug(TAG, "[getTracker]");
        if (!mTrackers.containsKey(trackId)) {
            Tracker newTracker = analytics.newTracker(trackId);
            newTracker.enableAdvertisingIdCollection(DefaultConfig.DRY_RUN);
            mTrackers.put(trackId, newTracker);
        }
        return mTrackers.get(trackId);
    }
}
