/*
 * Builds the parameters for one analytics event from a first use time and a first close time in
 * milliseconds, plus values taken from CommonUtils. mParams is filled only when neither time is -1
 * and use is not after close; otherwise getEventParams returns null.
 */
package com.bravimex.weather3.statistics.event;

import android.content.Context;

import com.bravimex.statisticalanalysis.util.LogUtils;
import com.bravimex.weather3.statistics.BaseEvent;
import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.utils.TimeUtils;
import com.google.android.gms.analytics.HitBuilders;

public class SmartTipsCloseEvent extends BaseEvent {

    private HitBuilders.EventBuilder mParams;

    private static final String TAG = SmartTipsCloseEvent.class.getSimpleName();

    /**
     * Dimension indexes run from 1 to 4; the metric index belongs to a separate series and so
     * starts at 1 too.
     */
    private static final int IMEI_INDEX = 1;

    private static final int FIRST_USE_TIME_INDEX = IMEI_INDEX + 1;

    private static final int FIRST_CLOSE_TIME_INDEX = FIRST_USE_TIME_INDEX + 1;

    private static final int VERSION_CODE_INDEX = FIRST_CLOSE_TIME_INDEX + 1;

    private static final int TIME_INTERVAL_INDEX = 1;

    public SmartTipsCloseEvent(
            Context context,
            long firstUseTime,
            long firstCloseTime) {

        // A -1 in either time returns before the order check, leaving mParams null.
        if (firstUseTime == -1   || firstCloseTime == -1) {
            LogUtils.debug(TAG, "[SmartTipsCloseEvent] : params error !!");
            return;
        }

        if (firstUseTime > firstCloseTime) {
            LogUtils.debug(TAG, "[SmartTipsCloseEvent] : params error !!");
        } else {
            // Example: use 2,000 and close 3,999 give 1,999 ms, sent as 1 second; equal times give
            // 0.
            mParams = new HitBuilders.EventBuilder()
                    .setCustomDimension(IMEI_INDEX, CommonUtils.getDeviceImei(context))
                    .setCustomDimension(FIRST_USE_TIME_INDEX, TimeUtils.millisecondsToDate(firstUseTime))
                    .setCustomDimension(FIRST_CLOSE_TIME_INDEX, TimeUtils.millisecondsToDate(firstCloseTime))
                    .setCustomDimension(VERSION_CODE_INDEX, String.valueOf(CommonUtils.getVersionCode(context)))
                    .setCustomMetric(TIME_INTERVAL_INDEX, (firstCloseTime - firstUseTime) / 1000);
        }
    }

    @Override
    public HitBuilders.EventBuilder getEventParams() {
        return mParams;
    }

    @Override
    public String getEventId() {
        return "UA-00000000-15";
    }
}
