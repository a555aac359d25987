/*
 * Runs one location refresh per start. When the screen is on and permissions and settings allow,
 * it starts the BaiduLocationService listener, and after repeated empty fixes or a location error
 * it falls back to the system locator through WeatherInfoManager. It geocodes the fix into a
 * CityInfo and, unless the request was manual, fetches that city's weather. Results come back
 * through the LocatedCityListener, UpdateCityListener and UpdateWeatherListener callbacks, which
 * post messages to mHandler; the handler turns them into LOCATION_UPDATED_BROADCAST intents. State
 * in mIsManualLocated, mBDLocation and mLocatedFuture carries one request across these callbacks,
 * and paths that finish the request call stopSelf so onDestroy can release the locators.
 */
package com.bravimex.weather3;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.networkconfig.NWConfigs;
import com.bravimex.rshub.adplatform.api.OfferRequest;
import com.bravimex.rshub.adplatform.filter.InstalledAppOffersFilter;
import com.bravimex.weather3.ads.AdObject;
import com.bravimex.weather3.ads.AdType;
import com.bravimex.weather3.ads.AdUtils;
import com.bravimex.weather3.application.WeatherApplication;
import com.bravimex.weather3.config.NWConfigsData;
import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.NetLocation;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.common.thread.Future;
import com.bravimex.weather3.core.service.job.listener.LocatedCityListener;
import com.bravimex.weather3.core.service.job.listener.UpdateCityListener;
import com.bravimex.weather3.core.service.job.listener.UpdateWeatherListener;
import com.bravimex.weather3.data.util.LocationCityInfo;
import com.bravimex.weather3.services.BaiduLocationService;
import com.bravimex.weather3.statistics.tinnoStatistics.TNStatisticsAgent;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.utils.PermissionUtil;
import com.bravimex.weather3.utils.PositionUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.List;
import java.util.Locale;

public class LocationUpdateService extends Service implements LocatedCityListener, UpdateCityListener, UpdateWeatherListener {

	private static final String TAG = LocationUpdateService.class.getName();
	private static final int MESSAGE_LOCATING = 0x1000;
	private static final int MESSAGE_LOCATION_SUCCESS = 0x1001;
	private static final int MESSAGE_LOCATION_FAILED = 0x1002;
	private static final int MESSAGE_UPDATE_WEATHER_SUCCESS = 0x1003;
	private static final int MESSAGE_UPDATE_WEATHER_FAILED = 0x1004;

    private Context mContext;
    private WeatherInfoManager mWeatherInfoManager;
    private BaiduLocationService mLocationService;
    private NetLocation mNetLocation;
    /**
     * Counts empty BD fixes for the life of this service instance; once it has reached 2, the next
     * empty fix switches to the system locator.
     */
    private int mRetryBD = 0;
    /**
     * True when the start intent asked for a manual location. A manual request skips the same-city
     * shortcut and the weather fetch, and every handled message resets it to false.
     */
    private boolean mIsManualLocated = false;
    /**
     * Pending geocode request, cancelled and dropped in stopLocation.
     */
    Future mLocatedFuture = null;
    /**
     * City from the latest successful geocode; onWeatherResult hands it to processCityWeather.
     */
    private CityInfo mLocatedCityInfo;
    /**
     * Set only on the BD path before geocoding, so onCityResult knows to persist a
     * LocationCityInfo; cleared at the end of each onCityResult.
     */
    private BDLocation mBDLocation;
    private PowerManager mPowerManager;
    private WeatherManager mWeatherManager;

