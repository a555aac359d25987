/*
 * Keeps one process-wide Firebase Analytics handle, created from the application context on the
 * first getInstance call. It logs two events: a share event with no parameters and a theme event
 * carrying the theme id. initFireBase switches collection on only once that singleton exists, so
 * calling it earlier does nothing.
 */
package com.bravimex.weather3.statistics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Process-wide wrapper over Firebase Analytics for the share and wallpaper theme events.
 */
public class FireBaseStatistics {
    private static final String EVENT_SHARE = "share";
    private static final String EVENT_THEME = "wallpaper_theme";
    private static final String PARAM_THEME_ID = "theme_id";

    private static FireBaseStatistics sInstance;
    private FirebaseAnalytics mFirebaseAnalytics;

    private FireBaseStatistics(Context context) {
        // The application context is used so that the singleton holds no activity.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads making the first call can't build two instances.
     */
    public static synchronized FireBaseStatistics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FireBaseStatistics(context);
        }
        return sInstance;
    }

    /**
     * Turns collection on; getInstance must have run first.
     */
    public static void initFireBase() {
        if (sInstance != null) {
            sInstance.mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
    }

    public void doFireBaseShareEvent() {
        mFirebaseAnalytics.logEvent(EVENT_SHARE, new Bundle());
    }

    public void doFireBaseThemeEvent(Context context, String themeId) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_THEME_ID, themeId);
        // Unlike the share event, this fetches the analytics instance from the given context on
        // each call instead of using the stored handle.
        FirebaseAnalytics.getInstance(context).logEvent(EVENT_THEME, bundle);
    }
}
