package com.common.upgrade.bean;

/**
 * The upgrade the user started: app key, the version code it was started from and the version code
 * being installed.
 */
public class InstallInfo {

	private String mKey;
	private String mOriginVersion;
	private String mVersion;

	public InstallInfo(String key, String originVersion, String version) {
		mKey = key;
		mOriginVersion = originVersion;
		mVersion = version;
	}

	public String getKey() {
		return mKey;
	}

	public String getOriginVersion() {
		return mOriginVersion;
	}

	public String getVersion() {
		return mVersion;
	}
}
