/*
 * Obtains one device position on demand from the platform location service and hands it to a
 * registered listener as a city record holding only latitude and longitude. A caller starts it
 * with startLocation, and doLocation picks the network provider, else GPS, and subscribes this
 * object for updates. The first onLocationChanged reports the fix and unsubscribes. A disabled or
 * unavailable provider, or a failed subscription, schedules the retry runnable on the handler
 * instead. The attempt count and its cap are shared state: each attempt raises the count, and once
 * it reaches the cap the runnable reports failure instead of trying again.
 */
package com.bravimex.weather3.core.service;

import static com.bravimex.weather3.core.service.NetUtil.LOCATION_DISTANCE_UPDATES_MIN;
import static com.bravimex.weather3.core.service.NetUtil.LOCATION_RETRY_MAX_TIME_GPS;
import static com.bravimex.weather3.core.service.NetUtil.LOCATION_RETRY_MAX_TIME_NETWORK;
import static com.bravimex.weather3.core.service.NetUtil.LOCATION_RETRY_MAX_TIME_UNKNOWN;
import static com.bravimex.weather3.core.service.NetUtil.LOCATION_TIME_RETRY_DELAY;
import static com.bravimex.weather3.core.service.NetUtil.LOCATION_TIME_UPDATES_MIN;
import static com.bravimex.weather3.core.service.NetUtil.REQUEST_LOCATED_CITY;
import static com.bravimex.weather3.core.service.NetUtil.RESULT_LOCATION_UNAVAILABLE;
import static com.bravimex.weather3.core.service.NetUtil.RESULT_OK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.job.listener.LocatedCityListener;

public class NetLocation implements LocationListener {
    private static final String TAG = NetLocation.class.getName();
    /**
     * Lazily created single instance; it is volatile so the double-checked test in getInstance
     * sees a fully built object.
     */
    private static volatile NetLocation sNetLocation = null;
    private Context mContext;
    private LocationManager mLocationManager;
    private LocatedCityListener mLocatedCityListener;
    /**
     * Cap on attempts, set by doLocation from the provider it picks, so it can change between
     * attempts.
     */
    private int mMaxRetryTimes;
    /**
     * Attempts made since the last startLocation; startLocation resets it to 0 and each doLocation
     * adds one.
     */
    private int mRetryTimes;
    /**
     * Created with the no-argument constructor, so retries are posted to the looper of the thread
     * that first built the instance.
     */
    private Handler mHandler = new Handler();
    private Runnable mLocatedRetryRunnable =  new Runnable(){

        @Override
        public void run() {
            // With the network provider the cap is 5. The first attempt makes the count 1, and the
            // runnable starts new attempts while it sees counts 1 to 4. After the fifth attempt
            // fails, this test is false and failure is reported. Each retry waits 30 minutes after
            // a failure.
            if (mRetryTimes < mMaxRetryTimes) {
                doLocation(true);
            } else {
                if (mLocatedCityListener != null) {
                    mLocatedCityListener.onLocatedResult(REQUEST_LOCATED_CITY, RESULT_LOCATION_UNAVAILABLE, "located failed", null);
                }
            }
        }
    };

    private NetLocation(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mMaxRetryTimes = 0;
        mRetryTimes = 0;
    }

