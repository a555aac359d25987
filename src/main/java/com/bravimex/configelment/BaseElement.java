/*
 * Base for typed config entries parsed from JSON: holds the "fromVersion" number and the key names
 * that the subclass parsers read.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

public abstract class BaseElement {
	protected int versionNo;
	
	protected static final String VERSION_TAG = "fromVersion";
	protected static final String VALUE_TAG = "value";
	protected static final String GRAY_VALUE_TAG = "grayValue";

	public int getVersionNo() {
		return versionNo;
	}
	
	public void setVersionNo(int versionNo) {
		this.versionNo = versionNo;
	}

	/**
	 * Picks "grayValue" only when it is asked for and present in the object; otherwise picks
	 * "value".
	 */
	protected static String getValueKey(JSONObject jsonObject, boolean useGrayValue) {
		String keyStr = VALUE_TAG;
        if (useGrayValue && jsonObject.has(GRAY_VALUE_TAG)) {
        	keyStr = GRAY_VALUE_TAG;
        }
        return keyStr;
	}
}
