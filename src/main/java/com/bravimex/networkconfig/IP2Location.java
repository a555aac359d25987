/*
 * Resolves the device's country id and hands it to registered listeners, tagging each answer with
 * where it came from. A debug id stored in preferences short-circuits everything. Otherwise one
 * shared instance checks the cached id and its age, starts at most one network lookup when online,
 * and falls back to the stale cache or a build-version guess. Every pending listener is drained
 * and notified once when any result arrives, so listeners that queue up during a lookup share its
 * answer. exit() marks the instance dead so late network results are dropped.
 */
package com.bravimex.networkconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.configtask.LocationRequestTask;
import com.bravimex.configtask.NetWorkRequestTask;

import java.util.ArrayList;
import java.util.Locale;

public class IP2Location extends BaseConfigs implements NetWorkRequestTask.NWRequestListener {
    private final static String TAG = "NetworkConfigs";

    private final static String PREFERENCES_FILE_NAME = "local_info";

    private final static String DEBUG_COUNTRY_ID = "debug_country_id";
    private static final String LOCAL_URL = "http://cdn.vendor.example/config/ip2local/ip2localUrl.json";
    private static IP2Location sInstance = null;
    /**
     * Listeners waiting for the next result; added under sLockObj and emptied by each
     * callbackListeners call.
     */
    private ArrayList<IP2LocationListener> mListenerList = new ArrayList<IP2LocationListener>();

    protected IP2Location(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesFileName() {
        return PREFERENCES_FILE_NAME;
    }

    /**
     * Creates the singleton on first use; the context passed by later calls is ignored. A null
     * listener just returns the instance without queuing anything.
     */
    protected static synchronized IP2Location getInstance(Context context,
            IP2LocationListener listener) {
        synchronized (sLockObj) {
            if (null == sInstance) {
                sInstance = new IP2Location(context);
            }

            if (null != listener) {
                sInstance.mListenerList.add(listener);
            }
        }

        return sInstance;
    }

    /**
     * A late requestFinish then sees mIsExited and returns before using the nulled preferences or
     * list; the next getInstance builds a fresh instance.
     */
    public static void exit() {
        synchronized (sLockObj) {
            if (null != sInstance) {
                sInstance.mIsExited = true;
                sInstance.mContext = null;
                sInstance.mPreferences = null;
                if (null != sInstance.mListenerList) {
                    sInstance.mListenerList.clear();
                    sInstance.mListenerList = null;
                }

                sInstance = null;
            }
        }
    }

    public static void getCountryId(Context context, IP2LocationListener listener) {
        if (null != listener) {
            // A non-empty debug id is answered at once as fromCache, without creating the
            // singleton or queuing the listener.
            String debugCountryId = getDebugCountryId(context);
            if (TextUtils.isEmpty(debugCountryId)) {
                // debug country id is empty, then get another country id;
                getInstance(context, listener).getMyCountryId();
            } else {
                listener.requestFinished(debugCountryId, ValueType.fromCache);
            }
        }
    }

    /**
     * Writes to the live instance's preferences when there is one, otherwise opens the same file
     * by name; commit() writes synchronously.
     */
    public static void setUpateDuring(Context context, long during) {
        if ((null != sInstance) && (null != sInstance.mPreferences)) {
            sInstance.mPreferences.edit().putLong(UPDATE_DATA_DUR, during).commit();
        } else {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME,
                    Context.MODE_PRIVATE);
            sp.edit().putLong(UPDATE_DATA_DUR, during).commit();
        }
    }

    public static long getUpdateDuring(Context context) {
        return ((null != sInstance) && (null != sInstance.mPreferences)) ? sInstance.mPreferences
                .getLong(UPDATE_DATA_DUR, DEFAULT_UPDATE_DUR) : context.getSharedPreferences(
                PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).getLong(UPDATE_DATA_DUR,
                        DEFAULT_UPDATE_DUR);
    }

    private void getMyCountryId() {
        String countryId = mPreferences.getString(COUNTRY_ID, "");
        Log.d(TAG, "getCountryId, countryId:" + countryId);
        // No cache and online starts a lookup; no cache and offline falls back to the build
        // version, or invalid if that gives nothing. A fresh cache answers fromCache. A stale
        // cache answers fromCacheTimeout only when offline; otherwise a lookup replaces it.
        if (TextUtils.isEmpty(countryId)) {
            if (isNetworkConnected(mContext)) {
                startRequestTask();
            } else {
                // get cache country id from system version or return invalid
                // type.
                String idFromSystem = getCountryIdFromSystemVersion();
                callbackListeners(idFromSystem, TextUtils.isEmpty(idFromSystem) ? ValueType.invalid
                        : ValueType.fromCache);
            }
        } else {
            if (isCacheTimeout()) {
                if (isNetworkConnected(mContext)) {
                    startRequestTask();
                } else {
                    callbackListeners(countryId, ValueType.fromCacheTimeout);
                }
            } else {
                callbackListeners(countryId, ValueType.fromCache);
            }
        }
    }

