/*
 * Opens the main screen with one stored city, presses its share control, and checks where the
 * share goes. With no share app installed, only a toast appears. With a package registered under
 * the name the share path looks for, an intent carrying the title, text and URL goes to
 * WXEntryActivity. setUp starts the stub server and turns sound effects off before either test
 * runs.
 */
package com.bravimex.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The share control of the main screen: the shown city's two-day weather goes out. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenShareTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Settings.KEY_AUDIO_EFFECT, false).commit();
        // London is added as an ordinary city, not a located one, so it becomes the city shown on
        // the main screen.
        BackgroundTestSupport.addCity(BackgroundTestSupport.LONDON, "London", false);
    }

    private DetailActivityMain shareFromMainScreen() {
        // Idling the main looper lets the loaded weather bind before the click, so the share has
        // data to send.
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.share_btn).performClick();
        return main;
    }

    /**
     * With no share app installed, the user only gets a toast, and no activity is started.
     */
    @Test
    public void withoutFacebookOrWeChatTheUserIsToldWhichToInstall() {
        DetailActivityMain main = shareFromMainScreen();
        assertEquals(app.getString(R.string.toast_install_share_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The PackageInfo needs its applicationInfo filled in for the shadow package manager to
     * register the package as installed.
     */
    @Test
    public void withWeChatTheCityWeatherGoesToWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        shadowOf(app.getPackageManager()).installPackage(wechat);

        Intent sent = shadowOf(shareFromMainScreen()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());
        // The title starts with the city name followed by two spaces.
        assertTrue(sent.getStringExtra(WXEntryActivity.SHARE_TITLE).startsWith("London  "));
        assertTrue(sent.getStringExtra(WXEntryActivity.SHARE_TEXT).startsWith(app.getString(R.string.today) + ": "));
        // The text's first line must hold "high° / low°", with the low allowed to be negative,
        // followed by a newline and more text. The (?s) flag lets the final .* match across lines.
        assertTrue(sent.getStringExtra(WXEntryActivity.SHARE_TEXT).matches("(?s)[^°]*° / -?\\d+°\n.*"));
        // The share URL ends with the city's id.
        assertTrue(sent.getStringExtra(WXEntryActivity.SHARE_URL).endsWith(BackgroundTestSupport.LONDON));
    }
}
