/*
 * Turns one stored usage-counter row into analytics event parameters: the row's key and values
 * from CommonUtils become dimensions, and the launcher count, notification count, a fixed zero and
 * their total become metrics. UseHabitDao builds one for each older row before deleting that row.
 */
package com.bravimex.weather3.statistics.event;

import android.content.Context;

import com.bravimex.statisticalanalysis.util.StringUtils;
import com.bravimex.weather3.data.database.bean.UseHabitBean;
import com.bravimex.weather3.statistics.BaseEvent;
import com.bravimex.weather3.utils.CommonUtils;
import com.google.android.gms.analytics.HitBuilders;

public class UseHabitEvent extends BaseEvent {
    private HitBuilders.EventBuilder mParams;

    /**
     * Dimensions use indexes 1 to 3, and metrics use their own indexes 1 to 4.
     */
    private static final int IMEI_INDEX = 1;
    private static final int MONTH_INDEX = IMEI_INDEX + 1;
    private static final int VERSION_CODE_INDEX = MONTH_INDEX + 1;
    private static final int LAUNCHER_TIMES_INDEX = 1;
    private static final int NOTIFICATION_TIMES_INDEX = LAUNCHER_TIMES_INDEX + 1;
    private static final int SCREEN_TIMES_INDEX = NOTIFICATION_TIMES_INDEX + 1;
    private static final int TOTAL_INDEX = SCREEN_TIMES_INDEX + 1;

    public UseHabitEvent(Context context, UseHabitBean data){
        // mParams stays null for a null row, a row with both counts zero, or an empty key, so such
        // rows yield no parameters.
        if(data != null &&
                !(data.getLauncher_times() == 0 && data.getNotification_times() == 0)){
            if(!StringUtils.isEmpty(data.getDate())) {
                // Example: launcher 4 and notification 1 send the metrics 4, 1, 0 and a total of
                // 5.
                mParams = new HitBuilders.EventBuilder()
                        .setCustomDimension(IMEI_INDEX, CommonUtils.getDeviceImei(context))
                        .setCustomDimension(MONTH_INDEX, data.getDate())
                        .setCustomDimension(VERSION_CODE_INDEX, String.valueOf(CommonUtils.getVersionCode(context)))
                        .setCustomMetric(LAUNCHER_TIMES_INDEX, data.getLauncher_times())
                        .setCustomMetric(NOTIFICATION_TIMES_INDEX, data.getNotification_times())
                        .setCustomMetric(SCREEN_TIMES_INDEX, 0.0f)
                        .setCustomMetric(TOTAL_INDEX, data.getLauncher_times() + data.getNotification_times());
            }
        }
    }

    @Override
    public HitBuilders.EventBuilder getEventParams() {
        return mParams;
    }

    @Override
    public String getEventId() {
        return "UA-00000000-12";
    }
}
