/*
 * Builds the HTTP GET for a city search by free text. checkArguments requires a city name and a
 * language on top of the base checks. getHttpRequest URL-encodes the name as UTF-8 and formats the
 * query URL only for the master source type. It adds an optional deviceId and a gzip/deflate
 * Accept-Encoding header. Other source types give a null request.
 */
package com.bravimex.weather3.core.service.task;

import android.text.TextUtils;

import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.exception.NetException;
import com.bravimex.weather3.core.service.model.NetOption;
import com.bravimex.weather3.core.service.task.abs.CityBaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class UpdateCityByNameTask extends CityBaseTask {
	private final static String TAG = UpdateCityByNameTask.class.getName();

	public UpdateCityByNameTask(NetOption option) {
		super(option);
	}

	@Override
	protected void checkArguments() {
		super.checkArguments();

		if (TextUtils.isEmpty(mNetOption.getCityName())) {
			throw new IllegalArgumentException("The city name must been set!!!");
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
			try {
				// Encoding keeps spaces and reserved characters from breaking the query string;
				// "New York" becomes New+York. Domain and language are inserted unencoded.
				String cityName = URLEncoder.encode(mNetOption.getCityName(),
						"UTF-8");

				url = String
						.format(Locale.getDefault(),
								"%s/WeatherRest/v2/queryCityByText?text=%s&lang=%s",
								mNetOption.getDomain(), cityName,
								mNetOption.getLanguage());
			} catch (UnsupportedEncodingException e) {
				// UnsupportedEncodingException becomes a NetException with the encoding error
				// code, so callers handle a single error type.
				NetException exp = new NetException(e.getMessage());
				exp.setErrorCode(NetUtil.RESULT_ENCODING_ERROR);
				throw exp;
			}
			// The deviceId parameter is added only for a non-empty id; without one the URL ends at
			// lang.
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
