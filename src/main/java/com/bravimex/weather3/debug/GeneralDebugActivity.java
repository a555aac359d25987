/*
 * Preference screen for changing the weather service domain, the source and the debug switch at
 * run time. onCreate inflates the XML preferences, seeds both text fields from the default shared
 * preferences, falling back to NetUtil's constants, and registers this class as the change
 * listener of all three preferences. onPreferenceChange pushes each accepted value into the
 * WeatherInfoManager singleton and mirrors text values into their summaries. Because it accepts
 * every change, the framework saves the value under the same keys that are read back at startup.
 */
package com.bravimex.weather3.debug;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.bravimex.weather3.R;
import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.service.NetUtil;

public class GeneralDebugActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * These keys have to match those in preference_debug_general, because findPreference looks
     * them up and onPreferenceChange dispatches on them.
     */
    public static final String KEY_GENERAL_ENABLE = "key_general_enable";
    public static final String KEY_GENERAL_DOMAIN = "key_general_domain";
    public static final String KEY_GENERAL_SOURCE = "key_general_source";

    private static final String TAG = GeneralDebugActivity.class.getName();

    private CheckBoxPreference mPreferenceDebug;
    private EditTextPreference mPreferenceDomain;
    private EditTextPreference mPreferenceSource;

    private WeatherInfoManager mWeatherInfoManager;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeatherInfoManager = WeatherInfoManager.getInstance();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        addPreferencesFromResource(R.xml.preference_debug_general);

        mPreferenceDebug = (CheckBoxPreference) findPreference(KEY_GENERAL_ENABLE);
        mPreferenceDomain = (EditTextPreference) findPreference(KEY_GENERAL_DOMAIN);
        mPreferenceSource = (EditTextPreference) findPreference(KEY_GENERAL_SOURCE);
        String defDomain = NetUtil.DOMAIN;
        String defSource = NetUtil.SERVICE_MASTER;
        // A saved value takes priority over the default. These lines only fill the fields, because
        // the manager is updated only from onPreferenceChange.
        String domain = mSharedPreferences.getString(KEY_GENERAL_DOMAIN, defDomain);
        String source = mSharedPreferences.getString(KEY_GENERAL_SOURCE, defSource);
        mPreferenceDomain.setText(domain);
        mPreferenceDomain.setSummary(domain);
        mPreferenceSource.setText(source);
        mPreferenceSource.setSummary(source);

        mPreferenceDebug.setOnPreferenceChangeListener(this);
        mPreferenceDomain.setOnPreferenceChangeListener(this);
        mPreferenceSource.setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The summary is set from newValue right away, so the screen shows the new text as soon as
        // the change is accepted.
        if (KEY_GENERAL_DOMAIN.equals(preference.getKey())) {
            mPreferenceDomain.setText(newValue.toString());
            mPreferenceDomain.setSummary(newValue.toString());
            mWeatherInfoManager.setDomain(newValue.toString());
        } else if (KEY_GENERAL_SOURCE.equals(preference.getKey())) {
            mPreferenceSource.setText(newValue.toString());
            mPreferenceSource.setSummary(newValue.toString());
            mWeatherInfoManager.setSourceType(newValue.toString());
        } else if (KEY_GENERAL_ENABLE.equals(preference.getKey())) {
            // The checkbox delivers a Boolean. Going through toString and Boolean.valueOf gives
            // true only for the text "true", ignoring case.
            boolean enable = Boolean.valueOf(newValue.toString());
            mWeatherInfoManager.setDebugEnabled(enable);
        }

        // Returning true accepts every change, including keys that match no branch, so the
        // framework stores newValue; false would discard it.
        return true;
    }
}
