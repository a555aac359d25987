/*
 * Builds the HTTP GET for a city lookup by latitude and longitude. checkArguments adds checks for
 * latitude, longitude and language after the base checks. getHttpRequest formats the request URL
 * only for the master source type and asks for gzip or deflate encoding. Any other source type
 * gives a null request.
 */
package com.bravimex.weather3.core.service.task;

import android.text.TextUtils;

import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.exception.NetException;
import com.bravimex.weather3.core.service.model.NetOption;
import com.bravimex.weather3.core.service.task.abs.CityBaseTask;

import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class UpdateCityByGeoTask extends CityBaseTask {
	private final static String TAG = UpdateCityByGeoTask.class.getName();

	public UpdateCityByGeoTask(NetOption option) {
		super(option);
	}

	@Override
	protected void checkArguments() {
		super.checkArguments();

		// TextUtils.isEmpty treats null and "" alike, so either one raises
		// IllegalArgumentException.
		if (TextUtils.isEmpty(mNetOption.getGeoLat())) {
			throw new IllegalArgumentException("The geoLat must been set!!!");
		}

		if (TextUtils.isEmpty(mNetOption.getGeoLong())) {
			throw new IllegalArgumentException("The geoLong must been set!!!");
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
				// Latitude, longitude and language go into the URL as given, with no URL encoding,
				// in the same order as the placeholders.
				url = String
						.format(Locale.getDefault(),
								"%s/WeatherRest/v2/queryCityByLonAndLat?lat=%s&lon=%s&lang=%s&androidid=%s",
								mNetOption.getDomain(), mNetOption.getGeoLat(),
								mNetOption.getGeoLong(),
								mNetOption.getLanguage(),
								mNetOption.getDeviceId());
			} catch (Exception e) {
				// Any exception thrown while formatting is rethrown as a NetException with the
				// encoding error code.
				NetException exp = new NetException(e.getMessage());
				exp.setErrorCode(NetUtil.RESULT_ENCODING_ERROR);
				throw exp;
			}
			// The device id also fills androidid above, where a null id is formatted as the text
			// null; the deviceId key is appended only when the id is non-empty.
			String id = mNetOption.getDeviceId();
			if (!TextUtils.isEmpty(id)) {
				url = url + "&deviceId=" + id;
			}
			Logger.i(TAG, "execute url:" + url);
			Logger.write("[UpdateCityByGeoTask.getHttpRequest], url:" + url);
			if (url != null && !TextUtils.isEmpty(url)) {
				httpRequest = new HttpGet(url);
				httpRequest.addHeader("Accept-Encoding", "gzip,deflate");
			}
		}

		return httpRequest;
	}
}
