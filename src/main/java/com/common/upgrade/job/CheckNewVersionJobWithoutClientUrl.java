/*
 * Concrete check job that only fixes the endpoint: every run POSTs to the same hard-coded update
 * URL, while request building and response handling come from the abstract parent.
 */
package com.common.upgrade.job;

import android.content.Context;

import com.bravimex.upgrade.statisticsreport.manager.ReportDataManager;

public class CheckNewVersionJobWithoutClientUrl extends
		AbstractCheckNewVersionJob {

	public CheckNewVersionJobWithoutClientUrl(Context context, String appKey) {
		super(context, appKey);
	}
	
	public CheckNewVersionJobWithoutClientUrl(Context context, String appKey, String versionCode, ReportDataManager reportManager) {
		super(context, appKey, versionCode, reportManager);
	}

	@Override
	public String getCheckVersionUrl() {
		return "https://update.vendor.example/uploadapk/APKCheckVersion";
	}

}
