/*
 * Runs one weather refresh round for the saved cities each time the service is started, unless the
 * last update was recent, the screen is off, auto update is off, there is no network, or Wi-Fi
 * only is set without Wi-Fi. A start with the DEFAULT_CITY action instead looks up one city by id
 * and, once onCityResult returns it, fetches its weather so onWeatherResult can add it as a new
 * city. Requests go through WeatherInfoManager with this service as listener, and mUpdateCount
 * counts the results still awaited. The last result saves the update time, sends the broadcasts
 * and stops the service. Failed results pass to scheduleRetry, which may set a one-shot alarm that
 * starts the service again ten minutes later.
 */
package com.bravimex.weather3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;

import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.job.listener.UpdateCityListener;
import com.bravimex.weather3.core.service.job.listener.UpdateWeatherListener;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.CommonUtils;

import java.util.List;

/**
 * The service implements both listener interfaces, so the same instance receives the city lookup
 * and every weather result it requests.
 */
public class AutoUpdateService extends Service implements UpdateWeatherListener,
        UpdateCityListener {
    private final static String TAG = AutoUpdateService.class.getName();
    private WeatherCity mCurrentCity = null;
    private WeatherCity mLocatedCity = null;
    private WeatherInfoManager mWeatherInfoManager;
    private WeatherManager mWeatherManager;
    private CityInfo mDefaultCityInfo;
    private String mDefaultCityId;
    /**
     * Set true when a DEFAULT_CITY start asks for a city, and cleared after that city's weather is
     * handled. While true, onCityResult fetches the weather and onWeatherResult adds a city
     * instead of refreshing one.
     */
    private boolean waitingDefaultCityAdded = false;
    private Object mUpdateLock = new Object();
    /**
     * Results still awaited in the current round. A nonzero value makes onStartCommand ignore new
     * starts, and each exit path from onWeatherResult stops the service once it reaches zero.
     */
    private int mUpdateCount = 0;
    /**
     * Static, so it holds the last retry PendingIntent for the process rather than for one service
     * instance.
     */
    private static PendingIntent mPendingIntent = null;
    private PowerManager mPowerManager;
    private DisplayManager mDisplayManager;

    /**
     * Milliseconds, so HOUR is 3,600,000.
     */
    public static final int MINUTE = 60 * 1000;
    public static final int HOUR = 60 * MINUTE;

    public AutoUpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("dev_trace", "AutoUpdateService : onCreate");
        mDefaultCityInfo = new CityInfo();
        mWeatherManager = WeatherManager.getInstance();
        mWeatherInfoManager = WeatherInfoManager.getInstance();
        // The IMEI is set up here, before any request is sent from onStartCommand.
        mWeatherInfoManager.initImei(this.getApplication());
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
    }

    /**
     * From API 20 every display is checked, and the first one that is on or in an unknown state
     * counts as on. An empty display array gives false. Older versions ask PowerManager instead.
     */
    private boolean isScreenOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            Display[] displays = mDisplayManager.getDisplays();
            for (Display display : displays) {
                if (display.getState() == Display.STATE_ON || display.getState() == Display.STATE_UNKNOWN) {
                    return true;
                }
            }
            return false;
        } else {
            return mPowerManager.isScreenOn();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        Context context = getApplicationContext();

        boolean isScreenOn = isScreenOn();

        // Math.abs keeps the gap positive when the saved time is ahead of the clock. For example,
        // a saved time 30 minutes in the future gives 30 minutes, which is under the limit, so the
        // start is ignored.
        long durTime = Math.abs(System.currentTimeMillis() - CommonUtils.getUpdateTime(context));

        Log.d(TAG, "AutoUpdateService : mUpdateCount = " + mUpdateCount + ", durTime:" + durTime);
        // The start is ignored while a previous round still has requests pending, or when the last
        // update was under 119 minutes ago (119 × 60000 = 7,140,000 ms, just under two hours).
        // START_NOT_STICKY keeps the system from restarting the service.
        if (mUpdateCount > 0 || durTime < 119 * MINUTE) {
            stopSelf();
            return START_NOT_STICKY;
        }
        Log.d(TAG, "AutoUpdateService : isScreenOn = " + isScreenOn);
        Logger.write("[AutoUpdateService.onStartCommand], isScreenOn = " + isScreenOn);
        // The saved need-update flag stays true until a later round sends its requests and clears
        // it.
        if (!isScreenOn) {//screen off,not update, and update when screen on.
            CommonUtils.saveNeedUpdate(context, true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // These three values only gate the normal refresh. A DEFAULT_CITY start that passes its
        // checks returns before they are used.
        boolean isNetworkOpened = CommonUtils.isNetworkOpen(context);
        boolean isWifiEnabled = CommonUtils.isWifiEnabled(context);
        boolean isWifiOnly = Settings.isOnlyWifi(context);
        Log.d(TAG, "isNetworkOpened = " + isNetworkOpened + "; isWifiEnabled = " + isWifiEnabled
                + "; isWifiOnly = " + isWifiOnly);
        if (intent != null) {
            Log.d(TAG, "intent : " + intent + "; Action: " + intent.getAction());
            // Taken only for a non-empty default_id while the city limit is not reached. Otherwise
            // the start falls through to the normal refresh. mCurrentCity is cleared so that the
            // broadcast at the end of the round carries no city index.
            if ("com.bravimex.weather3.DEFAULT_CITY".equals(intent.getAction())) {
                String defaultCityId = intent.getStringExtra("default_id");
                if (defaultCityId != null && !defaultCityId.isEmpty()) {
                    boolean isCityLimited = isCityLimited();
                    if (!isCityLimited) {
                        mCurrentCity = null;
                        mDefaultCityId = defaultCityId;
                        waitingDefaultCityAdded = true;
                        mWeatherInfoManager.getCityByCityId(defaultCityId, this);
                        // Returns with the default start mode from Service. The lookup result
                        // arrives later in onCityResult, and the service keeps running until then.
                        return super.onStartCommand(intent, flags, startId);
                    }
                }
            }
        }

        if (!Settings.isAutoUpdate(context)) {
            stopSelf();
            return START_NOT_STICKY;
        } else {
            if (!isNetworkOpened) {
                stopSelf();
                return START_NOT_STICKY;
            }

            if (isWifiOnly && !isWifiEnabled) {
                stopSelf();
                return START_NOT_STICKY;
            }
        }

        String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString();
        Log.i(TAG, "===>AUTO UPDATE WEATHER, <<<<< time:" + date + " >>>>>");
        // These time zone lookups are not counted in mUpdateCount, so the round can finish without
        // waiting for them.
        checkCityTimeZone();
        mCurrentCity = mWeatherManager.getCurrentCity();
        mLocatedCity = mWeatherManager.getLocatedCity();
        List<WeatherCity> list = mWeatherManager.getWeatherCityList();
        if (list != null) {
            // The counter starts at the list size and drops once for each duplicate skipped below.
            // Each remaining result lowers it in onWeatherResult.
            mUpdateCount = list.size();
        }
        Logger.write("[AutoUpdateService.onStartCommand], begin updateWeather mUpdateCount= " + mUpdateCount);
        if (mUpdateCount > 0) {
            for (WeatherCity city : list) {
                if (city == null) {
                    continue;//for
                }
                Log.i(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL<===");
                Log.i(TAG, "cityId=" + city.getCityId() + ", name=" + city.getCityName());
                // A saved entry whose city id matches the located city but whose row id differs is
                // skipped, so that weather is fetched once, through the located entry. For
                // example, located row 5 and saved row 7 both with city id X: row 7 is skipped.
                if (mLocatedCity != null && mLocatedCity.getId() != city.getId() &&
                        mLocatedCity.getCityId().equals(city.getCityId())) {
                    Log.i(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL, SKIP<===");
                    --mUpdateCount;
                    continue;
                }
                mWeatherInfoManager.getCityWeather(city.getCityId(), this);
            }
        } else {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Cleared once the requests are sent, before any result arrives.
        CommonUtils.saveNeedUpdate(context, false);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWeatherResult(int reqCode, int errCode, String cityWeather, WeatherInfo weatherInfo) {
        // Every result lowers the count first, whether it succeeded or failed.
        synchronized (mUpdateLock) {
            --mUpdateCount;
        }
        // Only errCode 1000 takes the result path. Any other code goes to scheduleRetry for a
        // possible retry.
        if (errCode == NetUtil.RESULT_OK) {
            // An empty result is dropped. The service stops here only if this was the last one
            // awaited.
            if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getCityID())) {
                if (mUpdateCount == 0) {
                    stopSelf();
                }
                return;
            }
            Log.d(TAG, "onGetWeatherInfoById, cityId=" + weatherInfo.getCityID() + ", name=" + weatherInfo.getCityName());
            Logger.write("[AutoUpdateService.onWeatherResult], weatherInfo:" + weatherInfo);
            // A good result resets the stored retry count, so a later failure gets the full number
            // of retries.
            saveUpdateRetries(0);
            // Normal refresh: the name and time zone of the saved city matching the result are
            // written onto the result before it is saved.
            if (!waitingDefaultCityAdded) {
                WeatherCity resultCity = mWeatherManager.getWeatherCity(weatherInfo.getCityID());
                if (resultCity != null) {
                    weatherInfo.getLocation().cityName = resultCity.getCityName();
                    weatherInfo.getLocation().timeZone = resultCity.getTimeZone();
                }
                mWeatherManager.updateWeatherInfo(weatherInfo);
            } else if (!isCityLimited()) {
                CityInfo cityInfo = new CityInfo();
                cityInfo.setId(mDefaultCityId);
                String name = "";
                if (mDefaultCityInfo != null) {
                    name = mDefaultCityInfo.getName();
                }

                if (!TextUtils.isEmpty(name)) {
                    cityInfo.setName(name);
                } else {
                    cityInfo.setName(weatherInfo.getCityName());
                }

                if (TextUtils.isEmpty(cityInfo.getCityId())) {
                    Log.i(TAG, "onGetWeatherInfoById, cityId is null");
                    if (mUpdateCount == 0) {
                        stopSelf();
                    }
                    return;
                }

                String cityId = mWeatherManager.processCityWeather(cityInfo, weatherInfo);
                WeatherCity screenCity = mWeatherManager.getWeatherCity(mDefaultCityId);
                Intent intent = new Intent(CommonUtils.AUTO_UPDATED_BROADCAST);

                intent.putExtra("default_city_added", true);
                if (screenCity != null) {
                    intent.putExtra(CommonUtils.UPDATED_WEATHER_CITY_INDEX,
                            screenCity.getId());
                }
                this.sendBroadcast(intent);
                Log.d(TAG, "cityId = " + cityId);
                if (!TextUtils.isEmpty(cityId)) {
                    CommonUtils.defaultCityAddedSave(this, true);
                }
                waitingDefaultCityAdded = false;
                if (mDefaultCityInfo != null) {
                    mDefaultCityInfo.clear();
                    mDefaultCityId = null;
                }

                WeatherCity cityLocated = mWeatherManager.getLocatedCity();
                if (cityLocated == null) {
                    startLocationService(this);
                }
            } else {
                // The city limit was reached between the lookup and the result, so the pending
                // default city is dropped without being saved.
                waitingDefaultCityAdded = false;
                if (mDefaultCityInfo != null) {
                    mDefaultCityInfo.clear();
                    mDefaultCityId = null;
                }
            }
            // On the last result the update time is saved, which starts the interval checked in
            // onStartCommand. The notification and refresh broadcasts are then sent.
            if (mUpdateCount == 0) {
                Log.i(TAG, "[onGetWeatherInfoById]mUpdateCount=" + mUpdateCount);

                CommonUtils.saveUpdatedTime(this, System.currentTimeMillis());

                sendNotification();

                Intent intent = new Intent(CommonUtils.AUTO_UPDATED_BROADCAST);

                if (mCurrentCity != null) {
                    intent.putExtra(CommonUtils.UPDATED_WEATHER_CITY_INDEX,
                            mCurrentCity.getId());
                }
                this.sendBroadcast(intent);
            }
        } else {
            scheduleRetry(getApplicationContext(), errCode);
        }

        // This also stops the service after a failed result once nothing is left pending.
        if (mUpdateCount == 0) {
            stopSelf();
        }
    }

    @Override
    public void onCityResult(int reqCode, int errCode, String msg, List<CityInfo> cityInfos) {
        // Only a successful REQUEST_CITY_BY_WOEID reply with at least one city continues, and only
        // its first entry is used. The counter is raised before the weather request so that the
        // matching decrement in onWeatherResult balances it. Every other case stops the service.
        if (reqCode == NetUtil.REQUEST_CITY_BY_WOEID &&
                errCode == NetUtil.RESULT_OK) {
            if (cityInfos != null && cityInfos.size() > 0) {
                CityInfo cityInfo = cityInfos.get(0);
                if (waitingDefaultCityAdded) {
                    mDefaultCityInfo.copyFrom(cityInfo);
                    synchronized (mUpdateLock) {
                        ++mUpdateCount;
                    }
                    mWeatherInfoManager.getCityWeather(mDefaultCityId, this);
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    private boolean isCityLimited() {
        int number = mWeatherManager.getCityCount();
        WeatherCity cityLocated = mWeatherManager.getLocatedCity();
        // one slot is kept for the located city when it is absent
        return (cityLocated == null) ? (number >= 9)
                : (number >= CommonUtils.MAX_CITY_NUMBER);
    }

    /**
     * Does nothing when auto update is off. Network and unknown errors raise the stored count and
     * set an alarm while it is below 2: 0 becomes 1 with an alarm, 1 becomes 2 with an alarm, and
     * 2 is reset to 0 with no alarm. Other error codes save the count unchanged and set no alarm.
     */
    private void scheduleRetry(Context context, int errCode) {
        Log.d(TAG, "updateAutoUpdate");
        // Get the alarm manager.
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        long time;
        boolean hasRetry = false;
        long retryTimes = 0;
        if (Settings.isAutoUpdate(context)) {
            // The retry time is ten minutes from now (600,000 ms).
            time = System.currentTimeMillis() + 10 * MINUTE;

            retryTimes = getUpdateRetries(context);
            switch (errCode) {
                case NetUtil.RESULT_NETWORK_ERROR:
                case NetUtil.RESULT_UNKNOWN_ERROR:
                    if (retryTimes < 2) {
                        ++retryTimes;
                        hasRetry = true;
                    } else {
                        hasRetry = false;
                        retryTimes = 0;
                    }
                    break;
                default:
                    break;
            }
        } else {
            return;
        }

        Log.d(TAG, "updateAutoUpdate: retryTimes = " + retryTimes);
        saveUpdateRetries(retryTimes);

        if (hasRetry) {
            // Schedule an update alarm some time from now.
            Intent updateIntent = new Intent();
            updateIntent.setClass(context, AutoUpdateService.class);

            // Request code 1 keeps this one-shot alarm apart from the repeating alarm (request
            // code 0), which stays set; setting it again replaces a retry still pending. RTC does
            // not wake the device; the alarm fires once the device is awake.
            mPendingIntent = PendingIntent.getService(context, 1,
                    updateIntent, 0);
            am.set(AlarmManager.RTC, time, mPendingIntent);
        }
    }

    /**
     * commit writes the count synchronously, so a start caused by the alarm reads the new value.
     */
    private void saveUpdateRetries(long times) {
        Context context = getApplicationContext();
        SharedPreferences sharepreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharepreferences.edit();

        editor.putLong("update_retry_times",
                times);

        editor.commit();
    }

    /**
     * Gives 0 when no retry count has been saved.
     */
    public static long getUpdateRetries(Context context) {
        SharedPreferences sharepreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sharepreferences.getLong(
                "update_retry_times", 0);
    }

    /**
     * The broadcast carries only the action and no extras.
     */
    private void sendNotification() {
        Log.d(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction(CommonUtils.NOTIFICATION_UPDATE_BROADCAST);

        this.sendBroadcast(intent);
    }

    /**
     * Started only when adding a default city and no located city exists yet.
     */
    private void startLocationService(Context context) {
        Intent intent = new Intent(context, LocationUpdateService.class);
        startService(intent);
    }

    /**
     * Each city id stored without a time zone gets its own lookup. A successful reply with a
     * non-empty city id writes that zone back through WeatherManager. Failed or empty replies are
     * ignored and leave the city without a zone.
     */
    private void checkCityTimeZone() {
        List<String> cityLists = mWeatherManager.getCityIdsWithoutTimeZone();
        if (cityLists != null && cityLists.size() > 0) {
            for (int i = 0; i < cityLists.size(); i++) {
                mWeatherInfoManager.getCityByCityId(cityLists.get(i),
                        new UpdateCityListener() {
                            @Override
                            public void onCityResult(int reqCode, int errCode, String msg, List<CityInfo> cityInfos) {
                                if (errCode == NetUtil.RESULT_OK) {
                                    if (cityInfos != null && cityInfos.size() > 0) {
                                        CityInfo cityInfo = cityInfos.get(0);
                                        String cityId = cityInfo.getCityId();
                                        if (!TextUtils.isEmpty(cityId)) {
                                            mWeatherManager.updateCityTimeZone(cityId, cityInfo.getTimeZone());
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }
}
