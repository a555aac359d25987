/*
 * Shows a read-only debug screen of the remote network configuration, the country id and the time
 * since the app was first used. After the views are bound, loadInformation asks NWConfigs for the
 * configs through a listener that renders them and, only on a valid result, chains a second
 * request to IP2Location whose listener fills the country line. The first-use line is written
 * separately, straight after the config request is issued, from the app's own preferences. The
 * config report also mixes in the refresh interval and last update time read from NWConfigs' own
 * preferences file.
 */
package com.bravimex.weather3.debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.networkconfig.IP2Location;
import com.bravimex.networkconfig.NWConfigs;
import com.bravimex.weather3.R;
import com.bravimex.weather3.config.NWConfigsData;
import com.bravimex.weather3.data.share.ShareConfig;

import java.util.Date;

public class AdwareDebugActivity extends Activity {

    private TextView mCountryTxt;
    private TextView mConfigsTxt;
    private TextView mFirstEntryTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adware_debug);

        mCountryTxt = (TextView) findViewById(R.id.ad_country_id);
        mConfigsTxt = (TextView) findViewById(R.id.ad_configs);
        mFirstEntryTxt = (TextView) findViewById(R.id.first_entry);
        // loadInformation has to run after the three views are bound, because its listeners and
        // showFirstEntry all write to them.
        loadInformation();
    }

    /**
     *  load the network configs and country id
     */
    private void loadInformation() {
        // The listener field is already set here, since field initializers run when the activity
        // is constructed, before onCreate.
        NWConfigs.getNWConfigs(getApplication(), NWConfigsData.class, nwConfigsListener);
        showFirstEntry();
    }

    private NWConfigs.NWConfigsListener nwConfigsListener = new NWConfigs.NWConfigsListener() {
        @Override
        public void getConfigFinished(Object configs,
                BaseConfigs.ValueType valueType) {
            // A result counts only when its type is not invalid and the object is non-null. A
            // non-NWConfigsData object is not displayed but still triggers the country lookup. On
            // failure the country line is left untouched and the configs view shows only "Configs
            // is null.".
            if(BaseConfigs.ValueType.invalid != valueType && configs != null) {
                if (configs instanceof NWConfigsData) {
                    showConfigs((NWConfigsData)configs);
                }
                IP2Location.getCountryId(getApplication(),ip2LocalListener);
            } else {
                showConfigs(null);
            }

        }
    };

    private IP2Location.IP2LocationListener ip2LocalListener = new IP2Location.IP2LocationListener() {
        @Override
        public void requestFinished(String s, BaseConfigs.ValueType valueType) {
            // The country string s is shown only for a type that is not invalid; otherwise a fixed
            // message replaces it and s is not read.
            if(BaseConfigs.ValueType.invalid != valueType) {
                mCountryTxt.setText("Country id: " + s);
            } else {
                mCountryTxt.setText("Country id invalid");
            }

        }
    };


    /**
     * Builds one multi-line report in which each entry shows either its value or "is null" when
     * its wrapper is missing, so one absent entry does not stop the rest. Passing null yields only
     * the "Configs is null." line.
     */
    private void showConfigs(NWConfigsData configs) {
        StringBuilder stringBuilder = new StringBuilder();
        if(configs != null) {
            if(null != configs.getIsShowAds()) {
                // The two boolean switches are read with isValue, while every other entry is read
                // with getValue.
                stringBuilder.append("\nShowAds: ").append(configs.getIsShowAds().isValue());
            } else {
                stringBuilder.append("\nShowAds is null");
            }

            if(null != configs.getIsShowACLink()) {
                stringBuilder.append(",  ShowAcLink: ").append(configs.getIsShowACLink().isValue());
            } else {
                stringBuilder.append(",  ShowAcLink is null ");
            }

            if(null != configs.getFbNativeId()) {
                stringBuilder.append("\n\nFbNativeId: ").append(configs.getFbNativeId().getValue());
            } else {
                stringBuilder.append("\n\nFbNativeId is null");
            }

            if(null != configs.getAdMobId()) {
                stringBuilder.append("\n\nAdMobBannerId: ").append(configs.getAdMobId().getValue());
            } else {
                stringBuilder.append("\n\nAdMobBannerId is null");
            }

            if(null != configs.getAdMobNativeId()) {
                stringBuilder.append("\n\nAdMobNativeId: ").append(configs.getAdMobNativeId().getValue());
            } else {
                stringBuilder.append("\n\nAdMobNativeId is null");
            }

            if(null != configs.getRsHubNativeId()) {
                stringBuilder.append("\n\nRsHubNativeId: ").append(configs.getRsHubNativeId().getValue());
            } else {
                stringBuilder.append("\n\nRsHubNativeId is null");
            }

            if(null != configs.getBlockAdDurAfterClick()) {
                stringBuilder.append("\n\nBlockAdDurAfterClick: ").append(configs.getBlockAdDurAfterClick().getValue());
            } else {
                stringBuilder.append("\n\nBlockAdDurAfterClick is null");
            }

            if(null != configs.getJdCheckUrl()) {
                stringBuilder.append("\n\nJdCheckUrl: ").append(configs.getJdCheckUrl().getValue());
            } else {
                stringBuilder.append("\n\nJdCheckUrl is null");
            }

            if(null != configs.getAdsOrder()) {
                stringBuilder.append("\n\nAdsOrder:").append(configs.getAdsOrder().getValue());
            } else {
                stringBuilder.append("\n\nAdsOrder is null");
            }

            if(null != configs.getAdsOrderList()) {
                stringBuilder.append("\n\nAdsOrderList:").append(configs.getAdsOrderList().getValue());
            } else {
                stringBuilder.append("\n\nAdsOrderList is null");
            }

            // Absent keys default to 0, so a state that was never refreshed shows updateDuring 0
            // and a lastUpdateTime of the epoch start.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                    NWConfigs.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            final long updateDuring = prefs.getLong("update_data_dur", 0);
            long lastUpdateTime = prefs.getLong("last_update_time",0) ;
            // The stored interval is shown after integer division by 1000, e.g. 3600000 displays
            // as 3600.
            stringBuilder.append("\n\nupdateDuring:").append(updateDuring/1000)
                    .append(", lastUpdateTime:").append(new Date(lastUpdateTime));

            if(null != configs.getNotificationDur()) {
                stringBuilder.append("\n\nNotificationDur:").append(configs.getNotificationDur().getValue());
            } else {
                stringBuilder.append("\n\nNotificationDur is null");
            }

        } else {
            stringBuilder.append("\nConfigs is null.");
        }
        mConfigsTxt.setText(stringBuilder.toString());
    }

    /**
     * Reports the stored first-use timestamp and the whole seconds elapsed since then. A missing
     * key falls back to 0, so the date shows the epoch start and the elapsed value equals the
     * current time in seconds.
     */
    private void showFirstEntry() {
        SharedPreferences prefs = getSharedPreferences(ShareConfig.DATA_NAME,
                Context.MODE_PRIVATE);
        final long firstEntryTime = prefs.getLong(ShareConfig.FIRST_USE_TIME,0);
        // Integer division truncates to whole seconds, e.g. a gap of 61,500 ms shows 61.
        long currentDur = (System.currentTimeMillis() - firstEntryTime)/1000;
        Date date = new Date(firstEntryTime);
        mFirstEntryTxt.setText("First entry: " + date.toString() + "\nDuring: " + currentDur);

    }
}