    /**
     * Created with the no-argument constructor while the service is constructed, so it uses the
     * main thread's looper; listener callbacks post here so broadcasts and flag changes run on
     * that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOCATION_SUCCESS:
                    if(msg.obj != null) {
                        Logger.d(TAG, "[handleMessage]located success");
                        CityInfo cityInfo = (CityInfo)msg.obj;
                        // A manual request ends at locating: the city is broadcast and the service
                        // stops without fetching weather. Otherwise getCityWeather reports back
                        // through onWeatherResult.
                        if(!mIsManualLocated){
                            Logger.d(TAG, "[handleMessage]mIsManualLocated:false, update weather");
                            mWeatherInfoManager.getCityWeather(cityInfo.getCityId(), LocationUpdateService.this);
                        } else {
                            stopSelf();
                        }
                        // The broadcast goes out after the weather request is issued and still
                        // carries the manual flag, because the flag is reset only at the end of
                        // this method.
                        sendLocationBroadcast(NetUtil.RESULT_OK, cityInfo);
                        Logger.d(TAG, "[handleMessage]located success, sendBroadcast");
                    } else {
                        sendLocationBroadcast(NetUtil.RESULT_OK, null);
                        stopSelf();
                        Logger.d(TAG, "[handleMessage]located success, but city is null, sendBroadcast");
                    }
                    break;
                case MESSAGE_LOCATION_FAILED:
                // Both failures map to the same unavailable result code; the code that posts these
                // messages stops the service itself.
                case MESSAGE_UPDATE_WEATHER_FAILED:
                    sendLocationBroadcast(NetUtil.RESULT_LOCATION_UNAVAILABLE, null);
                    Logger.d(TAG, "[handleMessage]located failed, sendBroadcast");
                    break;
                case MESSAGE_UPDATE_WEATHER_SUCCESS:
                    sendLocationBroadcast(NetUtil.RESULT_OK, null);
                    Logger.d(TAG, "[handleMessage]update weather success, sendBroadcast");
                    break;
            }
            // The flag belongs to one request, so it is cleared after any handled message,
            // including unknown ones.
            mIsManualLocated = false;
        }
    };

	@Override
	public void onCreate() {
		super.onCreate();
        Logger.i(TAG, "[onCreate]create located service");
        mContext = getApplicationContext();
        mWeatherInfoManager =  WeatherInfoManager.getInstance();
        mWeatherInfoManager.initImei(getApplication());
        mLocationService = WeatherApplication.getInstance().getLocationService();
        // The listener is registered here and again in startLocation, which first unregisters it.
        if(mLocationService != null){
            mLocationService.registerListener(mBDLocationListener);
        }
        // Used in onStartCommand to skip locating while the screen is off.
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWeatherManager = WeatherManager.getInstance();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag from the last intent that carried the extra persists; an intent without it
        // keeps the current value.
        if(intent != null && intent.hasExtra(CommonUtils.EXTRA_LOCATED_MANUAL)){
            mIsManualLocated = intent.getBooleanExtra(CommonUtils.EXTRA_LOCATED_MANUAL, false);
        }
        // durTime is only logged; startLocation recomputes the cache age itself.
        long durTime =  System.currentTimeMillis() - CommonUtils.getLocationTime(this.mContext);
        Logger.d(TAG, "[onStartCommand]durTime:%d, manual:%s",durTime, mIsManualLocated);
        TNStatisticsAgent.statisticsDevice(this);
        boolean startLoc;
        boolean isScreenOn = mPowerManager.isScreenOn();
        Logger.d(TAG,"[onStartCommand]isScreenOn:%s", isScreenOn);
        Logger.write("[LocationUpdateService.onStartCommand], isScreenOn:" + isScreenOn);
        // With the screen off nothing is located: the saved need-location flag records that a
        // location is still owed, and the service stops.
        if(!isScreenOn) {
            CommonUtils.saveNeedLocation(mContext,  true);
            startLoc = false;
            stopSelf();
        } else {
            CommonUtils.saveNeedLocation(mContext,  false);
            boolean needRequestPermissions = PermissionUtil.needRequestPermissions(mContext, 1);
            // Locating needs granted permissions plus either auto-update in settings or a manual
            // request.
            if(!needRequestPermissions && (Settings.isAutoUpdate(mContext) || mIsManualLocated)) {

                if(intent != null && intent.hasExtra(CommonUtils.EXTRA_LOCATED_MANUAL)){
                    mIsManualLocated = intent.getBooleanExtra(CommonUtils.EXTRA_LOCATED_MANUAL, false);
                }
                Logger.d(TAG, "[onStartCommand]manual:%s", mIsManualLocated);
                Logger.write("[LocationUpdateService.onStartCommand], before startLocation, manual:" + mIsManualLocated);
                startLoc = startLocation();
            } else {
                startLoc = false;
            }

            // The ad cache request depends only on Wi-Fi, not on whether locating started. It
            // reads the remote config, which NWConfigs first refreshes when its cache is stale.
            if(CommonUtils.isWifiEnabled(this)){
                NWConfigs.getNWConfigs(this, NWConfigsData.class, new NWConfigs.NWConfigsListener() {
                    @Override
                    public void getConfigFinished(Object dataObject, BaseConfigs.ValueType resultType) {
                        requestOpenScreenAds();
                    }
                });
            }
            // No locator callback is pending, so the service stops at once.
            if(!startLoc) {
                stopSelf();
            }
        }

		// START_NOT_STICKY keeps the system from recreating a service that had nothing to run.
		return startLoc ? super.onStartCommand(intent, flags, startId) : START_NOT_STICKY;
	}

    /**
     * Caches an open-screen ad only when the ad platform exists and the configured ad is an
     * RsHubOpenScreen with a non-empty id. The requested size is the full display width by the
     * display height minus the bottom dimension: for a 1080 by 1920 display and a 200 px dimension
     * it asks for 1080 by 1720.
     */
    private void requestOpenScreenAds() {
        AdObject ads = AdUtils.getOpenScreenAdObject(this);
        if(WeatherApplication.getInstance().getUFOAdPlatform() != null && ads != null
                && AdType.RsHubOpenScreen.equals(ads.getType())
                && !TextUtils.isEmpty(ads.getAdId())) {
            OfferRequest.Builder offerRequestBuilder = new OfferRequest.Builder();
            offerRequestBuilder.setSkey(ads.getAdId());
            offerRequestBuilder.setOffersFilter(new InstalledAppOffersFilter(this));
            OfferRequest request = offerRequestBuilder.build();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // getDimension returns pixels as a float; the cast truncates the difference toward
            // zero.
            int open_screen_height = (int) (dm.heightPixels - getResources().getDimension(R.dimen.open_screen_ads_bottom_height));
            WeatherApplication.getInstance().getUFOAdPlatform().getOffersApi().cacheOpenScreenAds(request, dm.widthPixels, open_screen_height);
        }
    }

