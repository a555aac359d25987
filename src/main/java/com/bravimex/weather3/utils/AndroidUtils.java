/*
 * Probes device state and connectivity: one method finds a process name by pid through
 * ActivityManager, and two methods test whether a host is reachable, one by running the system
 * ping command and one by an HTTP request. Both probes fall back to a built-in default host when
 * the argument is null or empty. They block the calling thread for up to about a second plus
 * process or connection setup, log their outcome with the elapsed time, and report any failure as
 * false rather than throwing.
 */
package com.bravimex.weather3.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AndroidUtils {
    private static final String TAG = AndroidUtils.class.getName();

    /**
     * Get process name
     */
    public static String getProcessName(Context cxt, int pid) {
        // Stays null when the process list is null or no entry has the given pid, so callers must
        // handle a null name.
        String processName = null;
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                // Takes the first entry whose pid matches and stops scanning there.
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                    break;
                }
            }

            // clear this list
            runningApps.clear();
            return processName;
        }

        return processName;
    }

    /**
     * Check JD network.
     */
    public static boolean checkJDNetwork(String host) {
        Log.i(TAG, "[checkJDNetwork]start");
        boolean result = false;
        String ip = "netcheck.example";
        if (!TextUtils.isEmpty(host)) {
            ip = host;
        }

        // Sends one echo request (-c 1) with an overall deadline of one second (-w 1), so exit
        // status 0 means a reply arrived within that second; the host is appended after the
        // trailing space.
        String pingCom = "ping -c 1 -i 0.2 -w 1 ";
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            long start = SystemClock.elapsedRealtime();
            process = runtime.exec(pingCom + ip);
            // Blocks until ping exits, so this method must not run on the main thread.
            int status = process.waitFor();
            if (status == 0) {
                result = true;
            } else {
                result = false;
            }
            long end = SystemClock.elapsedRealtime();
            Log.i(TAG, "[checkJDNetwork]host:" + ip + ", status:" + status + ", result:" + result
                    + ", time:" + (end - start));
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that waitFor cleared so callers up the stack still see
            // the interruption; result stays false.
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // Kills the ping process if it is still running, e.g. after an interrupt.
                process.destroy();
            }
        }

        return result;
    }

    /**
     * Check JD network.
     */
    public static boolean checkJDNetworkHttp(String host) {
        Log.i(TAG, "[checkJDNetworkHttp]start");
        boolean result = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://netcheck.example");
            if (!TextUtils.isEmpty(host)) {
                url = new URL("http://" + host);
            }

            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            // Connect and read each time out after 1000 ms; a timeout throws, is caught below and
            // yields false.
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(false);

            long start = SystemClock.elapsedRealtime();
            // Sends the request and blocks for the status line; on the main thread Android throws
            // NetworkOnMainThreadException, which the catch below turns into false.
            int status = conn.getResponseCode();

            // 200 and the 301/302 redirects all count as reachable, while e.g. 404 or 500 yield
            // false.
            if (status == 200 || status == 302 || status == 301) {
                result = true;
            } else {
                result = false;
            }

            long end = SystemClock.elapsedRealtime();
            Log.i(TAG, "[checkJDNetworkHttp]host:" + url + ", status:" + status + ", result:"
                    + result + ", time:" + (end - start));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }
}
