/*
 * Exercises WeatherProvider through the application's ContentResolver. City rows are inserted,
 * read both by table and by the id URIs that insert returns, renamed and deleted. A change to the
 * current-city flags is then followed to the single broadcast the application sends for it.
 */
package com.bravimex.weather3.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.bravimex.weather3.core.field.DBField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** WeatherProvider: insert, query, update, delete on its URIs; current_weather changes observed. */
@RunWith(RobolectricTestRunner.class)
public class WeatherProviderJobTest {

    @Test
    public void cityRowsRoundTripAndIdUrisTargetOneRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // insert returns a URI for the new row; each later call on that URI reaches only that row.
        Uri london = resolver.insert(DBField.City.CONTENT_URI, city("44418", "London"));
        Uri paris = resolver.insert(DBField.City.CONTENT_URI, city("615702", "Paris"));

        // Expects exactly the two rows just inserted, so the table must hold no other city rows
        // when the test starts.
        assertEquals(2, count(resolver.query(DBField.City.CONTENT_URI, null, null, null, null)));
        Cursor one = resolver.query(paris, new String[]{"city_id"}, null, null, null);
        assertEquals(1, one.getCount());
        one.moveToFirst();
        assertEquals("615702", one.getString(0));
        one.close();

        ContentValues rename = new ContentValues();
        rename.put("name", "Greater London");
        assertEquals(1, resolver.update(london, rename, null, null));
        Cursor renamed = resolver.query(london, new String[]{"name"}, null, null, null);
        renamed.moveToFirst();
        assertEquals("Greater London", renamed.getString(0));
        renamed.close();

        // After the delete, the id URI matches nothing and only Paris remains in the table.
        assertEquals(1, resolver.delete(london, null, null));
        assertEquals(0, count(resolver.query(london, null, null, null, null)));
        assertEquals(1, count(resolver.query(DBField.City.CONTENT_URI, null, null, null, null)));
    }

    @Test
    public void currentCityChangeReachesWidgetsThroughTheApplication() {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues flags = new ContentValues();
        flags.put("current_city", 1);
        // An insert and then an update of current_city make two changes inside the application's
        // delay window.
        app.getContentResolver().insert(DBField.CityFlags.CONTENT_URI, flags);
        flags.put("current_city", 2);
        app.getContentResolver().update(DBField.CityFlags.CONTENT_URI, flags, null, null);

        // The application's observer collapses the two changes into one broadcast after 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Counting starts after 1100 ms, past that 1 s delay, and only the current-changed action
        // counts; exactly one means the insert and the update were merged.
        int sent = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.bravimex.weather.current.changed".equals(intent.getAction())) {
                sent++;
            }
        }
        assertEquals(1, sent);
    }

    /**
     * Builds the two columns the city test writes and reads.
     */
    private static ContentValues city(String cityId, String name) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("name", name);
        return values;
    }

    /**
     * Returns the row count and closes the cursor, so callers can pass a fresh query inline.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