    /**
     * Started-only service; returning null gives binders no interface.
     */
    @Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters and stops both locators and cancels any pending geocode, so no location work
		// outlives the service.
		stopLocation();
	}

    /**
     * Callback for the system-locator fallback. A usable fix is geocoded with getCityByGeo, whose
     * answer arrives in onCityResult; an empty fix or an unavailable result posts a failure and
     * stops. Any other result code is only logged and the service keeps running.
     */
    @Override
    public void onLocatedResult(int requestCode, int resultCode, String message, CityInfo cityInfo) {
        Logger.i(TAG, "[onLocatedResult]system located service listener, result code:%d[%s], message:%s", resultCode, NetUtil.parserError(resultCode), message);
        if(resultCode == NetUtil.RESULT_OK) {
            // Coordinates equal to the text of Double.MIN_VALUE count as empty, matching the
            // sentinel the BD listener checks numerically.
            if(cityInfo != null && !TextUtils.isEmpty(cityInfo.getLatitude()) && !TextUtils.isEmpty(cityInfo.getLongitude())
                    && !cityInfo.getLatitude().equals(String.valueOf(Double.MIN_VALUE)) && !cityInfo.getLongitude().equals(String.valueOf(Double.MIN_VALUE))
                    ) {
                StringBuilder logStr = new StringBuilder("[onLocatedResult]system located Success and get city by GEO");
                logStr.append(", lat:").append(cityInfo.getLatitude());
                logStr.append(", long:").append(cityInfo.getLongitude());
                Logger.d(TAG, logStr.toString());
                Logger.write(logStr.toString());
                mLocatedFuture = mWeatherInfoManager.getCityByGeo(cityInfo.getLatitude(), cityInfo.getLongitude(), this);
            } else {
                Logger.i(TAG, "[onLocatedResult]system located failed");
                mHandler.sendEmptyMessage(MESSAGE_LOCATION_FAILED);
                stopSelf();
            }
        } else if(resultCode == NetUtil.RESULT_LOCATION_UNAVAILABLE) {
            Logger.i(TAG, "[onLocatedResult]system located failed");
            mHandler.sendEmptyMessage(MESSAGE_LOCATION_FAILED);
            stopSelf();
        }
    }

    /**
     * Geocode answer for either locator. On success it uses only the first city, marks it located,
     * and saves it with the current time, which restarts the two-minute cache in startLocation;
     * then it posts MESSAGE_LOCATION_SUCCESS. An empty list or an error posts a failure, clears
     * the saved LocationCityInfo and stops.
     */
    @Override
    public void onCityResult(int requestCode, int resultCode, String msg, List<CityInfo> results) {
        Logger.d(TAG, "[onCityResult]result code:%d[%s], message:%s", resultCode, NetUtil.parserError(resultCode), msg);
        if(resultCode == NetUtil.RESULT_OK) {
            if(results != null && results.size() != 0) {
                Logger.d(TAG, "[onCityResult]get city by GEO Success");
                CityInfo city = results.get(0);
                city.setIsLocated(true);
                CommonUtils.reviseBangladeshDhaka(city);
                CommonUtils.saveLocationTime(mContext, System.currentTimeMillis());
                CommonUtils.saveCityInfo(mContext, city);
                mLocatedCityInfo = city;
                Message message = new Message();
                message.obj = city;
                message.what = MESSAGE_LOCATION_SUCCESS;
                mHandler.sendMessage(message);
                // A BD fix is saved so isSameCityAsCache can skip geocoding next time; a
                // system-locator result has no BDLocation, so any old entry is cleared instead.
                if(mBDLocation != null) {
                    LocationCityInfo locationCityInfo = new LocationCityInfo(mBDLocation);
                    locationCityInfo.saveToPreferences(this.mContext);
                    Logger.write("[LocationUpdateService.onCityResult], location city from service:" + city);
                } else {
                    LocationCityInfo.cleanLocationPreferences(this);
                }
            } else {
                Logger.d(TAG, "[onCityResult]get city by GEO Failed");
                mHandler.sendEmptyMessage(MESSAGE_LOCATION_FAILED);
                LocationCityInfo.cleanLocationPreferences(this);
                stopSelf();
            }
        } else {
            Logger.d(TAG, "[onCityResult]get city by GEO Failed");
            mHandler.sendEmptyMessage(MESSAGE_LOCATION_FAILED);
            LocationCityInfo.cleanLocationPreferences(this);
            stopSelf();
        }
        // Clearing here keeps a later system-locator result from saving a stale BD fix.
        mBDLocation = null;
    }

    /**
     * Final step of a non-manual update. The current city follows the located city only if, before
     * processing, there was no current city or it already was the located city. Viewing located
     * city id 5 when the new located city is id 9 moves the current city to 9, while viewing
     * another saved city leaves it alone. The service stops at the end on every path.
     */
    @Override
    public void onWeatherResult(int requestCode, int resultCode, String message, WeatherInfo weatherInfo) {
        Logger.d(TAG, "[onWeatherResult]result code:%d[%s], message:%s", resultCode, NetUtil.parserError(resultCode), message);
        if (resultCode == NetUtil.RESULT_OK) {
            // A RESULT_OK with a missing city name or id posts no message and sends no broadcast
            // before stopping.
            if (weatherInfo != null && !TextUtils.isEmpty(weatherInfo.getCityName()) && !TextUtils.isEmpty(weatherInfo.getCityID())) {

                Logger.write("[LocationUpdateService.onWeatherResult], weatherInfo:" + weatherInfo);
                boolean updateCurrentCity = false;
                WeatherCity locatedCity = mWeatherManager.getLocatedCity();
                WeatherCity currentCity = mWeatherManager.getCurrentCity();
                if (currentCity == null) {
                    updateCurrentCity = true;
                }
                if (currentCity != null && locatedCity != null && currentCity.getId() == locatedCity.getId()) {
                    updateCurrentCity = true;
                }
                // processCityWeather stores the weather against mLocatedCityInfo; an empty
                // returned id skips the current-city update and the success message.
                String cityId = mWeatherManager.processCityWeather(mLocatedCityInfo, weatherInfo);

                Logger.d(TAG, "[onWeatherResult]processCityWeather, cityId:%s", cityId);
                if ( !TextUtils.isEmpty(cityId)) {
                    locatedCity = mWeatherManager.getLocatedCity();
                    Logger.i(TAG, "located city:%s", locatedCity == null ? "null" :
                            String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]", locatedCity.getCityId(), locatedCity.getCityName()));
                    if (updateCurrentCity && locatedCity != null) {
                        mWeatherManager.updateCurrentCity(locatedCity.getId());
                    }
                    currentCity = mWeatherManager.getCurrentCity();
                    // Reference comparison after updateCurrentCity: this extra broadcast goes out
                    // only when the manager returns the same object for both.
                    if(currentCity != null && locatedCity != null && locatedCity == currentCity) {
                        sendLocationBroadcast(NetUtil.RESULT_OK, null);
                    }
                    Logger.d(TAG, "[onWeatherResult]update weather success, locatedCity:%s, currentCity:%s",
                            locatedCity, currentCity);
                    // The handler turns this into a further OK broadcast.
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_WEATHER_SUCCESS);
                }
            }
        } else {
            Logger.d(TAG, "[onWeatherResult]update weather failed");
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_WEATHER_FAILED);
            LocationCityInfo.cleanLocationPreferences(this);
        }
        // Runs on every outcome, so a default city is loaded even when locating or the weather
        // fetch failed.
        if (!CommonUtils.isDefaultCityAdded(this)) {
            mWeatherManager.loadDefaultCity();
        }
        stopSelf();
    }

    /**
     * Returns true only when the BD locator was started and a callback is pending. If the saved
     * location time is within two minutes (120000 ms), the cached city is broadcast and false is
     * returned: saved 90 s ago gives 90000 and reuses the cache, while 3 minutes gives 180000 and
     * relocates. If no location service can be obtained, it returns false without broadcasting.
     */
    private boolean startLocation() {
        Logger.i(TAG, "[startLocation]start located~~~");
        long machineTime = System.currentTimeMillis();
        long dirtyTime = CommonUtils.getLocationTime(mContext);
        // abs makes a saved time in the future, for example after a clock change, count as age
        // too.
        long durTime = Math.abs(machineTime - dirtyTime);
        if (durTime > 2 * 60 * 1000) {
            Logger.i(TAG, "[startLocation]the last located time cache timeout, relocated");
            if(mLocationService != null) {
                // Stopping the current run first lets the start below begin a fresh run.
                mLocationService.unregisterListener(mBDLocationListener);
                mLocationService.stop();
            } else {
                mLocationService = WeatherApplication.getInstance().getLocationService();
            }
            if(mLocationService != null) {
                Logger.i(TAG, "[startLocation]start baidu located service");
                // Clears the previous fix so onCityResult cannot persist it for this run.
                mBDLocation = null;
                mLocationService.registerListener(mBDLocationListener);
                mLocationService.start();
                return true;
            }
        } else {
            Logger.i(TAG, "[startLocation]use the cache located city");
            CityInfo city = CommonUtils.getCityInfoFromPreferences(mContext);
            sendLocationBroadcast(NetUtil.RESULT_OK, city);
        }
        return false;
	}
	
	private void stopLocation() {
        Logger.i(TAG, "[stopLocation]stop located~~~");
        if(mLocationService != null) {
            mLocationService.unregisterListener(mBDLocationListener);
            mLocationService.stop();
        }
        if(mNetLocation != null) {
            mNetLocation.stopLocation();
        }
        if (mLocatedFuture != null) {
             mLocatedFuture.cancel();
             mLocatedFuture = null;
        }
	}

    /**
     * Every result reaches listeners through this intent; the city extra may be null, and the
     * manual flag is mIsManualLocated at send time.
     */
    private void sendLocationBroadcast(int result, CityInfo city) {
        Logger.d(TAG,  "sendNotification");
        Intent it = new Intent();
        it.setAction(CommonUtils.LOCATION_UPDATED_BROADCAST);
        it.putExtra(CommonUtils.EXTRA_LOCATED_CODE, result);
        it.putExtra(CommonUtils.EXTRA_LOCATED_MANUAL, mIsManualLocated);
        it.putExtra(CommonUtils.EXTRA_LOCATED_OBJECT, city);
        sendBroadcast(it);
    }

    /**
     * Listener for BaiduLocationService. Location type 167 takes the error branch and, like an
     * empty fix once mRetryBD has reached 2, stops the BD locator and switches to the system
     * locator. A valid fix stops further updates and either reuses the cached city or geocodes the
     * fix; a null location just stops the service.
     */
    private BDLocationListener mBDLocationListener =  new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Logger.d(TAG, "[onReceiveLocation]BDLocation listener, retry time:%d", mRetryBD);
            if(location != null){
                int locType = location.getLocType();
                Logger.i(TAG, "[onReceiveLocation]location type:%d", locType);
                if(locType != 167) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    Logger.d(TAG, "[onReceiveLocation]latitude = " + latitude + "; longitude = " + longitude);
                    // Double.MIN_VALUE in either coordinate marks an empty fix; while mRetryBD is
                    // below 2 the count is bumped and the next callback is awaited.
                    if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
                        if(mRetryBD < 2) { // 连续调用3次百度定位失败，切换到系统的定位
                            mRetryBD++;
                            Logger.d(TAG, "[onReceiveLocation]BDLocated failed and retry, retry time:%d", mRetryBD);
                        } else {
                            if(mLocationService != null) {
                                mLocationService.stop();
                            }
                            // The fallback runs on the handler's thread; its NetLocation is kept
                            // so stopLocation can stop it.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d(TAG, "[onReceiveLocation]BDLocated failed and use system located service");
                                    mNetLocation = mWeatherInfoManager.getLocatedCity(mContext, LocationUpdateService.this, true);
                                }
                            });
                        }
                    } else {
                        if(mLocationService != null) {
                            mLocationService.stop();
                        }
                        StringBuilder logStr = new StringBuilder("[BDLocationListener.onReceiveLocation]");
                        logStr.append("country:").append(location.getCountry());
                        logStr.append(", province:").append(location.getProvince());
                        logStr.append(", city:").append(location.getCity());
                        logStr.append(", district:").append(location.getDistrict());
                        logStr.append(", street:").append(location.getStreet());
                        logStr.append(", addr:").append(location.getAddrStr());
                        logStr.append(", coorType:").append(location.getCoorType());
                        logStr.append(", countryCode:").append(location.getCountryCode());
                        logStr.append(", LocationWhere:").append(location.getLocationWhere());
                        Logger.i(TAG, logStr.toString());

                        // Coordinates are appended after the Logger.i call, so only the written
                        // log contains them.
                        logStr.append(", latitude:").append(location.getLatitude());
                        logStr.append(", longitude:").append(location.getLongitude());
                        Logger.write(logStr.toString());
                        boolean isSameCity = isSameCityAsCache(location);
                        // A fix in the same city as the saved one skips geocoding: the location
                        // time is refreshed and the saved CityInfo is broadcast. A manual request
                        // always geocodes.
                        if(isSameCity && !mIsManualLocated) {
                            CommonUtils.saveLocationTime(mContext, System.currentTimeMillis());
                            CityInfo city = CommonUtils.getCityInfoFromPreferences(mContext);
                            sendLocationBroadcast(NetUtil.RESULT_OK, city);
                            Logger.write("[BDLocationListener.onReceiveLocation], isSameCityAsCache.");
                            stopSelf();
                        } else {
                            // Kept so onCityResult saves this fix for the next same-city check.
                            mBDLocation = location;
                            // The geocode uses the converted WgLat and WgLon values, not the raw
                            // fix coordinates.
                            PositionUtil.Gps gps = PositionUtil.getGps84FromBDLocation(location);
                            Logger.d(TAG, "[onReceiveLocation]BDLocated Success and get city by GEO, covert latitude:" + gps);
                            mLocatedFuture =  mWeatherInfoManager.getCityByGeo(String.valueOf(gps.getWgLat()), String.valueOf(gps.getWgLon()), LocationUpdateService.this);
                        }
                    }
                } else {
                    if(mLocationService != null) {
                        mLocationService.stop();
                    }
                    Logger.write("[BDLocationListener.onReceiveLocation], baidu location error, locType:" + locType);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "[onReceiveLocation]BDLocated failed and use system located service");
                            mNetLocation = mWeatherInfoManager.getLocatedCity(mContext, LocationUpdateService.this, true);
                        }
                    });
                }
            } else {
                // A null location ends the request without a broadcast.
                stopSelf();
            }
        }
    };

    /**
     * True only when a saved LocationCityInfo matches the new fix by isSameCity and the saved
     * CityInfo has a non-empty city id; with no saved entry it returns false.
     */
    private boolean isSameCityAsCache(BDLocation location) {
        boolean isSame = false;
        LocationCityInfo oldCityInfo = LocationCityInfo.getInstanceFromPreferences(this.mContext);
        if(oldCityInfo != null) {
            StringBuilder logStr = new StringBuilder("oldCityInfo:").append(oldCityInfo);
            Logger.write(logStr.toString());
            Logger.d(TAG, logStr.toString());
        }
        if(oldCityInfo != null && oldCityInfo.isSameCity(location)) {
            CityInfo city = CommonUtils.getCityInfoFromPreferences(mContext);
            if(!TextUtils.isEmpty(city.getCityId())) {
                isSame = true;
            }
        }
        return isSame;
    }
}
