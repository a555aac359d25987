/*
 * Collects upgrade statistics locally and uploads them in batches. The add methods forward to
 * DatabaseProvider and return -1 or false when no provider exists. uploadingReportData first turns
 * a pending install record from Preferences into an install row; then, if the network rules pass,
 * it starts a thread that runs reportingData, which reads every row into JSON arrays, adds device
 * fields and posts the object asynchronously with this object as the callback. mIsReporting is set
 * before posting and cleared in onError or onResponse, and onResponse also stores the upload time
 * and empties the table.
 */
package com.bravimex.upgrade.statisticsreport.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.upgrade.statisticsreport.database.AppInfo;
import com.bravimex.upgrade.statisticsreport.database.DatabaseProvider;
import com.bravimex.upgrade.statisticsreport.database.TableInfo;
import com.bravimex.upgrade.statisticsreport.utils.Util;
import com.bravimex.weather3.utils.CommonUtils;
import com.common.upgrade.bean.InstallInfo;
import com.common.upgrade.utils.Preferences;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDataManager extends ResultCallback<JSONObject> {

    private static final String TAG = "ReportDataManager";

    private static final String OS_VERSION = "os_version";
    private static final String BRAND = "brand";
    private static final String PRODUCT = "product";
    private static final String IMEI = "imei";
    private static final String ANDROID_ID = "android_id";
    private static final String MODEL = "model";
    private static final String SOURCE = "source";
    
    private Context mContext;
    private DatabaseProvider mDBProvider;
    private volatile boolean mIsReporting; //是否正在上报，默认为false,在成功和异常回调时置为false

    public ReportDataManager(Context context) {
        // Keeping the application context means this object does not retain whatever narrower
        // context the caller passed in.
        mContext = context.getApplicationContext();
        mIsReporting = false;
        mDBProvider = new DatabaseProvider(mContext);
    }

    public long addQueryReportData(String key, String version, String newVersion) {
        long result = -1;

        if (mDBProvider != null) {
            Log.e(TAG, "ReportDataManager add one QueryReportData");
            result = mDBProvider.addQueryReportData(key, version, newVersion);
        }

        return result;
    }

    public boolean addQueryReportData(Collection<AppInfo> collections) {
        boolean result = false;

        if (mDBProvider != null) {
            Log.e(TAG, "ReportDataManager add list QueryReportData");
            result = mDBProvider.addQueryReportData(collections);
        }

        return result;
    }

    public long addDownloadReportData(boolean isBegin, String key, String version, String newVersion) {
        long result = -1;

        if (mDBProvider != null) {
            Log.e(TAG, "ReportDataManager add download ReportData");
            result = mDBProvider.addDownloadReportData(isBegin, key, version, newVersion);
        }

        return result;
    }

    public long addInstallReportData(String key, String version, String newVersion, int resultCode) {
        long result = -1;

        if (mDBProvider != null) {
            Log.e(TAG, "ReportDataManager add install ReportData");
            result = mDBProvider.addInstallReportData(key, version, newVersion, resultCode);
        }

        return result;
    }

    public int deleteAllReportData() {
        int result = -1;

        if (mDBProvider != null){
            result = mDBProvider.deleteAllReportData();
        }

        return result;
    }

    public Cursor getAllReportData() {
        return mDBProvider != null ? mDBProvider.getAllReportData() : null;
    }
    
    public void uploadingReportData(String key){

        //审查安装上报信息
        InstallInfo installInfo = Preferences.getInstallInfo(mContext);
        // An install is counted only when the saved key equals the key passed in and the saved
        // target version equals this app's current version code. For example, a saved version "12"
        // with version code 12 matches, so the row is written with install result 1 and the saved
        // info is then cleared so it is reported once.
        if (!TextUtils.isEmpty(installInfo.getKey())
                && !TextUtils.isEmpty(installInfo.getOriginVersion())
                && !TextUtils.isEmpty(installInfo.getVersion())
                && installInfo.getKey().equals(key)
                && installInfo.getVersion().equals(String.valueOf(CommonUtils.getVersionCode(mContext)))) {
            //可以认为是安装上报了，记录一条这个安装记录到数据库
            addInstallReportData(installInfo.getKey(), installInfo.getOriginVersion(), installInfo.getVersion(), 1);
            //清除安装记录
            Preferences.setInstallInfo(mContext, "", "", "");
        }

        //是否联网走上报，
        //首先判断上次是否有联网走数据库条目，没有的话当前wifi连接就走
        //更新离上次联网走数据库时间戳3天及以上，并且当前有网络连接就走
        //更新离上次联网走数据库时间戳1天及以上，并且是WiFi连接就走
        final boolean isNetAvailable = Util.getNetWorkAvailable(mContext, null);
        final boolean isWiFi = Util.getNetWorkAvailable(mContext, "wifi");
        // onResponse writes this time after a successful post; a value of 0 is treated below as
        // never uploaded.
        long dbLastTimeStamp = Util.getLastUploadTime(mContext);
        long timeStampNow = System.currentTimeMillis();
        Log.e(TAG, "ReportDataManager uploadingReportData lastUploadTime ==" + dbLastTimeStamp);
        Log.e(TAG, "ReportDataManager uploadingReportData currentTime ==" + timeStampNow);

        // && binds tighter than ||, so there are three alternatives: never uploaded and on Wi-Fi;
        // uploaded before, at least THREE_UPLOADING_INTERVEL ago, with any network up; or at least
        // UPLOADING_INTERVEL since the last upload and on Wi-Fi.
        if ((dbLastTimeStamp == 0 && isWiFi) ||
                dbLastTimeStamp != 0 && (timeStampNow - dbLastTimeStamp) >= Util.THREE_UPLOADING_INTERVEL
                        && isNetAvailable ||
                (timeStampNow - dbLastTimeStamp) >= Util.UPLOADING_INTERVEL && isWiFi) {
            // Each qualifying call starts a new thread off the caller, and reportingData's
            // synchronization makes those threads run one after another.
            new Thread() {
                @Override
                public void run() {
                    Log.e(TAG, "ReportDataManager uploadingReportData reportingData ");
                    reportingData();
                }
            }.start();
        }
    }

    /**
     * Because the mIsReporting check happens inside this lock, a run that finds a post still
     * pending, or an empty table, closes its cursor and returns without sending.
     */
    private synchronized void reportingData() {

        Cursor cursor = getAllReportData();
        if (cursor != null && cursor.getCount() > 0 && !mIsReporting) {
            Log.e(TAG, "ReportDataManager uploadingReportData cursor count=="  + cursor.getCount());
            //创建jsonobject对象，将上报数据封装在其中，然后在回调中修改上报状态并清除数据库
            JSONArray query = new JSONArray();
            JSONArray download = new JSONArray();
            JSONArray install = new JSONArray();
            // Each row goes into one array by its type flag; rows whose type matches none of the
            // three flags are left out of every array.
            while (cursor.moveToNext()) {
                String type = cursor.getString(TableInfo.INDEX_REPORT_TYPE);
                if (type.equals(TableInfo.FLAG_QUERY)) {
                    query.put(createJsonItem(cursor));
                } else if (type.equals(TableInfo.FLAG_DOWNLOAD)) {
                    download.put(createJsonItem(cursor));
                } else if (type.equals(TableInfo.FLAG_INSTALL)) {
                    install.put(createJsonItem(cursor));
                }
            }
            if(cursor!=null){
                cursor.close();
            }

            try {
                String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                //获取IMEI
                String imei = "";
                TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(
                        Context.TELEPHONY_SERVICE);
                // Below Android M the phone-state permission is granted at install, so the ID is
                // requested directly; from M on it is read only if READ_PHONE_STATE was granted at
                // runtime, and a SecurityException still leaves imei empty.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                                PackageManager.PERMISSION_GRANTED){
                    try {
                        imei = telephonyManager.getDeviceId();
                    } catch (SecurityException e) {
                        Log.e(TAG, "ReportDataManager reportingData getDeviceId ==" + e.toString());
                    }
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(OS_VERSION, Build.VERSION.RELEASE);
                jsonObject.put(BRAND, Build.BRAND);
                jsonObject.put(PRODUCT, Build.PRODUCT);
                // getDeviceId can return null, which is replaced by an empty string so the key is
                // always present.
                jsonObject.put(IMEI, (imei == null) ? "" : imei);
                jsonObject.put(ANDROID_ID, androidId);
                jsonObject.put(SOURCE, "1");

                jsonObject.put(TableInfo.TAG_QUERY, query);
                jsonObject.put(TableInfo.TAG_DOWNLOAD, download);
                jsonObject.put(TableInfo.TAG_INSTALL, install);
                // The flag is set only after all the JSON has been built, so a JSONException above
                // leaves it false and a later call can retry.
                mIsReporting = true; // 表示正在上报
                Log.e(TAG, "ReportDataManager reportingData reportJson ==" + jsonObject.toString());
                // The post is asynchronous: this method returns at once, and the outcome arrives
                // through onError or onResponse.
                NetworkRequestManager.postReportDataByAsync(jsonObject, ReportDataManager.this,
                        "https://stats.example/uploadapk/apkstatistics");
            } catch (JSONException e) {
                Log.e(TAG, "ReportDataManager reportingData JSONException ==" + e.toString());
                e.printStackTrace();
            }
        } else if (cursor != null) {
            cursor.close();
        }

    }
    /**
     * Builds one upload entry keyed by column names, leaving out _id and type because the
     * enclosing array already carries the type. Values are read as strings, and a null column,
     * such as end_date on a query row, drops its key because JSONObject.put with null removes the
     * name.
     */
    private JSONObject createJsonItem(Cursor cursor) {
        JSONObject object = new JSONObject();
        try {
            object.put(TableInfo.COLUMN_BEGIN_DATE, cursor.getString(TableInfo.INDEX_BEGIN_DATE));
            object.put(TableInfo.COLUMN_END_DATE, cursor.getString(TableInfo.INDEX_END_DATE));
            object.put(TableInfo.COLUMN_CURRENT_VERSION, cursor.getString(TableInfo.INDEX_CURRENT_VERSION));
            object.put(TableInfo.COLUMN_NEW_VERSION, cursor.getString(TableInfo.INDEX_NEW_VERSION));
            object.put(TableInfo.COLUMN_PACKAGE_NAME, cursor.getString(TableInfo.INDEX_PACKAGE_NAME));
            object.put(TableInfo.COLUMN_INSTALL_RESULT, cursor.getString(TableInfo.INDEX_INSTALL_RESULT));

            //上报成功后并不需要修改flag，因为直接就删除掉数据库内容了
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Stored rows are kept, so they are sent again by the next upload.
     */
    @Override
    public void onError(Exception e) {
        //异常回调时
        //上报标志置为false，便于下次继续上报
        mIsReporting = false;

        Log.e(TAG, "ReportDataManager ReportCallback onError exception ==" + e.toString());
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e(TAG, "ReportDataManager ReportCallback onResponse is: " + response.toString());
        //成功回调时
        //上报标志置为false，便于下次继续上报
        //1.记录上报时间戳
        //2.清除掉所有数据库条目
        mIsReporting = false;
        Util.setLastUploadTime(mContext, System.currentTimeMillis());
        // Clearing the table only after a confirmed response keeps stored rows until an upload
        // succeeds.
        deleteAllReportData();

    }

}
