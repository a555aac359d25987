package com.bravimex.weather3.wallpaper.task;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Base of the wallpaper network tasks: each call gives a new HTTP client, so tasks running on
 * different threads share none.
 */
public abstract class BaseTask {

    private static final int CONNECTION_TIMEOUT = 15 * 1000;
    private static final int SO_TIMEOUT = 30 * 1000;

    protected DefaultHttpClient getWallpaperHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        return new DefaultHttpClient(params);
    }
}
