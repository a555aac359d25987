/*
 * Static helpers that check whether a package is installed and that fetch and cache two device
 * identifiers, the Android ID and the Google advertising ID, in one private SharedPreferences
 * file. Each init method fetches its value and stores it with commit; the matching getter only
 * reads the stored copy and returns an empty string until something has been stored.
 */
package com.bravimex.rshub.adplatform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Utility class for generating device IDs to uniquely identify device
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Preferences file shared by both identifiers; ANDROID_ID and GOOGLE_AD_ID are its keys.
     */
    private static final String GOOGLE_ID_SF = "com.bravimex.rshub.adplatform.googleids";
    private static final String ANDROID_ID = "android_id";
    private static final String GOOGLE_AD_ID = "google_ad_id";

    /**
     * True when getPackageInfo finds the package, false when it throws NameNotFoundException.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled;

        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    public static String initAndroidId(Context context){
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SharedPreferences sf = context.getSharedPreferences(GOOGLE_ID_SF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString(ANDROID_ID, android_id);
        // commit writes synchronously, so getAndroidId sees the value as soon as this returns.
        editor.commit();
        return android_id;
    }

    public static String getAndroidId(Context context){
        SharedPreferences sf = context.getSharedPreferences(GOOGLE_ID_SF, Context.MODE_PRIVATE);
        return sf.getString(ANDROID_ID, "");
    }

    /**
     * Any failure of the advertising ID lookup, including the exception it throws on the main
     * thread, is swallowed, and an empty string is then stored over any earlier cached ID and
     * returned.
     */
    public static String initGoogleAdId(Context context){
        String google_ad_id = "";
        try {
            google_ad_id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception exception) {
        }
        SharedPreferences sf = context.getSharedPreferences(GOOGLE_ID_SF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString(GOOGLE_AD_ID, google_ad_id);
        editor.commit();
        return google_ad_id;
    }

    /**
     * Reads the cached advertising ID only; empty until initGoogleAdId has stored one.
     */
    public static String getGoogleAdIdId(Context context){
        SharedPreferences sf = context.getSharedPreferences(GOOGLE_ID_SF, Context.MODE_PRIVATE);
        return sf.getString(GOOGLE_AD_ID, "");
    }
}
