package com.common.upgrade.core;

/**
 * Result of UpgradeManager.askForNewVersionBackground, called on the main thread. jobKey names the
 * answer for showBackgroundUpgradeDialog.
 */
public interface CheckVersionBackgroundListener {

	void onSuccess(boolean isNewVersion, long jobKey);

	void onFail(String errorCode);
}
