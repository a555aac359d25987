/*
 * Builds the HTTP GET that loads a list of hot cities for a language, a city type and a country
 * code. checkArguments requires all three after the base checks. getHttpRequest formats them into
 * the query URL only for the master source type, appends deviceId when it is non-empty, and adds a
 * gzip/deflate Accept-Encoding header. Other source types give a null request.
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

public class UpdateHotCityTask extends CityBaseTask {
	private final static String TAG = UpdateHotCityTask.class.getName();

	public UpdateHotCityTask(NetOption option) {
		super(option);
	}

	@Override
	protected void checkArguments() {
		super.checkArguments();

		// Language is checked first, so when several values are missing the message names the
		// language.
		if (TextUtils.isEmpty(mNetOption.getLanguage())) {
			throw new IllegalArgumentException("The language must been set!!!");
		}

		if (TextUtils.isEmpty(mNetOption.getCityType())) {
			throw new IllegalArgumentException("The city type must been set!!!");
		}

		if (TextUtils.isEmpty(mNetOption.getCountryCode())) {
			throw new IllegalArgumentException("The country must been set!!!");
		}
	}

	@Override
	protected HttpUriRequest getHttpRequest() {
		HttpUriRequest httpRequest = null;
		String sourceType = mNetOption.getSourceType();
		String url = null;

		if (NetUtil.SERVICE_MASTER.equals(sourceType)) {
			// The values are inserted unencoded in the order lang, cityType, countryCode, matching
			// the placeholders.
			url = String
					.format(Locale.getDefault(),
							"%s/WeatherRest/v2/loadHotCityInfo?lang=%s&cityType=%s&countryCode=%s",
							mNetOption.getDomain(), mNetOption.getLanguage(),
							mNetOption.getCityType(),
							mNetOption.getCountryCode());

			String id = mNetOption.getDeviceId();
			if (!TextUtils.isEmpty(id)) {
				url = url + "&deviceId=" + id;
			}
			Logger.i(TAG, "execute url:" + url);

			if (url != null && !TextUtils.isEmpty(url)) {
				httpRequest = new HttpGet(url);
				httpRequest.addHeader("Accept-Encoding", "gzip,deflate");
			}
		}

		return httpRequest;
	}
}
