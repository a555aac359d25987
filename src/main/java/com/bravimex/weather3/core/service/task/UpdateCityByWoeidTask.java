/*
 * Builds the HTTP GET that looks up a city by its woeid. checkArguments requires cityId and
 * language after the base checks. getHttpRequest formats the query URL only for the master source
 * type, appends deviceId when it is present, and asks for gzip or deflate encoding. Other source
 * types give a null request.
 */
package com.bravimex.weather3.core.service.task;

import android.text.TextUtils;

import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.model.NetOption;
import com.bravimex.weather3.core.service.task.abs.CityBaseTask;

import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class UpdateCityByWoeidTask extends CityBaseTask {
	private final static String TAG = UpdateCityByWoeidTask.class.getName();

	public UpdateCityByWoeidTask(NetOption option) {
		super(option);
	}

	@Override
	protected void checkArguments() {
		super.checkArguments();

		if (TextUtils.isEmpty(mNetOption.getCityId())) {
			throw new IllegalArgumentException("The cityId must been set!!!");
		}

		if (TextUtils.isEmpty(mNetOption.getLanguage())) {
			throw new IllegalArgumentException("The language must been set!!!");
		}
	}

	@Override
	protected HttpUriRequest getHttpRequest() {
		HttpUriRequest httpRequest = null;
		String sourceType = mNetOption.getSourceType();
		String url = null;

		if (NetUtil.SERVICE_MASTER.equals(sourceType)) {
			// cityId and language are inserted without URL encoding, unlike the name search.
			url = String.format(Locale.getDefault(),
					"%s/WeatherRest/v2/queryCityByWoeid?woeid=%s&lang=%s",
					mNetOption.getDomain(), mNetOption.getCityId(),
					mNetOption.getLanguage());

			// With id abc, a URL ending in &lang=en becomes &lang=en&deviceId=abc; an empty or
			// null id leaves it unchanged.
			String id = mNetOption.getDeviceId();
			if (!TextUtils.isEmpty(id)) {
				url = url + "&deviceId=" + id;
			}
			Logger.i(TAG, "execute url:" + url);
			Logger.write("[UpdateCityByWoeidTask.getHttpRequest], url:" + url);
			if (url != null && !TextUtils.isEmpty(url)) {
				httpRequest = new HttpGet(url);
				httpRequest.addHeader("Accept-Encoding", "gzip,deflate");
			}
		}

		return httpRequest;
	}
}
