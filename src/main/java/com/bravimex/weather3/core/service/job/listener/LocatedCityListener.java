/*
 * Callback for the result of a city location request.
 */
package com.bravimex.weather3.core.service.job.listener;

import com.bravimex.weather3.core.data.CityInfo;

public interface LocatedCityListener {
	public void onLocatedResult(int requestType, int errCode, String errMsg,
			CityInfo city);
}
