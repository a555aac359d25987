/*
 * Decides whether a moment counts as night at a weather location by comparing its local hour and
 * minute there with that location's sunrise and sunset.
 */
package com.bravimex.weather3.utils;

import android.util.Log;

import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.util.DateUtils;

/**
 * 判断当前时间是否为晚上
 */
public class IsInNight {
	private static String LOG_TAG = IsInNight.class.getSimpleName();

	public static boolean isInNight(WeatherInfo weatherInfo,long time) {
		String sunrise = DateUtils.switchLocaleTime(weatherInfo.getAstronomy().sunrise);
		String sunset = DateUtils.switchLocaleTime(weatherInfo.getAstronomy().sunset);
		String localTime = DateUtils.localDateToTargetHourMinute(weatherInfo.getLocation().timeZone,
	                time);
		boolean inNight = true;
		// Plain string comparison orders times correctly only when all three strings share one
		// zero-padded format, e.g. 18:45 after an 18:30 sunset means night; a time exactly equal
		// to sunrise or sunset counts as day.
		if(localTime.compareTo(sunset)>0 || localTime.compareTo(sunrise)<0 ) {
			inNight = true;
		} else {
			inNight = false;
		}
		Log.d(LOG_TAG, "是否为晚上："+inNight);

		return inNight;
	}
}
