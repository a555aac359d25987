/*
 * Checks how WidgetUtils.getDateFormatString turns the system date-format setting into a widget
 * pattern without a year, and how the default locale changes that pattern and the result of
 * WidgetUtils.getLocalizedDate.
 */
package com.bravimex.weather3.appwidget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WidgetDateFormatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built so restoreLocale can put back the JVM-wide default;
     * otherwise a locale set in one test would leak into later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private String formatFor(String setting) {
        // The setting is written before every read, so each call sees only the format it was
        // given.
        Settings.System.putString(app.getContentResolver(), Settings.System.DATE_FORMAT, setting);
        return WidgetUtils.getDateFormatString(app);
    }

    @Test
    public void followsTheOrderOfTheSystemSettingWithoutYear() {
        assertEquals("EEE, MMM d", formatFor(null));
        // The year is dropped, the separator becomes "/", and the short weekday "E" goes first.
        assertEquals("E, MM/dd", formatFor("MM/dd/yyyy"));
        assertEquals("E, dd/MM", formatFor("dd/MM/yyyy"));
        assertEquals("E, M/d", formatFor("yyyy-M-d"));
        assertEquals("EEE, dd/MMM", formatFor("EEE, dd MMM yyyy"));
        // A weekday written after the date stays after it and keeps its letter count.
        assertEquals("MM/dd, EEEE", formatFor("MM-dd-yyyy EEEE"));
        assertEquals("dd/MMMM, EE", formatFor("dd MMMM yyyy EE"));
        // weekday between month and day: no pattern can be built
        assertEquals("EEE, MMM d", formatFor("MM EEE dd yyyy"));
    }

    @Test
    public void languageRules() {
        Locale.setDefault(new Locale("ar"));
        // Arabic ignores the setting and keeps the default pattern.
        assertEquals("EEE, MMM d", formatFor("dd/MM/yyyy"));
        Locale.setDefault(Locale.CHINESE);
        // Chinese adds 日 after the day.
        assertEquals("E, MMM/dd日", formatFor("yyyy MMM dd"));
        assertEquals("EEE, MMM d日", formatFor(null));
        Locale.setDefault(new Locale("tr"));
        // Turkish uses the full weekday EEEE.
        assertEquals("EEEE, dd/MM", formatFor("dd.MM.yyyy"));
    }

    @Test
    public void localizedDateDropsTheYearWithTheQuotedWordsAroundIt() {
        Locale.setDefault(new Locale("es"));
        // For Spanish the quoted 'de' between day and month stays; the year is dropped along with
        // the quoted words next to it.
        assertEquals(new SimpleDateFormat("EEE, d 'de' MMM").format(new Date()), WidgetUtils.getLocalizedDate());
        Locale.setDefault(new Locale("ru"));
        assertEquals(new SimpleDateFormat("EEE, d MMM").format(new Date()), WidgetUtils.getLocalizedDate());
    }
}
