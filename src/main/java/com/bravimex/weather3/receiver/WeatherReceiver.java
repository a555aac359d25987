/*
 * Refreshes or removes the app's single weather notification each time the broadcast arrives. It
 * reads the current city and its weather from WeatherManager and checks the notification setting
 * in the default preferences. The text is the converted temperature plus the condition phrase, or
 * the string for the condition code when the phrase is empty. notify, cancel and the PendingIntent
 * request code all use NOTIFICATION_ID, so each broadcast replaces the same notification.
 */
package com.bravimex.weather3.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravimex.weather3.DetailActivity;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.util.Settings;

/**
 * Receives NOTIFICATION_UPDATE_BROADCAST. With settings_notification on, the current city's
 * weather is shown as an ongoing notification that opens DetailActivity; with the setting off, or
 * no current city or weather left, the notification is cancelled.
 */
public class WeatherReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        WeatherManager weatherManager = WeatherManager.getInstance();
        WeatherCity city = weatherManager.getCurrentCity();
        // With no city the lookup is skipped; weatherInfo is then null and the next check cancels
        // the notification.
        WeatherInfo weatherInfo = city == null ? null : weatherManager.getWeatherInfo(city.getCityId());
        if (!Settings.getCurrNotification(PreferenceManager.getDefaultSharedPreferences(context))
                || weatherInfo == null) {
            nm.cancel(NOTIFICATION_ID);
            return;
        }

        UIManager uiManager = UIManager.getInstance();
        String accCode = weatherInfo.getCondition().acc_code;
        // A code that is empty or the text "null" becomes 0; any other non-number makes
        // Integer.valueOf throw NumberFormatException out of onReceive.
        int code = TextUtils.isEmpty(accCode) || "null".equals(accCode) ? 0 : Integer.valueOf(accCode);
        String condition = weatherInfo.getCondition().phrase;
        if (TextUtils.isEmpty(condition)) {
            condition = uiManager.getAccuWeatherConditionString(code);
        }
        String temperature = Settings.convertTemp2C(weatherInfo.getTemp(), context) + "°";

        Intent detail = new Intent(context, DetailActivity.class);
        detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and updates it in
        // place, so repeated broadcasts do not pile up intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, detail,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(uiManager.getAccuWeatherNotificationConditionIconResId(code));
        builder.setContentTitle(city.getCityName());
        builder.setContentText(temperature + " " + condition);
        // An ongoing notification cannot be swiped away; it stays until a later broadcast cancels
        // or replaces it.
        builder.setOngoing(true);
        builder.setContentIntent(pendingIntent);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
