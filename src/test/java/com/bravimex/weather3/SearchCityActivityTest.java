/*
 * Robolectric tests for adding a city in SearchCityActivity through the hot-city grid, the
 * type-ahead search list and the locate button. Each outcome is checked against the shared
 * WeatherManager singleton and against the toasts and dialogs left behind. The stub server is
 * started once for the class. Background work is awaited by idling the main looper and polling a
 * condition through waitUntil. The helpers find grid cells and list rows by their text, run
 * recorded service intents by hand, and save cities directly so that the limit and duplicate rules
 * can be reached.
 */
package com.bravimex.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.NetLocation;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.services.HotCityUpdateService;
import com.bravimex.weather3.ui.fragment.HotCityFragment;
import com.bravimex.weather3.ui.fragment.SearchCityFragment;
import com.bravimex.weather3.utils.CommonUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Adding a city: hot-city grid, type-ahead search and "locate me" (SearchCityActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchCityActivityTest {
    /**
     * These city ids are used both to seed saved cities directly and to check what a tap on the
     * named hot city stored. LONDON is also the id that the simulated position must resolve to.
     */
    private static final String LONDON = "44418";
    private static final String MANCHESTER = "28218";

    private Application app;
    /**
     * WeatherManager is a process-wide singleton, so cities saved by the test helpers are the same
     * ones the activity under test sees.
     */
    private WeatherManager weatherManager;

    /**
     * Runs once, statically, before any test in the class, so every test can reach the stub
     * server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Location, storage and phone-state permissions are granted before each test, so the
        // activity finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Sets the country whose hot cities the grid shows. commit rather than apply makes the
        // write finish before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cityinfo_countryCode", "GB").commit();
        weatherManager = WeatherManager.getInstance();
    }

    @Test
    public void hotCityTapFetchesWeatherSavesCityAndCloses() throws Exception {
        // setup() drives the activity through create, start and resume, so its views and fragments
        // exist before the test touches them.
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        GridView grid = showHotCities(activity);

        clickHotCity(grid, "London");
        // The test waits for the activity to finish because the weather fetch after the tap runs
        // in the background.
        waitUntil(finishing(activity));
        assertTrue(weatherManager.isExists(LONDON));
        assertNotNull(weatherManager.getWeatherInfo(LONDON));
        // With no current city yet, the added city becomes the current one.
        assertEquals(LONDON, weatherManager.getCurrentCity().getCityId());
        // The ok toast and the dismissed dialog together show that the fetch succeeded and the
        // loading dialog was closed.
        assertEquals(app.getString(R.string.error_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hotCityTapKeepsCityLimitAndRefusesDuplicates() throws Exception {
        // One weather result is fetched and reused for every city saved in this test, because
        // saveCity rewrites its city id before each save.
        WeatherInfo weather = fetchWeather(LONDON);
        saveCity(weather, LONDON, "London", false);
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        GridView grid = showHotCities(activity);

        clickHotCity(grid, "London");
        // London is already saved, so the tap only shows the duplicate toast and the activity
        // stays open.
        assertEquals(app.getString(R.string.toast_city_existed_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Without a located city one slot stays free for it: nine cities are the limit.
        for (int i = 1; i < 9; i++) {
            saveCity(weather, "90000" + i, "Town " + i, false);
        }
        // London plus towns 900001 to 900008 make nine unlocated cities, so Manchester is refused
        // with the limit toast.
        clickHotCity(grid, "Manchester");
        assertEquals(app.getString(R.string.toast_max_city_support_tip), ShadowToast.getTextOfLatestToast());

        // With a located city, eight listed cities plus the located one still leave room.
        weatherManager.deleteCity("900008");
        saveCity(weather, "800000", "Here", true);
        // The total is still nine, the same as when Manchester was refused. What changed is that
        // one of the nine is now the located city.
        assertEquals(9, weatherManager.getCityCount());
        clickHotCity(grid, "Manchester");
        waitUntil(finishing(activity));
        assertTrue(weatherManager.isExists(MANCHESTER));
    }

    @Test
    public void searchShowsMatchesWithoutDigitsAndAddsTappedCity() throws Exception {
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        EditText search = openSearch(activity);

        // The digits in "Paris42" are expected to be dropped, so the first match below is named
        // Paris.
        search.setText("Paris42");
        // Moving the clock 500 ms past the last edit lets the delayed search start. The timing
        // test further down shows it has not started after 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        final ListView list = (ListView) activity.findViewById(R.id.search_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        CityInfo city = (CityInfo) list.getAdapter().getItem(0);
        assertEquals("Paris", city.getName());

        // Builds the row view for position 0 from the adapter and clicks it, as a tap on the first
        // result would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil(finishing(activity));
        // The id comes from the search result rather than a constant, so this check holds whatever
        // id the stub returns for Paris.
        assertTrue(weatherManager.isExists(city.getCityId()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchWithoutMatchShowsEmptyStatusAndBackReturnsToHotList() throws Exception {
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        EditText search = openSearch(activity);

        // A query chosen to match no city, so the search ends with the status line instead of list
        // rows.
        search.setText("Qwxzq");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        final TextView status = (TextView) activity.findViewById(R.id.search_status);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return status.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(app.getString(R.string.getCityInfoTip), status.getText().toString());

        // Back from the search fragment returns to the hot-city fragment instead of closing the
        // activity. idle() lets that fragment change run.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.getFragmentManager().findFragmentByTag(HotCityFragment.TAG));
        assertNotNull(activity.findViewById(R.id.hot_city));
    }

    @Test
    public void locateMeSavesLocatedCityEvenWithAutoUpdateOff() throws Exception {
        // Automatic updates are switched off to show that a manual locate still saves the located
        // city.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("settings_auto_update", false).commit();
        // The stand-in location SDK has no fix, so the service falls back to LocationManager.
        LocationManager lm = ReflectionHelpers.getField(NetLocation.getInstance(app), "mLocationManager");
        // Enabling the network provider on that shadowed LocationManager lets it deliver the
        // position simulated further down.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();

        activity.findViewById(R.id.located).performClick();
        // The locate button only starts LocationUpdateService with the manual flag set.
        // Robolectric records started services without running them, so the next line builds the
        // service from that intent and delivers one start command.
        Intent service = nextStartedService(LocationUpdateService.class);
        assertTrue(service.getBooleanExtra("extra_located_manual", false));
        Robolectric.buildService(LocationUpdateService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // An earlier automatic run's weather arrives first: its notice has no city.
        app.sendBroadcast(new Intent(CommonUtils.LOCATION_UPDATED_BROADCAST)
                .putExtra(CommonUtils.EXTRA_LOCATED_CODE, NetUtil.RESULT_OK)
                .putExtra(CommonUtils.EXTRA_LOCATED_MANUAL, true));
        // Idling delivers that broadcast before any position exists. The checks below then show
        // the activity still saves the city found for the position simulated next.
        shadowOf(Looper.getMainLooper()).idle();

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.51);
        here.setLongitude(-0.13);
        // The simulated position is expected to resolve to LONDON's id, which the assertions below
        // check.
        shadowOf(lm).simulateLocation(here);

        waitUntil(finishing(activity));
        assertNotNull(weatherManager.getLocatedCity());
        assertEquals(LONDON, weatherManager.getLocatedCity().getCityId());
        assertEquals(app.getString(R.string.located_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void locateMeWithoutNetworkSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network models being offline. The toast appears synchronously on the
        // click, so no waiting is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();

        activity.findViewById(R.id.located).performClick();
        assertEquals(app.getString(R.string.toast_require_network_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWaitsForTypingPauseAndIgnoresDigitsOnly() throws Exception {
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        EditText search = openSearch(activity);
        final TextView status = (TextView) activity.findViewById(R.id.search_status);
        View progress = activity.findViewById(R.id.progressBar);

        search.setText("12345");
        // 600 ms is longer than the typing pause, yet the progress bar is still gone, so a
        // digits-only query never starts a search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, progress.getVisibility());

        search.setText("Lon");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        search.setText("Qwxzq");
        // Each edit restarts the pause. "Lon" is typed at 0 ms and "Qwxzq" at 300 ms, so at 600 ms
        // only 300 ms have passed since the last edit, and the search is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 300 ms after the last edit nothing has been searched yet.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, status.getVisibility());

        // Another 200 ms makes 500 ms since the last edit, which starts the search for "Qwxzq".
        // Its empty result then shows the status line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return status.getVisibility() == View.VISIBLE;
            }
        });
        ListView list = (ListView) activity.findViewById(R.id.search_list);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void searchResultsDropCountriesAndAdjacentRepeats() throws Exception {
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        EditText search = openSearch(activity);
        // The text only brings up the search fragment. idle() runs just the tasks already due, so
        // the delayed search has not fired when the injected result is read.
        search.setText("Springfield");
        SearchCityFragment fragment = (SearchCityFragment) activity.getFragmentManager()
                .findFragmentByTag(SearchCityFragment.TAG);

        // Rows 2, 4 and 5 are expected to remain. Row 1, which has no country id, and the country
        // row both go. Row 3 repeats row 2 directly before it. Row 5 stays because row 4 sits
        // between it and the last Illinois row.
        List<CityInfo> result = new ArrayList<CityInfo>(Arrays.asList(
                city("1", "Springfield", "Illinois", null),
                city("23424977", "United States", "", "23424977"),
                city("2", "Springfield", "Illinois", "23424977"),
                city("3", "Springfield", "Illinois", "23424977"),
                city("4", "Springfield", "Missouri", "23424977"),
                city("5", "Springfield", "Illinois", "23424977")));
        // Hands the list straight to the fragment's result callback, as a finished search would.
        fragment.onCityResult(4097, 1000, "", result);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.search_list);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((CityInfo) list.getAdapter().getItem(i)).getCityId());
        }
        assertEquals(Arrays.asList("2", "4", "5"), ids);
        // The given list still holds all six rows, which shows the filtering works on its own list
        // rather than removing rows from the caller's.
        assertEquals(6, result.size());
    }

    @Test
    public void failedWeatherFetchShowsToastAndClosesDialog() throws Exception {
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        EditText search = openSearch(activity);
        search.setText("Nowhere");
        SearchCityFragment fragment = (SearchCityFragment) activity.getFragmentManager()
                .findFragmentByTag(SearchCityFragment.TAG);
        // A single row whose weather fetch is expected to fail.
        fragment.onCityResult(4097, 1000, "", new ArrayList<CityInfo>(Arrays.asList(
                city("999999999", "Nowhere", "Nowhere", "23424977"))));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.search_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is showing right after the tap, before the background fetch ends.
        assertTrue(dialog.isShowing());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        assertEquals(app.getString(R.string.get_weather_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // On failure the app shows the toast, keeps the activity open and saves no city.
        assertFalse(weatherManager.isExists("999999999"));
    }

    // ---- helpers ----

    private GridView showHotCities(SearchCityActivity activity) throws Exception {
        // Idling first lets the fragment fill the grid from whatever list is already stored for
        // the country.
        shadowOf(Looper.getMainLooper()).idle();
        final GridView grid = (GridView) activity.findViewById(R.id.hot_city);
        if (grid.getAdapter().getCount() == 0) {
            // Nothing cached for the country yet: the fragment asks HotCityUpdateService for it.
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return startedService(HotCityUpdateService.class) != null;
                }
            });
            // HotCityUpdateService is built from its recorded intent and given one start command,
            // because Robolectric does not run started services on its own.
            Robolectric.buildService(HotCityUpdateService.class, startedService(HotCityUpdateService.class))
                    .create().startCommand(0, 1);
        }
        // Waits in both cases, cached and freshly fetched, until the grid has cells.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        return grid;
    }

    /**
     * Builds each cell from the adapter, compares its city_name text, and clicks that label view.
     * The test fails when no cell has the name.
     */
    private void clickHotCity(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) item.findViewById(R.id.city_name)).getText().toString())) {
                item.findViewById(R.id.city_name).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no hot city " + name);
    }

    private EditText openSearch(SearchCityActivity activity) {
        // Clicks the search view and idles so the fragment change commits, then returns the view
        // found under the same id as the text field.
        activity.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(SearchCityFragment.TAG));
        return (EditText) activity.findViewById(R.id.search);
    }

    /**
     * Scans every service intent started on the application, in start order, and returns the first
     * whose explicit component matches cls. Intents without a component are skipped, nothing is
     * removed from the record, and null means none was started.
     */
    private Intent startedService(Class<?> cls) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private Intent nextStartedService(Class<?> cls) {
        Intent intent = startedService(cls);
        assertNotNull(cls.getSimpleName() + " not started", intent);
        return intent;
    }

    /**
     * Wraps isFinishing as a polling condition for waitUntil.
     */
    private static Callable<Boolean> finishing(final SearchCityActivity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Builds a search row whose country name is always "United States". The country id is passed
     * separately, so a row can lack one or be a country itself.
     */
    private static CityInfo city(String id, String name, String admin1, String countryId) {
        CityInfo city = new CityInfo();
        city.setId(id);
        city.setName(name);
        city.setAdmin1(admin1);
        city.setCountry("United States");
        city.setCountryID(countryId);
        return city;
    }

    public static WeatherInfo fetchWeather(String cityId) throws Exception {
        WeatherInfo info = BackgroundTestSupport.fetchWeather(cityId);
        assertNotNull(info);
        return info;
    }

    /**
     * Changes the city id on the passed WeatherInfo before saving, which is what lets one
     * WeatherInfo be saved under many ids in turn. processCityWeather must return the same id for
     * the save to count.
     */
    public static void saveCity(WeatherInfo weather, String cityId, String name, boolean located) {
        CityInfo city = new CityInfo();
        city.setId(cityId);
        city.setName(name);
        city.setIsLocated(located);
        weather.setCityID(cityId);
        assertEquals(cityId, WeatherManager.getInstance().processCityWeather(city, weather));
    }

    /**
     * Polling and its time limit are left to BackgroundTestSupport.waitUntil.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        BackgroundTestSupport.waitUntil(condition);
    }
}
