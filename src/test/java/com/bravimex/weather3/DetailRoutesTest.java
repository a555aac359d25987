/*
 * Opens the main screen on London weather fetched from the stub server, follows clicks to the
 * real-time, forecast and web screens and the back-press rating prompt, and checks the text each
 * one shows. Each test edits fields of the fetched WeatherInfo first. showMain then saves it with
 * processCityWeather, so the edits become what the screens show. open asserts which activity the
 * previous one started and builds it from that same intent. idle advances the main looper 500 ms,
 * so posted and delayed UI work runs before the assertions.
 */
package com.bravimex.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.forecast.ui.WeatherForecastActivity;
import com.bravimex.weather3.realtime.ui.WeatherRealTimeActivity;
import com.bravimex.weather3.runner.AppRunner;
import com.bravimex.weather3.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;

/** The real-time, forecast and web detail screens and the rate prompt, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailRoutesTest {
    /**
     * Fetched again in every setUp, so the edits one test makes do not carry over to the next.
     */
    private WeatherInfo weather;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The main screen plays its weather sound: the device plays any sound for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        weather = BackgroundTestSupport.fetchWeather(BackgroundTestSupport.LONDON);
    }

    /** Saves London with the (edited) weather and shows the main screen on it. */
    private DetailActivityMain showMain() {
        CityInfo city = new CityInfo();
        city.setId(BackgroundTestSupport.LONDON);
        city.setName("London");
        weather.setCityID(BackgroundTestSupport.LONDON);
        WeatherManager.getInstance().processCityWeather(city, weather);
        // setup() takes the activity through create, start and resume before the looper is idled.
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        // idleFor also runs tasks delayed by up to 500 ms, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Building from the same intent passes its extras to the new screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    private static String shownText(View view) {
        // Joins the view's texts with no separator, so a temperature split over several TextViews
        // compares as one string.
        return String.join("", AppRunner.texts(view));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void liveBlockOpensRealTimeConditionsAndClearsTheRedDot() {
        WeatherInfo.WeatherCondition now = weather.getCondition();
        // Removing these two values makes the screen fall back to its placeholders, which are
        // checked at the end.
        now.dewpoint_value = null;
        now.ceiling_value = null;
        DetailActivityMain main = showMain();
        View dot = main.findViewById(R.id.iv_realtime_red_idot);
        assertEquals(View.VISIBLE, dot.getVisibility());

        main.findViewById(R.id.ly_weather_live).performClick();

        // The click hides the dot before the real-time screen is built.
        assertEquals(View.GONE, dot.getVisibility());
        WeatherRealTimeActivity realtime = open(main, WeatherRealTimeActivity.class);
        assertNull(realtime.getActionBar()); // its own header shows the city
        assertEquals(now.temp + "°", shownText(realtime.findViewById(R.id.tl_weather_temp)));
        // The real-feel value is parsed as a float and cut to an int, so "7.6" shows as "7°".
        assertEquals((int) Float.parseFloat(now.realfeel_value) + "°",
                shownText(realtime.findViewById(R.id.tl_realfeel_temp)));
        WeatherInfo.WeatherAtmosphere air = weather.getAtmosphere();
        assertEquals(air.windSpeed + "km/h", text(realtime, R.id.tv_realtime_wind_value));
        // The UV index and its text are separated by two spaces.
        assertEquals(now.uvindex + "  " + now.uvindex_text, text(realtime, R.id.tv_realtime_uv_value));
        assertEquals(air.visibility + "km", text(realtime, R.id.tv_realtime_visibility_value));
        assertEquals(air.pressure + "mb", text(realtime, R.id.tv_realtime_pressure_value));
        assertEquals(air.humidity + "%", text(realtime, R.id.tv_realtime_humidity_value));
        assertEquals(now.cloud_cover + "%", text(realtime, R.id.tv_realtime_cloudcover_value));
        // A null dew point shows "--", and a null ceiling shows "-- m".
        assertEquals("--", text(realtime, R.id.tv_realtime_dewpoint_value));
        assertEquals("-- m", text(realtime, R.id.tv_realtime_ceiling_value));
    }

    @Test
    public void moreOpensTenDaysAndTheTappedDaySurvivesRotation() {
        // Index 2 is two days ahead. The day cover (55) and night cover (80) differ, so "55%" on
        // screen proves the day value was chosen.
        WeatherInfo.WeatherForecast third = weather.getForecastList().get(2);
        third.day_forecast.cloud_cover = "55";
        third.night_forecast.cloud_cover = "80";
        // Its sun is up at this time of day, so its day cover shows.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        // Sunrise is set one hour before the current time of day two days ahead, and sunset one
        // hour after, in London time. At 14:30 they become 13:30 and 15:30 on that day.
        long then = System.currentTimeMillis() + Duration.ofDays(2).toMillis();
        third.sun_rise = format.format(then - Duration.ofHours(1).toMillis());
        third.sun_set = format.format(then + Duration.ofHours(1).toMillis());
        DetailActivityMain main = showMain();

        main.findViewById(R.id.more_btn).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        // The controller is kept so the configuration change can be applied to the same screen.
        ActivityController<WeatherForecastActivity> controller =
                Robolectric.buildActivity(WeatherForecastActivity.class, next).setup();
        idle();
        assertNull(controller.get().getActionBar()); // its own header shows the city
        RecyclerView days = (RecyclerView) controller.get().findViewById(R.id.recycler_view_days);
        // The list must hold at least ten days. Position 2 is the edited third day.
        assertTrue(days.getAdapter().getItemCount() >= 10);
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertShowsDay(controller.get(), third);

        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Switches to landscape. The tapped day must still be shown afterwards, on
        // controller.get().
        controller.configurationChange(landscape);
        idle();
        assertShowsDay(controller.get(), third);
    }

    private static void assertShowsDay(Activity forecast, WeatherInfo.WeatherForecast day) {
        // substring(11) drops the "yyyy-MM-dd " prefix of the stored time and leaves "HH:mm".
        assertEquals(day.sun_rise.substring(11), text(forecast, R.id.sunrise_time));
        assertEquals(day.sun_set.substring(11), text(forecast, R.id.sunset_time));
        View cloud = forecast.findViewById(R.id.cloud);
        // Expects the day cover set in moreOpensTenDaysAndTheTappedDaySurvivesRotation.
        assertEquals("55%", ((TextView) cloud.findViewById(R.id.content)).getText().toString());
        View realFeel = forecast.findViewById(R.id.realfeel);
        // The string resource is filled with the minimum and maximum real-feel values parsed as
        // ints.
        assertEquals(forecast.getString(R.string.more_forecast_real_feel,
                Integer.parseInt(day.realfeel_minvalue), Integer.parseInt(day.realfeel_maxvalue)),
                ((TextView) realFeel.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void copyrightOpensTheCityWebPage() {
        DetailActivityMain main = showMain();

        main.findViewById(R.id.copyright).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<WeatherDetailActivity> page =
                Robolectric.buildActivity(WeatherDetailActivity.class, next).setup();
        WebView web = (WebView) page.get().findViewById(R.id.weather_detail_web);
        // The web view must load the condition link carried by the weather.
        assertEquals(weather.getLink().condition, shadowOf(web).getLastLoadedUrl());
        // Closing the page leaves the app running.
        page.pause().stop().destroy();
        assertFalse(main.isFinishing());
    }

    @Test
    public void autoUpdateRedrawsTheShownRealTimeAndForecastScreens() {
        // The real-time screen opens on weather without a real-feel value.
        weather.getCondition().realfeel_value = null;
        showMain();
        // Built without intents, so both screens show the current city set by showMain.
        WeatherRealTimeActivity realtime = Robolectric.buildActivity(WeatherRealTimeActivity.class).setup().get();
        WeatherForecastActivity forecast = Robolectric.buildActivity(WeatherForecastActivity.class).setup().get();
        // These edits only change the cached weather. The open screens redraw only after the
        // broadcast below.
        weather.getAtmosphere().humidity = "12";
        weather.getCondition().realfeel_value = "3";
        WeatherInfo.WeatherForecast today = weather.getForecastList().get(0);
        today.realfeel_minvalue = "-7";
        today.day_forecast.cloud_cover = null;
        WeatherManager.getInstance().updateWeatherInfo(weather);

        // The auto-update broadcast is what makes both shown screens read the cache again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CommonUtils.AUTO_UPDATED_BROADCAST));
        idle();

        assertEquals("12%", text(realtime, R.id.tv_realtime_humidity_value));
        assertEquals("3°", shownText(realtime.findViewById(R.id.tl_realfeel_temp)));
        // The new minimum of -7 must appear in the forecast's real-feel line.
        assertEquals(forecast.getString(R.string.more_forecast_real_feel, -7,
                Integer.parseInt(today.realfeel_maxvalue)),
                ((TextView) forecast.findViewById(R.id.realfeel).findViewById(R.id.content)).getText().toString());
        // A day without cloud cover shows the no-data text alone.
        assertEquals("--", ((TextView) forecast.findViewById(R.id.cloud).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void conditionCodeOfTextNullStillOpensTheRealTimeAndForecastScreens() {
        // The literal text "null", which is not a number, as the condition code. Both screens must
        // still open and show the temperature.
        weather.getCondition().acc_code = "null";
        showMain();

        WeatherRealTimeActivity realtime = Robolectric.buildActivity(WeatherRealTimeActivity.class).setup().get();
        Robolectric.buildActivity(WeatherForecastActivity.class).setup();

        assertEquals(weather.getCondition().temp + "°", shownText(realtime.findViewById(R.id.tl_weather_temp)));
    }

    @Test
    public void backAfterTwentyLaunchesAsksForARatingOnceThenCloses() {
        // Back on the 19 launches before counted down to this one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("market_check_count", 19).commit();
        DetailActivityMain main = showMain();

        // Reaching the twentieth launch, back shows the prompt instead of finishing.
        main.onBackPressed();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(main.isFinishing());
        // The comment button finishes the main screen and starts a market view for the app's
        // package.
        prompt.findViewById(R.id.market_comment_btn).performClick();
        assertTrue(main.isFinishing());
        Intent market;
        // Activities started earlier in the test are queued on the same application shadow, so the
        // loop skips them until it reaches the ACTION_VIEW intent.
        do {
            market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(market.getAction()));
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());

        // A fresh main screen after the prompt: back now finishes it directly, with no dialog.
        DetailActivityMain again = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        // After the reset, getLatestDialog reports only dialogs shown from this point on.
        ShadowDialog.reset();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
