/*
 * Debug screen for editing the alert and headline text of the current city's weather, and for
 * firing the smart alert or forecast notification on demand. On every resume, initialize picks the
 * located city, or else the current city, loads its WeatherInfo into mWeatherInfo and fills the
 * editors. It then shows the stored smart-alert and smart-forecast timestamps and the notification
 * interval in hours. The confirm button writes non-empty editor text back into that WeatherInfo
 * and saves it through WeatherManager, while the other two buttons run SmartNotifyTask with the
 * matching TipAlarmManager action.
 */
package com.bravimex.weather3.debug;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.weather3.R;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.config.WeatherConfig;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.tips.SmartNotifyTask;
import com.bravimex.weather3.tips.TipAlarmManager;
import com.bravimex.weather3.tips.TipPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmartTipsDebugActivity extends Activity implements View.OnClickListener {

    private static final String TAG = SmartTipsDebugActivity.class.getName();

    private Context mContext;
    private TextView mCityTextView, mAlertTimeView, mForecastTimeView, mForecastIntervalView;
    private EditText mAlertEditor, mForecastEditor;
    private Button mConfirmButton, mAlertButton, mForecastButton;

    private WeatherManager mWeatherManager;
    private TipPreferences mTipPreferences;
    /**
     * Holds the info loaded by the latest initialize, and handleConfirm edits this same object. It
     * is not reset when no city is found, so an earlier value stays in place.
     */
    private WeatherInfo mWeatherInfo = null;

    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_debug_smart_debug);
        mContext = getApplicationContext();
        mWeatherManager = WeatherManager.getInstance();
        mTipPreferences = TipPreferences.getInstance(mContext);

        mCityTextView = (TextView) findViewById(R.id.city);
        mAlertEditor = (EditText) findViewById(R.id.alert);
        mForecastEditor = (EditText) findViewById(R.id.forecast);
        mAlertTimeView = (TextView) findViewById(R.id.alert_time);
        mForecastTimeView = (TextView) findViewById(R.id.forecast_time);
        mForecastIntervalView = (TextView) findViewById(R.id.forecast_interval);

        mConfirmButton = (Button) findViewById(R.id.confirm);
        mAlertButton = (Button) findViewById(R.id.alert_button);
        mForecastButton = (Button) findViewById(R.id.forecast_button);
        mConfirmButton.setOnClickListener(this);
        mAlertButton.setOnClickListener(this);
        mForecastButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initialize();
    }

    private void initialize() {
        // The located city takes priority, and the current city is the fallback when there is
        // none.
        WeatherCity city = mWeatherManager.getLocatedCity();
        if (city == null) {
            city = mWeatherManager.getCurrentCity();
        }

        if (city != null) {
            mWeatherInfo = mWeatherManager.getWeatherInfo(city.getCityId());
        }

        if (mWeatherInfo != null) {
            // City text
            String _city = mWeatherInfo.getLocation().cityName;
            if (TextUtils.isEmpty(_city)) {
                _city = mWeatherInfo.getCityName();
            }
            if (!TextUtils.isEmpty(_city)) {
                mCityTextView.setText(_city);
            }
            // Alert data
            String _alert = mWeatherInfo.getCondition().alert_text;
            if (!TextUtils.isEmpty(_alert)) {
            	mAlertEditor.setText(_alert);
                // Moving the selection to the end places the cursor after the loaded text, so
                // typing extends it.
                Editable editable = mAlertEditor.getText();
                Selection.setSelection(editable, editable.length());
            } else {
                // With no stored text, the editor's content is left as it is and only a hint is
                // set.
                mAlertEditor.setHint("No data, please input!");
            }
            // Forecast data
            String _forecast = mWeatherInfo.getCondition().headline_text;
            if (!TextUtils.isEmpty(_forecast)) {
            	mForecastEditor.setText(_forecast);
                Editable editable = mForecastEditor.getText();
                Selection.setSelection(editable, editable.length());
            } else {
                mForecastEditor.setHint("No data, please input!");
            }
        }
        
        // A value of 0 or less is shown as "0". Positive values are treated as epoch milliseconds
        // and formatted in the default locale and time zone.
        long _alertTime = mTipPreferences.getSmartAlertDirty();
        String _alertData = "0";
        if (_alertTime > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_TIME, Locale.getDefault());
            _alertData = dateFormat.format(new Date(_alertTime));
        }
        mAlertTimeView.setText(_alertData);
        long _forecastTime = mTipPreferences.getSmartForecastDirty();
        String _forecastData = "0";
        if (_forecastTime > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_TIME, Locale.getDefault());
            _forecastData = dateFormat.format(new Date(_forecastTime));
        }
        mForecastTimeView.setText(_forecastData);

        // The interval is treated as milliseconds and shown in whole hours by integer division,
        // e.g. 21,600,000 / 3,600,000 = 6 Hour; anything under one hour shows 0.
        long interval = WeatherConfig.getNotificationDur(mContext, TipAlarmManager.DEFAULT_FORECAST_INTERVAL);
        mForecastIntervalView.setText(String.format(Locale.ENGLISH, "%d Hour", interval / (AlarmManager.INTERVAL_HOUR)));
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by reference, since this activity is the click listener for
        // all three.
        if (v == mConfirmButton) {
            handleConfirm();
        } else if (v == mAlertButton) {
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
            // on the serial default executor. The debug flag from WeatherConfig is passed to the
            // task.
            new SmartNotifyTask(mContext, WeatherConfig.getInstance(mContext).isDebug())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TipAlarmManager.ACTION_SMART_ALERT);
        } else if (v == mForecastButton) {
            new SmartNotifyTask(mContext, WeatherConfig.getInstance(mContext).isDebug())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TipAlarmManager.ACTION_SMART_FORECAST);
        }
    }

    /**
     * Writes the editor text into the loaded WeatherInfo and saves it. An empty editor keeps the
     * existing text, so clearing a field does not clear the data.
     */
    private void handleConfirm() {
        // Nothing to edit when no city weather has been loaded
        if (mWeatherInfo == null) {
            return;
        }
        String _alert;
            _alert = mAlertEditor.getText().toString();
            if (!TextUtils.isEmpty(_alert)) {
                mWeatherInfo.getCondition().alert_text = _alert;
            }

        String _forecast;
            _forecast = mForecastEditor.getText().toString();
            if (!TextUtils.isEmpty(_forecast)) {
                mWeatherInfo.getCondition().headline_text = _forecast;
            }

        // The confirmation toast appears after every save, even when neither field changed
        // anything.
        mWeatherManager.updateWeatherInfo(mWeatherInfo);
        Toast.makeText(mContext, "Edit data successfully!", Toast.LENGTH_SHORT).show();
    }
}
