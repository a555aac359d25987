package com.common.upgrade.bean;

/**
 * One answer of the version check: the newest version known for an app key, or the error met while
 * asking. originVersion is the version code the check was made from.
 */
public class UpgradeInfo {

	private String mResult;
	private String mKey;
	private String mVersion;
	private String mVersionName;
	private String mMustUpdate;
	private String mUrl;
	private String mDescription;
	private String mOriginVersion;
	private String mErrorCode;

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		mVersionName = versionName;
	}

	public String getMustUpdate() {
		return mMustUpdate;
	}

	public void setMustUpdate(String mustUpdate) {
		mMustUpdate = mustUpdate;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getOriginVersion() {
		return mOriginVersion;
	}

	public void setOriginVersion(String originVersion) {
		mOriginVersion = originVersion;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(String errorCode) {
		mErrorCode = errorCode;
	}
}
