/*
 * Parses a double config entry from a JSON object that holds "fromVersion" and "value" (or
 * "grayValue"), through two static fromJson overloads.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class DoubleElement extends BaseElement {

	protected double value;
	
	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
	
	/**
	 * The element exists before parsing, so a JSONException returns it, not null, with the version
	 * possibly 0 and the value left 0.0.
	 */
	public static DoubleElement fromJson(JSONObject jsonObject) {
		DoubleElement constElement = null;

		try {
			constElement = new DoubleElement();
			constElement.setVersionNo(jsonObject.getInt(VERSION_TAG));
			constElement.setValue(jsonObject.getDouble(VALUE_TAG));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return constElement;
	}
	
	/**
	 * Works like the one-argument overload but reads the key chosen by getValueKey.
	 */
	public static DoubleElement fromJson(JSONObject jsonObject, boolean useGrayValue) {
		DoubleElement constElement = null;

		try {
			constElement = new DoubleElement();
			constElement.setVersionNo(jsonObject.getInt(VERSION_TAG));
			String keyStr = getValueKey(jsonObject, useGrayValue);
			constElement.setValue(jsonObject.getDouble(keyStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return constElement;
	}
	
	@Override
	public String toString() {
		return "DoubleElement, Value:" + value + ", VersionNo:" + versionNo;
	}
}
