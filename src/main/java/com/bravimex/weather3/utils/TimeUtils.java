/*
 * Formats millisecond timestamps and the current date as text in the device's default time zone.
 * Each call builds a new SimpleDateFormat, so no formatter is shared between threads.
 */
package com.bravimex.weather3.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * 将毫秒数转化为HH:mm:ss格式的时间戳
     */
	public static String millisecondsToTime(long dateMillis) {
		Date dt = new Date(dateMillis);
	    // Uses the default locale, unlike the other methods, which fix English; HH is the 24-hour
	    // clock, e.g. with the zone at UTC, 3600000 gives 01:00:00.
	    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");// 设置日期格式
	   
	    return df.format(dt);
	}
	
	/**
     * 将毫秒数转化为yyyy-MM-dd HH:mm:ss格式的时间戳
     */
	public static String millisecondsToDate(long dateMillis) {
		Date dt = new Date(dateMillis);
        // With the zone at UTC, 0 gives 1970-01-01 00:00:00.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);// 设置日期格式

        return df.format(dt);
	}

	/**
     * 当前系统时间按yyyy-MM-dd格式显示
     */
    public static String toLocalDate() {
        Date dt = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);// 设置日期格式

        return df.format(dt);// new Date()为获取当前系统时间
    }

    /**
     * 当前系统时间按yyyy-MM格式显示
     */
    public static String toLocalDateWithoutDay() {
        Date dt = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM",Locale.ENGLISH);// 设置日期格式

        return df.format(dt);// new Date()为获取当前系统时间
    }
}
