/*
 * Runs DetailActivityMain under Robolectric with weather stored for London and checks what its
 * WeatherEffectView and AudioPlayer do. showMain stores an edited WeatherInfo through
 * WeatherManager, builds the activity, then idles the main looper so work posted during setup
 * runs. The tests then read the effect type, or reach private maps and lists by reflection and
 * step frames by hand with drawFrames instead of waiting for the view's own drawing. The reflected
 * field names are plain strings, so renaming those fields breaks the tests at run time, not at
 * compile time.
 */
package com.bravimex.weather3;

import static com.bravimex.weather3.ui.effect.WeatherEffectType.CLEAR_NIGHT_EFFECT;
import static com.bravimex.weather3.ui.effect.WeatherEffectType.DUST_DAY_EFFECT;
import static com.bravimex.weather3.ui.effect.WeatherEffectType.RAIN_SMALL_DAY_EFFECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ScrollView;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.ui.effect.WeatherEffectType;
import com.bravimex.weather3.ui.effect.particle.Particle;
import com.bravimex.weather3.ui.effect.view.WeatherEffectView;
import com.bravimex.weather3.ui.effect.weathereffect.WeatherEffect;
import com.bravimex.weather3.ui.media.AudioPlayer;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.widget.ptr.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The weather effect and sound hosted on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WeatherEffectHostTest {

    @Before
    public void setUp() {
        // StubServer answers the weather fetch that showMain makes through BackgroundTestSupport,
        // so it has to be running before any test calls showMain.
        StubServer.start();
        // The device plays any sound for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The main screen on London with the given condition, by day or by night. */
    private static ActivityController<DetailActivityMain> showMain(String accCode, boolean night) throws Exception {
        // The fetched weather is edited afterwards, so only the condition code and the sunrise and
        // sunset times differ between tests.
        WeatherInfo weather = BackgroundTestSupport.fetchWeather(BackgroundTestSupport.LONDON);
        weather.setCityID(BackgroundTestSupport.LONDON);
        weather.getCondition().acc_code = accCode;
        // For night, sunrise 11:59 PM and sunset 12:00 AM put every clock time after sunset and
        // before sunrise; for day the swap makes 00:00 to 23:59 daylight, so the outcome does not
        // depend on when the test runs.
        weather.getAstronomy().sunrise = night ? "11:59 PM" : "12:00 AM";
        weather.getAstronomy().sunset = night ? "12:00 AM" : "11:59 PM";
        CityInfo city = new CityInfo();
        city.setId(BackgroundTestSupport.LONDON);
        city.setName("London");
        // The weather is stored before the activity is built so the screen finds London's weather
        // on its first layout.
        WeatherManager.getInstance().processCityWeather(city, weather);
        ActivityController<DetailActivityMain> main = Robolectric.buildActivity(DetailActivityMain.class).setup();
        // Half a second of looper time lets tasks posted during setup run before the test reads
        // the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    private static WeatherEffectView effectView(ActivityController<DetailActivityMain> main) {
        return (WeatherEffectView) main.get().findViewById(R.id.weather_effect_view);
    }

    /** Frames as the view's render thread draws them once the effect is loaded. */
    private static void drawFrames(WeatherEffect effect, int frames) {
        // A Canvas with no bitmap is enough because the tests look at particle positions, not
        // pixels.
        Canvas canvas = new Canvas();
        for (int i = 0; i < frames; i++) {
            effect.onDraw(canvas, new Paint());
        }
    }

    @Test
    public void rainyPageRunsRainThatFalls() throws Exception {
        WeatherEffectView view = effectView(showMain("12", false));
        assertEquals(RAIN_SMALL_DAY_EFFECT, view.getWeatherEffectType());
        // The view keeps one WeatherEffect per effect type in mWeatherEffectMap; the test takes
        // the rain effect from there.
        Map<Integer, WeatherEffect> effects = ReflectionHelpers.getField(view, "mWeatherEffectMap");
        WeatherEffect rain = effects.get(RAIN_SMALL_DAY_EFFECT);
        // init() is called by hand so rainList is filled before the starting positions are
        // recorded.
        rain.init();
        List<Particle> drops = ReflectionHelpers.getField(rain, "rainList");
        float[] before = new float[drops.size()];
        for (int i = 0; i < before.length; i++) {
            before[i] = drops.get(i).position().y;
        }

        drawFrames(rain, 3);

        int fallen = 0;
        for (int i = 0; i < before.length; i++) {
            // A drop counts as fallen when its y grew, since y grows downward on an Android
            // canvas.
            fallen += drops.get(i).position().y > before[i] ? 1 : 0;
        }
        // More than half, not every drop, must have moved down: with 30 drops at least 16 must
        // have a larger y after three frames.
        assertTrue(fallen > before.length / 2);
    }

    @Test
    public void clearNightPageRunsTheStars() throws Exception {
        // By night, condition code "33" is expected to select CLEAR_NIGHT_EFFECT.
        assertEquals(CLEAR_NIGHT_EFFECT, effectView(showMain("33", true)).getWeatherEffectType());
    }

    @Test
    public void scrollingThePageFadesTheEffect() throws Exception {
        ActivityController<DetailActivityMain> main = showMain("12", false);
        // The scrollable page sits inside the pull-to-refresh wrapper; getRefreshableView gives
        // the ScrollView that is scrolled here.
        ScrollView page = ((PullToRefreshScrollView) main.get().findViewById(R.id.pull_refresh)).getRefreshableView();

        // Half the page height is scrolled so the effect's alpha has a reason to drop.
        page.scrollTo(0, page.getHeight() / 2);

        Map<Integer, Integer> alpha = ReflectionHelpers.getField(effectView(main), "mAlphaMap");
        // 255 is fully opaque, so any lower alpha stored for the rain effect shows the scroll
        // faded it.
        assertTrue(alpha.get(RAIN_SMALL_DAY_EFFECT) < 255);
    }

    @Test
    public void leavingTheScreenPausesTheEffect() throws Exception {
        ActivityController<DetailActivityMain> main = showMain("12", false);
        // After pause the view is expected to report WEATHER_EFFECT_TYPE_UNKNOWN.
        main.pause();
        assertEquals(WeatherEffectType.WEATHER_EFFECT_TYPE_UNKNOWN, effectView(main).getWeatherEffectType());
    }

    @Test
    public void showingAPagePlaysItsSoundOnlyWithSoundOn() throws Exception {
        ActivityController<DetailActivityMain> main = showMain("12", false);
        // The player is taken from the activity's private field so its state can be read after
        // setup.
        AudioPlayer sound = ReflectionHelpers.getField(main.get(), "mAudioPlayer");
        assertTrue(sound.isPlaying());

        // commit() writes synchronously, so the setting is stored before the resume below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Settings.KEY_AUDIO_EFFECT, false).commit();
        // The test relies on the page reading the audio setting again when it comes back, hence
        // pause then resume rather than only changing the preference.
        main.pause().resume();
        assertFalse(sound.isPlaying());
    }

    @Test
    public void dustEffectDrawsItsFortyGrainsUnderTheCloud() {
        // The dust effect is built straight from its type with a bare WeatherEffectView, so no
        // activity, server or stored weather is needed.
        WeatherEffect dust = WeatherEffectType.getWeatherEffect(DUST_DAY_EFFECT,
                new WeatherEffectView(RuntimeEnvironment.getApplication()));
        dust.init();
        // The particle count is taken after init and one drawn frame.
        drawFrames(dust, 1);
        List<Particle> particles = ReflectionHelpers.getField(dust, "particleList");
        assertEquals(41, particles.size());
    }
}