    private void startRequestTask() {
        // A second caller during a running lookup is already queued by getInstance and is served
        // by that task's result.
        if (null == mRequestTask) {
            mRequestTask = new LocationRequestTask(LOCAL_URL, this);
            mRequestTask.executeOnPool();
        }
    }

    @Override
    public void requestFinish(String countryId) {
        Log.i(TAG, "requestFinish, mIsExited: " + mIsExited);
        if (!mIsExited) {
            // Read before anything is cached so that an empty network answer can still fall back
            // to the previously stored id.
            String oldCountryId = mPreferences.getString(COUNTRY_ID, "");

            mRequestTask = null;
            Log.d(TAG, "after network request, countryId:" + countryId + ", OldcountryId:"
                    + oldCountryId);
            if (!TextUtils.isEmpty(countryId)) {
                // Also refreshes LAST_UPDATE_TIME, restarting the timeout window.
                cacheCountryId(countryId);
                callbackListeners(countryId, ValueType.fromNetwork);
            } else if (!TextUtils.isEmpty(oldCountryId)) {
                callbackListeners(oldCountryId, ValueType.fromCacheTimeout);
            } else {
                String idFromSystem = getCountryIdFromSystemVersion();
                callbackListeners(idFromSystem, TextUtils.isEmpty(idFromSystem) ? ValueType.invalid
                        : ValueType.fromCache);
            }
        }
    }

    private void callbackListeners(String countryId, ValueType resultType) {
        Log.i(TAG, "callbackListeners, mIsExited: " + mIsExited);
        if (!mIsExited) {
            // Copied and emptied under the lock, then notified outside it. A listener that
            // registers again from inside its callback lands in the emptied list and waits for the
            // next result instead of changing the list being iterated.
            ArrayList<IP2LocationListener> myList = new ArrayList<IP2Location.IP2LocationListener>();
            synchronized (sLockObj) {
                myList.addAll(mListenerList);
                mListenerList.clear();
            }

            Log.d(TAG, "callbackListeners, countryId:" + countryId + ", resultType:" + resultType);
            for (IP2LocationListener iterListener : myList) {
                if (null != iterListener) {
                    iterListener.requestFinished(countryId, resultType);
                }
            }

            myList.clear();
        }
    }

    private void cacheCountryId(String countryId) {
        Log.d(TAG, "cacheCountryId, countryId: " + countryId);
        if (!TextUtils.isEmpty(countryId)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(COUNTRY_ID, countryId);
            editor.putLong(LAST_UPDATE_TIME, System.currentTimeMillis());
            editor.commit();
        }
    }

    private static String getCountryIdFromSystemVersion() {
        // With the property unset, the default "vendor" is tested; it does not contain "CN_SUG",
        // so the result is the empty string, meaning no guess.
        String version = systemPropertiesGet("ro.internal.build.version", "vendor");
        boolean retVal = version.toUpperCase(Locale.ENGLISH).contains("CN_SUG");

        Log.d(TAG, "getCountryIdFromSystemVersion, version:" + version + ", retVal:" + retVal);
        return retVal ? CHINA_COUNTRY_ID : "";
    }

    /**
     * Goes to the network every time, ignoring both the debug id and the cached id, and never
     * stores the answer.
     */
    public static void getCountryIdWithoutCache(Context context, IP2LocationListener listener) {
        if (null != listener) {
            getInstance(context, listener).getMyCountryIdWithoutCache();
        }
    }

    private void getMyCountryIdWithoutCache() {
        if (isNetworkConnected(mContext)) {
            // This task is not kept in mRequestTask, so it can run alongside a cached-path lookup.
            // Whichever finishes first drains every queued listener, including ones registered
            // through getCountryId.
            LocationRequestTask task = new LocationRequestTask(LOCAL_URL,
                    new NetWorkRequestTask.NWRequestListener() {

                @Override
                public void requestFinish(String countryId) {
                    Log.i(TAG, "getMyCountryIdWithoutCache, requestFinish, mIsExited: " + mIsExited
                            + ", countryId:" + countryId);
                    if (!mIsExited) {
                        if (!TextUtils.isEmpty(countryId)) {
                            callbackListeners(countryId, ValueType.fromNetwork);
                        } else {
                            // There is no cache or build-version fallback on this path; an empty
                            // answer is reported as invalid with an empty id.
                            callbackListeners("", ValueType.invalid);
                        }
                    }
                }
            });
            task.executeOnPool();
        } else {
            callbackListeners("", ValueType.invalid);
        }
    }

    /**
     * A non-empty value overrides every later getCountryId call until it is set back to empty.
     */
    public static void setDebugCountryId(Context context, String countryId) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
        sp.edit().putString(DEBUG_COUNTRY_ID, countryId).commit();
    }

    public static String getDebugCountryId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(DEBUG_COUNTRY_ID, "");
    }

    public interface IP2LocationListener {
        public void requestFinished(String countryId, ValueType resultType);
    }
}
