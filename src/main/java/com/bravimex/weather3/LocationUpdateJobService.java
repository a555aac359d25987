/*
 * Runs one location refresh, started either as a scheduled job (onStartJob) or as a plain started
 * service (onStartCommand); both entry points go through shouldStartLocate, which checks screen,
 * permission, settings and privacy consent before starting a fix. A fix comes first from the
 * BDLocation listener and falls back to the system location task, and the coordinates are then
 * turned into a city by a geo query answered in onCityResult. That result is posted to the
 * handler, which either requests weather (answered in onWeatherResult) or ends the work. Each
 * outcome is announced with sendLocatedBroadcast, and finishWork ends the run in the way that
 * matches how it was started.
 */
package com.bravimex.weather3;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.bravimex.weather3.application.WeatherApplication;
import com.bravimex.weather3.core.WeatherCore;
import com.bravimex.weather3.core.model.CityInfo;
import com.bravimex.weather3.core.model.CityInfo2;
import com.bravimex.weather3.core.model.WeatherData;
import com.bravimex.weather3.core.service.LocationTask;
import com.bravimex.weather3.core.service.ResultCodes;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.common.request.CancelableRequest;
import com.bravimex.weather3.core.service.provider.listener.CityListener;
import com.bravimex.weather3.core.service.provider.listener.LocatedListener;
import com.bravimex.weather3.core.service.provider.listener.UpdateCallback;
import com.bravimex.weather3.data.cache.SavedCity;
import com.bravimex.weather3.data.prefs.PreferenceUtils;
import com.bravimex.weather3.settings.LocateSettings;
import com.bravimex.weather3.services.LocationService;
import com.bravimex.weather3.tips.TipsManager;
import com.bravimex.weather3.util.GeoConverter;
import com.bravimex.weather3.util.LocationPrefs;
import com.bravimex.weather3.util.PermissionChecker;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.List;
import java.util.Locale;

/**
 * Acts as the callback for the system location task (onLocatedResult), the geo city lookup
 * (onCityResult) and the weather update (onWeatherResult), so those requests pass this instance as
 * their listener.
 */
