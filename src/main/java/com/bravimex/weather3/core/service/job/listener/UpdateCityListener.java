/*
 * Callback that receives the city list and outcome of an update-city job.
 */
package com.bravimex.weather3.core.service.job.listener;

import com.bravimex.weather3.core.data.CityInfo;

import java.util.List;

public interface UpdateCityListener {
	public void onCityResult(int requestType, int errCode, String errMsg,
			List<CityInfo> cities);
}
