/*
 * Robolectric tests of DeliveryActivity, which opens an offer's click URL and sends the user on to
 * the store. The tests call the WebViewClient callbacks by hand, in the order a load would, then
 * check which activity was started and whether the screen finishes. A third test presses back and
 * polls the stub server for the error report. The stub server is started once for the class.
 */
package com.bravimex.rshub.adplatform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravimex.rshub.adplatform.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Offer delivery: DeliveryActivity follows the click URL's redirect to the store, driven through
 * its WebViewClient as a page load would call it (the WebView loads nothing under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryRedirectJobTest {
    /**
     * The stub server answers this click URL with a redirect to the store link.
     */
    private static final String CLICK = "https://offers.example/RsHub/click?offerId=1001&androidId=a1&gaid=g1";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static DeliveryActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryActivity.class)
                .putExtra(DeliveryActivity.DELIVER_URL_KEY, CLICK)
                .putExtra(DeliveryActivity.DELIVER_PACKAGE, "com.example.stargame")
                .putExtra(DeliveryActivity.DELIVER_OFFER_ID, "1001")
                .putExtra(DeliveryActivity.DELIVER_SKEY, "weather_open")
                .putExtra(DeliveryActivity.DELIVER_COUNTRY, "US");
        // Taken through create, start and resume so the WebView exists and has been given the
        // click URL.
        return Robolectric.buildActivity(DeliveryActivity.class, intent).create().start().resume().get();
    }

    @Test
    public void aRedirectToTheStoreOpensTheStore() throws Exception {
        HttpURLConnection click = (HttpURLConnection) new URL(CLICK).openConnection();
        // With redirects off, the 302 and its Location header can be read directly; that store
        // link is what the client is fed below.
        click.setInstanceFollowRedirects(false);
        assertEquals(302, click.getResponseCode());
        String store = click.getHeaderField("Location");
        assertTrue(store, store.startsWith("market://details?id=com.example.stargame"));

        DeliveryActivity activity = open();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertEquals(CLICK, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, CLICK, null);
        // The client takes over the store URL instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, store));
        // Finishing the click page itself starts nothing; only a finished store URL opens the
        // store.
        client.onPageFinished(web, CLICK);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Finishing the store URL starts an ACTION_VIEW with that exact URL and finishes the
        // activity.
        client.onPageFinished(web, store);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(store, market.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAStoreAppTheStoreLinkFinishesWithoutACrash() throws Exception {
        String store = "market://details?id=com.example.stargame&referrer=utm_source%3Dpartner";
        DeliveryActivity activity = open();
        // No app handles market: links (nor the web page).
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // Even when no activity can take the store intent, a finished load must end the screen
        // instead of crashing.
        shadowOf(web).getWebViewClient().onPageFinished(web, store);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backBeforeTheStoreSendsTheErrorReport() throws Exception {
        // Requests the stub saw before this test; only later ones are searched.
        int first = StubServer.requests().size();
        open().onBackPressed();
        String report = null;
        // Polls for about six seconds (300 rounds of 20 ms), idling the main looper each round so
        // the report's callbacks run.
        for (int i = 0; i < 300 && report == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            List<String> requests = StubServer.requests();
            for (String request : requests.subList(first, requests.size())) {
                // Matches on method, host and path prefix; the query holds the JSON that is
                // checked below.
                if (request.startsWith("POST adreport.example /hub/record/recordError?params=")) {
                    report = request;
                }
            }
        }
        // The report must carry type "01", the offer id and the skey given in the intent; the
        // report itself, or "null", is the failure message.
        assertTrue(String.valueOf(report), report != null && report.contains("\"type\":\"01\"")
                && report.contains("\"id\":\"1001\"") && report.contains("\"skey\":\"weather_open\""));
    }
}
