/*
 * Runs one city lookup as a thread-pool job. The constructor picks a CityBaseTask from the
 * option's request type, and run fetches that task's result and turns the outcome into an error
 * code and message. It passes them to the listener if one is set and returns the cities.
 * Cancellation is checked both before and after the fetch, and a cancelled or failed fetch yields
 * null.
 */
package com.bravimex.weather3.core.service.job;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.thread.ThreadPool;
import com.bravimex.weather3.core.service.exception.NetException;
import com.bravimex.weather3.core.service.job.abs.BaseJob;
import com.bravimex.weather3.core.service.job.listener.UpdateCityListener;
import com.bravimex.weather3.core.service.model.NetOption;
import com.bravimex.weather3.core.service.task.UpdateCityByGeoTask;
import com.bravimex.weather3.core.service.task.UpdateCityByNameTask;
import com.bravimex.weather3.core.service.task.UpdateCityByWoeidTask;
import com.bravimex.weather3.core.service.task.UpdateHotCityTask;
import com.bravimex.weather3.core.service.task.abs.CityBaseTask;

import java.util.List;

public class UpdateCityJob extends BaseJob<List<CityInfo>> {
	private final static String TAG = UpdateCityJob.class.getName();

	private UpdateCityListener mListener;
	/**
	 * Null when the request type matches none of the four city request types in getTask; run then
	 * reports the unknown-error code with a null message.
	 */
	private CityBaseTask mCityTask;

	public UpdateCityJob(NetOption option) {
		super(option);
		mCityTask = getTask(option);
	}

	public void setListener(UpdateCityListener l) {
		mListener = l;
	}

	@Override
	public List<CityInfo> run(ThreadPool.JobContext jc) {
		// errCode starts as the unknown-error code, and it keeps that value only when no task was
		// built.
		List<CityInfo> cities = null;
		int errCode = NetUtil.RESULT_UNKNOWN_ERROR;
		String errMsg = null;

		if (jc.isCancelled()) {
			errCode = NetUtil.RESULT_CANCEL;
			errMsg = "thread job has been canceled";
		} else {
			if (mCityTask != null) {
				try {
					cities = mCityTask.getResult();

					// Checked again after the blocking fetch, so a job cancelled mid-request drops
					// its cities instead of reporting them as OK.
					if (jc.isCancelled()) {
						errCode = NetUtil.RESULT_CANCEL;
						errMsg = "thread job has been canceled";
						cities = null;
					} else {
						// An empty list fails just like null: a name search with zero matches
						// reports the parser error code with "the result is null".
						if (cities != null && cities.size() > 0) {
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

		// The listener is called on every path, including cancel and exceptions, from whatever
		// thread runs the job.
		if (mListener != null) {
			mListener.onCityResult(mOption.getRequestType(), errCode, errMsg,
					cities);
		}
		return cities;
	}

	// Picks the city task matching the request type
	private CityBaseTask getTask(NetOption option) {
		CityBaseTask task = null;

		switch (option.getRequestType()) {
		case NetUtil.REQUEST_CITY_BY_NAME:
			task = new UpdateCityByNameTask(option);
			break;
		case NetUtil.REQUEST_CITY_BY_WOEID:
			task = new UpdateCityByWoeidTask(option);
			break;
		case NetUtil.REQUEST_CITY_BY_GEO:
			task = new UpdateCityByGeoTask(option);
			break;
		case NetUtil.REQUEST_HOT_CITY:
			task = new UpdateHotCityTask(option);
			break;
		default:
			break;
		}

		return task;
	}
}
