/*
 * Gates UMeng page tracking on a flag in the cached remote config. onResume and onPause forward to
 * MobclickAgent only when isUmNeed finds an NWConfigsData whose useUMengStatistics is present and
 * true. The two event methods do not check the flag and report on every call.
 */
package com.bravimex.weather3.statistics;

import android.app.Activity;
import android.content.Context;

import com.bravimex.networkconfig.NWConfigs;
import com.bravimex.weather3.config.NWConfigsData;
import com.umeng.analytics.MobclickAgent;

/**
 * UMeng page and event statistics, used only while the remote config's useUMengStatistics is on.
 */
public class UMengStatistics {

    private static final String EVENT_SHARE = "wallpaper_share";
    private static final String EVENT_THEME = "wallpaper_theme";

    public static boolean isUmNeed(Context context) {
        // Reads only the cached config, with no network fetch.
        Object configs = NWConfigs.getInstance(context.getApplicationContext(), NWConfigsData.class, null)
                .getConfigValuesFromCache();
        // A cache value that is anything other than an NWConfigsData, null included, counts as
        // off.
        if (configs instanceof NWConfigsData) {
            NWConfigsData data = (NWConfigsData) configs;
            // A missing flag object also counts as off.
            return data.getUseUMengStatistics() != null && data.getUseUMengStatistics().isValue();
        }
        return false;
    }

    public static void onResume(Activity activity) {
        if (isUmNeed(activity)) {
            MobclickAgent.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (isUmNeed(activity)) {
            MobclickAgent.onPause(activity);
        }
    }

    public static void doUmShareEvent(Context context) {
        MobclickAgent.onEvent(context, EVENT_SHARE);
    }

    public static void doUmThemeEvent(Context context, String themeId) {
        // The theme id goes to UMeng as the event's label string.
        MobclickAgent.onEvent(context, EVENT_THEME, themeId);
    }
}
