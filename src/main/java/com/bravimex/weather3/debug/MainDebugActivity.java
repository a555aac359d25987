/*
 * Entry menu of the debug screens: it inflates preference_debug_main and sends a click on each of
 * four keys to its own debug activity. Each key has to exist in that XML, because the result of
 * findPreference is used without a null check.
 */
package com.bravimex.weather3.debug;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bravimex.weather3.R;

public class MainDebugActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    /**
     * The server key opens GeneralDebugActivity, while the weather key opens TipsDebugActivity.
     */
    private static final String KEY_DEBUG_SERVER = "pre_key_debug_server";
    private static final String KEY_DEBUG_WEATHER = "pre_key_debug_weather";
    private static final String KEY_DEBUG_ADS = "pre_key_debug_ads";

    private static final String KEY_DEBUG_SMART_TIPS = "pre_key_debug_smart_tips";
    private static final String TAG = MainDebugActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_debug_main);
        findPreference(KEY_DEBUG_SERVER).setOnPreferenceClickListener(this);
        findPreference(KEY_DEBUG_WEATHER).setOnPreferenceClickListener(this);
        findPreference(KEY_DEBUG_ADS).setOnPreferenceClickListener(this);
        findPreference(KEY_DEBUG_SMART_TIPS).setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = null ;
        if (KEY_DEBUG_SERVER.equals(preference.getKey())) {
            intent = new Intent(getApplicationContext(), GeneralDebugActivity.class);
            // Starting an activity from the application context rather than from this activity
            // needs FLAG_ACTIVITY_NEW_TASK, otherwise Android can throw from startActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            
        } else if (KEY_DEBUG_WEATHER.equals(preference.getKey())) {
        	intent = new Intent(getApplicationContext(), TipsDebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);

        } else if (KEY_DEBUG_ADS.equals(preference.getKey())) {
            intent = new Intent(getApplicationContext(), AdwareDebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } else if (KEY_DEBUG_SMART_TIPS.equals(preference.getKey())) {
            intent = new Intent(getApplicationContext(), SmartTipsDebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
        // Every click is reported as handled, even one whose key matches no branch and starts
        // nothing.
        return true;
    }
}
