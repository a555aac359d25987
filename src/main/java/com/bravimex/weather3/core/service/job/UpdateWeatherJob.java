/*
 * Runs one forecast fetch as a thread-pool job, following the same steps as the city job. The
 * constructor picks a WeatherBaseTask from the request type, and run fetches a list and checks
 * cancellation before and after the fetch. It maps the outcome to an error code and message, then
 * hands the first entry to the listener and returns it to the caller.
 */
package com.bravimex.weather3.core.service.job;

import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.thread.ThreadPool;
import com.bravimex.weather3.core.service.exception.NetException;
import com.bravimex.weather3.core.service.job.abs.BaseJob;
import com.bravimex.weather3.core.service.job.listener.UpdateWeatherListener;
import com.bravimex.weather3.core.service.model.NetOption;
import com.bravimex.weather3.core.service.task.UpdateWeatherTask;
import com.bravimex.weather3.core.service.task.abs.WeatherBaseTask;

import java.util.List;

public class UpdateWeatherJob extends BaseJob<WeatherInfo> {
	private final static String TAG = UpdateWeatherJob.class.getName();

	/**
	 * Null unless the request type is the weather-by-woeid type; run then reports the
	 * unknown-error code with a null message.
	 */
	private WeatherBaseTask mWeatherTask;
	public UpdateWeatherListener mListener;

	public UpdateWeatherJob(NetOption option) {
		super(option);
		mWeatherTask = getTask(option);
	}

	public void setListener(UpdateWeatherListener l) {
		mListener = l;
	}

	@Override
	public WeatherInfo run(ThreadPool.JobContext jc) {
		List<WeatherInfo> weathers = null;
		int errCode = NetUtil.RESULT_UNKNOWN_ERROR;
		String errMsg = null;

		if (jc.isCancelled()) {
			errCode = NetUtil.RESULT_CANCEL;
			errMsg = "thread job has been canceled";
		} else {
			if (mWeatherTask != null) {
				try {
					weathers = mWeatherTask.getResult();

					if (jc.isCancelled()) {
						errCode = NetUtil.RESULT_CANCEL;
						errMsg = "thread job has been canceled";
						// Clearing the list here also leaves weather null below, so a cancelled
						// job returns nothing.
						weathers = null;
					} else {
						if (weathers != null && weathers.size() > 0) {
							errCode = NetUtil.RESULT_OK;
							errMsg = "OK";
						} else {
							errCode = NetUtil.RESULT_PARSER_YAHOO_ERROR;
							errMsg = "the result is null";
						}
					}
				} catch (NetException e) {
					errCode = e.getErrorCode();
					errMsg = e.getMessage();
				}
			}
		}

		WeatherInfo weather = null;

		// Only element 0 is used; a three-entry list yields its first entry, and the other two are
		// dropped.
		if (weathers != null && weathers.size() > 0) {
			weather = weathers.get(0);
		}

		if (mListener != null) {
			mListener.onWeatherResult(mOption.getRequestType(), errCode,
					errMsg, weather);
		}

		return weather;
	}

	// Picks the weather task matching the request type
	private WeatherBaseTask getTask(NetOption option) {
		WeatherBaseTask task = null;

		switch (option.getRequestType()) {
		case NetUtil.REQUEST_WEATHER_BY_WOEID:
			task = new UpdateWeatherTask(option);
			break;
		default:
			break;
		}

		return task;
	}
}
