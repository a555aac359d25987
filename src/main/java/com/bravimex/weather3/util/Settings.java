/*
 * Static helpers over the app's default SharedPreferences and a few system services. Preference
 * getters read the keys declared here with fixed defaults, either from a caller-supplied
 * SharedPreferences or from PreferenceManager's default one. The temperature unit is stored as a
 * numeric string that also indexes the parallel temperature_unit_entries array, and convertTemp2C
 * uses it to decide whether to turn Celsius text into Fahrenheit. The remaining methods inspect
 * the active network and detect a navigation bar, first from a system setting and otherwise by
 * comparing display sizes.
 */
package com.bravimex.weather3.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bravimex.weather3.R;

public class Settings {
    public static final String KEY_DEBUG = "settings_key";
    
    // preference keys
    public static final String KEY_TEMPERATURE_UNIT = "settings_temperature_unit";
    public static final String KEY_AUDIO_EFFECT = "settings_audio_effect";
    public static final String KEY_WALLPAPER = "settings_wallpaper";
    public static final String KEY_APP_UPGRADE = "settings_app_upgrade";
    public static final String KEY_WIFI_UPDATE = "settings_wifi_update";
    public static final String KEY_AUTO_UPDATE = "settings_auto_update";
    public static final String KEY_TIPS = "settings_tips";
    // for notification
    public static final String KEY_SETTINGS_NOTIFICATION = "settings_notification";

    //temp value
    public static final String TEMPERATURE_UNIT_VALUE_CELSIUS = "0";
    /**
     * Stored unit values are parsed as integers and used as indices into the entries array, so "1"
     * selects entries[1].
     */
    public static final String TEMPERATURE_UNIT_VALUE_FAHRENHEIT = "1";

    public static final String UPGRADE_APP_KEY = "com.bravimex.weather3";

    /**
     * Must stay index-aligned with temperature_unit_values, since stored values index this array.
     */
    private static String[] getTempUnitEntries(Context context) {
        return context.getResources().getStringArray(R.array.temperature_unit_entries);
    }

    private static String[] getTempUnitValues(Context context) {
        return context.getResources().getStringArray(R.array.temperature_unit_values);
    }
    public static boolean getCurrNotification(SharedPreferences pref) {
        return pref.getBoolean(KEY_SETTINGS_NOTIFICATION, false);
    }

    /**
     * Falls back to the first configured value when nothing is stored, so the values array must
     * not be empty.
     */
    public static String getCurrTempUnitValue(Context context) {
        String[] units = getTempUnitValues(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String value = pref.getString(KEY_TEMPERATURE_UNIT, units[0]);
        return value;
    }

    public static String getCurrTempUnitEntry(Context context) {
        String[] entries = getTempUnitEntries(context);
        String value = getCurrTempUnitValue(context);
        // A non-numeric stored value throws NumberFormatException, and a value past the array's
        // end throws an index error.
        String entry = entries[Integer.valueOf(value)];
        return entry;
    }

    public static String getTempUnitEntry(Context context, String value) {
        String[] entries = getTempUnitEntries(context);
        String entry = entries[Integer.valueOf(value)];
        return entry;
    }

    /**
     * Same key and default as isOnlyWifi, but read from a preferences object that the caller
     * supplies.
     */
    public static boolean getCurrWifiUpdate(SharedPreferences pref) {
        return pref.getBoolean(KEY_WIFI_UPDATE, false);
    }
    //for autoupdate judge
    public static boolean isOnlyWifi(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean bOnlyWifi = pref.getBoolean(KEY_WIFI_UPDATE, false);
        return bOnlyWifi;
    }
  
    public static boolean isAudioEffect(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean on = pref.getBoolean(KEY_AUDIO_EFFECT, true);
        return on;
    }

    public static boolean isAutoUpdate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean bautoUpdate = pref.getBoolean(KEY_AUTO_UPDATE, true);
        return bautoUpdate;
    }
    // tips are shown only when auto update is on
    public static boolean isTips(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reading auto update through isAutoUpdate keeps its default of true in this check.
        boolean autoUpdate = isAutoUpdate(context);
        boolean tips = pref.getBoolean(KEY_TIPS, true);
        return (autoUpdate && tips);
    }
    
    public static boolean getCurrAudioEffect(SharedPreferences pref) {
        return pref.getBoolean(KEY_AUDIO_EFFECT, true);
    }

    /**
     * Treats input as Celsius. In Fahrenheit mode it converts and truncates toward zero: "21.5"
     * gives 70.7 and so "70", and "-20.5" gives -4.9 and so "-4". In Celsius mode the text is
     * returned as given, numeric or not.
     */
    public static String convertTemp2C(String temp,Context context) {
          if (temp == null || temp.isEmpty()) {
              temp = "--";
              return temp;
          }
          if (TEMPERATURE_UNIT_VALUE_FAHRENHEIT.equals(getCurrTempUnitValue(context))) {
              try {
                  float f = Float.valueOf(temp);
                  temp = String.valueOf((int) (f * 9 / 5 + 32));
              } catch (Exception e) {
                  e.printStackTrace();
                  // Text that is not a number yields null here, unlike empty input, which yields
                  // "--".
                  temp = null;
              }
          }
          return temp;
      }
    
    //check the network is connect or not
    public static boolean isNetWorkConnected(Context context) {
        boolean value = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            value = true;
        }
        return value;
    }
    
    //for only wifi switch
    public static boolean isWifiEnabled(Context context) {
       boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            if(info.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        }
        return result;
    }
    //check device is have navigation bar or not
    public static boolean hasNavigationBar(Activity activity) {
        int val = android.provider.Settings.System.getInt(activity.getContentResolver(), "navigation_bar_status", -1);
        boolean result = false;
        if (val == -1) { // setting not available, fall back to comparing display sizes
            result = hasNavigationBarByDisplayWidth(activity);
        } else {
            // Any stored value other than 0 counts as a navigation bar.
            switch (val) {
            case 0: {
                result = false;
                break;
            }
            default: {
                result = true;
                break;
            }
            }
        }
        return result;
    }
    
    /*
     *  check device has navigation bar by comparing real and usable display size
     */
        public static boolean hasNavigationBarByDisplayWidth(Activity activity) {
            boolean result;
            WindowManager windowManager = activity.getWindowManager();
            Display d = windowManager.getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            // Below API 17 the real metrics stay at their initial zeros, so both gaps are negative
            // and the result is false.
            if (Build.VERSION.SDK_INT >= 17) { //above android 4.2
                d.getRealMetrics(realDisplayMetrics); // get real metrics of the whole screen
            }
            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics); // get DisplayMetrics without navigation
            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;
            result = ((realWidth - displayWidth) > 0) || ((realHeight - displayHeight) > 0);
            return result;
        }
        
}
