/*
 * Drives the debug screens under Robolectric and checks what each one stores, shows or sends.
 * Tests that need weather first call seedCity to put one located city into the WeatherManager
 * singleton. They then edit fields on a screen, fire tips, and read the result back from the
 * smart-tips notification through shownText. The server and adware tests start StubServer and wait
 * on real background work, and hostOfNextWeatherRequest issues a weather call and reads which host
 * the stub recorded. Because setUp runs AsyncTask bodies inline, most results only need the main
 * looper idled before they are checked.
 */
package com.bravimex.weather3.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.service.job.listener.UpdateWeatherListener;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.tips.TipsNotification;
import com.bravimex.weather3.tips.TipsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** The debug menu and the tips screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TipsTestSupport.FreshApplication.class)
public class DebugScreensTest {
    /**
     * City id shared by seedCity and by the assertions that read the stored weather back.
     */
    private static final String CITY = "2151330";
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs each AsyncTask's background part inside execute, on the test thread, so the work is
        // done before the click that started it returns; results posted back to the main thread
        // still wait for the main looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * Delegates to the settings test's helper so every debug screen clicks a preference row the
     * same way.
     */
    static void clickRow(PreferenceActivity activity, String key) {
        com.bravimex.weather3.SettingsActivityTest.clickRow(activity, key);
    }

    /** A located, current city with five forecast days, updated now. */
    private static void seedCity() {
        CityInfo city = new CityInfo();
        city.setId(CITY);
        city.setName("Testville");
        city.setIsLocated(true);
        WeatherInfo info = new WeatherInfo();
        info.setCityID(CITY);
        info.getCondition().lDate = String.valueOf(System.currentTimeMillis());
        info.getCondition().temp = "21";
        info.getCondition().acc_code = "1";
        info.getCondition().alert_text = "Storm warning";
        info.getCondition().headline_text = "Rain tonight";
        info.getAtmosphere().setWindSpeed("10");
        // Day i is i days after now (86400000 ms a day), with highs 20 to 24 and lows 10 to 14;
        // the tips test later overwrites the second day.
        for (int i = 0; i < 5; i++) {
            WeatherInfo.WeatherForecast day = new WeatherInfo.WeatherForecast();
            day.date = System.currentTimeMillis() + i * 86400000L;
            day.tempHigh = String.valueOf(20 + i);
            day.tempLow = String.valueOf(10 + i);
            day.acc_code = "1";
            info.addForecast(day);
        }
        WeatherManager wm = WeatherManager.getInstance();
        wm.processCityWeather(city, info);
        // The city was flagged as located, so getLocatedCity returns it here and it becomes the
        // current city, which the tips screen then shows by name.
        wm.updateCurrentCity(wm.getLocatedCity().getId());
    }

