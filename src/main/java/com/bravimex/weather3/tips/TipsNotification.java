/*
 * Turns weather data into custom-layout tray notifications that open DetailActivity when tapped.
 * The smart alert and forecast methods take the alert or headline text straight from the weather
 * condition and report whether anything was posted. The weekend and sudden methods instead obtain
 * a weather type from WeatherFactory or Temperature, and that type produces the TipSummary. Every
 * path ends in showNotification, which fills a RemoteViews from the summary, preferring string
 * resources over raw text, and posts it under one of three fixed ids. Alert and forecast share an
 * id, so a later one replaces an earlier one in the tray.
 */
package com.bravimex.weather3.tips;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bravimex.weather3.DetailActivity;
import com.bravimex.weather3.R;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.tips.deprecated.WeatherFactory;
import com.bravimex.weather3.tips.deprecated.WeatherType.AbsWeatherType;
import com.bravimex.weather3.tips.deprecated.WeatherType.Normal;
import com.bravimex.weather3.tips.deprecated.WeatherType.Temperature;
import com.bravimex.weather3.util.ResourceUtil;
import com.bravimex.weather3.utils.CommonUtils;

public class TipsNotification {
    private static final String TAG = TipsNotification.class.getName();

    /**
     * Notification ids: posting again under the same id replaces the shown notification instead of
     * adding another.
     */
    public final static int NOTIFICATION_ID_SUDDEN = 1001;

    public final static int NOTIFICATION_ID_WEEKEND = 1002;

    //Smart Alert & Forecast
    public final static int NOTIFICATION_ID_SMART = 1003;

    private Context mContext;

    public TipsNotification(Context context) {
        mContext = context;
    }

    /**
     * Returns false and posts nothing when the alert text is null or empty; SmartNotifyTask relies
     * on this result to decide whether to record the alert time.
     */
    public boolean tipsSmartAlertNotify(boolean located, WeatherInfo wi) {
        String alertText = wi.getCondition().alert_text;
        boolean shown = false;
        if (!TextUtils.isEmpty(alertText)) {
            TipSummary summary = new TipSummary();
            summary.setMessage(alertText);
            summary.setIconRes(R.drawable.ic_notification_smart_alert);
            summary.setSmallIconRes(R.drawable.ic_notification_smart_alert);
            summary.setBackground(R.drawable.ic_weather_background_waring);
            summary.setCity(wi.getCityName());
            summary.setLocated(located);
            showNotification(NOTIFICATION_ID_SMART, summary);
            shown = true;
        }
        return shown;
    }

    /**
     * Works like the alert method but is built from headline_text, with the forecast icon and the
     * cold background, and is posted under the shared smart id.
     */
    public boolean tipsSmartForecastNotify(boolean located, WeatherInfo wi) {
        String forecastText = wi.getCondition().headline_text;
        boolean shown = false;
        if (!TextUtils.isEmpty(forecastText)) {
            TipSummary summary = new TipSummary();
            summary.setMessage(forecastText);
            summary.setIconRes(R.drawable.ic_notification_smart_forecast);
            summary.setSmallIconRes(R.drawable.ic_notification_smart_forecast);
            summary.setBackground(R.drawable.ic_weather_background_cold);
            summary.setCity(wi.getCityName());
            summary.setLocated(located);
            showNotification(NOTIFICATION_ID_SMART, summary);
            shown = true;
        }
        return shown;
    }

    public void tipsWeekendNotify(WeatherInfo wi) {
        TipSummary summary = null;
        // A null weather type, or a null summary from it, means no notification is posted.
        AbsWeatherType weatherType = WeatherFactory.createWeatherInstance(wi);
        if (weatherType != null) {
            summary = weatherType.getTipSummary(wi);
        }
        if (summary != null) {
            // override title and message
            summary.setTitleRes(R.string.tips_trip_reminder);
            // Title and message are replaced by resource strings. Only the Normal type counts as
            // good weather; any other type gets the bad-weather message and the warning
            // background.
            if (summary.getWeatherType().equals(Normal.TAG)) {
                summary.setMessageRes(R.string.tips_trip_good_weather);
                summary.setBackground(R.drawable.ic_weather_background_normal);
            } else {
                summary.setMessageRes(R.string.tips_trip_bad_weather);
                summary.setBackground(R.drawable.ic_weather_background_waring);
            }
            // display notification
            showNotification(NOTIFICATION_ID_WEEKEND, summary);
        }
    }