public class LocationUpdateJobService extends JobService implements
        LocatedListener,
        CityListener,
        UpdateCallback {
    private static final String TAG = LocationUpdateJobService.class.getName();
    private Context context;
    private WeatherCore weatherManager;
    private LocationService locationService;
    private PowerManager powerManager;
    /**
     * Fix held between the listener and onCityResult, where a non-null value is saved as the
     * SavedCity used by isSameCityAsCache; it is cleared after each city result and before each
     * new start.
     */
    private BDLocation bdLocation;
    /**
     * City picked in onCityResult and later passed to processCityWeather; onWeatherResult has a
     * local of the same name that hides it.
     */
    private CityInfo currentCity;
    /**
     * Counts listener callbacks whose latitude or longitude equals Double.MIN_VALUE; the fallback
     * to system location happens once it has reached 2.
     */
    private int retryCount = 0;
    private CityManager cityWeatherProcessor;

    /**
     * Kept so finishWork can hand it back to jobFinished; it is only set on the job path.
     */
    private JobParameters jobParameters;
    /**
     * True when started through onStartJob and false through onStartCommand; it picks between
     * jobFinished and stopSelf, chooses the background or foreground geo query, and is sent in
     * each broadcast.
     */
    private boolean isBackgroundJob;
    /**
     * A manual request skips the same-city shortcut, runs even when auto-locate is disabled, and
     * ends after the city is found without a weather update; the handler sets it back to false
     * after every message.
     */
    private boolean isManualLocated = false;
    private LocationTask locationTask;

    /**
     * Current geo lookup, kept so stopLocation can cancel it when the service is destroyed.
     */
    CancelableRequest lookupRequest = null;

    /**
     * Posts results back to the thread that owns this Handler, so the broadcasts and the follow-up
     * weather request run in order after the callbacks that send 4097 to 4100.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // city located
                case 4097:
                    if (message.obj != null) {
                        Logger.debug(TAG, "[handleMessage]located success");
                        CityInfo city = (CityInfo) message.obj;
                        // On the automatic path the weather request's callback, onWeatherResult,
                        // calls finishWork, so this branch does not; the manual path has nothing
                        // more to do and ends here.
                        if (!isManualLocated) {
                            Logger.debug(TAG, "[handleMessage]mIsManualLocated:false, update weather");
                            weatherManager.updateWeather(city.getCityId(),
                                    LocationUpdateJobService.this);
                        } else {
                            finishWork();
                        }
                        // Sent after updateWeather has been issued but before the flag reset
                        // below, so the broadcast still carries the manual flag of this run.
                        sendLocatedBroadcast(1000, city);

                        Logger.debug(TAG, "[handleMessage]located success, sendBroadcast");
                    } else {
                        sendLocatedBroadcast(1000, null);
                        finishWork();

                        Logger.debug(TAG, "[handleMessage]located success, but city is null, sendBroadcast");
                    }
                    break;
                // weather updated
                case 4099:
                    sendLocatedBroadcast(1000, null);

                    Logger.debug(TAG, "[handleMessage]update weather success, sendBroadcast");
                    break;
                // locating or weather update failed
                case 4098:
                case 4100:
                    sendLocatedBroadcast(-1003, null);

                    Logger.debug(TAG, "[handleMessage]located failed, sendBroadcast");
                    break;
            }
            // Runs for every message, including what values not handled above, so a manual request
            // affects only the first result it produces.
            isManualLocated = false;
        }
    };

    /**
     * Handles each fix from the location service; it is registered in onCreate and again in
     * startLocation, and unregistered in stopLocation.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Logger.debug(TAG, "[onReceiveLocation]BDLocation listener, retry time:%d", retryCount);
            if (location != null) {
                int locType = location.getLocType();
                Logger.info(TAG, "[onReceiveLocation]location type:%d", locType);
                // Any location type other than 167 is handled as a possible fix; 167 goes straight
                // to the system location fallback below.
                if (locType != 167) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    Logger.debug(TAG, "[onReceiveLocation]latitude = " + latitude + "; longitude = "
                            + longitude);
                    // A coordinate equal to Double.MIN_VALUE is handled as no fix; the service
                    // keeps running so another callback can come. With retryCount at 0, the first
                    // two such callbacks raise it to 1 and 2, and the third starts the fallback.
                    if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
                        if (retryCount < 2) {
                            retryCount++;
                            Logger.debug(TAG,
                                    "[onReceiveLocation]BDLocated failed and retry, retry time:%d",
                                    retryCount);
                        } else {
                            if (locationService != null) {
                                locationService.stop();
                            }
                            // The system location task is started on the handler's thread rather
                            // than inside this callback; its result comes back through
                            // onLocatedResult.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug(TAG,
                                            "[onReceiveLocation]BDLocated failed and use system located service");
                                    locationTask = weatherManager.startSystemLocation(context,
                                            LocationUpdateJobService.this, true);
                                }
                            });
                        }

                        return;
                    }
                    // A usable fix has arrived, so the service is stopped to prevent further
                    // callbacks for this run.
                    if (locationService != null) {
                        locationService.stop();
                    }
                    StringBuilder b = new StringBuilder();
                    b.append("[BDLocationListener.onReceiveLocation]country:");
                    b.append(location.getCountry());
                    b.append(", province:");
                    b.append(location.getProvince());
                    b.append(", city:");
                    b.append(location.getCity());
                    b.append(", district:");
                    b.append(location.getDistrict());
                    b.append(", street:");
                    b.append(location.getStreet());
                    b.append(", addr:");
                    b.append(location.getAddrStr());
                    b.append(", coorType:");
                    b.append(location.getCoorType());
                    b.append(", countryCode:");
                    b.append(location.getCountryCode());
                    b.append(", LocationWhere:");
                    b.append(location.getLocationWhere());
                    Logger.info(TAG, b.toString());
                    // Appends the coordinates to the same builder used for the info log, so only
                    // the recorded line carries latitude and longitude.
                    Logger.record(b.append(", latitude:").append(location.getLatitude())
                            .append(", longitude:").append(location.getLongitude())
                            .toString());
                    // If the fix matches the saved city and the run is not manual, the cached city
                    // is reused: its located time is refreshed and it is broadcast without a geo
                    // query or weather update.
                    if (isSameCityAsCache(location) && !isManualLocated) {
                        LocationPrefs.saveLocatedTime(context, System.currentTimeMillis());
                        CityInfo city = LocationPrefs.getLocatedCity(context);
                        sendLocatedBroadcast(1000, city);

                        Logger.record("[BDLocationListener.onReceiveLocation], isSameCityAsCache.");

                        finishWork();
                    } else {
                        // Stored so that onCityResult can save this fix as the new SavedCity once
                        // the lookup returns a city.
                        bdLocation = location;
                        GeoConverter.GeoPoint geoPoint = GeoConverter.convert(location);
                        Logger.debug(TAG,
                                "[onReceiveLocation]BDLocated Success and get city by GEO, covert latitude:"
                                        + geoPoint);
                        // Background jobs use the background query; both variants report to
                        // onCityResult and are kept in lookupRequest for cancellation.
                        if (isBackgroundJob) {
                            lookupRequest = weatherManager.queryCityByGeoInBackground(
                                    String.valueOf(geoPoint.getLatitude()),
                                    String.valueOf(geoPoint.getLongitude()),
                                    LocationUpdateJobService.this);
                        } else {
                            lookupRequest = weatherManager.queryCityByGeo(
                                    String.valueOf(geoPoint.getLatitude()),
                                    String.valueOf(geoPoint.getLongitude()),
                                    LocationUpdateJobService.this);
                        }
                    }
                } else {
                    // Location type 167: the service is stopped and the same system fallback as
                    // the retry branch is started.
                    if (locationService != null) {
                        locationService.stop();
                    }
                    Logger.record("[BDLocationListener.onReceiveLocation], baidu location error, locType:"
                            + locType);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(TAG,
                                    "[onReceiveLocation]BDLocated failed and use system located service");
                            locationTask = weatherManager.startSystemLocation(context,
                                    LocationUpdateJobService.this, true);
                        }
                    });
                }
            } else {
                // A null location ends the run without any broadcast.
                finishWork();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "[onCreate]create located service");
        // The application context is kept for the preference helpers and the system location task,
        // which can outlive a single callback.
        context = getApplicationContext();
        weatherManager = WeatherCore.getInstance();
        locationService = WeatherApplication.getInstance().getLocationService();
        // The listener is registered here as well as in startLocation; startLocation first
        // unregisters it, which keeps only one registration in place.
        if (locationService != null) {
            locationService.registerListener(locationListener);
        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        cityWeatherProcessor = CityManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand");
        // Marks this as a plain started service so that finishWork calls stopSelf rather than
        // jobFinished.
        isBackgroundJob = false;
        if (intent != null && intent.hasExtra("extra_located_manual")) {
            isManualLocated = intent
                    .getBooleanExtra("extra_located_manual",
                            false);
        }
        // When the checks fail, shouldStartLocate has already called finishWork, so the service is
        // not restarted.
        if (!shouldStartLocate()) {
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Ends the run in the way that matches how it began; on the job path false is passed as the
     * reschedule flag of jobFinished.
     */
    private void finishWork() {
        if (isBackgroundJob) {
            jobFinished(jobParameters, false);
        } else {
            stopSelf();
        }
    }

    /**
     * Returns true only when a fix is under way; on each false return it has already called
     * finishWork, which onStartJob relies on when it returns the same value.
     */
    private boolean shouldStartLocate() {
        Logger.info(TAG, "AppID:com.bravimex.weather3, ApeAppVersion:1001202");
        // Only logged here; the freshness check that uses the located time is done again in
        // startLocation.
        long durTime = System.currentTimeMillis() - LocationPrefs.getLocatedTime(context);
        Logger.debug(TAG, "[onStartCommand]durTime:%d, manual:%s", durTime, isManualLocated);
        boolean screenOn = powerManager.isScreenOn();
        Logger.debug(TAG, "[onStartCommand]isScreenOn:%s", screenOn);
        Logger.record("[LocationUpdateJobService.onStart], isScreenOn:" + screenOn);
        // With the screen off, the run is skipped and the skip is saved in
        // LocationPrefs.setScreenOffSkipped.
        if (!screenOn) {
            LocationPrefs.setScreenOffSkipped(context, true);
            finishWork();

            return false;
        }
        LocationPrefs.setScreenOffSkipped(context, false);
        boolean isPAllow = PreferenceUtils.getBoolean(context, "privacy_statement_agree", false);
        Logger.info(TAG,"Privacy allow:" + isPAllow);
        // Stops when permission is needed, when auto-locate is off and the request is not manual,
        // or when the privacy statement has not been accepted; PrivacyStatementActivity sets that
        // flag.
        if (PermissionChecker.needsPermission(context, 1) ||
                (!LocateSettings.isAutoLocateEnabled(context) && !isManualLocated) || !isPAllow) {
            finishWork();

            return false;
        }
        // startLocation also returns false when it only broadcast the cached city, so that path
        // ends the work too.
        boolean started = startLocation();
        if (!started) {
            finishWork();
            return false;
        }
        return true;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.info(TAG, "onStartJob");
        // Set before shouldStartLocate runs, because finishWork inside it needs to know this is a
        // job and have the saved parameters.
        isBackgroundJob = true;
        jobParameters = params;
        if (params != null) {
            PersistableBundle extras = params.getExtras();
            int jobId = params.getJobId();
            if (extras != null) {
                // Only job 1004 with extra_located_manual equal to 1 is treated as manual; other
                // jobs keep whatever value the field already has.
                if ((jobId == 1004)
                        && (extras
                        .getInt("extra_located_manual", 0) == 1)) {
                    isManualLocated = true;
                }
            }
        }

        // Returning true keeps the job alive until finishWork calls jobFinished from one of the
        // result callbacks.
        return shouldStartLocate();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener and cancels the system location task and any geo lookup, so no
        // callback arrives after the service is gone.
        stopLocation();
    }

    /**
     * Result of the system location fallback; code 1000 with real coordinates starts the same geo
     * query as the listener path.
     */
    @Override
    public void onLocatedResult(int requestId, int resultCode, String resultMsg, CityInfo city) {
        Logger.info(TAG, "[onLocatedResult]system located service listener, result code:%d[%s], message:%s", resultCode, ResultCodes.getMessage(resultCode), resultMsg);

        if (resultCode == 1000) {
            // Coordinates that are empty, or equal to the text form of Double.MIN_VALUE, count as
            // a failed fix, as the listener does for the numeric value.
            if ((city != null) && (!TextUtils.isEmpty(city.getLatitude())) && (!TextUtils.isEmpty(city.getLongitude()))
                    && (!city.getLatitude().equals(String.valueOf(Double.MIN_VALUE)))
                    && (!city.getLongitude().equals(String.valueOf(Double.MIN_VALUE)))) {
                StringBuilder log = new StringBuilder("[onLocatedResult]system located Success and get city by GEO");
                log.append(", lat:").append(city.getLatitude()).append(", long:").append(city.getLongitude());
                Logger.debug(TAG, log.toString());
                Logger.record(log.toString());
                if (isBackgroundJob) {
                    lookupRequest = weatherManager.queryCityByGeoInBackground(city.getLatitude(), city.getLongitude(), this);
                } else {
                    lookupRequest = weatherManager.queryCityByGeo(city.getLatitude(), city.getLongitude(), this);
                }
            } else {
                Logger.info(TAG, "[onLocatedResult]system located failed");
                handler.sendEmptyMessage(4098);
                finishWork();
            }
        } else if (resultCode == -1003) {
            Logger.info(TAG, "[onLocatedResult]system located failed");
            handler.sendEmptyMessage(4098);
            finishWork();
        }
    }

    /**
     * Geo lookup result; the first city in the list becomes the located city.
     */
    @Override
    public void onCityResult(int requestId, int resultCode, String resultMsg, List<CityInfo> list) {
        Logger.debug(TAG, "[onCityResult]result code:%d[%s], message:%s", resultCode, ResultCodes.getMessage(resultCode), resultMsg);

        if (resultCode == 1000) {
            // An empty list is treated like a failed lookup: failure is broadcast through 4098 and
            // the saved fix is cleared so the next run does not take the shortcut.
            if ((list == null) || (list.size() == 0)) {
                Logger.debug(TAG, "[onCityResult]get city by GEO Failed");
                handler.sendEmptyMessage(4098);
                SavedCity.clear(this);
                finishWork();

                bdLocation = null;
                return;
            }
            Logger.debug(TAG, "[onCityResult]get city by GEO Success");
            // If the list holds more than one city, only index 0 is used.
            CityInfo cityInfo = list.get(0);
            cityInfo.setLocated(true);
            // The city is saved in memory and in preferences together with the current time, and
            // that time is what startLocation compares against its two-minute window.
            LocationPrefs.setLocatedCity(cityInfo);
            LocationPrefs.saveLocatedTime(context, System.currentTimeMillis());
            LocationPrefs.saveLocatedCity(context, cityInfo);
            currentCity = cityInfo;

            // Weather or finish is left to the handler, so the steps below run before the handler
            // acts on this message.
            Message msg = new Message();
            msg.obj = cityInfo;
            msg.what = 4097;
            handler.sendMessage(msg);
            // A fix from the listener path is saved for isSameCityAsCache; after a system-location
            // result bdLocation is null and the saved city is cleared.
            if (bdLocation != null) {
                SavedCity savedCity = new SavedCity(bdLocation);
                savedCity.save(context);
                Logger.record("[LocationUpdateJobService.onCityResult], location city from service:"
                        + cityInfo);
            } else {
                SavedCity.clear(this);
            }
        } else {
            Logger.debug(TAG, "[onCityResult]get city by GEO Failed");

            handler.sendEmptyMessage(4098);
            SavedCity.clear(this);
            finishWork();
        }
        bdLocation = null;
    }

    /**
     * Weather result for the located city; whatever the outcome, it may notify of weather changes
     * and then ends the run.
     */
    @Override
    public void onWeatherResult(int requestId, int resultCode, String resultMsg, WeatherData data) {
        Logger.debug(TAG, "[onWeatherResult]result code:%d[%s], message:%s", resultCode, ResultCodes.getMessage(resultCode), resultMsg);

        if (resultCode == 1000) {
            if ((data != null) && (!TextUtils.isEmpty(data.getCityName())) && (!TextUtils.isEmpty(data.getCityId()))) {
                Logger.record("[LocationUpdateJobService.onWeatherResult], weatherInfo:" + data);
                CityInfo2 locatedCity = cityWeatherProcessor.getLocatedCity();
                CityInfo2 currentCity = cityWeatherProcessor.getCurrentCity();
                // The located city becomes current if either city is missing or if the user was
                // already viewing the located city; otherwise the selection stays. For example,
                // with current id 5 and located id 5 it is true, and with current 5 and located 7
                // it is false.
                boolean outputLocation = (currentCity == null) || (locatedCity == null);

                if ((currentCity != null) && (locatedCity != null)
                        && (currentCity.getId() == locatedCity.getId())) {
                    outputLocation = true;
                }
                // Passes the field set in onCityResult, not the local currentCity above; an empty
                // returned id skips all the selection and broadcast steps.
                String cityId = cityWeatherProcessor.processCityWeather(this.currentCity, data);
                Logger.debug(TAG, "[onWeatherResult]processCityWeather, cityId:%s", cityId);

                if (!TextUtils.isEmpty(cityId)) {
                    // Read again because processCityWeather may have replaced the located city
                    // entry.
                    locatedCity = cityWeatherProcessor.getLocatedCity();
                    if (locatedCity == null) {
                        Logger.info(TAG, "located city:%s", "null");
                    } else {
                        Logger.info(TAG,
                                "located city:%s",
                                String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]", new Object[]{locatedCity.getCityId(), locatedCity.getCityName()}));
                    }
                    if ((outputLocation) && (locatedCity != null)) {
                        cityWeatherProcessor.setCurrentCity(locatedCity.getId());
                    }
                    currentCity = cityWeatherProcessor.getCurrentCity();
                    // Compares references, so the broadcast goes out only when the manager returns
                    // the same object for both.
                    if ((currentCity != null) && (locatedCity != null) && (locatedCity == currentCity)) {
                        sendLocatedBroadcast(1000, null);
                    }
                    Logger.debug(TAG, "[onWeatherResult]update weather success, locatedCity:%s, currentCity:%s", locatedCity, currentCity);

                    handler.sendEmptyMessage(4099);
                    TipsManager.update(getApplicationContext());
                }
            }
        } else {
            Logger.debug(TAG, "[onWeatherResult]update weather failed");
            handler.sendEmptyMessage(4100);
            SavedCity.clear(this);
        }
        // Notification depends only on LocationPrefs.shouldSkipNotify and not on the result code,
        // so it can also follow a failure.
        if (!LocationPrefs.shouldSkipNotify(this)) {
            cityWeatherProcessor.notifyWeatherChanged(isBackgroundJob);
        }
        finishWork();
    }

    /**
     * Returns true only when the location service was started; a cached city younger than 120000
     * ms (two minutes) is broadcast instead and false is returned.
     */
    private boolean startLocation() {
        Logger.info(TAG, "[startLocation]start located~~~");
        long durTime = System.currentTimeMillis() - LocationPrefs.getLocatedTime(context);
        // Uses the absolute value so a located time in the future also counts as stale: durTime
        // -300000 gives 300000, which is over 120000, so a new fix is made.
        if (Math.abs(durTime) > 120000L) {
            Logger.info(TAG, "[startLocation]the last located time cache timeout, relocated");
            // An existing service is stopped and its listener removed before the listener is
            // registered again, so only one registration remains.
            if (locationService != null) {
                locationService.unregisterListener(locationListener);
                locationService.stop();
            } else {
                locationService = WeatherApplication.getInstance().getLocationService();
            }
            if (locationService != null) {
                Logger.info(TAG, "[startLocation]start baidu located service");

                // Cleared so that a fix left from an earlier run is not saved as SavedCity with a
                // new city result.
                bdLocation = null;
                locationService.registerListener(locationListener);
                locationService.start();
                return true;
            }
        } else {
            Logger.info(TAG, "[startLocation]use the cache located city");
            sendLocatedBroadcast(1000, LocationPrefs.getLocatedCity(context));
        }
        return false;
    }

    /**
     * Each step is guarded by a null check, so it can run even when location never started.
     */
    private void stopLocation() {
        Logger.info(TAG, "[stopLocation]stop located~~~");
        if (locationService != null) {
            locationService.unregisterListener(locationListener);
            locationService.stop();
        }

        if (locationTask != null) {
            locationTask.cancel();
        }

        if (this.lookupRequest != null) {
            this.lookupRequest.cancel();
            this.lookupRequest = null;
        }
    }

    /**
     * Sends the located-state broadcast with code, manual flag, job flag and city; the city may be
     * null, as in the failure and weather-update messages.
     */
    private void sendLocatedBroadcast(int code, CityInfo city) {
        Logger.debug(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction("com.bravimex.weather.LOCATION_UPDATED_BROADCAST");
        intent.putExtra("extra_located_code", code);
        intent.putExtra("extra_located_manual", isManualLocated);
        intent.putExtra("extra_located_background", isBackgroundJob);
        intent.putExtra("extra_located_object", city);
        sendBroadcast(intent);
    }

    private boolean isSameCityAsCache(BDLocation newLocation) {
        SavedCity oldCityInfo = SavedCity.load(context);
        if (oldCityInfo != null) {
            StringBuilder b = new StringBuilder();
            b.append("oldCityInfo:");
            b.append(oldCityInfo);
            Logger.record(b.toString());
            Logger.debug(TAG, b.toString());
        }
        // Requires a saved fix, a match from SavedCity.isSameCity and a non-empty id on the cached
        // located city; if any of these fail, a fresh geo query is made.
        return (oldCityInfo != null) && (oldCityInfo.isSameCity(newLocation)) && (!TextUtils.isEmpty(LocationPrefs.getLocatedCity(context).getCityId()));
    }
}
