/*
 * Handles package broadcasts and, when a package is added, records an install report if the added
 * package name appears inside the key of the stored upgrade info. The static fields are shared by
 * every receiver instance, and setUpgradeInfo must run first: until then, or while either value is
 * null, broadcasts are ignored.
 */
package com.common.upgrade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravimex.upgrade.statisticsreport.manager.ReportDataManager;
import com.common.upgrade.bean.UpgradeInfo;

/**
 * Reports a successful install when the added package is contained in the key of the pending upgrade.
 */
public class InstallReceiver extends BroadcastReceiver {
    /**
     * Static so a receiver created by the system sees the values set through setUpgradeInfo.
     */
    private static ReportDataManager mReportDataManager;
    private static UpgradeInfo mUpgradeInfo;

    public static void setUpgradeInfo(UpgradeInfo info,ReportDataManager reportDataManager) {
        mUpgradeInfo = info;
        mReportDataManager = reportDataManager;
    }

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (intent.getData() == null) {
            return;
        }
        // Package broadcasts carry a data URI of the form package:<name>, so the scheme-specific
        // part is the package name.
        String pkgName = intent.getData().getSchemeSpecificPart();
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // A substring test, not equality: key "com.app.demo_v2" matches package "com.app.demo"
            // and also "com.app".
            if (mUpgradeInfo != null && mReportDataManager != null && !TextUtils.isEmpty(mUpgradeInfo.getKey())
                    && mUpgradeInfo.getKey().contains(pkgName)) {
                mReportDataManager.addInstallReportData(mUpgradeInfo.getKey(),
                        mUpgradeInfo.getOriginVersion(), mUpgradeInfo.getVersion(), 1);
            }
        }
    }
}
