/*
 * Sets up and dispatches city and weather lookups through one shared instance that holds the
 * active and debug server settings, a language tag and a device id. Each request method builds a
 * NetOption from that shared state, wraps it in a city or weather job and submits it to the thread
 * pool in network mode, returning the Future. init must run before any request, since it supplies
 * the pool and reads the device id, and a ConfigInfo must be set for whichever mode is active.
 * Located-city lookups skip the pool and go through NetLocation instead. The device id is read
 * only when the phone-state permission is granted: per-slot ids are tried first, then the single
 * getDeviceId call.
 */
package com.bravimex.weather3.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bravimex.weather3.core.service.NetLocation;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.common.thread.Future;
import com.bravimex.weather3.core.service.common.thread.ThreadPool;
import com.bravimex.weather3.core.service.job.UpdateCityJob;
import com.bravimex.weather3.core.service.job.UpdateWeatherJob;
import com.bravimex.weather3.core.service.job.listener.LocatedCityListener;
import com.bravimex.weather3.core.service.job.listener.UpdateCityListener;
import com.bravimex.weather3.core.service.job.listener.UpdateWeatherListener;
import com.bravimex.weather3.core.service.model.ConfigInfo;
import com.bravimex.weather3.core.service.model.NetOption;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class WeatherInfoManager {
    private static final String TAG;
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static WeatherInfoManager sWeatherInfoManager;
    private ConfigInfo mConfigInfo;
    /**
     * May be supplied whole by setDebugConfigInfo or built field by field by setDomain and
     * setSourceType; configOption reads it only while mDebugEnabled is true.
     */
    private ConfigInfo mDebugConfigInfo;
    private boolean mDebugEnabled;
    /**
     * Either null or a non-empty value, as getDeviceImei never returns an empty string.
     */
    private String mDeviceId;
    /**
     * Language and country joined by a hyphen, first taken from the default locale in the
     * constructor.
     */
    private String mLanguage;
    private ThreadPool mThreadPool;

    private static final String METHOD_GET_DEVICE_ID = "getDeviceId";
    /**
     * Slot indexes passed to the reflected getDeviceId(int) call.
     */
    private static final int SIM_ONE = 0;
    private static final int SIM_TWO = 1;

    static {
        TAG = WeatherInfoManager.class.getName();
        sWeatherInfoManager = null;
    }

    /**
     * Seeding the language here means requests carry a language even if setLanguage is never
     * called.
     */
    private WeatherInfoManager() {
        this.mDebugEnabled = false;
        resetLanguage();
    }

    public static WeatherInfoManager getInstance() {
        if (sWeatherInfoManager == null) {
            sWeatherInfoManager = new WeatherInfoManager();
        }
        return sWeatherInfoManager;
    }

    /**
     * Request methods dereference mThreadPool, so this must run before any of them.
     */
    public void init(Context context, ThreadPool pool) {
        this.mThreadPool = pool;
        initImei(context);
    }

    public void initImei(Context context) {
        this.mDeviceId = getDeviceImei(context);
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public String getLanguage() {
        return this.mLanguage;
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        this.mConfigInfo = configInfo;
    }

    public void setDebugConfigInfo(ConfigInfo configInfo) {
        this.mDebugConfigInfo = configInfo;
    }

    public void setDebugEnabled(boolean enabled) {
        this.mDebugEnabled = enabled;
    }

    /**
     * Every request method follows the same order: configOption fills the shared fields first,
     * then the request-specific fields and request type are set, so the specific values are never
     * overwritten.
     */
    public Future getCityByName(String cityName, UpdateCityListener listener) {
        NetOption option = new NetOption();
        configOption(option);
        option.setCityName(cityName);
        option.setRequestType(NetUtil.REQUEST_CITY_BY_NAME);
        UpdateCityJob job = new UpdateCityJob(option);
        job.setListener(listener);
        return this.mThreadPool.submit(job, null, ThreadPool.MODE_NETWORK);
    }

    public Future getCityByCityId(String cityId, UpdateCityListener listener) {
        NetOption option = new NetOption();
        configOption(option);
        option.setCityId(cityId);
        // The city id is sent under the WOEID request type, the same pairing getCityWeather uses.
        option.setRequestType(NetUtil.REQUEST_CITY_BY_WOEID);
        UpdateCityJob job = new UpdateCityJob(option);
        job.setListener(listener);
        return this.mThreadPool.submit(job, null, ThreadPool.MODE_NETWORK);
    }

    /**
     * Coordinates are passed on as the caller's strings, with no parsing or range check here.
     */
    public Future getCityByGeo(String latitude, String longitude, UpdateCityListener listener) {
        NetOption option = new NetOption();
        configOption(option);
        option.setGeoLat(latitude);
        option.setGeoLong(longitude);
        option.setRequestType(NetUtil.REQUEST_CITY_BY_GEO);
        UpdateCityJob job = new UpdateCityJob(option);
        job.setListener(listener);
        return this.mThreadPool.submit(job, null, ThreadPool.MODE_NETWORK);
    }

    public Future getHotCity(String cityType, String countryCode, UpdateCityListener listener) {
        NetOption option = new NetOption();
        configOption(option);
        option.setCityType(cityType);
        option.setCountryCode(countryCode);
        option.setRequestType(NetUtil.REQUEST_HOT_CITY);
        UpdateCityJob job = new UpdateCityJob(option);
        job.setListener(listener);
        return this.mThreadPool.submit(job, null, ThreadPool.MODE_NETWORK);
    }

    public Future getCityWeather(String cityId, UpdateWeatherListener listener) {
        NetOption option = new NetOption();
        configOption(option);
        option.setCityId(cityId);
        option.setRequestType(NetUtil.REQUEST_WEATHER_BY_WOEID);
        UpdateWeatherJob job = new UpdateWeatherJob(option);
        job.setListener(listener);
        return this.mThreadPool.submit(job, null, ThreadPool.MODE_NETWORK);
    }

    /**
     * Uses the NetLocation instance rather than the pool, and sets the listener before
     * startLocation so results from that start reach it; the instance is returned so the caller
     * can keep it.
     */
    public NetLocation getLocatedCity(Context context, LocatedCityListener listener, boolean isforce) {
        Logger.i(TAG, "getLocatedCity");
        NetLocation netLocation = NetLocation.getInstance(context);
        netLocation.setLocatedCityListener(listener);
        netLocation.startLocation(isforce);
        return netLocation;
    }

    /**
     * Both branches read the chosen ConfigInfo with no null check, so enabling debug without a
     * debug config, or disabling it without a main config, throws NullPointerException here.
     */
    private void configOption(NetOption option) {
        if (this.mDebugEnabled) {
            option.setDomain(this.mDebugConfigInfo.getDomain());
            option.setSourceType(this.mDebugConfigInfo.getSourceType());
        } else {
            option.setDomain(this.mConfigInfo.getDomain());
            option.setSourceType(this.mConfigInfo.getSourceType());
        }
        // Language and device id are copied at call time, so later setLanguage or resetLanguage
        // calls affect only requests made afterwards.
        option.setLanguage(this.mLanguage);
        option.setDeviceId(this.mDeviceId);
    }

    /**
     * Null or empty domains are ignored. The debug config is created on demand, so this works
     * before setDebugConfigInfo, but a later setDebugConfigInfo replaces the object and this value
     * with it.
     */
    public void setDomain(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            if (this.mDebugConfigInfo == null) {
                this.mDebugConfigInfo = new ConfigInfo();
            }
            this.mDebugConfigInfo.setDomain(domain);
        }
    }

    public void setSourceType(String sourceType) {
        if (!TextUtils.isEmpty(sourceType)) {
            if (this.mDebugConfigInfo == null) {
                this.mDebugConfigInfo = new ConfigInfo();
            }
            this.mDebugConfigInfo.setSourceType(sourceType);
        }
    }

    /**
     * For a default locale of en_US the tag is "en-US"; a locale with no country gives a trailing
     * hyphen, such as "en-".
     */
    public void resetLanguage() {
        Locale locale = Locale.getDefault();
        this.mLanguage = locale.getLanguage() + "-" + locale.getCountry();
        Logger.i("HotCityUpdateService", "resetLanguage, language:" + this.mLanguage);
    }

    /**
     * Returns null when the permission is missing. Otherwise the multi-slot result is used if it
     * is non-empty; if not, the single getDeviceId call is tried, and a SecurityException or a
     * non-numeric or empty result gives null.
     */
    public static String getDeviceImei(Context context) {
        String deviceId = null;
        if (checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = getMultiDeviceIDForAndroid(context);
            if (TextUtils.isEmpty(deviceId)) {
                try {
                    deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (SecurityException e) {
                    deviceId = null;
                }
                if (TextUtils.isEmpty(deviceId) || !isNumeric(deviceId)) {
                    deviceId = null;
                }
            }
        }
        return deviceId;
    }

    // Reads the IMEIs of both SIM slots through getDeviceId(int) and joins the valid ones with "_"
    public static String getMultiDeviceIDForAndroid(Context context) {
        // Stays empty until a valid id is appended, and the appends come only after both
        // reflective calls succeed, so any exception below returns an empty string.
        StringBuilder deviceId = new StringBuilder();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method method = telephonyManager.getClass().getMethod(METHOD_GET_DEVICE_ID, new Class[]{Integer.TYPE});
            String simOneImei = (String) method.invoke(telephonyManager, new Object[]{Integer.valueOf(SIM_ONE)});
            String simTwoImei = (String) method.invoke(telephonyManager, new Object[]{Integer.valueOf(SIM_TWO)});
            // Outcomes: both slots valid gives "111_222", only slot one gives "111", only slot two
            // gives "222", and neither gives an empty string.
            if (TextUtils.isEmpty(simOneImei) || !isNumeric(simOneImei)) {
                if (!(TextUtils.isEmpty(simTwoImei) || !isNumeric(simTwoImei))) {
                    deviceId.append(simTwoImei);
                }
                return deviceId.toString();
            }
            deviceId.append(simOneImei);
            if (!(TextUtils.isEmpty(simTwoImei) || !isNumeric(simTwoImei))) {
                deviceId.append("_");
                deviceId.append(simTwoImei);
            }
            return deviceId.toString();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return deviceId.toString();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
            return deviceId.toString();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
            return deviceId.toString();
        } catch (Exception e4) {
            e4.printStackTrace();
            return deviceId.toString();
        }
    }

    /**
     * Below Android M, permissions are granted at install time, so this reports granted without
     * asking; from M on it asks the context.
     */
    public static int checkSelfPermission(Context context, String permission) {
        int result = PackageManager.PERMISSION_GRANTED;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            result = context.checkSelfPermission(permission);
        return result;
    }

    /**
     * Scans from the last character backwards and stops at the first non-digit, so "12a4" checks
     * '4' and then fails on 'a'. An empty string returns true right away, which is why callers
     * test for empty first. Character.isDigit also accepts Unicode digits outside ASCII.
     */
    public static boolean isNumeric(String deviceId) {
        int i = deviceId.length();
        do {
            i--;
            if (i < 0) {
                return true;
            }
        } while (Character.isDigit(deviceId.charAt(i)));
        return false;
    }
}
