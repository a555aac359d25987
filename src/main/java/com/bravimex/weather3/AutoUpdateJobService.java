/*
 * Refreshes stored weather for every saved city, either as a scheduled job or as a started
 * service, and can also add a default city passed in by id. Both entry points set isJobRunning and
 * then call startUpdate, which checks the update interval, screen state and network settings
 * before sending one weather request per city. Each weather reply arrives in onWeatherResult,
 * which decrements updateCount and ends the work through finishUpdate once it reaches zero. The
 * default-city path first queries the city and then requests its weather from onCityResult. Failed
 * replies may schedule a retry alarm that restarts this service ten minutes later.
 */
package com.bravimex.weather3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;

import com.bravimex.weather3.ads.UpdateSettings;
import com.bravimex.weather3.core.WeatherCore;
import com.bravimex.weather3.core.model.CityInfo;
import com.bravimex.weather3.core.model.CityInfo2;
import com.bravimex.weather3.core.model.WeatherData;
import com.bravimex.weather3.core.service.log.Logger;
import com.bravimex.weather3.core.service.remote.callback.CityListener;
import com.bravimex.weather3.core.service.remote.callback.UpdateCallback;
import com.bravimex.weather3.settings.LocateSettings;
import com.bravimex.weather3.prefs.LocationPrefs;
import com.bravimex.weather3.tips.TipsManager;

import java.util.List;

