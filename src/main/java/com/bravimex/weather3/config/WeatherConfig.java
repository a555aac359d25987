/*
 * Process-wide access to weather settings from two sources: a config file read through
 * ApeConfigParser for the debug flag and a location, and the app's default SharedPreferences for
 * values written by GeneralDebugActivity, the ad-closed flag and a notification duration.
 * getInstance creates one shared instance whose constructor keeps the application context, opens
 * the preferences and builds the parser. The notification duration methods are static and open the
 * same preferences file themselves, so they work without the instance.
 */
package com.bravimex.weather3.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravimex.util.ApeConfigParser;
import com.bravimex.weather3.debug.GeneralDebugActivity;

public class WeatherConfig {

    private static final String TAG = WeatherConfig.class.getName();

    private static final String CONFIG_FOLDER = "ApeWeather";
    private static final String CONFIG = "config.xml";
    public static final String KEY_DEBUG = "key_debug";
    public static final String KEY_LOCATION = "key_location";
    private static final String PREFERENCE_KEY_AD_CLOSED = "preference_key_ad_closed";
    private static final String PREFERENCE_KEY_NOTIFICATION_DUR = "preference_key_notification_dur";

    private static WeatherConfig sWeatherConfig;
    private Context mContext;
    private ApeConfigParser mApeConfigParser;
    private String mConfigPath;

    private SharedPreferences mSharedPreferences;

    /**
     * Creates the instance on the first call only; the context given on later calls is ignored.
     */
    public static WeatherConfig getInstance(Context context) {
        if (sWeatherConfig == null) {
            sWeatherConfig = new WeatherConfig(context);
        }
        return sWeatherConfig;
    }

    private WeatherConfig(Context context) {
        // Keeping the application context stops the static instance from holding on to an
        // Activity.
        mContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        initialize();
    }

    private boolean isExternalStorageMount() {
        boolean isMount = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            isMount = true;
        }
        return isMount;
    }

    /**
     * Builds the path "/ApeWeather/config.xml" and hands it to a new parser; calling it again
     * replaces the parser with one for the same path.
     */
    public void initialize() {
        StringBuilder builder = new StringBuilder();
        builder.append("/").append(CONFIG_FOLDER);
        builder.append("/").append(CONFIG);
        mConfigPath = builder.toString();
        mApeConfigParser = new ApeConfigParser(mContext, mConfigPath);
    }

    /**
     * Returns false when there is no parser, otherwise the parser's boolean for KEY_DEBUG.
     */
    public boolean isDebug() {
        boolean isDebug = false;
        if (mApeConfigParser != null) {
            isDebug = mApeConfigParser.getBoolean(KEY_DEBUG);
        }
        return isDebug;
    }


    public String getLocation() {
        String result = null;
        if (mApeConfigParser != null) {
            result = mApeConfigParser.getString(KEY_LOCATION);
        }
        return result;
    }

    public boolean isGeneralEnable() {
        return mSharedPreferences.getBoolean(GeneralDebugActivity.KEY_GENERAL_ENABLE, false);
    }

    /**
     * The value is trimmed and lowercased; an unset key yields the empty string.
     */
    public String getDebugDomain() {
        String domain = mSharedPreferences
                .getString(GeneralDebugActivity.KEY_GENERAL_DOMAIN, "").trim();
        return domain.toLowerCase();
    }

    public String getDebugSource() {
        String source = mSharedPreferences
                .getString(GeneralDebugActivity.KEY_GENERAL_SOURCE, "").trim();
        return source.toLowerCase();
    }

    /**
     * commit writes synchronously on the calling thread; its success result is ignored.
     */
    public void setAdClosed(boolean isClosed) {
        Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFERENCE_KEY_AD_CLOSED, isClosed);
        editor.commit();
    }

    public boolean isAdClosed() {
        return mSharedPreferences.getBoolean(PREFERENCE_KEY_AD_CLOSED, false);
    }

    /**
     * apply writes to disk in the background, but later reads in this process see the new value at
     * once.
     */
    public static void setNotificationDur(Context context, long notificationDur) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putLong(PREFERENCE_KEY_NOTIFICATION_DUR, notificationDur);
        editor.apply();
    }

    /**
     * defDur is returned only when no duration has ever been stored.
     */
    public static long getNotificationDur(Context context, long defDur) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long dur = sp.getLong(PREFERENCE_KEY_NOTIFICATION_DUR, defDur);
        Log.i(TAG, "[getNotificationDur], dur:" + dur);
        return dur;
    }
}
