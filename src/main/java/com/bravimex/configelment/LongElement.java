/*
 * Parses a long config entry from a JSON object that holds "fromVersion" and "value" (or
 * "grayValue"); the version is still read as an int.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class LongElement extends BaseElement {

	protected long value;

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
	
	/**
	 * The element is created first, so a JSONException returns it, not null, with the version
	 * possibly 0 and the value left 0.
	 */
	public static LongElement fromJson(JSONObject jsonObject) {
		LongElement constElement = null;

		try {
			constElement = new LongElement();
			constElement.setVersionNo(jsonObject.getInt(VERSION_TAG));
			constElement.setValue(jsonObject.getLong(VALUE_TAG));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return constElement;
	}
	
	/**
	 * Works like the one-argument overload but reads the key chosen by getValueKey.
	 */
	public static LongElement fromJson(JSONObject jsonObject, boolean useGrayValue) {
		LongElement constElement = null;

		try {
			constElement = new LongElement();
			constElement.setVersionNo(jsonObject.getInt(VERSION_TAG));
			String keyStr = getValueKey(jsonObject, useGrayValue);
			constElement.setValue(jsonObject.getLong(keyStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return constElement;
	}

	@Override
	public String toString() {
		return "LongElement, Value:" + value + ", VersionNo:" + versionNo;
	}
}
