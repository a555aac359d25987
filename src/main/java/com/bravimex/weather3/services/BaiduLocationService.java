package com.bravimex.weather3.services;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Holds the one Baidu location client of the process. Listeners registered here get each fix the
 * client reports between start and stop.
 */
public class BaiduLocationService {
    private final LocationClient mClient;

    public BaiduLocationService(Context context) {
        mClient = new LocationClient(context.getApplicationContext());
    }

    public void registerListener(BDLocationListener listener) {
        if (listener != null) {
            mClient.registerLocationListener(listener);
        }
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            mClient.unRegisterLocationListener(listener);
        }
    }

    public synchronized void start() {
        if (!mClient.isStarted()) {
            mClient.start();
        }
    }

    public synchronized void stop() {
        if (mClient.isStarted()) {
            mClient.stop();
        }
    }
}
