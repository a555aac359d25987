/*
 * Builds the parameters for one analytics event from three millisecond timestamps, first use,
 * first close and first reopen, plus values taken from CommonUtils. mParams is set only when no
 * time is -1 and use ≤ close ≤ reopen; otherwise it stays null and getEventParams returns null.
 */
package com.bravimex.weather3.statistics.event;

import android.content.Context;

import com.bravimex.statisticalanalysis.util.LogUtils;
import com.bravimex.weather3.statistics.BaseEvent;
import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.utils.TimeUtils;
import com.google.android.gms.analytics.HitBuilders;

public class SmartTipsReopenEvent extends BaseEvent {

    private HitBuilders.EventBuilder mParams;

    private static final String TAG = SmartTipsReopenEvent.class.getSimpleName();

    /**
     * Dimension indexes run from 1 to 5, while the two metric indexes are their own series, 1 and
     * 2.
     */
    private static final int IMEI_INDEX = 1;

    private static final int FIRST_USE_TIME_INDEX = IMEI_INDEX + 1;

    private static final int FIRST_CLOSE_TIME_INDEX = FIRST_USE_TIME_INDEX + 1;

    private static final int FIRST_REOPEN_TIME_INDEX = FIRST_CLOSE_TIME_INDEX + 1;

    private static final int VERSION_CODE_INDEX = FIRST_REOPEN_TIME_INDEX + 1;

    private static final int CLOSE_TIME_INTERVAL_INDEX = 1;

    private static final int REOPEN_TIME_INTERVAL_INDEX = 2;

    public SmartTipsReopenEvent(
            Context context,
            long firstUseTime,
            long firstCloseTime,
            long firstReopenTime) {

        // Any -1 returns early, so the order checks below see only set times.
        if(firstUseTime == -1
                || firstCloseTime == -1
                || firstReopenTime == -1){
            LogUtils.debug(TAG, "[SmartTipsReopenEvent] : params error !!");
            return;
        }

        if (firstUseTime > firstCloseTime) {
            LogUtils.debug(TAG, "[SmartTipsReopenEvent] : params error !!");
        } else if (firstCloseTime > firstReopenTime) {
            LogUtils.debug(TAG, "[SmartTipsReopenEvent] : params error !!");
        } else {
            // Both metrics are truncated whole seconds: use 0, close 1,500 and reopen 4,000 give
            // 1,500 / 1000 = 1 and 2,500 / 1000 = 2.
            mParams = new HitBuilders.EventBuilder()
                    .setCustomDimension(IMEI_INDEX, CommonUtils.getDeviceImei(context))
                    .setCustomDimension(FIRST_USE_TIME_INDEX, TimeUtils.millisecondsToDate(firstUseTime))
                    .setCustomDimension(FIRST_CLOSE_TIME_INDEX, TimeUtils.millisecondsToDate(firstCloseTime))
                    .setCustomDimension(FIRST_REOPEN_TIME_INDEX, TimeUtils.millisecondsToDate(firstReopenTime))
                    .setCustomDimension(VERSION_CODE_INDEX, String.valueOf(CommonUtils.getVersionCode(context)))
                    .setCustomMetric(CLOSE_TIME_INTERVAL_INDEX, (firstCloseTime - firstUseTime) / 1000)
                    .setCustomMetric(REOPEN_TIME_INTERVAL_INDEX, (firstReopenTime - firstCloseTime) / 1000);
        }
    }

    @Override
    public HitBuilders.EventBuilder getEventParams() {
        return mParams;
    }

    @Override
    public String getEventId() {
        return "UA-00000000-16";
    }
}
