/*
 * Runs the settings screen: it loads the preference XML, binds each entry by its key from
 * Settings, and on every resume copies the stored values back into the widgets through
 * updateState. When a value changes, onPreferenceChange writes it to the default preferences and
 * tells other components by broadcast, by starting AutoUpdateService or by setting or cancelling
 * tip alarms. The temperature unit is also written to a separate named preference file, and a
 * debounced update broadcast follows through UpdateBroadcastHandler. Clicks start the upgrade
 * check, which needs a network, or open the debug or wallpaper screens.
 */
package com.bravimex.weather3;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.weather3.config.WeatherConfig;
import com.bravimex.weather3.debug.MainDebugActivity;
import com.bravimex.weather3.preference.CustomSwitchPreference;
import com.bravimex.weather3.statistics.UMengStatistics;
import com.bravimex.weather3.tips.TipAlarmManager;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weather3.wallpaper.data.WallpaperShareData;
import com.bravimex.weather3.wallpaper.ui.WallpaperThemeActivity;
import com.bravimex.weather3.wallpaper.ui.widget.WallpaperPreference;
import com.common.upgrade.core.UpgradeManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, View.OnClickListener,
        Preference.OnPreferenceClickListener {
    /**
     * The action sent by UpdateBroadcastHandler after the temperature unit has been saved.
     */
    public static final String ACTION_APE_WEATHER_UPDATE = "android.ape.weather.update";
    private static final int MSG_BROADCAST = 1001;
    private static final String TAG = "SettingsActivity";

    /**
     * A separate preferences file from the one behind getPreferenceManager(); only setUnitType
     * writes the unit into it under UNIT_KEY.
     */
    private static final String PREFERENCE_NAME = "unit_preferences";
    private static final String UNIT_KEY = "settings_temperature_unit";

    private ListPreference mPrefTemperatureUnit;
    private SwitchPreference mPrefNotification;
    private SwitchPreference mPrefWifiUpdate;
    private SwitchPreference mPrefAutoUpdate;
    private SwitchPreference mPrefTips;
    private SwitchPreference mPrefAudioEffect;
    private WallpaperPreference mPreWallpaper;

    private Preference mAppUpgrade;
    private Preference mDebug;

    private PreferenceCategory mPreSettingsRoot;

    /**
     * Created in onCreate after initPreferences; setUnitType uses it, and it is only reached from
     * change callbacks that fire after onCreate.
     */
    private UpdateBroadcastHandler mHandler;

    /**
     * Kept so a new network toast can cancel the previous one instead of queueing behind it.
     */
    private Toast mAskForNewVersionToast;

    /**
     * The list keeps no horizontal padding; the vertical padding in onCreate is taken from the
     * list's current top and bottom positions.
     */
    private static final int LV_PADDING_LEFT = 0;
    private static final int LV_PADDING_RIGHT = 0;

    private SystemBarTintManager mSystemBarTintManager;

    private WeatherConfig mWeatherConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBar();

        mSystemBarTintManager = new SystemBarTintManager(this);
        mSystemBarTintManager.setStatusBarTintEnabled(true);
        mSystemBarTintManager
                .setStatusBarTintColor(getResources().getColor(
                        R.color.actionbar_background));

        // Must run before initPreferences, because findPreference only finds keys once the XML has
        // been added.
        addPreferencesFromResource(R.xml.preference_settings);

        mWeatherConfig = WeatherConfig.getInstance(this);

        initPreferences();

        mHandler = new UpdateBroadcastHandler();

        ListView lv = getListView();
        if (lv != null) {
            Log.d("SettingsList", "lv = " + lv + "lv.getLeft() = " + lv.getLeft()
                    + "lv.getPaddingLeft() = " + lv.getPaddingLeft());

            lv.setPadding(LV_PADDING_LEFT, lv.getTop(), LV_PADDING_RIGHT, lv.getBottom());

            // Footer dividers are turned off so the two footers below add no divider lines.
            lv.setFooterDividersEnabled(false);

            // The same layout is inflated twice, so two separate footer views are added under the
            // list.
            lv.addFooterView(getLayoutInflater().inflate(
                    R.layout.settings_footer, null));
            lv.addFooterView(getLayoutInflater().inflate(
                    R.layout.settings_footer, null));
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);

        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateState();

        UMengStatistics.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        UMengStatistics.onPause(this);
    }

    /**
     * From Lollipop on, the standard home-as-up button is used and reaches onOptionsItemSelected.
     * On older releases a custom view replaces the title and home icon, and its own back image
     * sends clicks to onClick.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.actionbar_background));

            View view = getLayoutInflater().inflate(
                    R.layout.settings_bar_container, null);

            TextView textView = (TextView) view.findViewById(R.id.ab_text);
            ImageView upBackImage = (ImageView) view
                    .findViewById(R.id.ab_up_back);
            upBackImage.setBackgroundResource(R.drawable.actionbar_up_back_5_0);
            textView.setTextColor(Color.WHITE);

            textView.setText(R.string.settings);

            // The mask names three options and the value turns on only the custom view, so the
            // title and home icon are turned off.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM
                            | ActionBar.DISPLAY_SHOW_TITLE
                            | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setCustomView(view);

            view.findViewById(R.id.actionbar_up_back).setOnClickListener(this);
        }
    }

    private void initPreferences() {
        mPreWallpaper = (WallpaperPreference) findPreference(Settings.KEY_WALLPAPER);
        mPreWallpaper.setOnPreferenceClickListener(this);

        mPreSettingsRoot = (PreferenceCategory) findPreference("settings_root");

        mPrefNotification = (SwitchPreference) findPreference(Settings.KEY_SETTINGS_NOTIFICATION);
        mPrefTemperatureUnit = (ListPreference) findPreference(Settings.KEY_TEMPERATURE_UNIT);
        mPrefWifiUpdate = (SwitchPreference) findPreference(Settings.KEY_WIFI_UPDATE);
        mPrefAutoUpdate = (SwitchPreference) findPreference(Settings.KEY_AUTO_UPDATE);
        mPrefTips = (SwitchPreference) findPreference(Settings.KEY_TIPS);
        mPrefAudioEffect = (SwitchPreference) findPreference(Settings.KEY_AUDIO_EFFECT);
        mAppUpgrade = findPreference(Settings.KEY_APP_UPGRADE);

        mDebug = findPreference(Settings.KEY_DEBUG);
        mDebug.setOnPreferenceClickListener(this);

        mAppUpgrade.setSummary(CommonUtils.getVersion(this));
        mAppUpgrade.setOnPreferenceClickListener(this);

        mPreWallpaper.setOnPreferenceChangeListener(this);
        mPrefNotification.setOnPreferenceChangeListener(this);
        mPrefTemperatureUnit.setOnPreferenceChangeListener(this);
        mPrefWifiUpdate.setOnPreferenceChangeListener(this);
        mPrefAutoUpdate.setOnPreferenceChangeListener(this);
        mPrefTips.setOnPreferenceChangeListener(this);
        mPrefAudioEffect.setOnPreferenceChangeListener(this);

        // The debug entry stays only when the config reports debug mode and the app is not running
        // under a monkey test.
        if (!mWeatherConfig.isDebug() || ActivityManager.isUserAMonkey()) {
            mPreSettingsRoot.removePreference(mDebug);
        }
    }

    private Preference.OnPreferenceClickListener monPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }
    };

    /**
     * The commit is synchronous. Only when it succeeds is any pending broadcast message dropped
     * and a new one posted 500 ms later, so several quick changes yield one broadcast, sent 500 ms
     * after the last of them.
     */
    private void setUnitType(String unit) {
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(UNIT_KEY, unit);
        if (editor.commit()) {
            mHandler.removeMessages(MSG_BROADCAST);
            mHandler.sendEmptyMessageDelayed(MSG_BROADCAST, 500);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {
        Log.d(TAG, "onPreferenceChange");
        // The unit is a ListPreference, so it skips the SwitchPreference branch below; its summary
        // shows the entry text for the chosen value.
        if (mPrefTemperatureUnit == pref) {
            Context context = getApplicationContext();
            String strValue = String.valueOf(value);

            mPrefTemperatureUnit.setSummary(Settings.getTempUnitEntry(context,
                    strValue));
            mPrefTemperatureUnit.setValue(strValue);

            Log.d(TAG, "TemperatureUnit: Value = " + strValue);

            // The notification broadcast goes out at once, while the unit broadcast follows
            // through setUnitType after its delay.
            sendNotification();
            setUnitType(strValue);
            updateState();
        }

        if (pref != null) {
            if (pref instanceof SwitchPreference) {
                SharedPreferences prefs = getPreferenceManager()
                        .getSharedPreferences();
                SharedPreferences.Editor editor = prefs.edit();

                String key = pref.getKey();
                // Safe only because every SwitchPreference delivers a Boolean as its new value.
                boolean isChecked = (Boolean) value;

                Log.d(TAG, "onPreferenceChange, key:" + key + ", isChecked:"
                        + isChecked);

                editor.putBoolean(key, isChecked);

                // Committed before the follow-up actions below, so the services and alarms they
                // start see the new value in storage.
                editor.commit();

                if (Settings.KEY_SETTINGS_NOTIFICATION.equals(key)) {
                    sendNotification();
                } else if (Settings.KEY_AUTO_UPDATE.equals(key)) {
                    Intent intent = new Intent(
                            this.getApplicationContext(),
                            com.bravimex.weather3.AutoUpdateService.class);
                    this.getApplicationContext().startService(intent);
                } else if (Settings.KEY_TIPS.equals(key)) {
                    if (isChecked) {
                        mPrefTips.setSummary(getString(R.string.pref_switch_on));
                    } else {
                        mPrefTips
                                .setSummary(getString(R.string.pref_switch_off));
                    }
                } else if (Settings.KEY_AUDIO_EFFECT.equals(key)) {
                    if (isChecked) {
                        mPrefAudioEffect.setSummary(getString(R.string.pref_switch_on));
                    } else {
                        mPrefAudioEffect.setSummary(getString(R.string.pref_switch_off));
                    }
                }
                // Changing either auto update or tips sets both smart alarms or cancels both,
                // depending on Settings.isTips.
                if (Settings.KEY_AUTO_UPDATE.equals(key)
                        || Settings.KEY_TIPS.equals(key)) {
                    TipAlarmManager tipAlarmManager = TipAlarmManager
                            .getInstance(this);
                    if (Settings.isTips(this)) {
                        tipAlarmManager.setSmartAlertAlarm();
                        tipAlarmManager.setSmartForecastAlarm();
                    } else {
                        tipAlarmManager.cancelSmartAlertAlarm();
                        tipAlarmManager.cancelSmartForecastAlarm();
                    }
                }
            }
        }
        // Returning true accepts the change, so the widget keeps the new value; false would reject
        // it.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        {
            Context context = this.getApplicationContext();
            // The network check runs for every click. When offline, the toast is shown whichever
            // preference was tapped, and the debug and wallpaper checks below still run.
            if (Settings.isNetWorkConnected(context)) {
                if (Settings.KEY_APP_UPGRADE
                        .equals(preference.getKey())) {
                    UpgradeManager upgrade = UpgradeManager
                            .newInstance(
                                    this,
                                    Settings.UPGRADE_APP_KEY,
                                    this.getResources().getString(
                                            R.string.app_name));
                    // newInstance may give null, in which case no upgrade prompt appears.
                    if (upgrade != null) {
                        upgrade.askForNewVersion();
                    }
                }
            } else {
                if (mAskForNewVersionToast != null) {
                    mAskForNewVersionToast.cancel();
                }
                mAskForNewVersionToast = Toast.makeText(this,
                        getString(R.string.toast_require_network_tip),
                        Toast.LENGTH_SHORT);
                mAskForNewVersionToast.show();
            }
        }

        if (Settings.KEY_DEBUG.equals(preference.getKey())) {
            Intent it = new Intent(this.getApplicationContext(),
                    MainDebugActivity.class);
            // Needed because the activity is started from the application context and not from
            // this activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getApplicationContext().startActivity(it);

        } else if (Settings.KEY_WALLPAPER.equals(preference
                .getKey())) {
            Intent it = new Intent(this, WallpaperThemeActivity.class);
            startActivity(it);
        }

        // Every click is reported as handled.
        return true;
    }

    /**
     * Created on the main thread in onCreate, so messages are handled there. Every message,
     * whatever its what, sends ACTION_APE_WEATHER_UPDATE; only MSG_BROADCAST is ever posted.
     */
    private class UpdateBroadcastHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setAction(ACTION_APE_WEATHER_UPDATE);
            SettingsActivity.this.sendBroadcast(intent);
        }
    }

    /**
     * Refreshes every widget from storage on resume and after a unit change. Tips defaults to on
     * when its key is absent. A wallpaper id of 0 shows the default label, and any other id is
     * formatted into the theme name, so id 3 gives the wallpaper_theme_name string with "3". A
     * null selection leaves the wallpaper summary as it was.
     */
    private void updateState() {
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

        Context context = getApplicationContext();

        mPrefNotification.setChecked(Settings.getCurrNotification(prefs));

        mPrefTemperatureUnit.setValue(Settings
                .getCurrTempUnitValue(context));
        mPrefTemperatureUnit.setSummary(Settings
                .getCurrTempUnitEntry(context));

        mPrefWifiUpdate.setChecked(Settings.getCurrWifiUpdate(prefs));

        mPrefAutoUpdate.setChecked(Settings.isAutoUpdate(context));

        boolean audioOn = Settings.getCurrAudioEffect(prefs);
        mPrefAudioEffect.setChecked(audioOn);
        if (audioOn) {
            mPrefAudioEffect.setSummary(getString(R.string.pref_switch_on));
        } else {
            mPrefAudioEffect.setSummary(getString(R.string.pref_switch_off));
        }

        boolean tipsOn = prefs.getBoolean(Settings.KEY_TIPS, true);
        mPrefTips.setChecked(tipsOn);
        if (tipsOn) {
            mPrefTips.setSummary(getString(R.string.pref_switch_on));
        } else {
            mPrefTips.setSummary(getString(R.string.pref_switch_off));
        }

        // Shows the wallpaper tip marker while WallpaperShareData reports a new wallpaper.
        if (WallpaperShareData.isNewWallpaper(this)) {
            mPreWallpaper.showTips(true);
        } else {
            mPreWallpaper.showTips(false);
        }

        WallpaperThemeData selectWallpaperThemeData = WallpaperThemeDataCache
                .getInstance(this).getSelectWallpaperThemeData();
        if (selectWallpaperThemeData != null) {
            if (selectWallpaperThemeData.getId() == 0) {
                mPreWallpaper.setSummary(R.string.wallpaper_default);
            } else {
                mPreWallpaper.setSummary(getString(
                        R.string.wallpaper_theme_name,
                        String.valueOf(selectWallpaperThemeData.getId())));
            }
        }
    }

    /**
     * Sends the CommonUtils auto-update broadcast with no extras.
     */
    private void sendAutoUpdate() {
        Log.d(TAG, "sendAutoUpdate");
        Intent intent = new Intent();
        intent.setAction(CommonUtils.AUTO_UPDATE_BROADCAST);
        sendBroadcast(intent);
    }

    /**
     * Broadcast with no extras; receivers must read the stored setting for themselves.
     */
    private void sendNotification() {
        Log.d(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction(CommonUtils.NOTIFICATION_UPDATE_BROADCAST);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only the custom back image from the pre-Lollipop action bar registers this activity as its
     * click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_up_back:
            onBackPressed();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is reported as handled, and every other item falls back to the superclass result.
        boolean isHandled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            isHandled = true;
            break;
        default:
            isHandled = super.onOptionsItemSelected(item);
            break;
        }
        return isHandled;
    }

    /**
     * Writes the checked state under the preference key and sends the same notification broadcast
     * or service start as onPreferenceChange, but it neither updates summaries nor touches alarms.
     */
    private CustomSwitchPreference.OnCheckedChangedCallBack mOnCheckedChangedCallBack = new CustomSwitchPreference.OnCheckedChangedCallBack() {

        @Override
        public void callBack(Preference preference, boolean isChecked) {
            if (preference != null) {
                SharedPreferences prefs = getPreferenceManager()
                        .getSharedPreferences();
                SharedPreferences.Editor editor = prefs.edit();

                String key = preference.getKey();

                editor.putBoolean(key, isChecked);

                editor.commit();

                if (Settings.KEY_SETTINGS_NOTIFICATION.equals(key)) {
                    sendNotification();
                } else if (Settings.KEY_AUTO_UPDATE.equals(key)) {
                    Intent intent = new Intent(getApplicationContext(),
                            com.bravimex.weather3.AutoUpdateService.class);
                    getApplicationContext().startService(intent);
                } else if (Settings.KEY_TIPS.equals(key)) {

                }
            }
        }
    };
}
