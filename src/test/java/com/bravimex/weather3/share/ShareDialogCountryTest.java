/*
 * Checks that the share dialog hides its Facebook row when the stub server's country lookup
 * answers "CN" and shows it for "US". Each probe resets the network config with BaseConfigs.exit,
 * sets the stub's country and clears the "local_info" preferences. It then opens a ShareDialog and
 * polls the stub server's request log until the country.json fetch appears. Last, it runs the main
 * looper so the answer can reach the view. The stub server is started once for the class, and
 * restore() resets the country and the config after each test.
 */
package com.bravimex.weather3.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.weather3.R;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The share dialog hides the Facebook choice when the country lookup answers CN.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogCountryTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void restore() {
        StubServer.setCountry(null);
        BaseConfigs.exit();
    }

    /** The Facebook choice's visibility once the country lookup has answered. */
    private static int facebookChoiceFor(String country) throws InterruptedException {
        BaseConfigs.exit();
        StubServer.setCountry(country);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("local_info", Context.MODE_PRIVATE).edit().clear().commit();
        // Only requests logged after this index are searched, so a country.json fetch from an
        // earlier probe cannot end the wait early.
        int first = StubServer.requests().size();
        ShareDialog dialog = new ShareDialog(activity, null, null);
        dialog.show();
        boolean answered = false;
        // At most 300 polls of 20 ms, about 6 s. If the fetch never shows, the loop simply ends
        // and the visibility check decides the result.
        for (int i = 0; i < 300 && !answered; i++) {
            Thread.sleep(20);
            List<String> requests = StubServer.requests();
            answered = requests.subList(first, requests.size())
                    .contains("GET cdn.vendor.example /config/ip2local/country.json");
        }
        // Seeing the request does not mean the answer has been handled, so ten short sleeps, each
        // followed by an idle of the main looper, let the response's follow-up work run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return dialog.findViewById(R.id.ly_share_facebook).getVisibility();
    }

    @Test
    public void facebookIsHiddenForChinaOnly() throws Exception {
        assertEquals(View.GONE, facebookChoiceFor("CN"));
        // This second probe in the same test relies on the BaseConfigs.exit and the preference
        // clear at the top of facebookChoiceFor to make a new lookup.
        assertEquals(View.VISIBLE, facebookChoiceFor("US"));
    }
}
