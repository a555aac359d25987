/*
 * Parses a boolean config entry from a JSON object that holds "fromVersion" and "value" (or
 * "grayValue"), through two static fromJson overloads.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class BooleanElement extends BaseElement {

	protected boolean value;
	
	public boolean isValue() {
		return value;
	}

	public boolean getValue() {
		return value;
	}
	
	public void setValue(boolean value) {
		this.value = value;
	}

	/**
	 * The element is created before any key is read, so a JSONException still returns it rather
	 * than null, with the version set or left at 0 and the value left false.
	 */
	public static BooleanElement fromJson(JSONObject jsonObject) {
		BooleanElement constElement = null;

		try {
			constElement = new BooleanElement();
			constElement.setVersionNo(jsonObject.getInt(VERSION_TAG));
			constElement.setValue(jsonObject.getBoolean(VALUE_TAG));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return constElement;
	}
	
	/**
	 * Works like fromJson(JSONObject) but asks getValueKey whether to read the gray key.
	 */
	public static BooleanElement fromJson(JSONObject jsonObject, boolean useGrayValue) {
		BooleanElement constElement = null;

		try {
			constElement = new BooleanElement();
			constElement.setVersionNo(jsonObject.getInt(VERSION_TAG));
			String keyStr = getValueKey(jsonObject, useGrayValue);
			constElement.setValue(jsonObject.getBoolean(keyStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return constElement;
	}
	
	@Override
	public String toString() {
		return "BooleanElement, Value:" + value + ", VersionNo:" + versionNo;
	}
}
