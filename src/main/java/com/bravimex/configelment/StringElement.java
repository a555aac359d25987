/*
 * Parses a string config entry from a JSON object that holds "fromVersion" and "value" (or
 * "grayValue"), through two static fromJson overloads.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringElement extends BaseElement {

	protected String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * The element is created first, so a JSONException returns it, not null, with the version
	 * possibly 0 and the value left null.
	 */
	public static StringElement fromJson(JSONObject jsonObject) {
		StringElement constElement = null;

		try {
			constElement = new StringElement();
			constElement.setVersionNo(jsonObject.getInt(VERSION_TAG));
			constElement.setValue(jsonObject.getString(VALUE_TAG));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return constElement;
	}
	
	/**
	 * Works like the one-argument overload; getString also turns a non-string value into its text.
	 */
	public static StringElement fromJson(JSONObject jsonObject, boolean useGrayValue) {
		StringElement constElement = null;

		try {
			constElement = new StringElement();
			constElement.setVersionNo(jsonObject.getInt(VERSION_TAG));
			String keyStr = getValueKey(jsonObject, useGrayValue);
			constElement.setValue(jsonObject.getString(keyStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return constElement;
	}
    
	@Override
	public String toString() {
		return "StringElement, Value:" + value + ", VersionNo:" + versionNo;
	}
}
