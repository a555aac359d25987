/*
 * Checks the main-screen rules that need no network: temperature text under each unit, when a
 * weather page binds again, when its 24-hour strip rolls over, where sunrise and sunset columns
 * fall, and the wind-level steps. The helpers share one Robolectric application: setUnit writes
 * the unit preference that the conversion and refresh checks read, weather builds a minimal
 * WeatherInfo, and page inflates a real page layout for the holder checks.
 */
package com.bravimex.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.realtime.widget.TemperatureLayout;
import com.bravimex.weather3.runner.AppRunner;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.util.DateUtils;
import com.bravimex.weather3.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Uses commit rather than apply, so the new unit is stored before the next line reads it.
     */
    private void setUnit(String unit) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(Settings.KEY_TEMPERATURE_UNIT, unit).commit();
    }

    /**
     * Only the city id, the condition date and a fixed time zone are set, which is all the refresh
     * checks below compare; the fixed zone lets the 24-hour test work out the same city hour
     * itself.
     */
    private static WeatherInfo weather(String cityId, String date) {
        WeatherInfo info = new WeatherInfo();
        info.setCityID(cityId);
        info.getCondition().lDate = date;
        info.getLocation().timeZone = "Asia/Tokyo";
        return info;
    }

    /**
     * The layout is inflated with no parent, and init binds the holder to that view tree before
     * any refresh check runs.
     */
    private WeatherViewHolder page() {
        WeatherViewHolder holder = new WeatherViewHolder();
        holder.init(LayoutInflater.from(mApp).inflate(R.layout.layout_weather_page, null));
        return holder;
    }

    /**
     * In Fahrenheit, 25 becomes 77 (25 × 9/5 + 32). -3 becomes 26.6, which is shown as 26, so the
     * fraction is cut off rather than rounded. An empty value shows as "--".
     */
    @Test
    public void temperatureFollowsTheUnitAndShowsItsSignApart() {
        assertEquals("25", Settings.convertTemp2C("25", mApp));
        setUnit(Settings.TEMPERATURE_UNIT_VALUE_FAHRENHEIT);
        assertEquals("77", Settings.convertTemp2C("25", mApp));
        assertEquals("26", Settings.convertTemp2C("-3", mApp));
        assertEquals("--", Settings.convertTemp2C("", mApp));

        // A signed value is split into separate sign, digit and degree texts, while "--" stays one
        // text with no degree sign.
        TemperatureLayout layout = new TemperatureLayout(mApp);
        layout.setTempValue("-3");
        assertEquals(Arrays.asList("-", "3", "°"), AppRunner.texts(layout));
        layout.setTempValue("--");
        assertEquals(Arrays.asList("--"), AppRunner.texts(layout));
    }

    /**
     * A null page and the first weather both bind. The same city and date then do not bind again,
     * while a new date or a new city does. After the unit changes, a call with the second argument
     * true binds.
     */
    @Test
    public void pageIsBoundAgainOnlyForNewDataOrUnit() {
        WeatherViewHolder holder = page();
        assertTrue(holder.isNeedRefresh(null, false, true));
        assertTrue(holder.isNeedRefresh(weather("1", "100"), false, true));
        assertFalse(holder.isNeedRefresh(weather("1", "100"), false, true));
        assertTrue(holder.isNeedRefresh(weather("1", "200"), false, true));
        assertTrue(holder.isNeedRefresh(weather("2", "200"), false, true));
        setUnit(Settings.TEMPERATURE_UNIT_VALUE_FAHRENHEIT);
        assertTrue(holder.isNeedRefresh(weather("2", "200"), true, true));
        // the recorded answer is given once without comparing
        assertTrue(holder.isNeedRefresh(weather("2", "200"), false, true));
        assertFalse(holder.isNeedRefresh(weather("2", "200"), false, true));
    }

    /**
     * No hour recorded, or the city's current hour recorded, means no rollover. Recording the hour
     * from 3,600,000 ms (one hour) earlier makes the check report a refresh.
     */
    @Test
    public void twentyFourHourStripRollsOverWithTheCityHour() {
        WeatherViewHolder holder = page();
        WeatherInfo info = weather("1", "100");
        long now = System.currentTimeMillis();
        assertFalse(holder.isNeedRefreshTwentyFourHour(info));
        holder.setCurTwentyFourYearHour(DateUtils.localDateToTargetYearHour("Asia/Tokyo", now));
        assertFalse(holder.isNeedRefreshTwentyFourHour(info));
        holder.setCurTwentyFourYearHour(DateUtils.localDateToTargetYearHour("Asia/Tokyo", now - 3600000L));
        assertTrue(holder.isNeedRefreshTwentyFourHour(info));

        // sunrise and sunset columns go after the hour they follow, across midnight too
        assertTrue(DetailActivityMain.isBetween("06:30", "06:00", "07:00"));
        // The window may wrap past midnight, from 23:00 to 01:00. The start time itself counts as
        // outside, and 18:30 lies outside the wrapped window.
        assertTrue(DetailActivityMain.isBetween("00:30", "23:00", "01:00"));
        assertFalse(DetailActivityMain.isBetween("06:00", "06:00", "07:00"));
        assertFalse(DetailActivityMain.isBetween("18:30", "23:00", "01:00"));
    }

    /**
     * For each threshold t, the speeds (t − 0.5) × 0.36 and (t + 0.5) × 0.36 km/h sit just below
     * and just above it. For t = 10 these are 3.42 and 3.78, which give levels level−1 and level.
     */
    @Test
    public void windLevelRisesAtEachThreshold() {
        UIManager ui = UIManager.getInstance();
        int[] thresholds = mApp.getResources().getIntArray(R.array.wind_speed);
        for (int level = 1; level < thresholds.length; level++) {
            // thresholds are tenths of m/s; 0.36 km/h is one tenth of m/s
            float below = (thresholds[level - 1] - 0.5f) * 0.36f;
            float at = (thresholds[level - 1] + 0.5f) * 0.36f;
            assertEquals(level - 1, ui.getWindLevel(below));
            assertEquals(level, ui.getWindLevel(at));
        }
        // A speed 0.2 km/h past the first threshold falls in level 1, and its text is the
        // wind_level string formatted with 1.
        assertEquals(mApp.getString(R.string.wind_level, 1), ui.getWindLevelString(thresholds[0] * 0.36f + 0.2f));
    }
}