    public void tipsSuddenNotify(WeatherInfo wi) {
        TipSummary summary = null;
        AbsWeatherType weatherType = null;
        // Sudden weather takes precedence. The temperature check is consulted only when that
        // fails, and when both fail nothing is posted.
        if (WeatherFactory.canWeatherSuddenNotify(wi)) {
            weatherType = WeatherFactory.createWeatherInstance(wi);
        } else if (WeatherFactory.canTemperatureNotify(wi)) {
            weatherType = Temperature.newInstance(wi);
        }
        if (weatherType != null) {
            summary = weatherType.getTipSummary(wi);
        }
        if (summary != null) {
            // display notification
            showNotification(NOTIFICATION_ID_SUDDEN, summary);
        }
    }

    private void showNotification(int id, TipSummary summary) {
        // create pending intent
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra(CommonUtils.INTENT_FROM_NOTIFACTION_TAG, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification here shares one
        // PendingIntent whose extras are refreshed each time, so all of them open the same intent.
        PendingIntent pendingIntent  = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // create remoteView
        RemoteViews remoteView;
        // The brand string in Build.BRAND selects an alternate layout; every other device uses the
        // standard one.
        if ("Xiaomi".equalsIgnoreCase(Build.BRAND)) {
            remoteView = new RemoteViews(mContext.getPackageName(), R.layout.layout_tips_notification_miui);
        } else {
            remoteView = new RemoteViews(mContext.getPackageName(), R.layout.layout_tips_notification);
        }
        // clear the background image
        remoteView.setImageViewResource(R.id.background, 0);
        // set contents to show
        remoteView.setImageViewResource(R.id.icon, summary.getIconRes());
        remoteView.setImageViewResource(R.id.icon_background, summary.getBackground());
        remoteView.setTextViewText(R.id.position, summary.getCity());
        // title is optional
        final int titleId = summary.getTitleRes();
        // A non-zero title resource wins over the summary's title text. The weekend tip sets such
        // a resource, while the smart methods set neither a resource nor a title.
        final String title = titleId == 0 ? summary.getTitle() : mContext.getString(titleId);
        // Without a title, the title view is hidden and the content may take three lines in the
        // primary color; with a title, the content is limited to two lines.
        if (TextUtils.isEmpty(title)) {
            remoteView.setBoolean(R.id.content, "setSingleLine", false);
            remoteView.setInt(R.id.content, "setMaxLines", 3);
            int color = ResourceUtil.getColor(mContext, R.color.tips_notification_primary_color);
            remoteView.setInt(R.id.content, "setTextColor", color);
            remoteView.setTextViewText(R.id.title, "");
            remoteView.setViewVisibility(R.id.title, View.GONE);
        } else {
            remoteView.setViewVisibility(R.id.title, View.VISIBLE);
            remoteView.setBoolean(R.id.content, "setSingleLine", false);
            remoteView.setInt(R.id.content, "setMaxLines", 2);
            remoteView.setTextViewText(R.id.title, title);
        }
        remoteView.setViewVisibility(R.id.location_icon, summary.isLocated() ? View.VISIBLE : View.GONE);
        // message
        final int messageId = summary.getMessageRes();
        // The message follows the same rule: a resource id of 0 falls back to the raw message
        // text, which the smart methods supply.
        final String message = messageId == 0 ? summary.getMessage() : mContext.getString(summary.getMessageRes());
        remoteView.setTextViewText(R.id.content, message);
        // create notification
        NotificationManager notificationManager  = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder  = new Notification.Builder(mContext);
        builder.setSmallIcon(summary.getSmallIconRes());
        builder.setTicker(message);
        builder.setAutoCancel(true);
        // Default expanded layout
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            builder.setCustomContentView(remoteView);
        } else {
            builder.setContent(remoteView);
        }
        // Content intent
        builder.setContentIntent(pendingIntent);
        Notification notification  = builder.build();
        // post notification
        notificationManager.notify(id, notification);
    }

    /**
     * Runs the same type selection as tipsSuddenNotify but returns the summary instead of posting
     * it. It returns null when neither check passes or the type gives no summary.
     */
    private TipSummary preNotify(WeatherInfo wi) {
        TipSummary summary = null;
        AbsWeatherType weatherType = null;
        if (WeatherFactory.canWeatherSuddenNotify(wi)) {
            weatherType = WeatherFactory.createWeatherInstance(wi);
        } else if (WeatherFactory.canTemperatureNotify(wi)) {
            weatherType = Temperature.newInstance(wi);
        }
        if (weatherType != null) {
            summary = weatherType.getTipSummary(wi);
        }
        return summary;
    }
}
