/*
 * Parses an int config entry from a JSON object that holds "fromVersion" and "value" (or
 * "grayValue"), through two static fromJson overloads.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class IntElement extends BaseElement {

	protected int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	/**
	 * The element is created first, so a missing or mistyped key still returns it, not null, with
	 * the version possibly 0 and the value left 0.
	 */
	public static IntElement fromJson(JSONObject jsonObject) {
		IntElement constElement = null;

		try {
			constElement = new IntElement();
			constElement.setVersionNo(jsonObject.getInt(VERSION_TAG));
			constElement.setValue(jsonObject.getInt(VALUE_TAG));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return constElement;
	}
	
	/**
	 * Works like the one-argument overload but reads the key chosen by getValueKey.
	 */
	public static IntElement fromJson(JSONObject jsonObject, boolean useGrayValue) {
		IntElement constElement = null;

		try {
			constElement = new IntElement();
			constElement.setVersionNo(jsonObject.getInt(VERSION_TAG));
			String keyStr = getValueKey(jsonObject, useGrayValue);
			constElement.setValue(jsonObject.getInt(keyStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return constElement;
	}

	@Override
	public String toString() {
		return "IntElement, Value:" + value + ", VersionNo:" + versionNo;
	}
}
