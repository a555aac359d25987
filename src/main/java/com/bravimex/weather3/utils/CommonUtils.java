/*
 * Collects the weather app's static helpers: network checks, window styling, config file lookups,
 * repeating alarms that start the update, location and hot-city services, a flag kept in a content
 * provider, and probes of the device and environment. Most saved state lives in the default
 * SharedPreferences, under string keys that each save, get and remove trio must share exactly. IDs
 * and city fields are cached there too, except the device ID, which goes to a separate private
 * file named "weather_data". readConfigValue falls back to readExternalConfigValue, the start and
 * cancel auto-update methods share one PendingIntent builder, and getWeatherUsed seeds a missing
 * row through setWeatherUsed. The class holds no instance state, so every method can be called
 * from anywhere with a Context.
 */
package com.bravimex.weather3.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.util.ApeConfigParser;
import com.bravimex.weather3.AutoUpdateService;
import com.bravimex.weather3.LocationUpdateService;
import com.bravimex.weather3.R;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.service.model.ConfigInfo;
import com.bravimex.weather3.services.HotCityUpdateService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonUtils {
    /**
     * Content URI of the settings provider row that setWeatherUsed and getWeatherUsed read and
     * write; both treat the first row of the query as the only one.
     */
    public static final String SETTINGS_URL = "content://com.bravimex.weather3.settings.provider/settings";

    private static final String TAG = "CommonUtils";
    private static final String EXTERNAL_CONFIG_PATH_APE = "/etc/apps/ApeWeather3/config.xml";
    /**
     * Relative to Environment.getRootDirectory(), not an absolute path, so readExternalConfigValue
     * joins it onto the system root.
     */
    private static final String EXTERNAL_CONFIG_PATH = "etc/weather3_config.xml";

    /**
     * Time units are milliseconds, so HOUR is 3,600,000 and INTERVAL_TIME, the repeat period of
     * the auto-update and location alarms, is 7,200,000.
     */
    public static final int SECOND = 1000;
    public static final int MINUTE = 60 * SECOND;
    public static final int HOUR = 60 * MINUTE;
    public static final int INTERVAL_TIME = 2 * HOUR;
    public static final int INTERVAL_TIME_TEST = 9 * MINUTE;
    /**
     * Declared long with 24L so the product, 86,400,000, is computed in long arithmetic; toDay
     * divides by it to get a local day number.
     */
    public static final long MILLIS_IN_DAY = 24L * 60 * 60 * 1000;
    public static final int SECONDS_IN_DAY = 24 * 3600;

    private static final int REQUSETCODE_SYSTEM_LOCATION_SERVICES = 1000;

    public static final String LOCATION_UPDATED_BROADCAST = "com.bravimex.weather.LOCATION_UPDATED_BROADCAST";
    public static final String AUTO_UPDATED_BROADCAST = "com.bravimex.weather.AUTO_UPDATED_BROADCAST";
    public static final String WIFI_ONLY_BROADCAST = "com.bravimex.weather.WIFI_ONLY_BROADCAST";
    public static final String NOTIFICATION_UPDATE_BROADCAST = "com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST";
    public static final String HOT_CITY_UPDATE_BROADCAST = "com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST";

    public static final String AUTO_UPDATE_BROADCAST = "com.bravimex.weather.AUTO_UPDATE_BROADCAST";
    /**
     * Five minutes, 300,000 ms, meant as a delayMillis for startAutoUpdateService.
     */
    public static final int AUTO_UPDATE_DELAY_TIME = 5 * MINUTE;

    /**
     * Preference keys for the located city; saveCityInfo, removeCityInfo and
     * getCityInfoFromPreferences must all use this same set of fourteen keys.
     */
    public static final String LOCATED_CITY_ID = "cityinfo_id";
    public static final String LOCATED_CITY_NAME = "cityinfo_name";
    public static final String LOCATED_CITY_COUNTRY = "cityinfo_country";
    public static final String LOCATED_CITY_COUNTRY_ID = "cityinfo_countryID";
    public static final String LOCATED_CITY_COUNTRY_CODE = "cityinfo_countryCode";
    public static final String LOCATED_CITY_SOURCE = "cityinfo_mSourceType";
    public static final String LOCATED_CITY_ADMIN1 = "cityinfo_admin1";
    public static final String LOCATED_CITY_ADMIN1_ID = "cityinfo_admin1ID";
    public static final String LOCATED_CITY_ADMIN2 = "cityinfo_admin2";
    public static final String LOCATED_CITY_ADMIN2_ID = "cityinfo_admin2ID";
    public static final String LOCATED_CITY_ADMIN3 = "cityinfo_admin3";
    public static final String LOCATED_CITY_ADMIN3_ID = "cityinfo_admin3ID";
    public static final String LOCATED_CITY_LATITUDE = "cityinfo_latitude";
    public static final String LOCATED_CITY_LONGITUDE = "cityinfo_longitude";

    /**
     * These match the Settings.Secure.LOCATION_MODE values 0 to 3 that getLocationMode returns.
     */
    public static final int LOCATION_MODE_OFF = 0;
    public static final int LOCATION_MODE_SENSORS_ONLY = 1;
    public static final int LOCATION_MODE_BATTERY_SAVING = 2;
    public static final int LOCATION_MODE_HIGH_ACCURACY = 3;

    /**
     * Returned by getDeviceImei when no ID can be read from the phone and none was cached earlier.
     */
    public static final String DEFAULT_IMEI = "000000000000000";

    public static final int TYPE_EXTERNAL_CONFIG_DEFAULT = 0;

    public static final int MAX_CITY_NUMBER = 10;

    /**
     * Slot indexes passed to the hidden getDeviceId(int) overload in getMultiDeviceIDForAndroid.
     */
    private static final int SIM_ONE = 0;
    private static final int SIM_TWO = 1;

    private static final String METHOD_GET_DEVICE_ID = "getDeviceId";

    // tag is from intent of notification
    public static final String INTENT_FROM_NOTIFACTION_TAG = "notification";

    public static final String UPDATED_WEATHER_CITY_INDEX = "updated_weather_city_index";

    public static final String EXTRA_LOCATED_OBJECT = "extra_located_object";
    public static final String EXTRA_LOCATED_MANUAL = "extra_located_manual";
    public static final String EXTRA_LOCATED_CODE = "extra_located_code";

    public static final String REMOVE_NAVIGATIONBAR_ACTION = "com.remove.nar";
    public static final String ADD_NAVIGATIONBAR_ACTION = "com.add.nar";

    /**
     * Folder under external storage that isHasDebugTheme and readDebugTheme search for a
     * debug_theme image.
     */
    private static final String CONFIG_FOLDER = "ApeWeather";

    /**
     * Broadcast by setWeatherUsed only after an insert or update actually succeeds.
     */
    private static final String ACTION_WEATHER_SETTING_CHANGED = "android.ape.weather.setting.changed";

    /**
     * Values stored in the provider's weather_used column; getWeatherUsed writes WEATHER_UNUSED
     * when no row exists yet.
     */
    public static final int WEATHER_UNUSED = 0;
    public static final int WEATHER_USED = 1;

    public static final String ACTION_SHORTCUT_ADD_CITY = "com.bravimex.weather3.ACTION_SHORTCUT_ADD_CITY";
    public static final String EXTRA_SHORTCUT_ADD_CITY = "extra_shortcut_add_city";

    /**
     * Judge the network is connected.
     *
     * @param context
     * @return
     */
    public static boolean isNetworkOpen(Context context) {
        // The application context is used so the system service lookup does not hold on to an
        // Activity.
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();

        // No active network yields false; otherwise the answer is NetworkInfo.isAvailable, which
        // does not require the connection to be fully established.
        return (null != activeNetInfo) ? activeNetInfo.isAvailable() : false;
    }

    /**
     * Judge the wifi is connected.
     *
     * @param context
     * @return
     */
    public static boolean isWifiEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when the active network is Wi-Fi and in the CONNECTED state, so a Wi-Fi radio
        // that is on but not connected, or mobile data, gives false.
        if (networkInfo != null
                && networkInfo.getState() == NetworkInfo.State.CONNECTED
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /*
     * Support status bar and navigation bar transparent.
     */
    public static void setupTransparentSystemBarsForLmp(Activity activity) {
        final Window window = activity.getWindow();
        try {
            // The flag constant is looked up by reflection; if the field is missing, the catch
            // below skips the color calls, but the layout flags after the try are still applied.
            final Field drawsSysBackgroundsField = WindowManager.LayoutParams.class
                    .getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
            int flag = drawsSysBackgroundsField.getInt(null);
            // Adding the draw-backgrounds flag and clearing the translucent flags is required for
            // the bar color setters below to have any visible effect.
            window.addFlags(flag);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            Method setStatusBarColorMethond = Window.class.getDeclaredMethod("setNavigationBarColor", int.class);
            // The navigation bar is made fully transparent, while the status bar gets the action
            // bar color resource in the next call.
            setStatusBarColorMethond.invoke(window, Color.TRANSPARENT);

            setStatusBarColorMethond = Window.class.getDeclaredMethod("setStatusBarColor", int.class);
            setStatusBarColorMethond.invoke(window, activity.getResources().getColor(R.color.actionbar_background));
        } catch (final NoSuchFieldException e) {
            Log.w(TAG, "NoSuchFieldException while setting up transparent bars");
        } catch (final NoSuchMethodException e) {
            Log.w(TAG, "NoSuchMethodException while setting up transparent bars");
        } catch (final IllegalAccessException e) {
            Log.w(TAG, "IllegalAccessException while setting up transparent bars");
        } catch (final IllegalArgumentException e) {
            Log.w(TAG, "IllegalArgumentException while setting up transparent bars");
        } catch (final InvocationTargetException e) {
            Log.w(TAG, "InvocationTargetException while setting up transparent bars");
        }
        // Runs whether or not the reflective steps succeeded, letting content lay out behind both
        // system bars.
        int mask = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(mask);
    }

    /**
     * Save the updated time for location succesfully in shared preferences.
     *
     * @param context
     */
    public static void saveLocationUpdatedTime(Context mContext, long time) {
        // Stores the time of the last successful location; commit writes synchronously, so the
        // caller blocks until the value is on disk.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("location_updated_time", time);
        editor.commit();
    }

    /**
     * Get the last updated time.
     *
     * @param context
     * @return
     */
    public static long getLocationUpdatedTime(Context mContext) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Returns 0 when no location has ever been saved.
        return prefs.getLong("location_updated_time", 0);
    }

    /**
     * Save begin time in  SharedPreferences.
     *
     * @param context mContext
     * @param time time
     */
    public static void saveLocationTime(Context mContext, long time) {
        // Uses the key "location_time", which is separate from "location_updated_time";
        // removeLocationTime clears only this one.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("location_time", time);
        editor.commit();
    }

    /**
     * Remove begin time in   SharedPreferences.
     *
     * @param context mContext
     */
    public static void removeLocationTime(Context mContext) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("location_time");
        editor.commit();
    }

    /**
     * Get the begin time.
     *
     * @param context
     * @return
     */
    public static long getLocationTime(Context mContext) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Returns 0 after removeLocationTime or before any save.
        return prefs.getLong("location_time", 0);
    }

    /**
     * save city added status in  SharedPreferences.
     *
     * @param context mContext
     * @param added added
     */
    public static void defaultCityAddedSave(Context mContext, boolean added) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_default_city_added", added);
        editor.commit();
    }

    /**
     * Get the city added status.
     *
     * @param context
     * @return
     */
    public static boolean isDefaultCityAdded(Context mContext) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Defaults to false, so a fresh install reports that no default city has been added.
        boolean isDefaultCityAdd = prefs.getBoolean("is_default_city_added", false);
        return isDefaultCityAdd;
    }

    /**
     * Get the version name.
     *
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        // Stays null when the context or PackageManager is missing or the package lookup throws.
        String version = null;

        if (null == context) {
            return version;
        }

        try {
            PackageManager pm = context.getPackageManager();
            if (null == pm) {
                return version;
            }

            PackageInfo packageInfo = pm.getPackageInfo(context
                    .getPackageName(), 0);
            version = packageInfo.versionName;
            // The result is the localized version_name string followed directly by the package
            // versionName, with no separator added.
            version = context.getString(R.string.version_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Get the Version Code.
     * @param context context
     * @return version code
     */
    public static int getVersionCode(Context context) {
        // -1 marks failure, since a real versionCode from the package manager is not negative.
        int version_code = -1;

        if (null == context) {
            return version_code;
        }

        try {
            PackageManager pm = context.getPackageManager();
            if (null == pm) {
                return version_code;
            }

            PackageInfo packageInfo = pm.getPackageInfo(context
                    .getPackageName(), 0);
            version_code = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version_code;
    }

    /**
     * Read value of the key from config.xml file in etc/apps/ApeWeather3 folder,
     * falling back to the external config file.
     *
     * @param type the value of the attribute named type
     * @param key the value of the attribute named name
     * @return the value found; null if the fallback file does not contain it
     */

    public static String readConfigValue(Context mContext, String type, String key) {
        // The parser reads the fixed APE config path; an empty default makes null and empty
        // results look alike, and both fall through to the external file.
        ApeConfigParser apeConfigParser = new ApeConfigParser(mContext, EXTERNAL_CONFIG_PATH_APE);
        String value = apeConfigParser.getString(key, "");
        // Logs the first lookup result before any fallback.
        Log.w(TAG, "ApeConfigParser: result = " + value);
        if (value == null || value.isEmpty()) {
            // type is only used here; the first lookup matches on key alone.
            value = readExternalConfigValue(type, key);
        }
        return value;
    }

    /**
     * Read value of the key from config file named weather3_config.xml file
     * under the etc folder of the system root directory.
     *
     * @param type the value of the attribute named type
     * @param key the value of the attribute named name
     * @return the value of the attribute named value; return null if
     *         not found
     */
    public static String readExternalConfigValue(String type, String key) {
        // Remains null on every path except a matching tag, so any open, parse or IO failure
        // yields null.
        String strResult = null;
        File externalConfig = new File(
                Environment.getRootDirectory(),
                EXTERNAL_CONFIG_PATH);

        FileReader fr = null;
        try {
            // A missing or unreadable file returns null at once, before type and key are checked.
            fr = new FileReader(externalConfig);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Can't open " + Environment.getRootDirectory()
                    + "/etc/weather3_config.xml");
            return strResult;
        }

        // A null type is treated as "default", so callers may omit it for entries tagged
        // type="default".
        if (type == null) {
            type = "default";
        }

        // A null key can never match, so the reader is closed and null returned without parsing.
        if (key == null) {
            closeFileReader(fr);
            return strResult;
        }

        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();

            parser.setInput(fr);
            int eventType = parser.getEventType();
            // Walks every start tag regardless of its element name; only the type and name
            // attributes decide a match.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        String tempType = parser.getAttributeValue(null, "type");
                        String tempKey = parser.getAttributeValue(null, "name");
                        String tempValue = parser.getAttributeValue(null, "value");
                        Log.d(TAG, "eventType = " + eventType + "; tagName = " + tag
                                + "; type = " + tempType + "; name = " + tempKey
                                + "; value = " + tempValue);
                        // The first tag whose type and name both match wins, and its value
                        // attribute is returned, which is null if that tag has no value attribute.
                        if (type.equals(tempType)) {
                            if (key.equals(tempKey)) {
                                strResult = tempValue;
                                // Returning inside the try still runs the finally block, so the
                                // reader is closed on the match path too.
                                return strResult;
                            }
                        }

                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.d(TAG, "XmlPullParserException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "IOException");
            e.printStackTrace();
        } finally {
            // Closes the reader on normal end, on a match and on parse or IO errors alike.
            closeFileReader(fr);
        }

        return strResult;
    }

    /**
     * Accepts null and swallows the close exception, so callers can use it from finally blocks
     * without another try.
     */
    private static void closeFileReader(FileReader fr) {
        if (fr != null) {
            try {
                fr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get location mode.
     * @param context context
     * @return 0 is off, 1 is sensors only, 2 is battery saving,
     * 3 is high accuracy
     */
    public static int getLocationMode(Context context) {
        // Reads the secure setting, defaulting to off when it is absent; the result lines up with
        // the LOCATION_MODE_* constants above.
        int currMode = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        return currMode;
    }

    /**
     * Get if the system location is enabled.
     * @param context context
     * @return true is open, false is close
     */
    public static boolean isLocationEnabled(Context context) {
        // Any of sensors only, battery saving or high accuracy counts as enabled.
        return getLocationMode(context) != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Get device imei.
     * Description:
     * 1.first read value from TelephonyManager.getDeviceId().
     * 2.If error occurs, then read value from SharedPreferences.
     * 3.If error continues, then set value to default.
     * @param context context
     * @return device imei
     */
    public static String getDeviceImei(Context context) {
        String imei = null;
        // Without READ_PHONE_STATE the phone is not queried at all and the method goes straight to
        // the cached value.
        if (PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            // read the ids of both SIM slots on newer versions
            if (VersionUtils.getSdkVersion() > VersionUtils.ANDROID_L_VERSION) {
                // May return two IDs joined by File.separator, for example "111/222", and that
                // joined form is what gets cached and returned.
                imei = getMultiDeviceIDForAndroid(context);
            }
            // Falls back to the single-slot getDeviceId when the multi-slot lookup is skipped or
            // found nothing usable.
            if (TextUtils.isEmpty(imei)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    imei = tm.getDeviceId();
                } catch (SecurityException e) {
                    imei = null;
                }
                // Empty or non-numeric IDs are rejected so they are never cached.
                if (TextUtils.isEmpty(imei) || !isNumeric(imei)) {
                    imei = null;
                }
            }
        }
        // With no fresh ID, the last cached ID is returned, or DEFAULT_IMEI if nothing was ever
        // cached.
        if (TextUtils.isEmpty(imei)) {
            SharedPreferences sp = context.getSharedPreferences("weather_data", Context.MODE_PRIVATE);
            imei = sp.getString("imei_data", DEFAULT_IMEI);
        } else {
            // A fresh ID overwrites the cache, so later calls without permission still see the
            // most recent value.
            SharedPreferences sp = context.getSharedPreferences("weather_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("imei_data", imei);
            editor.commit();
        }

        return imei;
    }

    /**
     * Calls getDeviceId(int) by reflection for slots 0 and 1 and joins the numeric ones; slot 0
     * "123" with an empty slot 1 gives "123", a non-numeric slot 0 with slot 1 "456" gives "456".
     */
    public static String getMultiDeviceIDForAndroid(Context context) {
        StringBuilder builder = new StringBuilder();
        // use context to get TelephonyManager
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Method getDeviceIdMethod = null;
        Class<?>[] classArr = new Class<?>[1];
        classArr[0] = int.class;
        String sim_one;
        String sim_two;

        try {
            // A missing overload or a failed invoke is caught below and leaves the builder empty,
            // so the result is "" rather than null.
            getDeviceIdMethod = tm.getClass().getMethod(METHOD_GET_DEVICE_ID, classArr);
            sim_one = (String) getDeviceIdMethod.invoke(tm, SIM_ONE);
            sim_two = (String) getDeviceIdMethod.invoke(tm, SIM_TWO);

            if (!TextUtils.isEmpty(sim_one) && isNumeric(sim_one)) {
                builder.append(sim_one);
                if (!TextUtils.isEmpty(sim_two) && isNumeric(sim_two)) {
                    // The separator is only added when both slots hold numeric IDs.
                    builder.append(File.separator);
                    builder.append(sim_two);
                }
            } else if (!TextUtils.isEmpty(sim_two) && isNumeric(sim_two)) {
                builder.append(sim_two);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Scans from the last character back; an empty string returns true because the loop never
     * runs, which is why callers test TextUtils.isEmpty first.
     */
    public static boolean isNumeric(String str) {
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Start the auto update alarm without delay.
     * @param context context
     */
    public static void startAutoUpdateService(Context context) {
        // Passing 0 makes the first alarm fire immediately.
        startAutoUpdateService(context, 0);
    }

    public static void startAutoUpdateService(Context context, long delayMillis) {
        Log.d(TAG, "startAutoUpdateService");
        PendingIntent pendingIntent = getAutoUpdatePendingIntent(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any earlier schedule so the repeating alarm is never registered
        // twice.
        am.cancel(pendingIntent);
        // A delay of 0 gives trigger time 0, which is in the past, so AlarmManager fires at once;
        // a delay of 300,000 gives now plus five minutes.
        long triggerAtMillis = (delayMillis == 0) ? 0 : System.currentTimeMillis() + delayMillis;
        try {
            // Repeats every INTERVAL_TIME on RTC, which does not wake the device, so a firing
            // while asleep waits until the device wakes.
            am.setRepeating(AlarmManager.RTC, triggerAtMillis, INTERVAL_TIME, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelAutoUpdateService(Context context) {
        Log.d(TAG, "cancelAutoUpdateService");
        // Built by the same helper as startAutoUpdateService, so the cancel matches the alarm that
        // method registered.
        PendingIntent pendingIntent = getAutoUpdatePendingIntent(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    private static PendingIntent getAutoUpdatePendingIntent(Context context) {
        Intent i = new Intent(context, AutoUpdateService.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any existing PendingIntent for this
        // service; intents for different service classes stay distinct because the component
        // differs.
        return PendingIntent.getService(context, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Schedules LocationUpdateService the same way as the auto-update alarm: cancel, then repeat
     * every two hours starting at once.
     */
    public static void startLocationService(Context context) {
        Log.d(TAG, "startLocationService");
        Intent i = new Intent(context, LocationUpdateService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        try {
            am.setRepeating(AlarmManager.RTC, 0, INTERVAL_TIME, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules HotCityUpdateService once a day on RTC_WAKEUP, so it can wake the device; the
     * first run is immediate because the trigger time is 0.
     */
    public static void startHotCityAlarm(Context mContext) {
        Intent intent = new Intent(mContext, HotCityUpdateService.class);
        PendingIntent hotCityPendingIntent =
                PendingIntent.getService(mContext, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        try {
            manager.setRepeating(AlarmManager.RTC_WAKEUP, 0L, AlarmManager.INTERVAL_DAY,
                    hotCityPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save whether the weather data needs updating.
     * @param needUpdate update or not
     */
    public static void saveNeedUpdate(Context context, boolean needUpdate) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("need_update", needUpdate);
        editor.commit();
    }

    /**
     * Defaults to false when never saved.
     */
    public static boolean isNeedUpdate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("need_update", false);
    }

    public static void saveNeedLocation(Context context, boolean needLocation) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("need_location", needLocation);
        editor.commit();
    }

    public static boolean isNeedLocation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("need_location", false);
    }

    /**
     * Finds this process by matching its pid in the running process list; returns "" when no entry
     * matches.
     */
    public static String getCurProcessName(Context con) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        Log.d("devlog", "pid = " + pid + "; processName = " + processName);
        return processName;
    }

    /**
     * Key "update_time" is shared with removeUpdatedTime and getUpdateTime, and is distinct from
     * the location time keys.
     */
    public static void saveUpdatedTime(Context mContext, long time) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("update_time", time);
        editor.commit();
    }

    public static void removeUpdatedTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("update_time");
        editor.commit();
    }

    public static long getUpdateTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 means no update has been recorded since install or since removeUpdatedTime.
        long times = prefs.getLong("update_time", 0);
        return times;
    }

    /**
     * Show system set location service dialog.
     * @param context context
     * @param onClickListener the dialog's button listener
     */
    public static void showSetSysLocDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        // Both buttons share the one listener, which tells them apart by the which argument.
        Resources res = context.getResources();
        AlertDialog alertDaialog = new AlertDialog.Builder(context).create();
        alertDaialog.setTitle(res.getString(R.string.locateCity));
        alertDaialog.setMessage(res.getString(R.string.system_location_dialog_message));
        alertDaialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(
                R.string.system_location_dialog_btn_positive), onClickListener);
        alertDaialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(
                R.string.system_location_dialog_btn_negative), onClickListener);
        alertDaialog.show();
    }

    /**
     * Check location if off, and show dialog for quick to location set.
     * @param activity activity
     * @return true is enabled, false is disabled
     */
    public static boolean checkLocation(final Activity activity) {
        boolean enabled = true;
        // The dialog is shown and the method returns false at once, without waiting for the user's
        // choice.
        if (!isLocationEnabled(activity)) {
            showSetSysLocDialog(activity, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("dialog", "which = " + which);
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Opens system location settings; the result arrives in the activity's
                            // onActivityResult under request code 1000.
                            startSysLocActivity(activity);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.cancel();
                            break;
                    }
                }
            });
            // The checked flag is set when the dialog is shown, not when a button is pressed, so
            // dismissing the dialog still counts as checked.
            setCheckedGPS(activity, true);
            enabled = false;
        }
        return enabled;
    }

    /**
     * Start the system set location service activity.
     * @param activity activity
     */
    private static void startSysLocActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            // Failure to start the settings screen is only logged and leaves the dialog's result
            // unhandled.
            activity.startActivityForResult(intent, REQUSETCODE_SYSTEM_LOCATION_SERVICES);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setCheckedGPS.
     * @param context context
     * @param value value
     */
    public static void setCheckedGPS(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("need_gps_checked", value);
        editor.commit();
    }

    /**
     * hasCheckedGPS.
     * @param context context
     * @return true is has checked, false is has not checked
     */
    public static boolean hasCheckedGPS(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false until checkLocation or a caller sets it.
        boolean hasChecked = prefs.getBoolean("need_gps_checked", false);
        return hasChecked;
    }

    /**
     * Only stamps the current time when refreshNeed is false, so a pending refresh leaves the last
     * completed time in place.
     */
    public static void saveRefreshTime(Context context, boolean refreshNeed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!refreshNeed) {
            editor.putLong("refresh_time", System.currentTimeMillis());
        }
        editor.putBoolean("refresh_need", refreshNeed);
        editor.commit();
    }

    public static void removeRefreshTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("refresh_time");
        editor.remove("refresh_need");
        editor.commit();
    }

    /**
     * True when a refresh is flagged as needed or more than ten minutes (600,000 ms) have passed
     * since the stored refresh time.
     */
    public static boolean canRefreshTime(Context context) {
        boolean canRefresh = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        canRefresh = prefs.getBoolean("refresh_need", false);
        long refreshTime = prefs.getLong("refresh_time", 0);
        // The absolute value also lets a clock set backwards by over ten minutes allow a refresh;
        // with no stored time the default 0 makes the gap huge, so it returns true.
        if (Math.abs(System.currentTimeMillis() - refreshTime) > 10 * MINUTE) {
            canRefresh = true;
        }
        return canRefresh;
    }

    /**
     * Writes all fourteen located-city fields in one commit; latitude and longitude are stored as
     * strings.
     */
    public static void saveCityInfo(Context context, CityInfo cityinfo) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LOCATED_CITY_ID, cityinfo.getCityId());
        editor.putString(LOCATED_CITY_SOURCE, cityinfo.getSourceType());
        editor.putString(LOCATED_CITY_NAME, cityinfo.getName());
        editor.putString(LOCATED_CITY_COUNTRY, cityinfo.getCountry());
        editor.putString(LOCATED_CITY_COUNTRY_ID, cityinfo.getCountryID());
        editor.putString(LOCATED_CITY_COUNTRY_CODE, cityinfo.getCountryCode());
        editor.putString(LOCATED_CITY_ADMIN1, cityinfo.getAdmin1());
        editor.putString(LOCATED_CITY_ADMIN1_ID, cityinfo.getAdmin1ID());
        editor.putString(LOCATED_CITY_ADMIN2, cityinfo.getAdmin2());
        editor.putString(LOCATED_CITY_ADMIN2_ID, cityinfo.getAdmin2ID());
        editor.putString(LOCATED_CITY_ADMIN3, cityinfo.getAdmin3());
        editor.putString(LOCATED_CITY_ADMIN3_ID, cityinfo.getAdmin3ID());
        editor.putString(LOCATED_CITY_LATITUDE, cityinfo.getLatitude());
        editor.putString(LOCATED_CITY_LONGITUDE, cityinfo.getLongitude());
        editor.commit();
    }

    public static void removeCityInfo(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(LOCATED_CITY_ID);
        editor.remove(LOCATED_CITY_SOURCE);
        editor.remove(LOCATED_CITY_NAME);
        editor.remove(LOCATED_CITY_COUNTRY);
        editor.remove(LOCATED_CITY_COUNTRY_ID);
        editor.remove(LOCATED_CITY_COUNTRY_CODE);
        editor.remove(LOCATED_CITY_ADMIN1);
        editor.remove(LOCATED_CITY_ADMIN1_ID);
        editor.remove(LOCATED_CITY_ADMIN2);
        editor.remove(LOCATED_CITY_ADMIN2_ID);
        editor.remove(LOCATED_CITY_ADMIN3);
        editor.remove(LOCATED_CITY_ADMIN3_ID);
        editor.remove(LOCATED_CITY_LATITUDE);
        editor.remove(LOCATED_CITY_LONGITUDE);
        editor.commit();
    }

    /**
     * Missing keys read back as empty strings, so after removeCityInfo this returns a CityInfo
     * with every field "" rather than null.
     */
    public static CityInfo getCityInfoFromPreferences(Context context) {
        CityInfo city = new CityInfo();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Saved with getCityId but restored with setId.
        city.setId(prefs.getString(LOCATED_CITY_ID, ""));
        city.setSourceType(prefs.getString(LOCATED_CITY_SOURCE, ""));
        city.setName(prefs.getString(LOCATED_CITY_NAME, ""));
        city.setCountry(prefs.getString(LOCATED_CITY_COUNTRY, ""));
        city.setCountryID(prefs.getString(LOCATED_CITY_COUNTRY_ID, ""));
        city.setCountryCode(prefs.getString(LOCATED_CITY_COUNTRY_CODE, ""));

        city.setAdmin1(prefs.getString(LOCATED_CITY_ADMIN1, ""));
        city.setAdmin1ID(prefs.getString(LOCATED_CITY_ADMIN1_ID, ""));
        city.setAdmin2(prefs.getString(LOCATED_CITY_ADMIN2, ""));
        city.setAdmin2ID(prefs.getString(LOCATED_CITY_ADMIN2_ID, ""));
        city.setAdmin3(prefs.getString(LOCATED_CITY_ADMIN3, ""));
        city.setAdmin3ID(prefs.getString(LOCATED_CITY_ADMIN3_ID, ""));
        city.setLatitude(prefs.getString(LOCATED_CITY_LATITUDE, ""));
        city.setLongitude(prefs.getString(LOCATED_CITY_LONGITUDE, ""));
        return city;
    }

    /**
     * A null configInfo writes nothing, but commit still runs.
     */
    public static void saveConfig(Context context, ConfigInfo configInfo) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (configInfo != null) {
            editor.putString("server_config_source_type", configInfo.getSourceType());
            editor.putString("server_config_domain", configInfo.getDomain());
        }
        editor.commit();
    }

    /**
     * Fills the caller's object instead of returning one; a stored empty string is replaced by the
     * same defaults as a missing key.
     */
    public static void getConfig(Context context, ConfigInfo configInfo) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String type = prefs.getString("server_config_source_type", "yahoo");
        String domain = prefs.getString("server_config_domain", "http://weather.vendor.example");
        if (TextUtils.isEmpty(type)) {
            type = "yahoo";
        }
        if (TextUtils.isEmpty(domain)) {
            domain = "http://weather.vendor.example";
        }
        configInfo.setSourceType(type);
        configInfo.setDomain(domain);
    }

    /**
     * Compares local calendar day numbers, so two times one minute apart across local midnight
     * count as different days.
     */
    public static boolean isNextDay(long lastTimes, long currentTimes) {
        long currentDay = toDay(currentTimes);
        long lastDay = toDay(lastTimes);
        Log.d("devlog1", "nowDay = " + currentDay + "; beforeDay + " + lastDay);
        return toDay(currentTimes) != toDay(lastTimes);
    }

    /**
     * Shifts UTC millis by the zone offset in effect at that moment before dividing; with a +8
     * hour offset (28,800,000 ms), 57,600,000 ms becomes 86,400,000 and so day 1.
     */
    private static long toDay(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY;
    }

    public static void recordConfigServerDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("server_config_date", System.currentTimeMillis());
        editor.commit();
    }

    public static long getConfigServerDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 signals that no server config date was ever recorded.
        long date = preferences.getLong("server_config_date", -1);
        return date;
    }

    /**
     * Revise bangladesh/dhaka.
     * @param cityInfo cityInfo
     */
    public static void reviseBangladeshDhaka(CityInfo cityInfo) {
        // Only when the country ID matches this value: the admin2 entry becomes the city if its ID
        // matches, otherwise the admin1 entry if its ID matches, and any other case leaves the
        // city as it was.
        if ("23424759".equals(cityInfo.getCountryID())) {
            if ("23706470".equals(cityInfo.getAdmin2ID())) {
                cityInfo.setId(cityInfo.getAdmin2ID());
                cityInfo.setName(cityInfo.getAdmin2());
            } else if ("2344791".equals(cityInfo.getAdmin1ID())) {
                cityInfo.setId(cityInfo.getAdmin1ID());
                cityInfo.setName(cityInfo.getAdmin1());
            }
        }
    }

    public static boolean setWeatherUsed(Context context, int weahterUsed) {
        long starttime = System.currentTimeMillis();
        boolean ret = false;
        int _id = -1;
        Uri uri = Uri.parse(SETTINGS_URL);
        ContentValues values = new ContentValues();
        values.put("weather_used", weahterUsed);
        ContentResolver cr = context.getContentResolver();

        // Only the first row is considered; its _id decides between inserting and updating.
        Cursor c = cr.query(uri, null, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    _id = c.getInt(c.getColumnIndex("_id"));
                }
            }
            c.close();
            c = null;
        }
        // No row, or a null cursor, leads to an insert; an insert that throws or returns null
        // reports false.
        if (_id == -1) {
            try {
                if (cr.insert(uri, values) != null)
                    ret = true;
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
        } else {
            // Updates by the _id found above; zero rows changed reports false.
            String where = "_id" + "=" + _id;
            int mCount = cr.update(uri, values, where, null);
            if (mCount > 0)
                ret = true;
        }
        // Listeners are notified only when the write succeeded.
        if (ret) {
            Intent intent = new Intent();
            intent.setAction(ACTION_WEATHER_SETTING_CHANGED);
            context.sendBroadcast(intent);
        }
        long diff = System.currentTimeMillis() - starttime;
        Log.d(TAG, "[setWeatherUsed], dur:" + diff);
        return ret;
    }

    public static int getWeatherUsed(Context context) {
        long starttime = System.currentTimeMillis();
        int value = -1;
        Uri uri = Uri.parse(SETTINGS_URL);
        // Reads weather_used from the first row; a null cursor or empty table leaves value at -1.
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    value = c.getInt(c.getColumnIndex("weather_used"));
                }
            }
            c.close();
            c = null;
        }
        // When nothing is stored, WEATHER_UNUSED is both returned and written back, which also
        // sends the settings-changed broadcast.
        if (value == -1) {
            value = WEATHER_UNUSED;
            setWeatherUsed(context, value);
        }
        long diff = System.currentTimeMillis() - starttime;
        Log.d(TAG, "[getWeatherUsed], value:" + value + ", dur:" + diff);
        return value;
    }

    public static int getCurrentUserId(Context context) {
        int userId = 0;
        try {
            // Calls UserManager.get(Context) and getUserHandle by reflection; get is static, so
            // the receiver passed to invoke is not used.
            Class<?> userManagerClass = Class.forName("android.os.UserManager");
            Method get = userManagerClass.getMethod("get", Context.class);
            UserManager userManager = (UserManager) get.invoke(userManagerClass, context);
            Method getUserHandle = userManagerClass.getMethod("getUserHandle");
            userId = (Integer) getUserHandle.invoke(userManager);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Stays 0 if any reflective step fails.
        return userId;
    }

    public static boolean isHostUser(Context context) {
        int user_id = getCurrentUserId(context);
        // User 0 counts as the host user, so a failed lookup in getCurrentUserId also reports
        // true.
        return user_id == 0;
    }

    public static boolean isHasDebugTheme() {
        // Checks debug_theme.jpg, then .png, then .jpeg in the external storage folder; the first
        // one that exists as a regular file wins.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+CONFIG_FOLDER;
        File file = new File(dir, "debug_theme.jpg");
        if (null == file || !file.isFile()){
            file = new File(dir, "debug_theme.png");
        }
        if (null == file || !file.isFile()){
            file = new File(dir, "debug_theme.jpeg");
        }
        return (null != file && file.isFile());
    }

    /**
     * Uses the same search order as isHasDebugTheme; returns null when none exists, and decodeFile
     * can also return null for a file it cannot decode.
     */
    public static Bitmap readDebugTheme() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+CONFIG_FOLDER;
        Bitmap bm = null;
        File file = new File(dir, "debug_theme.jpg");
        if (null == file || !file.isFile()){
            file = new File(dir, "debug_theme.png");
        }
        if (null == file || !file.isFile()){
            file = new File(dir, "debug_theme.jpeg");
        }
        if (null != file && file.isFile()){
            bm = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bm;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        boolean availble = true;
        // A non-empty gmsversion system property counts as available without asking Play Services.
        final String mVersion = BaseConfigs.systemPropertiesGet("ro.com.google.gmsversion", "");
        if (TextUtils.isEmpty(mVersion)) {
            GoogleApiAvailability mGAPI = GoogleApiAvailability.getInstance();
            if (mGAPI == null) {
                availble = false;
            } else {
                int connectionStatusCode = mGAPI.isGooglePlayServicesAvailable(context);
                // A service that needs a version update still counts as available; any other
                // non-success status gives false.
                if (!(connectionStatusCode == ConnectionResult.SUCCESS || connectionStatusCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)) {
                    availble = false;
                }
            }
        }
        return availble;
    }
}
