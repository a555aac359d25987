/*
 * Covers the launch path from the welcome DetailActivity, on its 3 s timer, to either
 * DetailActivityMain or city search, and then the main screen's city pages, swiping,
 * pull-to-refresh and the add-city shortcut. launch builds the welcome screen with an action,
 * advances the looper 3 s and returns the activity it started. launchMain builds the main screen
 * from that intent. shownPage finds the fragment whose user-visible hint is set, and assertShows
 * compares its temperature and condition text with WeatherManager's cache. setUp turns the audio
 * effect off before any screen is built.
 */
package com.bravimex.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.runner.AppRunner;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.ui.fragment.WeatherFragment;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Id of a third city, used alongside LONDON.
     */
    private static final String TOKYO = "1118370";

    @Before
    public void setUp() {
        StubServer.start();
        // the weather sound has its own tests
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Settings.KEY_AUDIO_EFFECT, false).commit();
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The launcher as Android starts it; returns the activity it opens after its 3 s. */
    private static Intent launch(String action) {
        // A null action means a normal launcher start with ACTION_MAIN.
        Intent intent = new Intent(action == null ? Intent.ACTION_MAIN : action);
        ActivityController<DetailActivity> welcome =
                Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // Advancing 3000 ms lets the welcome timer fire and start the next activity.
        idle(3000);
        return shadowOf(welcome.get()).getNextStartedActivity();
    }

    private static DetailActivityMain launchMain() {
        Intent next = launch(null);
        assertEquals(DetailActivityMain.class.getName(), next.getComponent().getClassName());
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class, next).setup().get();
        idle(500);
        return main;
    }

    /**
     * Returns the first fragment with its user-visible hint set, which is the page currently shown
     * in the pager.
     */
    private static WeatherViewHolder shownPage(DetailActivityMain main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return ((WeatherFragment) fragment).getViewHolder();
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void assertShows(WeatherViewHolder page, String cityId) {
        WeatherInfo info = WeatherManager.getInstance().getWeatherInfo(cityId);
        // Converted through Settings with the page's context, so the expected value uses the same
        // unit the page does.
        String temp = Settings.convertTemp2C(info.getCondition().temp, page.getView().getContext());
        assertEquals(temp + "°", String.join("", AppRunner.texts(page.topInfo_templayout)));
        // The condition code is parsed as an int to look up the expected condition text.
        assertEquals(UIManager.getInstance().getAccuWeatherConditionString(
                Integer.parseInt(info.getCondition().acc_code)), page.topInfo_condition.getText().toString());
    }

    @Test
    public void launchWithTwoCitiesShowsTheCurrentCity() throws Exception {
        // Tokyo is saved first but London is made current, so showing London proves the current
        // city wins over list order.
        BackgroundTestSupport.addCity(TOKYO, "Tokyo", false);
        int london = BackgroundTestSupport.addCity(BackgroundTestSupport.LONDON, "London", false);
        WeatherManager.getInstance().updateCurrentCity(london);

        DetailActivityMain main = launchMain();

        assertEquals("London", ((TextView) main.findViewById(R.id.city_name)).getText().toString());
        assertShows(shownPage(main), BackgroundTestSupport.LONDON);
    }

    @Test
    public void launchWithoutCityOpensCitySearch() {
        // With no city saved, the main screen goes straight to city search.
        DetailActivityMain main = launchMain();
        assertEquals(SearchCityActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipAndTimerOpenTheMainScreenOnce() {
        ActivityController<DetailActivity> welcome = Robolectric.buildActivity(DetailActivity.class).setup();
        // A skip click followed by 4000 ms, which passes the timer too. The second
        // getNextStartedActivity returning null proves only one start happened.
        welcome.get().findViewById(com.bravimex.rshub.adplatform.R.id.skip).performClick();
        idle(4000);
        assertEquals(DetailActivityMain.class.getName(),
                shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    @Test
    public void swipeShowsTheSecondCityAndMakesItCurrent() throws Exception {
        int london = BackgroundTestSupport.addCity(BackgroundTestSupport.LONDON, "London", false);
        BackgroundTestSupport.addCity(TOKYO, "Tokyo", false);
        WeatherManager.getInstance().updateCurrentCity(london);
        DetailActivityMain main = launchMain();

        // Drags from 80% to 20% of the width at mid-height, a right-to-left swipe to the next
        // page.
        AppRunner.drag(main.findViewById(R.id.weather_pager), 0.8f, 0.5f, 0.2f, 0.5f);

        assertEquals(TOKYO, WeatherManager.getInstance().getCurrentCity().getCityId());
        assertEquals("Tokyo", ((TextView) main.findViewById(R.id.city_name)).getText().toString());
        assertShows(shownPage(main), TOKYO);
    }

    @Test
    public void pullToRefreshShowsNewWeather() throws Exception {
        CityInfo city = new CityInfo();
        city.setId(BackgroundTestSupport.LONDON);
        city.setName("London");
        WeatherInfo stale = BackgroundTestSupport.fetchWeather(BackgroundTestSupport.LONDON);
        // A temperature of -40 and an lDate of "1000" mark the saved weather, so a changed lDate
        // after the refresh proves it was replaced.
        stale.getCondition().temp = "-40";
        stale.getCondition().lDate = "1000";
        WeatherManager.getInstance().processCityWeather(city, stale);
        final DetailActivityMain main = launchMain();
        final WeatherViewHolder page = shownPage(main);
        assertEquals("-40°", String.join("", AppRunner.texts(page.topInfo_templayout)));

        // Drags from 10% down to 90% of the height to trigger the refresh.
        AppRunner.drag(page.refreshLayout, 0.5f, 0.1f, 0.5f, 0.9f);
        BackgroundTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !page.refreshLayout.isRefreshing();
            }
        });

        assertNotEquals("1000", page.getWeatherInfo().getCondition().lDate);
        assertShows(page, BackgroundTestSupport.LONDON);
        // Right after a refresh, canRefreshTime reports that another refresh is not yet allowed.
        assertFalse(CommonUtils.canRefreshTime(main));
    }

    @Test
    public void shortcutActionOpensCitySearch() {
        // The shortcut action makes the welcome screen forward to city search with the shortcut
        // extra set to true.
        Intent next = launch(CommonUtils.ACTION_SHORTCUT_ADD_CITY);
        assertEquals(SearchCityActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(CommonUtils.EXTRA_SHORTCUT_ADD_CITY, false));
    }
}
