/*
 * Pins the rules of WeatherEffectType. getAccuWeatherEffectType maps a code plus a Day or Night
 * category to an effect index, and getWeatherEffectType does the same for the older code set.
 * getWeatherEffect builds the effect object for an index on a SurfaceView. The assertions record
 * that only clear and cloudy codes depend on the category, that unlisted codes give
 * WEATHER_EFFECT_TYPE_UNKNOWN, and that out-of-table older codes fall back to CLEAR_DAY_EFFECT.
 */
package com.bravimex.weather3.ui.effect;

import static com.bravimex.weather3.ui.effect.WeatherEffectCategory.Day;
import static com.bravimex.weather3.ui.effect.WeatherEffectCategory.Night;
import static com.bravimex.weather3.ui.effect.WeatherEffectType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The weather code to effect mapping rules of WeatherEffectType. */
@RunWith(RobolectricTestRunner.class)
public class WeatherEffectTypeTest {

    @Test
    public void accuCodesPickTheirEffectAndOnlyClearAndCloudyFollowDayOrNight() {
        // Codes 1 and 33 give the clear effects and 6 and 38 the cloudy ones, each by category.
        // The others ignore the category: 12 with Night still gives RAIN_SMALL_DAY_EFFECT.
        assertEquals(CLEAR_DAY_EFFECT, getAccuWeatherEffectType(1, Day));
        assertEquals(CLEAR_NIGHT_EFFECT, getAccuWeatherEffectType(33, Night));
        assertEquals(CLOUDY_DAY_EFFECT, getAccuWeatherEffectType(6, Day));
        assertEquals(CLOUDY_NIGHT_EFFECT, getAccuWeatherEffectType(38, Night));
        assertEquals(RAIN_SMALL_DAY_EFFECT, getAccuWeatherEffectType(12, Night));
        assertEquals(THUNDER_RAIN_DAY_EFFECT, getAccuWeatherEffectType(41, Night));
        assertEquals(SNOW_SMALL_DAY_EFFECT, getAccuWeatherEffectType(22, Day));
        assertEquals(HAILSTONE_DAY_EFFECT, getAccuWeatherEffectType(25, Day));
        assertEquals(SNOW_RAIN_DAY_EFFECT, getAccuWeatherEffectType(29, Day));
        assertEquals(HAZE_DAY_EFFECT, getAccuWeatherEffectType(11, Day));
        assertEquals(WIND_DAY_EFFECT, getAccuWeatherEffectType(32, Night));
    }

    @Test
    public void accuCodesWithoutEffectAndNullCategoryRules() {
        // These codes have no effect even with a valid category.
        for (int code : new int[]{0, 9, 10, 27, 28, 30, 31, 45}) {
            assertEquals("code " + code, WEATHER_EFFECT_TYPE_UNKNOWN, getAccuWeatherEffectType(code, Day));
        }
        // 7 and 8 need a category; the other day/night codes take null as night.
        assertEquals(WEATHER_EFFECT_TYPE_UNKNOWN, getAccuWeatherEffectType(7, null));
        assertEquals(CLEAR_NIGHT_EFFECT, getAccuWeatherEffectType(2, null));
    }

    @Test
    public void olderCodesMapOnlyTwentyThreeByCategoryAndFallBackToClearDay() {
        // In the older set, 0 gives UNKNOWN and 23 follows the category. 24 gives
        // CLEAR_NIGHT_EFFECT even for Day. Codes outside the table, such as 99 or -1, fall back to
        // CLEAR_DAY_EFFECT rather than UNKNOWN.
        assertEquals(WEATHER_EFFECT_TYPE_UNKNOWN, getWeatherEffectType(0, Day));
        assertEquals(CLEAR_NIGHT_EFFECT, getWeatherEffectType(23, Night));
        assertEquals(CLEAR_NIGHT_EFFECT, getWeatherEffectType(24, Day));
        assertEquals(THUNDER_RAIN_DAY_EFFECT, getWeatherEffectType(9, Day));
        assertEquals(CLEAR_DAY_EFFECT, getWeatherEffectType(99, Night));
        assertEquals(CLEAR_DAY_EFFECT, getWeatherEffectType(-1, Night));
    }

    @Test
    public void everyIndexBuildsItsEffectAndUnknownBuildsNone() {
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        // Index 25 builds no effect, just like WEATHER_EFFECT_TYPE_UNKNOWN.
        assertNull(getWeatherEffect(WEATHER_EFFECT_TYPE_UNKNOWN, view));
        assertNull(getWeatherEffect(25, view));
        // The loop assumes the effect constants are consecutive from CLEAR_DAY_EFFECT to
        // WIND_DAY_EFFECT. Each index must build an effect that reports its own index, except the
        // three listed below.
        for (int type = CLEAR_DAY_EFFECT; type <= WIND_DAY_EFFECT; type++) {
            // Three effects are empty and report type 0.
            boolean empty = type == SNOW_STRONG_DAY_EFFECT || type == SNOW_WIND_DAY_EFFECT
                    || type == THUNDER_DAY_EFFECT;
            assertEquals("type " + type, empty ? 0 : type,
                    getWeatherEffect(type, view).getWeatherEffectType());
        }
    }
}
