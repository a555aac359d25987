/*
 * Turns epoch milliseconds into date and time strings, with a new SimpleDateFormat per call so
 * that no formatter state is shared between calls. Methods that take no zone format in the device
 * default zone. The local* methods format the same instant in a target zone, falling back to the
 * device zone when the ID is empty. The china* methods first write the instant as device-zone
 * wall-clock text, reparse that text as Asia/Shanghai time and then format it in the target zone,
 * so the result matches a direct conversion whenever the device zone has Shanghai's offset.
 * switchLocaleTime separately converts 12-hour English text to 24-hour text.
 */
package com.bravimex.weather3.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * 获得发布日期
     * 
     * @param time
     *            由1970年至今的毫秒数
     * @return 08/26 13:45
     */
    public static String getPublishDate(long time) {
        // Reads the instant in the device default zone; for example, 0 gives "01/01 08:00" on a
        // UTC+8 device.
        Date dt = new Date(time);
        SimpleDateFormat df = new SimpleDateFormat("MM/dd HH:mm");
        return df.format(dt);
    }

    /**
     * 根据时间毫秒数获得日期
     * 
     * @param timeMillis
     * @return 2014-08-26
     */
    public static String getDateByTimeMillis(long timeMillis) {
        Date dt = new Date(timeMillis);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(dt);
    }

    /**
     * 根据设备时区获取targetZone时区的日期
     * 
     * @param targetZone 时区id
     * @param timeMills 由1970年至今的毫秒数
     * @return 日期,返回的日期格式为yyyy-MM-dd
     */
    public static String localDateToTargetDate(String targetZone, long timeMills) {
        // TextUtils.isEmpty covers null or empty IDs; an unrecognised non-empty ID makes
        // TimeZone.getTimeZone return GMT rather than the device zone.
        targetZone = (TextUtils.isEmpty(targetZone)) ? TimeZone.getDefault()
                .getID() : targetZone;
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The zone shift can move the date: 2015-08-26 20:00 UTC gives "2015-08-27" for
        // Asia/Tokyo.
        targetFormat.setTimeZone(TimeZone.getTimeZone(targetZone));
        Date dt = new Date(timeMills);
        return targetFormat.format(dt);
    }

    /**
     * 以时区id为Asia/Shanghai时区的日期为基准来获取targetZone时区的日期， 如果targetZone为空则使用设备默认时区
     * 
     * @param targetZone
     *            时区id
     * @param timeMills
     *            由1970年至今的毫秒数
     * @return 返回的日期格式为yyyy-MM-dd
     */
    public static String chinaDateToTargetDate(String targetZone, long timeMills) {
        targetZone = (TextUtils.isEmpty(targetZone)) ? TimeZone.getDefault()
                .getID() : targetZone;
        TimeZone chinaZone = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone toTargetZone = TimeZone.getTimeZone(targetZone);
        SimpleDateFormat chinaDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        // Formatted before any zone is set, so strDate is the wall-clock reading in the device
        // zone; DateFormat.format accepts the long as a Number of milliseconds.
        String strDate = chinaDateFormat.format(timeMills);
        // Switching to Shanghai only now makes the parse read that text as Shanghai time. On a UTC
        // device, 2015-08-27 00:30 UTC becomes 2015-08-26 16:30 UTC, so a UTC target returns
        // "2015-08-26".
        chinaDateFormat.setTimeZone(chinaZone);
        try {
            // The seconds field carries through, so the reparsed instant loses only its
            // milliseconds.
            Date chinaDate = chinaDateFormat.parse(strDate);
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
            targetFormat.setTimeZone(toTargetZone);
            return targetFormat.format(chinaDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "0000-00-00";
        }

    }

    /**
     * 以时区id为Asia/Shanghai时区的每天的小时为基准来获取targetZone时区的小时
     * 
     * @param targetZone
     *            时区id
     * @param timeMills
     *            由1970年至今的毫秒数
     * @return 返回的小时数格式为HH,如果格式化失败返回00
     */
    public static String chinaDateToTargetHour(String targetZone, long timeMills) {
        targetZone = (TextUtils.isEmpty(targetZone)) ? TimeZone.getDefault()
                .getID() : targetZone;
        TimeZone chinaZone = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone toTargetZone = TimeZone.getTimeZone(targetZone);
        SimpleDateFormat chinaDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Same reinterpretation as chinaDateToTargetDate: a UTC+8 device reading 21:00, with
        // target Europe/London in winter, gives "13".
        String strDate = chinaDateFormat.format(timeMills);
        chinaDateFormat.setTimeZone(chinaZone);
        try {
            Date chinaDate = chinaDateFormat.parse(strDate);
            // HH yields two digits from 00 to 23.
            SimpleDateFormat targetFormat = new SimpleDateFormat("HH");
            targetFormat.setTimeZone(toTargetZone);
            return targetFormat.format(chinaDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "00";
        }
    }

    /**
     * 根据时间毫秒数获得小时
     * 
     * @param timeMillis
     * @return 21
     */
    public static String dateToHour(long timeMillis) {
        // Hour in the device default zone, from 00 to 23.
        Date dt = new Date(timeMillis);
        SimpleDateFormat df = new SimpleDateFormat("HH");
        return df.format(dt);
    }

    /**
     * 根据设备时区获取targetZone时区的到年和小时
     * 
     * @param targetZone 时区id
     * @param timeMills 由1970年至今的毫秒数
     * @return 日期,返回的日期格式为yyyy-MM-dd HH
     */
    public static String localDateToTargetYearHour(String targetZone,
            long timeMills) {
        targetZone = (TextUtils.isEmpty(targetZone)) ? TimeZone.getDefault()
                .getID() : targetZone;
        // One formatter keeps date and hour consistent across midnight: 2015-08-27 23:00 UTC gives
        // "2015-08-28 07" for Asia/Shanghai.
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        targetFormat.setTimeZone(TimeZone.getTimeZone(targetZone));
        Date dt = new Date(timeMills);
        return targetFormat.format(dt);
    }

    /**
     * 根据设备时区获取targetZone时区的时和分
     * 
     * @param targetZone 时区id
     * @param timeMillis 由1970年至今的毫秒数
     * @return 日期,返回的日期格式为HH:mm
     */
    public static String localDateToTargetHourMinute(String targetZone,
            long timeMillis) {
        targetZone = (TextUtils.isEmpty(targetZone)) ? TimeZone.getDefault()
                .getID() : targetZone;
        // Only hour and minute in the target zone, so a shift across midnight does not show in the
        // result.
        SimpleDateFormat targetFormat = new SimpleDateFormat("HH:mm");
        targetFormat.setTimeZone(TimeZone.getTimeZone(targetZone));
        Date dt = new Date(timeMillis);
        return targetFormat.format(dt);
    }

    /**
     * 以时区id为Asia/Shanghai时区的年和小时为基准来获取targetZone时区的年和小时
     * 
     * @param targetZone
     *            时区id
     * @param timeMills
     *            由1970年至今的毫秒数
     * @return 返回的小时数格式为yyyy-MM-dd HH,如果格式化失败返回0000-00-00 00
     */
    public static String chinaDateToTargetYearHour(String targetZone,
            long timeMills) {
        targetZone = (TextUtils.isEmpty(targetZone)) ? TimeZone.getDefault()
                .getID() : targetZone;
        TimeZone chinaZone = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone toTargetZone = TimeZone.getTimeZone(targetZone);
        SimpleDateFormat chinaDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Device-zone wall-clock text again; the parse below reads it as Shanghai time.
        String strDate = chinaDateFormat.format(timeMills);
        chinaDateFormat.setTimeZone(chinaZone);
        try {
            Date chinaDate = chinaDateFormat.parse(strDate);
            SimpleDateFormat targetFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH");
            targetFormat.setTimeZone(toTargetZone);
            return targetFormat.format(chinaDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "0000-00-00 00";
        }
    }

    /**
     * 根据时间毫秒数获得年和小时
     * 
     * @param timeMillis
     * @return 2015-08-27 08
     */
    public static String dateToYearHour(long timeMillis) {
        // Device default zone, like dateToHour but with the date.
        Date dt = new Date(timeMillis);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
        return df.format(dt);
    }

    /**
     * 以时区id为Asia/Shanghai时区的时间为基准来获取targetZone时区的时和分
     * 
     * @param targetZone
     *            时区id
     * @param timeMills
     *            由1970年至今的毫秒数
     * @return 返回的小时数格式为HH:mm,如果格式化失败返回00:00
     */
    public static String chinaDateToTargetHourMinute(String targetZone,
            long timeMills) {
        targetZone = (TextUtils.isEmpty(targetZone)) ? TimeZone.getDefault()
                .getID() : targetZone;
        TimeZone chinaZone = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone toTargetZone = TimeZone.getTimeZone(targetZone);
        SimpleDateFormat chinaDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Same reinterpretation as the other china* methods; for example, a UTC device reading
        // 12:00 with target Asia/Tokyo gives "13:00".
        String strDate = chinaDateFormat.format(timeMills);
        chinaDateFormat.setTimeZone(chinaZone);
        try {
            Date chinaDate = chinaDateFormat.parse(strDate);
            SimpleDateFormat targetFormat = new SimpleDateFormat(
                    "HH:mm");
            targetFormat.setTimeZone(toTargetZone);
            return targetFormat.format(chinaDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "00:00";
        }
    }

    /**
     * 根据时间毫秒数获得小时分钟
     * 
     * @param timeMillis
     * @return 20:05
     */
    public static String dateToHourMinute(long timeMillis) {
        // Device default zone, 24-hour clock.
        Date dt = new Date(timeMillis);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(dt);
    }

    /**
     * 根据时间毫秒数获得月份日期
     * 
     * @param timeMillis
     * @return 09/19
     */
    public static String getMonthDateByTimeMillis(long timeMillis) {
        // Month and day only, in the device default zone.
        Date dt = new Date(timeMillis);
        SimpleDateFormat df = new SimpleDateFormat("MM/dd");
        return df.format(dt);
    }

    /**
     * 将英文12小时制时间(hh:mm a)转换为24小时制时间
     * 
     * @param time
     *            时间
     * @return 格式为HH:mm的时间,解析失败时返回原值
     */
    public static String switchLocaleTime(String time) {
        // Locale.ENGLISH fixes the AM/PM markers regardless of device language; for example,
        // "08:05 PM" becomes "20:05" and "12:30 AM" becomes "00:30".
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a",
                Locale.ENGLISH);
        Date date = null;
        try {
            // The parsed time lands on 1970-01-01 in the default zone and is reformatted in that
            // same zone, so no zone offset enters the result.
            date = format.parse(time);
            SimpleDateFormat targetFormat = new SimpleDateFormat("HH:mm");
            time = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

}
