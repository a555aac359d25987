package com.bravimex.weather3.wallpaper.task;

import com.bravimex.weather3.wallpaper.manager.WallpaperThreadManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Fetches getRequestInterface() with a GET on the wallpaper request thread pool, and hands the
 * body of a 200 answer to onSuccess, anything else to onFail. Both run on the pool's thread.
 */
public abstract class WallpaperRequestTask extends BaseTask implements Runnable {

    public abstract String getRequestInterface();

    public abstract void onSuccess(String result);

    public abstract void onFail(String errorMsg);

    public void execute() {
        WallpaperThreadManager.getInstance().getRequestThreadPool().submit(this);
    }

    @Override
    public void run() {
        HttpClient client = null;
        try {
            client = getWallpaperHttpClient();
            HttpResponse response = client.execute(new HttpGet(getRequestInterface()));
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                onSuccess(EntityUtils.toString(response.getEntity(), "UTF-8"));
            } else {
                onFail("response code return error : " + statusCode);
            }
        } catch (Exception e) {
            onFail(e.toString());
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }
}
