/*
 * Runs LocationUpdateService to cache an open-screen offer and its image, then opens the welcome
 * DetailActivity and drives its OpenScreenAdView. Each test starts with BaseConfigs cleared and
 * the device set up by AppRunner, and clears BaseConfigs again afterwards so the next test loads
 * its config anew. The stub server logs each request as "METHOD host path", and mFirstRequest
 * holds the log size when the test instance is created. Because JUnit creates a new instance for
 * every test, requested() only sees that test's own requests.
 */
package com.bravimex.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.rshub.adplatform.api.OpenScreenAdView;
import com.bravimex.rshub.adplatform.api.Offers;
import com.bravimex.rshub.adplatform.util.DeliveryActivity;
import com.bravimex.weather3.runner.AppRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The RsHub open-screen ad: cached by LocationUpdateService on Wi-Fi from the stub's config and
 * offers, then shown, reported and delivered by the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenScreenAdJobTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void onWifi() {
        BaseConfigs.exit();
        AppRunner.setUpDevice(mApp);
    }

    @After
    public void forgetConfig() {
        BaseConfigs.exit();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each time, so about 10 s in
     * all. Background work gets real time while posted UI work still runs. The last check fails
     * with "timed out".
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Requests the stub saw since this test began. */
    private int mFirstRequest = StubServer.requests().size();

    /**
     * Matches by prefix, so a caller can name a path with or without its query string.
     */
    private boolean requested(String request) {
        List<String> seenList = StubServer.requests();
        for (String seen : seenList.subList(mFirstRequest, seenList.size())) {
            if (seen.startsWith(request)) {
                return true;
            }
        }
        return false;
    }

    /** Runs LocationUpdateService on Wi-Fi and waits until it cached an offer and its image. */
    private SharedPreferences cacheOpenScreenAd() throws Exception {
        // The service is started with flags 0 and start id 1. The wait then watches the RsHub
        // preferences for the cached offer JSON, and the image file must be non-empty by then.
        Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        final SharedPreferences prefs = mApp.getSharedPreferences(Offers.SHARE_PREFS_RSHUB, Context.MODE_PRIVATE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.contains(Offers.OPEN_SCREEN_CACHED_JSON);
            }
        });
        assertTrue(new File(mApp.getFilesDir(), Offers.FILE_OPEN_SCREEN_PIC).length() > 0);
        return prefs;
    }

    /**
     * Offer 1001 is cached together with its 320x400 image. On launch the ad is shown, both show
     * records are posted, and a click opens the delivery screen and then the main screen.
     */
    @Test
    public void cachedAppOfferIsShownReportedAndDeliveredOnTheNextLaunch() throws Exception {
        String offer = cacheOpenScreenAd().getString(Offers.OPEN_SCREEN_CACHED_JSON, "");
        assertTrue(offer, offer.contains("\"id\":\"1001\""));
        assertTrue(requested("GET offers.example /RsHub/img/1001_320x400.png"));

        final DetailActivity welcome = Robolectric.buildActivity(DetailActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.open_screen_layout).getVisibility());
        OpenScreenAdView adView = (OpenScreenAdView) welcome.findViewById(R.id.open_screen_view);
        assertNotNull(adView.getOpenScreenImage().getDrawable());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return requested("POST adhub.example /AdHub/record/recordShowOffer?")
                        && requested("POST adhub.example /AdHub/record/recordShow?");
            }
        });
        // The recordShow request must carry vendor as its first query parameter.
        assertTrue(requested("POST adhub.example /AdHub/record/recordShow?vendor="));

        adView.getOpenScreenImage().performClick();
        // the most recent first: the delivery, then the main screen
        Intent delivery = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DeliveryActivity.class.getName(), delivery.getComponent().getClassName());
        assertEquals(DetailActivityMain.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The delivery URL is the click URL for offer 1001 with the device's androidId, and the
        // source key is weather_open.
        assertTrue(delivery.getStringExtra(DeliveryActivity.DELIVER_URL_KEY)
                .startsWith("https://offers.example/RsHub/click?offerId=1001&androidId="));
        assertEquals("weather_open", delivery.getStringExtra(DeliveryActivity.DELIVER_SKEY));
    }

    @Test
    public void linkOfferOpensTheBrowserAndSkipGoesToTheMainScreen() throws Exception {
        // the app offer's package is installed, so the filter leaves the link offer
        PackageInfo installed = new PackageInfo();
        // The package named here is the one the app offer asks for. Installing it makes the offer
        // filter pass over offer 1001, so the link offer 1002 is cached instead.
        installed.packageName = "com.example.stargame";
        shadowOf(mApp.getPackageManager()).installPackage(installed);
        assertTrue(cacheOpenScreenAd().getString(Offers.OPEN_SCREEN_CACHED_JSON, "").contains("\"id\":\"1002\""));

        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class).setup();
        OpenScreenAdView adView = (OpenScreenAdView) controller.get().findViewById(R.id.open_screen_view);
        adView.getOpenScreenImage().performClick();
        // A link offer is opened as an ACTION_VIEW intent on its link URL, started from the
        // application context.
        Intent browser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://offers.example/RsHub/link?offerId=1002&androidId="));

        // A fresh welcome screen is built for the skip check, so the intent it starts is not mixed
        // up with the first screen's.
        DetailActivity welcome = Robolectric.buildActivity(DetailActivity.class).setup().get();
        adView = (OpenScreenAdView) welcome.findViewById(R.id.open_screen_view);
        adView.getSkipButton().performClick();
        assertEquals(DetailActivityMain.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
