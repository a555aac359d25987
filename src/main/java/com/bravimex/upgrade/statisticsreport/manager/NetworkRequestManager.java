/*
 * Sends a JSON object by HTTP POST to a caller-given URL on a newly started thread, then reads the
 * whole reply and parses it as one JSON object. Success goes to onResponse and any exception goes
 * to onError. Both callbacks run on that worker thread, so a caller that touches the UI has to
 * hand the result over itself. The connection is closed in finally on every path.
 */
package com.bravimex.upgrade.statisticsreport.manager;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a JSON report on its own thread and hands the server's JSON answer, or the failure, to the
 * callback on that thread.
 */
public class NetworkRequestManager {

    private static final String TAG = "NetworkRequestManager";

    public static void postReportDataByAsync(final JSONObject data,
            final ResultCallback<JSONObject> callback, final String url) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Both timeouts are 15 seconds, so a dead server ends in onError instead of
                    // blocking the thread indefinitely.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    OutputStream output = conn.getOutputStream();
                    // The body is encoded as UTF-8 to match the charset named in the Content-Type
                    // header.
                    output.write(data.toString().getBytes("UTF-8"));
                    output.close();

                    int responseCode = conn.getResponseCode();
                    // Any status other than 200, including another 2xx, is turned into an
                    // exception so that it reaches onError with the code in the message.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new Exception("responseCode == " + responseCode);
                    }
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream resp = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        resp.write(buffer, 0, len);
                    }
                    is.close();
                    // A reply that is not a single JSON object, for example an empty body, throws
                    // here and is reported through onError.
                    JSONObject response = new JSONObject(resp.toString("UTF-8"));
                    // onResponse runs inside the try, so an exception thrown by the callback is
                    // logged and then passed to onError as well.
                    callback.onResponse(response);
                } catch (Exception e) {
                    Log.e(TAG, "postReportDataByAsync " + url + " : " + e.toString());
                    callback.onError(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
}