    /**
     * Only the context from the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public static NetLocation getInstance(Context context) {
        if (sNetLocation == null) {
            synchronized (NetLocation.class) {
                if (sNetLocation == null) {
                    sNetLocation = new NetLocation(context);
                }
            }
        }

        return sNetLocation;
    }

    public void startLocation(boolean retry) {
        // Drops any pending retry so an old schedule cannot start a second attempt alongside this
        // one.
        mHandler.removeCallbacks(mLocatedRetryRunnable);
        mRetryTimes = 0;
        doLocation(retry);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mLocatedRetryRunnable);
        mLocationManager.removeUpdates(this);
    }

    public void setLocatedCityListener(LocatedCityListener listener) {
        mLocatedCityListener = listener;
    }

    @SuppressLint("MissingPermission")
    private void doLocation(boolean retry) {
        mRetryTimes++;

        boolean enabledNetwork = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean enabledGPS = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        String provider = null;
        // Network is preferred over GPS when both are enabled, and each provider brings its own
        // retry cap.
        if (enabledNetwork) {
            Logger.i(TAG, "[doLocation]provider = NETWORK_PROVIDER");
            provider = LocationManager.NETWORK_PROVIDER;
            mMaxRetryTimes = LOCATION_RETRY_MAX_TIME_NETWORK;
        } else if (enabledGPS) {
            Logger.i(TAG, "[doLocation]provider = GPS_PROVIDER");
            provider = LocationManager.GPS_PROVIDER;
            mMaxRetryTimes = LOCATION_RETRY_MAX_TIME_GPS;
        } else {
            Logger.i(TAG, "[doLocation]both NETWORK_PROVIDER and GPS_PROVIDER cannot enabled!");
            provider = null;
            // No retry is scheduled here and the listener is told at once; a cap of 0 also makes
            // any retry that runs later report failure, since the count is already at least 1.
            mMaxRetryTimes = LOCATION_RETRY_MAX_TIME_UNKNOWN;
            if (mLocatedCityListener != null) {
                mLocatedCityListener.onLocatedResult(REQUEST_LOCATED_CITY, RESULT_LOCATION_UNAVAILABLE, "provider is null", null);
            }
        }

        if (provider != null) {
            try {
                // Asks for updates at most every 60 seconds or 200 metres; the first one delivered
                // ends the session in onLocationChanged.
                mLocationManager.requestLocationUpdates(provider, LOCATION_TIME_UPDATES_MIN, LOCATION_DISTANCE_UPDATES_MIN, this);
                Logger.i(TAG, "requestLocationUpdates~~~");
            } catch (SecurityException e) {
                e.printStackTrace();
                // A failed subscription does not fail the request at once but waits the retry
                // delay, letting the runnable choose between another attempt and reporting
                // failure.
                mHandler.postDelayed(mLocatedRetryRunnable, LOCATION_TIME_RETRY_DELAY);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.postDelayed(mLocatedRetryRunnable, LOCATION_TIME_RETRY_DELAY);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.i(TAG, "[onStatusChanged]provider:%s, status:%d", provider, status);
        switch (status) {
            case LocationProvider.AVAILABLE:
                // onLocationChanged() will deal with this case
                break;

            case LocationProvider.OUT_OF_SERVICE:
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                // stop updates and retry after a delay
                stopLocation();
                // Posted after stopLocation because stopLocation removes pending retries and would
                // cancel this one if it ran afterwards.
                mHandler.postDelayed(mLocatedRetryRunnable, LOCATION_TIME_RETRY_DELAY);
                break;

            default:
                break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.i(TAG, "[onProviderEnabled]provider:%s", provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.i(TAG, "[onProviderDisabled]provider:%s", provider);

        // Stop updates and retry after a delay.
        stopLocation();
        mHandler.postDelayed(mLocatedRetryRunnable, LOCATION_TIME_RETRY_DELAY);
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.i(TAG, "[onLocationChanged]lat:%f, long:%f, provider:%s, ", location.getLatitude(), location.getLongitude(), location.getProvider());

        if (mLocatedCityListener != null) {
            int requestType = REQUEST_LOCATED_CITY;
            int resultCode = -1;
            String resultMessage = null;
            CityInfo cityInfo = null;

            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // Double.MIN_VALUE is the smallest positive double, the same value NetUtil uses for
            // its default coordinate strings, so a coordinate equal to it is treated as no fix.
            if (lat != Double.MIN_VALUE && lng != Double.MIN_VALUE) {
                resultCode = RESULT_OK;
                resultMessage = "OK";

                cityInfo = new CityInfo();
                cityInfo.setLatitude(String.valueOf(lat));
                cityInfo.setLongitude(String.valueOf(lng));
            } else {
                resultCode = RESULT_LOCATION_UNAVAILABLE;
                resultMessage = "Latitude and longitude value is incorrect";
            }

            mLocatedCityListener.onLocatedResult(requestType, resultCode, resultMessage, cityInfo);
        }

        // Unsubscribing after the first fix, whether or not it was accepted, makes each start a
        // one-shot request.
        stopLocation();
    }
}