public class AutoUpdateJobService extends JobService implements
		CityListener,
		UpdateCallback {
	private static final String TAG = AutoUpdateJobService.class.getName();

    private PowerManager powerManager;
	private DisplayManager displayManager;
	/**
	 * Only set on the job path; finishUpdate passes it to jobFinished when isJobRunning is true.
	 */
	private JobParameters jobParameters;
	private CityManager cityManager;
	private WeatherCore weatherRepository;
	/**
	 * True when started by JobScheduler and false when started by an intent; finishUpdate uses it
	 * to choose between jobFinished and stopSelf.
	 */
	private boolean isJobRunning;
    /**
     * Selected city captured at the start of a normal update; its index goes into the final
     * AUTO_UPDATED broadcast, and the default-city path clears it to null.
     */
    private CityInfo2 cityInfo = null;
	private CityInfo2 savedCityInfo = null;
	private String defaultCityId;
	/**
	 * Filled from the city query in onCityResult so the default city keeps the queried name and
	 * adcode when it is added.
	 */
	private CityInfo currentCity;
	private boolean isDefaultCityUpdate = false;
	private Object countLock = new Object();
	/**
	 * Number of weather replies still expected; each request adds one and each reply in
	 * onWeatherResult removes one, and the update ends at zero.
	 */
	private int updateCount = 0;
	private static PendingIntent alarmIntent;

	private boolean isScreenOn() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			// On API 20 and later the screen counts as on if any display is ON or in the UNKNOWN
			// state.
			for (Display display : displayManager.getDisplays()) {
				if (display.getState() == Display.STATE_ON ||
					display.getState() == Display.STATE_UNKNOWN) {
					return true;
				}
			}
			return false;
		} else {
			if (powerManager.isScreenOn()) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWeatherResult(int requestType, int errorCode, String errorMsg, WeatherData weatherInfo) {
		// Every reply, including failures, must decrement so the pending count can still reach
		// zero and finish the update.
		synchronized(countLock) {
			updateCount--;
		}
		if (errorCode == 1000) {
			if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getCityId())) {
				// A success without a city id carries nothing to store, but it may still be the
				// last outstanding reply.
				if (updateCount == 0) {
					finishUpdate();
				}
				return;
			}
			Logger.debug(TAG, "onGetWeatherInfoById, cityId=" + weatherInfo.getCityId()
					+ ", name=" + weatherInfo.getCityName());
			Logger.record("[AutoUpdateJobService.onWeatherResult], weatherInfo:" + weatherInfo);
			// Any successful reply resets the retry counter, so a later failure starts counting
			// retries from zero again.
			saveRetryTimes(0);
			if (!isDefaultCityUpdate) {
				// Keeps the user-visible name and label already in the list rather than the ones
				// in the reply.
				CityInfo2 listCity = cityManager.findCity(weatherInfo.getCityId());
				if (listCity != null) {
					weatherInfo.getCity().name = listCity.getName();
					weatherInfo.getCity().label = listCity.getLabel();
				}
				cityManager.updateWeather(weatherInfo);
			} else if (!isCityLimitReached()) {
				CityInfo city = new CityInfo();
				city.setCityId(defaultCityId);
				String cityName = "";
				String adcode = "";
				if (currentCity != null) {
					cityName = currentCity.getName();
					adcode = currentCity.getAdcode();
				}
				if (!TextUtils.isEmpty(cityName)) {
					city.setName(cityName);
				} else {
					city.setName(weatherInfo.getCityName());
				}
				if (!TextUtils.isEmpty(adcode)) {
					city.setAdcode(adcode);
				} else {
					city.setAdcode("");
				}
				if (TextUtils.isEmpty(city.getCityId())) {
					Logger.info(TAG, "onGetWeatherInfoById, cityId is null");
					if (updateCount == 0) {
						finishUpdate();
					}
					return;
				}
				String cityId = cityManager.addCity(city, weatherInfo);
				CityInfo2 ci = cityManager.findCity(defaultCityId);
				CityInfo2 locationCity = cityManager.getLocationCity();
				CityInfo2 selectedCity = cityManager.getSelectedCity();
				// Makes the new city selected only when neither a location city nor a selected
				// city exists.
				if (locationCity == null && selectedCity == null && ci != null) {
					cityManager.selectCity(ci.getIndex());
				}
				Intent intent = new Intent("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
				intent.putExtra("default_city_added", true);
				if (ci != null) {
					intent.putExtra("updated_weather_city_index", ci.getIndex());
				}
				sendBroadcast(intent);
				Logger.debug(TAG, "cityId = " + cityId);
				if (!TextUtils.isEmpty(cityId)) {
					LocationPrefs.setCityAdded(this, true);
				}
				isDefaultCityUpdate = false;
				if (currentCity != null) {
					currentCity.clear();
					defaultCityId = null;
				}
				// Without a location city, the job path resets the location flag to 0 while the
				// intent path turns location off.
				if (locationCity == null) {
					if (isJobRunning) {
						LocationPrefs.setLocationFlag(this, 0);
					} else {
						LocationPrefs.setLocationEnabled(this, false);
					}
				}
			} else {
				isDefaultCityUpdate = false;
				if (currentCity != null) {
					currentCity.clear();
					defaultCityId = null;
				}
			}
			TipsManager.updateTips(getApplicationContext());
			// Only the last outstanding reply records the update time and sends the notification
			// and update broadcasts.
			if (updateCount == 0) {
				Logger.info(TAG, "[onGetWeatherInfoById]mUpdateCount=" + updateCount);
				LocationPrefs.setLastUpdateTime(this, System.currentTimeMillis());
				sendNotificationBroadcast();
				Intent intent = new Intent("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
				if (cityInfo != null) {
					intent.putExtra("updated_weather_city_index", cityInfo.getIndex());
				}
				sendBroadcast(intent);
			}
		} else {
			// Any error code other than 1000 goes to retry scheduling; the count check below still
			// lets the update finish.
			scheduleAutoUpdate(getApplicationContext(), errorCode);
		}
		if (updateCount == 0) {
			finishUpdate();
		}
	}

	@Override
	public void onCityResult(int requestType, int errorCode, String errorMsg, List<CityInfo> cityInfos) {
		// Only a successful reply to request type 4098 with at least one city continues; every
		// other outcome ends the update.
		if (requestType == 4098 && errorCode == 1000) {
			if (cityInfos != null && cityInfos.size() > 0) {
				CityInfo cityInfo = cityInfos.get(0);
				if (isDefaultCityUpdate) {
					currentCity.copyFrom(cityInfo);
					// The count is raised before the request so the matching decrement in
					// onWeatherResult balances it.
					synchronized (countLock) {
						updateCount++;
					}
					weatherRepository.requestWeather(defaultCityId, (UpdateCallback) this);
				} else {
					finishUpdate();
				}
			} else {
				finishUpdate();
			}
		} else {
			finishUpdate();
		}
	}

	// Whether no further city can be added to the city list
	private boolean isCityLimitReached() {
		int count = cityManager.getCityCount();
		CityInfo2 city = cityManager.getLocationCity();
		if (city == null) {
			return count >= 9;
		} else {
			return count >= 10;
		}
	}

	private void scheduleAutoUpdate(Context context, int errorCode) {
		Logger.debug(TAG, "updateAutoUpdate");
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		if (LocateSettings.isAutoUpdateEnabled(context)) {
			// The retry fires 600000 ms, or ten minutes, after now.
			long triggerTime = System.currentTimeMillis()
					+ 600000L;
			boolean needRetry = false;
            long retries = getRetryTimes(context);
			// Only codes -2006 and -1000 retry: a stored count of 0 becomes 1 and 1 becomes 2,
			// each with an alarm, while 2 resets to 0 with no alarm, so at most two retries run in
			// a row.
			if (errorCode == -2006 || errorCode == -1000) {
				if (retries < 2) {
					retries++;
					needRetry = true;
				} else {
					retries = 0;
					needRetry = false;
				}
			}
			Logger.debug(TAG, "updateAutoUpdate: retryTimes = " + retries);

			saveRetryTimes(retries);
			if (needRetry) {
				Intent updateIntent = new Intent();
				updateIntent.setClass(context, AutoUpdateJobService.class);
				// The alarm restarts this service through onStartCommand, so a retry takes the
				// intent path with isJobRunning false.
				AutoUpdateJobService.alarmIntent = PendingIntent.getService(context, 0,
						updateIntent, 0);
				alarmManager.set(AlarmManager.RTC, triggerTime, AutoUpdateJobService.alarmIntent);
			}
		}
	}

	private void saveRetryTimes(long retryTimes) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	SharedPreferences.Editor editor = pre.edit();
		editor.putLong("update_retry_times", retryTimes);
		editor.commit();
	}

	public static long getRetryTimes(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        long times = pre.getLong("update_retry_times", 0);
        return times;
    }

	private void sendNotificationBroadcast() {
		Logger.debug(TAG, "sendNotification");
		// send broadcast
		Intent newintent = new Intent();
		newintent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
		sendBroadcast(newintent);
	}

	/**
	 * Updates each city's adcode from a fresh city query; these replies are not counted in
	 * updateCount, so they do not keep the update open.
	 */
	private void refreshCityNames() {
		List<String> cityIds = cityManager.getCityIds();
		if (cityIds != null && cityIds.size() > 0) {
			for (int i = 0; i < cityIds.size(); i++) {
				weatherRepository.queryCity(cityIds.get(i), new CityListener() {
					@Override
					public void onCityResult(int requestType, int errorCode, String errorMsg, List<CityInfo> cityInfos) {
						if (errorCode == 1000) {
							if (cityInfos != null && cityInfos.size() > 0) {
								CityInfo cityInfo = cityInfos.get(0);
								String cityId = cityInfo.getCityId();
								if (!TextUtils.isEmpty(cityId)) {
									cityManager.updateAdcode(cityId, cityInfo.getAdcode());
								}
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info(TAG, "onCreate");
		currentCity = new CityInfo();
		cityManager = CityManager.getInstance();
		weatherRepository = WeatherCore.getInstance();
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info(TAG, "onStartCommand");
		// Marks the intent path before startUpdate so finishUpdate stops the service rather than
		// the job.
		isJobRunning = false;
		boolean isStart = startUpdate(intent);
		// When no work was started, START_NOT_STICKY keeps the system from restarting the service.
		return isStart ? super.onStartCommand(intent, flags, startId) : START_NOT_STICKY;
	}

	private void finishUpdate() {
		if (isJobRunning) {
			jobFinished(jobParameters, false);
		} else {
			stopSelf();
		}
	}

	private boolean startUpdate(Intent intent) {
		Logger.info(TAG, "onStart");
		Context context = getApplicationContext();
		boolean isScreenOn = isScreenOn();
		long lastUpdate = LocationPrefs.getLastUpdateTime(context);
		// The absolute value means a last-update time in the future is treated as the same
		// distance in the past.
		long durTime = Math.abs(System.currentTimeMillis() - lastUpdate);
		Logger.debug(TAG, "AutoUpdateJobService : mUpdateCount = " + updateCount + ", durTime:" + durTime);
		// Skips while replies are still pending or the last update is newer than the interval
		// minus one minute; for example, with a 3600000 ms interval, an update 3000000 ms ago is
		// below 3540000 and is skipped.
		if (updateCount > 0 || durTime < UpdateSettings.getUpdateInterval(this) - 60 * 1000) {
			finishUpdate();
			return false;
		}

		Logger.debug(TAG, "AutoUpdateJobService : isScreenOn = " + isScreenOn);
		Logger.record("[AutoUpdateJobService.onStartCommand], isScreenOn = " + isScreenOn);
		if (!isScreenOn) {
			// With the screen off, the update is only marked as pending and the work ends.
			LocationPrefs.setPendingUpdate(context, true);
			finishUpdate();
			return false;
		}

		boolean isNetworkOpened = LocationPrefs.isNetworkOpened(context);
		boolean isWifiEnabled = LocationPrefs.isWifiEnabled(context);
		boolean isWifiOnly = LocateSettings.isWifiOnly(context);
		Logger.debug(TAG, "isNetworkOpened = " + isNetworkOpened
				+ "; isWifiEnabled = " + isWifiEnabled
				+ "; isWifiOnly = " + isWifiOnly);

		String cityId = null;
		if (isJobRunning) {
			if (jobParameters != null) {
				int jobId = jobParameters.getJobId();
				PersistableBundle extras = jobParameters.getExtras();
				Logger.info(TAG, "jobId : " + jobId);
				// On the job path a default city id is read only from job id 1003; on the intent
				// path it comes from the DEFAULT_CITY action.
				if (jobId == 1003 && extras != null) {
					cityId = extras.getString("default_id");
				}
			}
		} else {
			if (intent != null) {
				Logger.debug(TAG, "intent : " + intent + "; Action: " + intent.getAction());
				if ("com.bravimex.weather3.DEFAULT_CITY".equals(intent.getAction())) {
					cityId = intent.getStringExtra("default_id");
				}
			}
		}
		// A default-city request bypasses the auto-update and network checks but still needs room
		// in the list.
		if (!TextUtils.isEmpty(cityId) && !isCityLimitReached()) {
			cityInfo = null;
			defaultCityId = cityId;
			isDefaultCityUpdate = true;
			weatherRepository.queryCity(cityId, this);
			return true;
		} else if (!LocateSettings.isAutoUpdateEnabled(context)
				|| !isNetworkOpened
				|| (isWifiOnly && !isWifiEnabled)) {
			finishUpdate();
			return false;
		}

		String time = DateFormat.format("yyyy-MM-dd HH:mm:ss",
				System.currentTimeMillis()).toString();
		Logger.info(TAG, "===>AUTO UPDATE WEATHER, <<<<< time:" + time + " >>>>>");
		refreshCityNames();

		cityInfo = cityManager.getSelectedCity();
		savedCityInfo = cityManager.getLocationCity();
		List<CityInfo2> cityList = cityManager.getCities();
		if (cityList != null) {
			// Starts the count at the list size and lowers it for each skipped duplicate, so it
			// matches the requests actually sent.
			updateCount = cityList.size();
		}
		Logger.record("[AutoUpdateJobService.onStartCommand], begin updateWeather mUpdateCount= " + updateCount);
		if (updateCount > 0) {
			for (CityInfo2 city : cityList) {
				if (city == null) {
					continue;
				}
				Logger.info(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL<===");
				Logger.info(TAG, "cityId=" + city.getCityId() + ", name=" + city.getName());
				// Skips a list entry with the same city id as the location city but a different
				// index, so that city is requested only once.
				if (savedCityInfo != null
						&& savedCityInfo.getIndex() != city.getIndex()
						&& savedCityInfo.getCityId().equals(city.getCityId())) {
					Logger.info(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL, SKIP<===");
					updateCount--;
					continue;
				}
				weatherRepository.requestWeather(city.getCityId(), (UpdateCallback) this);
			}
			// Clears the pending flag set by an earlier screen-off run once requests are out.
			LocationPrefs.setPendingUpdate(context, false);
		} else {
			finishUpdate();
			return false;
		}
		return true;
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		Logger.info(TAG, "onStartJob");
		isJobRunning = true;
		jobParameters = params;
		// The result tells JobScheduler whether work continues; when true, finishUpdate must later
		// call jobFinished.
		return startUpdate(null);
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false asks JobScheduler not to reschedule a job that was stopped early.
		return false;
	}
}
