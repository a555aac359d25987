/*
 * Builds the HTTP GET for a forecast by woeid; the weather job creates it. checkArguments requires
 * only cityId beyond the base checks, so language may be empty. getHttpRequest formats the URL
 * only for the master source type, appends deviceId when present, and asks for gzip or deflate
 * encoding. It returns null for other source types.
 */
package com.bravimex.weather3.core.service.task;

import android.text.TextUtils;

import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.model.NetOption;
import com.bravimex.weather3.core.service.task.abs.WeatherBaseTask;

import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class UpdateWeatherTask extends WeatherBaseTask {
	private final static String TAG = UpdateWeatherTask.class.getName();

	public UpdateWeatherTask(NetOption option) {
		super(option);
	}

	@Override
	protected void checkArguments() {
		super.checkArguments();

		if (TextUtils.isEmpty(mNetOption.getCityId())) {
			throw new IllegalArgumentException("The cityId must been set!!!");
		}
	}

	@Override
	protected HttpUriRequest getHttpRequest() {
		HttpUriRequest httpRequest = null;
		String sourceType = mNetOption.getSourceType();
		String url = null;

		if (NetUtil.SERVICE_MASTER.equals(sourceType)) {
			// Language is not validated here, so an empty value leaves the language parameter
			// empty, and a null one is formatted as the text null.
			url = String.format(Locale.getDefault(),
					"%s/WeatherRest/v2/queryForecastByWoeid?woeid=%s&&language=%s",
					mNetOption.getDomain(), mNetOption.getCityId(),
					mNetOption.getLanguage());

			String id = mNetOption.getDeviceId();
			if (!TextUtils.isEmpty(id)) {
				url = url + "&deviceId=" + id;
			}
			Logger.i(TAG, "execute url:" + url);
			Logger.write("[UpdateWeatherTask.getHttpRequest], url:" + url);
			if (url != null && !TextUtils.isEmpty(url)) {
				httpRequest = new HttpGet(url);
				httpRequest.addHeader("Accept-Encoding", "gzip,deflate");
			}
		}

		return httpRequest;
	}
}
