/*
 * Shared base for two cached lookups. Each subclass names its own SharedPreferences file, which
 * this class opens once from the application context. Staleness is judged from a stored refresh
 * interval and the last-update time. Static helpers read system properties through reflection to
 * derive a country id, a brand and a build-version flag, test connectivity, and turn the Android
 * ID into a number. exit() tears down both subclass singletons together.
 */
package com.bravimex.networkconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.configtask.NetWorkRequestTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseConfigs {
    private final static String TAG = "NetworkConfigs";
    public static boolean g_isDebug = false;
    /**
     * One lock object shared by both subclasses for singleton creation, teardown and listener-list
     * updates, so a thread holding it in one subclass also blocks the other.
     */
    protected static Object sLockObj = new Object();

    protected final static String UPDATE_DATA_DUR = "update_data_dur";
    protected final static String LAST_UPDATE_TIME = "last_update_time";
    protected static final String COUNTRY_ID = "country_id";
    protected static final String CHINA_COUNTRY_ID = "CN";
    /**
     * Three days in milliseconds (259,200,000), used when no refresh interval has been stored.
     */
    protected final static long DEFAULT_UPDATE_DUR = 3 * 24 * 60 * 60 * 1000L;

    protected Context mContext;
    protected SharedPreferences mPreferences;
    /**
     * Set by a subclass exit() along with nulling the context and preferences; callbacks test it
     * before touching either.
     */
    protected boolean mIsExited;
    protected NetWorkRequestTask mRequestTask;

    public enum ValueType {
        fromCache,
        fromNetwork,
        fromCacheTimeout,
        invalid
    }

    protected BaseConfigs(Context context) {
        mContext = context.getApplicationContext();
        mIsExited = false;

        // getPreferencesFileName() runs inside this constructor, before subclass field
        // initializers have run, so it must return a constant rather than a subclass field.
        mPreferences = mContext.getSharedPreferences(getPreferencesFileName(),
                Context.MODE_PRIVATE);
    }

    protected abstract String getPreferencesFileName();

    protected boolean isCacheTimeout() {
        long durTime = mPreferences.getLong(UPDATE_DATA_DUR, DEFAULT_UPDATE_DUR);
        // A missing last-update time reads as 0, so a cache that was never refreshed always counts
        // as timed out. Otherwise the cache times out only once the elapsed time strictly exceeds
        // the interval: with the 3-day default, exactly 3 days is still fresh and 3 days plus 1 ms
        // is not.
        long lastTime = mPreferences.getLong(LAST_UPDATE_TIME, 0);
        long curDur = System.currentTimeMillis() - lastTime;

        Log.d(TAG, "isCacheTimeout, curDur:" + curDur);
        return (curDur > durTime) ? true : false;
    }

    public static void exit() {
        IP2Location.exit();
        NWConfigs.exit();
    }

    public static String getCountryIdFromDevice() {
        String countryId = systemPropertiesGet("ro.product.locale.region", "");

        String brandName = systemPropertiesGet("ro.product.brand", "");
        if ((brandName != null) && brandName.equalsIgnoreCase("wiko")) {
            String wikoUnify = systemPropertiesGet("ro.wiko.type", "");
            if ((wikoUnify != null) && wikoUnify.equalsIgnoreCase("unify")) {
                //ex: get ro.wiko.type => unify, we need get from "persist.ro.customer.country"
                String wikoCountryId = systemPropertiesGet("persist.ro.customer.country", "");
                if ((wikoCountryId != null) && !wikoCountryId.isEmpty()) {
                    //get country id is done from wiko version;
                    countryId = wikoCountryId;
                }
            }
        }
        return countryId;
    }

    public static String systemPropertiesGet(String key, String defaultValue) {
        String value = null;

        // SystemProperties is reached by reflection; any reflection failure is printed and null is
        // returned instead of the default, so callers here check for null.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getBrand() {
        String brand = systemPropertiesGet("ro.real.brand", "");
        Log.d(TAG, "getBrand, ro.real.brand:" + brand);
        if ((null == brand) || brand.isEmpty()) {
            brand = Build.BRAND;
        }
        return brand;
    }

    public static boolean isTinnoMobile() {
        String version = systemPropertiesGet("ro.internal.build.version", "");
        Log.d(TAG, "isTinnoMobile, version:" + version);
        // True only for a non-empty build-version property; a null from a reflection failure
        // counts as false.
        return (version == null || version.isEmpty()) ? false : true;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connetManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connetManager != null) {
            NetworkInfo network = connetManager.getActiveNetworkInfo();
            if (network != null && network.isAvailable() && network.isConnected()) {
                isConnected = true;
            }
        }
        Log.d(TAG, "isNetworkConnected, isConnected:" + isConnected);
        return isConnected;
    }

    public static long getAndroidId(Context context) {
        String androidId = Settings.System
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String subAndroidId = androidId;
        long androidIdValue = 0;
        // A null or empty ID yields 0. Only the last 8 characters are parsed as hex, so the value
        // stays within 32 unsigned bits: "0123456789abcdef" keeps "89abcdef" and returns
        // 2309737967. Characters that are not hex make parseLong throw.
        if (!TextUtils.isEmpty(androidId)) {
            if (androidId.length() > 8) {
                subAndroidId = androidId.substring(androidId.length() - 8, androidId.length());
            }
            androidIdValue = Long.parseLong(subAndroidId, 16);
        }

        Log.d(TAG, "getAndroidId, androidId:" + androidId
                + ", subAndroidId:" + subAndroidId + ", androidIdValue:"
                + androidIdValue);
        return androidIdValue;
    }
}
