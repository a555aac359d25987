/*
 * Builds the parameters for the event ActivityLifeCallback sends when the first session of a date
 * ends, from its start and end times in milliseconds. Besides values from CommonUtils it records
 * Build.MODEL and Build.DEVICE, and the event id depends on Build.BRAND.
 */
package com.bravimex.weather3.statistics.event;

import android.content.Context;
import android.os.Build;

import com.bravimex.statisticalanalysis.util.LogUtils;
import com.bravimex.weather3.statistics.BaseEvent;
import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.utils.TimeUtils;
import com.google.android.gms.analytics.HitBuilders;

public class FirstUseTimeEvent extends BaseEvent {

    private HitBuilders.EventBuilder mParams;

    private static final String TAG = FirstUseTimeEvent.class.getSimpleName();

    private static final int IMEI_INDEX = 1;

    private static final int FIRST_USE_TIME_INDEX = IMEI_INDEX + 1;

    private static final int FIRST_CLOSE_TIME_INDEX = FIRST_USE_TIME_INDEX + 1;

    private static final int VERSION_CODE_INDEX = FIRST_CLOSE_TIME_INDEX + 1;

    private static final int MODEL_INDEX = VERSION_CODE_INDEX + 1;

    private static final int DEVICE_INDEX = MODEL_INDEX + 1;

    /**
     * Metric indexes are numbered apart from the six dimension indexes, so this one is 1.
     */
    private static final int FIRST_USE_TIME_INTERVAL_INDEX = 1;

    public FirstUseTimeEvent(
            Context context,
            long firstUseTime,
            long firstCloseTime) {

        // A -1 time, or a start later than the end, leaves mParams null.
        if (firstUseTime == -1   || firstCloseTime == -1) {
            LogUtils.debug(TAG, "[FirstUseTimeEvent] : params error !!");
            return;
        }

        if (firstUseTime > firstCloseTime) {
            LogUtils.debug(TAG, "[FirstUseTimeEvent] : params error !!");
        } else {
            // Example: start 5,000 and end 605,999 give 600,999 ms, sent as 600 seconds.
            mParams = new HitBuilders.EventBuilder()
                    .setCustomDimension(IMEI_INDEX, CommonUtils.getDeviceImei(context))
                    .setCustomDimension(FIRST_USE_TIME_INDEX, TimeUtils.millisecondsToDate(firstUseTime))
                    .setCustomDimension(FIRST_CLOSE_TIME_INDEX, TimeUtils.millisecondsToDate(firstCloseTime))
                    .setCustomDimension(VERSION_CODE_INDEX, String.valueOf(CommonUtils.getVersionCode(context)))
                    .setCustomDimension(MODEL_INDEX, Build.MODEL)
                    .setCustomDimension(DEVICE_INDEX, Build.DEVICE)
                    .setCustomMetric(FIRST_USE_TIME_INTERVAL_INDEX, (firstCloseTime - firstUseTime) / 1000);
        }
    }

    @Override
    public HitBuilders.EventBuilder getEventParams() {
        return mParams;
    }

    @Override
    public String getEventId() {
        // The id is picked by comparing Build.BRAND, ignoring case, with one fixed brand name;
        // every other brand gets the second id.
        return "WIKO".equalsIgnoreCase(Build.BRAND) ? "UA-00000001-13" : "UA-00000000-22";
    }
}
