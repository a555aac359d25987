package com.bravimex.upgrade.statisticsreport.database;

/**
 * One app's query result for the report table: its key, its installed version code and the newest
 * version code offered.
 */
public class AppInfo {

    private String mAppKey;
    private String mVersionCode;
    private String mNewVersionCode;

    public AppInfo(String appKey, String versionCode, String newVersionCode) {
        mAppKey = appKey;
        mVersionCode = versionCode;
        mNewVersionCode = newVersionCode;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public String getNewVersionCode() {
        return mNewVersionCode;
    }
}
