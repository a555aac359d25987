/*
 * Callback that receives the single forecast and outcome of an update-weather job.
 */
package com.bravimex.weather3.core.service.job.listener;

import com.bravimex.weather3.core.data.WeatherInfo;

public interface UpdateWeatherListener {
	public void onWeatherResult(int requestType, int errCode, String errMsg,
			WeatherInfo weather);
}
