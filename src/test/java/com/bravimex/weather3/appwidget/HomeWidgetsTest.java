/*
 * Adds a WeatherWidget and a WeatherTransparentWidget through Robolectric's AppWidgetManager
 * shadow and reads their views back with getViewFor. Each test seeds a located city, creates the
 * widget, and runs checkWeatherAndRefresh, which checks the weather shown, changes the stored
 * temperature and then the unit, re-reading the view after each change, and clicks the widget.
 * Each test then checks the date fields, which differ between the two layouts.
 */
package com.bravimex.weather3.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weather3.DetailActivity;
import com.bravimex.weather3.R;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.tips.TipsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow both creates widgets and returns the views from their latest update.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String today(String pattern) {
        // Formats in the default locale and time zone; a test that runs across midnight could
        // compare two different days.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Shows the current city's weather, follows weather and unit changes, opens the app. */
    private View checkWeatherAndRefresh(int id) {
        View v = widgets.getViewFor(id);
        // These values come from the city that each test seeds before creating the widget.
        assertEquals("21", text(v, R.id.cur_temperature));
        assertEquals("Sunny", text(v, R.id.forecast_text));
        assertEquals("Testville", text(v, R.id.cityText));
        // The located-city icon shows because the seeded city is a located one.
        assertEquals(View.VISIBLE, v.findViewById(R.id.located_city_icon).getVisibility());
        assertNotNull(((ImageView) v.findViewById(R.id.forecastImage)).getDrawable());

        // the weather table changes: WeatherApplication sends com.bravimex.weather.current.changed
        WeatherInfo info = WeatherManager.getInstance().getWeatherInfo("2151330");
        info.getCondition().temp = "25";
        WeatherManager.getInstance().updateWeatherInfo(info);
        // Two seconds of looper time let the change notification reach the widget and the widget
        // update itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The view is fetched again because getViewFor returns the result of the most recent
        // update.
        assertEquals("25", text(widgets.getViewFor(id), R.id.cur_temperature));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("settings_temperature_unit", "1").commit();
        // Unit "1" shows Fahrenheit: 25 °C × 9/5 + 32 = 77; the broadcast makes the widget redraw
        // with the new setting.
        app.sendBroadcast(new Intent("android.ape.weather.update"));
        // idle() runs the receiver of the broadcast before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        v = widgets.getViewFor(id);
        assertEquals("77", text(v, R.id.cur_temperature));

        // Clicking the main layout is expected to start DetailActivity, read back with
        // getNextStartedActivity.
        v.findViewById(R.id.widgetLayoutMain).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        return v;
    }

    @Test
    public void weatherWidgetShowsDateAndCurrentWeather() {
        TipsTestSupport.seedLocatedCity("21", "1", "", "");
        int id = widgets.createWidget(WeatherWidget.class, R.layout.widget_main_4x2_wiko);
        View v = checkWeatherAndRefresh(id);
        // "EEE, MMM d" split at the comma, date part first
        assertEquals(today(" MMM d") + "  " + today("EEE"), text(v, R.id.date));
    }

    @Test
    public void transparentWidgetShowsWeekdayAndDateApart() {
        TipsTestSupport.seedLocatedCity("21", "1", "", "");
        int id = widgets.createWidget(WeatherTransparentWidget.class, R.layout.widget_main_4x2_transparent);
        View v = checkWeatherAndRefresh(id);
        // The transparent layout puts the full weekday and the date in separate views; the date
        // keeps its leading space.
        assertEquals(today("EEEE"), text(v, R.id.date_week));
        assertEquals(today(" d MMMM"), text(v, R.id.date_month));
    }
}
