/*
 * Runs in the background for an alarm action: it picks a city and its weather data, then decides
 * whether to post a smart alert or smart forecast notification. The city is the located one,
 * falling back to the current one. For an alert action, if that city has no alert text, the first
 * city in the saved list that has alert text replaces it. Posting goes through TipsNotification,
 * and TipPreferences keeps the times of the last shown alert and forecast, which gate later runs:
 * at most one alert per calendar day, and forecasts spaced by a configured interval or limited to
 * Fridays once an alert was shown that day. Debug mode skips these gates and records no times.
 */
package com.bravimex.weather3.tips;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.config.WeatherConfig;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.common.Logger;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SmartNotifyTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = SmartNotifyTask.class.getName();

    private Context mContext;

    private TipsNotification mTipsNotification;

    private TipPreferences mTipPreferences;

    private WeatherManager mWeatherManager;

    /**
     * When true, the freshness check and the once-per-day and interval gates are bypassed, and no
     * last-shown time is written.
     */
    private boolean mDebug;

    public SmartNotifyTask(Context context) {
        this(context, false);
    }

    /**
     * The preferences and weather manager are shared instances obtained through getInstance, so
     * every task reads and writes the same stored times.
     */
    public SmartNotifyTask(final Context context, final boolean debug) {
        mContext = context;
        mTipsNotification = new TipsNotification(mContext);
        mTipPreferences = TipPreferences.getInstance(mContext);
        mWeatherManager = WeatherManager.getInstance();
        mDebug = debug;
    }

    @Override
    protected Void doInBackground(String... params) {
        Logger.i(TAG, "nthpower[doInBackground]params:" + params[0]);

        // The action decides which notification is considered; any other value reaches neither
        // branch below, so nothing is posted.
        final String action = params[0];

        WeatherCity weatherCity = mWeatherManager.getLocatedCity();
        if (weatherCity == null) {
            weatherCity = mWeatherManager.getCurrentCity();
        }

        WeatherInfo weatherInfo = null;
        if (weatherCity != null) {
            weatherInfo = mWeatherManager.getWeatherInfo(weatherCity.getCityId());
        }

        // For an alert, a city without alert text is no use, so the saved cities are scanned in
        // list order and the first one whose data has alert text wins. If none has it, the earlier
        // choice stays and no alert is posted further down.
        if (TipAlarmManager.ACTION_SMART_ALERT.equals(action)
                && (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getCondition().alert_text))) {
            // select other city which has alert message to notify
            final List<WeatherCity> cities = mWeatherManager.getWeatherCityList();
            for (int i = 0; i < cities.size(); i++) {
                WeatherCity tempCity = cities.get(i);
                WeatherInfo tempWeatherInfo = mWeatherManager.getWeatherInfo(tempCity.getCityId());
                if (tempWeatherInfo != null && !TextUtils.isEmpty(tempWeatherInfo.getCondition().alert_text)) {
                    weatherCity = tempCity;
                    weatherInfo = tempWeatherInfo;
                    break;
                }
            }
        }

        if (weatherCity != null && weatherInfo != null) {
            final TipPreferences pref = mTipPreferences;
            long date = 0;
            // lDate is parsed as epoch milliseconds; when it is empty the data counts as updated
            // now, so it passes the freshness check.
            if (!TextUtils.isEmpty(weatherInfo.getCondition().lDate)) {
                date = Long.valueOf(weatherInfo.getCondition().lDate);
            } else {
                date = System.currentTimeMillis();
            }
            Calendar updateTime = Calendar.getInstance(Locale.getDefault());
            updateTime.setTimeInMillis(date);
            final int updateDofY = updateTime.get(Calendar.DAY_OF_YEAR);

            final Calendar now = Calendar.getInstance(Locale.getDefault());
            final int nowDofY = now.get(Calendar.DAY_OF_YEAR);
            final int nowDofW = now.get(Calendar.DAY_OF_WEEK);
            // Only the day-of-year fields are compared: data updated on day 200 is accepted on day
            // 200 and rejected on day 201.
            if (!mDebug && nowDofY != updateDofY) {
                // today is not updated, just return
                Logger.i(TAG, "nthpower[doInBackground]Today is not updated weather data!");
                return null;
            }

            if (TipAlarmManager.ACTION_SMART_ALERT.equals(action)) {
                if (mDebug) {
                    mTipsNotification.tipsSmartAlertNotify(weatherCity.isLocated(), weatherInfo);
                    return null;
                }

                boolean canNotify = true;
                // notify only if today has not been notified
                final long alertDirty = pref.getSmartAlertDirty();
                // A stored 0 means no alert was ever recorded, so canNotify stays true. Otherwise
                // a new alert is blocked only when both day-of-year and year match: a last alert
                // on day 120 of one year still allows an alert on day 120 of the next year.
                if (alertDirty != 0) {
                    Calendar tmp = Calendar.getInstance(Locale.getDefault());
                    tmp.setTimeInMillis(alertDirty);
                    final int alertDofY = tmp.get(Calendar.DAY_OF_YEAR);
                    canNotify = (alertDofY != nowDofY || tmp.get(Calendar.YEAR) != now.get(Calendar.YEAR));
                    Logger.i(TAG, "Not the same day, canNotify: %s", canNotify);
                }
                Logger.i(TAG, "check alert notification status, canNotify: %s", canNotify);

                // The time is written only when an alert was actually shown, so empty alert text
                // leaves the next run free to try again.
                if (canNotify && mTipsNotification.tipsSmartAlertNotify(weatherCity.isLocated(), weatherInfo)) {
                    Logger.i(TAG, "alert notified finished~~~");
                    // update dirty time
                    pref.setSmartAlertDirty(now.getTimeInMillis());
                }
            } else if (TipAlarmManager.ACTION_SMART_FORECAST.equals(action)) {
                if (mDebug) {
                    mTipsNotification.tipsSmartForecastNotify(weatherCity.isLocated(), weatherInfo);
                    return null;
                }

                boolean canNotify = true;
                // The minimum gap between forecasts comes from config, defaulting to two days.
                final long forecastInterval = WeatherConfig.getNotificationDur(mContext,
                                                                               TipAlarmManager.DEFAULT_FORECAST_INTERVAL);
                final long alertDirty = pref.getSmartAlertDirty();
                final long forecastDirty = pref.getSmartForecastDirty();
                // When no forecast has been recorded, forecastDirty is 0, so timePast is the whole
                // epoch time and exceeds any interval.
                long timePast = now.getTimeInMillis() - forecastDirty;

                if (alertDirty != 0) {
                    Calendar tmp = Calendar.getInstance(Locale.getDefault());
                    tmp.setTimeInMillis(alertDirty);
                    final int alertTimeDofY = tmp.get(Calendar.DAY_OF_YEAR);

                    // Without an alert today, the last forecast must be at least
                    // forecastInterval minus 30 minutes old
                    if (alertTimeDofY != nowDofY || tmp.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
                        Logger.i(TAG, "FORECAST NOTIFICATION, alert not triggered");
                        // With the default two days the limit is 48 h minus 30 min, or 47.5 h. A
                        // forecast at 17:00 Monday blocks Tuesday's 17:00 run (24 h) and allows
                        // Wednesday's (48 h). The margin lets a run that arrives slightly early
                        // still pass.
                        if (timePast < forecastInterval - 30 * TipAlarmManager.MINUTE) {
                            // Not expired, skip sending forecast notification
                            Logger.i(TAG, "FORECAST NOTIFICATION, Not expired");
                            canNotify = false;
                        }
                    } else {
                        // Alert already sent today, send forecast only on Friday
                        if (nowDofW != Calendar.FRIDAY) {
                            Logger.i(TAG, "FORECAST NOTIFICATION, FRIDAY!!!");
                            canNotify = false;
                        }
                    }
                } else {
                    // If no alert was ever recorded and no forecast either, the forecast is
                    // posted; otherwise the same interval rule applies.
                    if (forecastDirty != 0) {
                        Logger.i(TAG, "FORECAST NOTIFICATION, alert time is 0");
                        if (timePast < forecastInterval - 30 * TipAlarmManager.MINUTE) {
                            Logger.i(TAG, "FORECAST NOTIFICATION, alert time is 0, Not expired");
                            canNotify = false;
                        }
                    }
                }
                Logger.i(TAG, "check forecast notification status, canNotify: %s", canNotify);

                // As with alerts, the time is saved only when headline text existed and a
                // notification was posted.
                if (canNotify && mTipsNotification.tipsSmartForecastNotify(weatherCity.isLocated(), weatherInfo)) {
                    Logger.i(TAG, "forecast notified finished~~~");
                    // update dirty time
                    pref.setSmartForecastDirty(now.getTimeInMillis());
                }
            }
        }
        return null;
    }
}