    /**
     * Inflates the RemoteViews of the posted smart-tips notification into a throwaway FrameLayout
     * parent and returns the text of one view in it; a tip must already have been posted under
     * NOTIFICATION_ID_SMART.
     */
    private String shownText(int viewId) {
        Notification n = shadowOf(notifications).getNotification(TipsNotification.NOTIFICATION_ID_SMART);
        View v = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(viewId)).getText().toString();
    }

    @Test
    public void debugMenuOpensEachScreen() {
        MainDebugActivity menu = Robolectric.setupActivity(MainDebugActivity.class);
        String[] keys = {"pre_key_debug_server", "pre_key_debug_weather", "pre_key_debug_ads",
                "pre_key_debug_smart_tips"};
        Class<?>[] screens = {GeneralDebugActivity.class, TipsDebugActivity.class,
                AdwareDebugActivity.class, SmartTipsDebugActivity.class};
        // keys[i] must open screens[i]; getNextStartedActivity removes each intent as it reads it,
        // so every click is matched only against the activity it started.
        for (int i = 0; i < keys.length; i++) {
            clickRow(menu, keys[i]);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void tipsScreenStoresEditedForecastAndWindAndFiresTips() {
        seedCity();
        TipsDebugActivity activity = Robolectric.setupActivity(TipsDebugActivity.class);
        assertEquals("Testville", ((TextView) activity.findViewById(R.id.city)).getText().toString());

        // The second day row, item2, is checked below as forecast index 1.
        View day2 = activity.findViewById(R.id.item2);
        ((EditText) day2.findViewById(R.id.high)).setText("33");
        ((EditText) day2.findViewById(R.id.low)).setText("-5");
        ImageView icon = (ImageView) day2.findViewById(R.id.weather);
        icon.performClick();
        // Clicking the icon opens a popup of conditions; its listener is called directly with the
        // fourth item, which the assertions expect to store code "5".
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3));
        ((EditText) activity.findViewById(R.id.wind)).setText("5");
        activity.findViewById(R.id.confirm).performClick();

        WeatherInfo stored = WeatherManager.getInstance().getWeatherInfo(CITY);
        WeatherInfo.WeatherForecast saved = stored.getForecast(1);
        assertEquals("33", saved.tempHigh);
        assertEquals("-5", saved.tempLow);
        assertEquals("5", saved.acc_code);
        // Expected wind speed: the array entry for the typed level 5, less one, times 3600 / 10000
        // with integer division; an entry of 30, for example, gives 29 * 3600 / 10000 = 10.
        int speed = app.getResources().getIntArray(R.array.wind_speed)[5] - 1;
        assertEquals(String.valueOf(speed * 3600 / 10000), stored.getAtmosphere().windSpeed);

        // Each tip button posts the smart notification; idling the main looper lets it appear
        // before shownText reads it, and the second tip replaces the first under the same id.
        activity.findViewById(R.id.weekend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rain tonight", shownText(R.id.content));
        activity.findViewById(R.id.sudden).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Storm warning", shownText(R.id.content));
    }

    @Test
    public void tipsScreenWithoutStoredWeatherSaysSoOnConfirm() {
        // No seedCity here, so the screen has no stored weather and confirming only shows a toast.
        TipsDebugActivity activity = Robolectric.setupActivity(TipsDebugActivity.class);

        activity.findViewById(R.id.confirm).performClick();

        assertEquals("No weather data to edit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smartTipsScreenShowsEditedTextsAndLastTimes() {
        seedCity();
        ActivityController<SmartTipsDebugActivity> controller =
                Robolectric.buildActivity(SmartTipsDebugActivity.class).setup();
        SmartTipsDebugActivity activity = controller.get();
        TextView alertTime = (TextView) activity.findViewById(R.id.alert_time);
        // Before any tip is fired, the alert time reads "0".
        assertEquals("0", alertTime.getText().toString());
        assertEquals("48 Hour", ((TextView) activity.findViewById(R.id.forecast_interval)).getText().toString());

        ((EditText) activity.findViewById(R.id.alert)).setText("Hail at noon");
        ((EditText) activity.findViewById(R.id.forecast)).setText("Sunny weekend");
        // Confirm stores the two texts; the buttons below post them as tips, forecast first and
        // then alert.
        activity.findViewById(R.id.confirm).performClick();

        activity.findViewById(R.id.forecast_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sunny weekend", shownText(R.id.content));
        activity.findViewById(R.id.alert_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hail at noon", shownText(R.id.content));

        // The test pauses and resumes the screen so it reads the last-shown times again, then
        // checks that both have changed from "0".
        controller.pause().resume();
        assertNotEquals("0", alertTime.getText().toString());
        assertNotEquals("0", ((TextView) activity.findViewById(R.id.forecast_time)).getText().toString());
    }

    /** Asks for a city's weather and returns the host the request went to. */
    private static String hostOfNextWeatherRequest() throws Exception {
        // Counts the requests already recorded so only those made by this call are searched.
        int seen = StubServer.requests().size();
        final CountDownLatch done = new CountDownLatch(1);
        WeatherInfoManager.getInstance().getCityWeather("44418", new UpdateWeatherListener() {
            @Override
            public void onWeatherResult(int requestCode, int resultCode, String message, WeatherInfo info) {
                done.countDown();
            }
        });
        // Waits up to 15 s for the listener; a timeout fails the test instead of searching an
        // incomplete request list.
        assertTrue(done.await(15, TimeUnit.SECONDS));
        for (String request : StubServer.requests().subList(seen, StubServer.requests().size())) {
            if (request.contains("/WeatherRest/v2/queryForecastByWoeid")) {
                // Returns the second space-separated word of the recorded request, which the
                // callers compare with a bare host name.
                return request.split(" ")[1];
            }
        }
        throw new AssertionError("no weather request");
    }

    @Test
    public void generalScreenSendsWeatherRequestsToTheDebugDomainWhileOn() throws Exception {
        // StubServer answers the weather requests; the summary already shows the stored debug
        // domain while the switch is off, and requests still go to the normal host.
        StubServer.start();
        GeneralDebugActivity activity = Robolectric.setupActivity(GeneralDebugActivity.class);
        EditTextPreference domain = (EditTextPreference) activity.findPreference("key_general_domain");
        assertEquals("http://weather.example", domain.getSummary());
        assertEquals("weather.vendor.example", hostOfNextWeatherRequest());

        clickRow(activity, "key_general_domain");
        // Clicking the row opens the EditTextPreference dialog; setting its field and pressing OK
        // saves it, and idling lets the summary update.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        domain.getEditText().setText("http://forecast.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://forecast.example", domain.getSummary());
        // Turning the switch on sends the next weather request to the host of the edited domain,
        // without its scheme.
        clickRow(activity, "key_general_enable");
        assertEquals("forecast.example", hostOfNextWeatherRequest());

        // A second click on the same row turns the switch off, and requests go back to the normal
        // host.
        clickRow(activity, "key_general_enable");
        assertEquals("weather.vendor.example", hostOfNextWeatherRequest());
    }

    @Test
    public void adwareScreenShowsRemoteConfigCountryAndFirstUse() throws Exception {
        StubServer.start();
        // The stub answers with this country until it is reset to null below.
        StubServer.setCountry("GB");
        // first_use_time in the weather_data preferences is what the screen prints as its
        // first-entry date, compared here through Date.toString.
        app.getSharedPreferences("weather_data", Context.MODE_PRIVATE).edit()
                .putLong("first_use_time", 1500000000000L).commit();
        AdwareDebugActivity activity = Robolectric.setupActivity(AdwareDebugActivity.class);
        TextView country = (TextView) activity.findViewById(R.id.ad_country_id);
        TextView configs = (TextView) activity.findViewById(R.id.ad_configs);
        assertTrue(((TextView) activity.findViewById(R.id.first_entry)).getText().toString()
                .startsWith("First entry: " + new java.util.Date(1500000000000L)));
        // Polls for up to 300 rounds of 50 ms (about 15 s), idling the main looper each round so
        // results from background threads reach the views.
        for (int i = 0; i < 300 && !country.getText().toString().equals("Country id: GB"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Reset before the assertions so a failing check does not leave the country set on the
        // shared stub.
        StubServer.setCountry(null);
        assertEquals("Country id: GB", country.getText().toString());
        assertTrue(configs.getText().toString(), configs.getText().toString().contains("ShowAds: true"));
        assertTrue(configs.getText().toString().contains("RsHubNativeId: weather_native"));
    }
}
