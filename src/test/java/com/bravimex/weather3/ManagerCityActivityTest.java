/*
 * Drives ManagerCityActivity against three stored cities (London, Paris and Berlin, saved in that
 * order from one stub weather fetch) and checks both the screen and the stored state. Picking a
 * row, dragging a row by its handle, and deleting cities through the edit action mode each act on
 * WeatherManager's current city and city list, on the city table's sort_id column, and on the
 * weather notification. The list always puts the located header at row 0, so the saved cities sit
 * in rows 1 to 3 in saving order. Deletion and sorting finish on background work, so the helpers
 * wait by polling the adapter count, the stored order and the app's thread pool.
 */
package com.bravimex.weather3;

import static com.bravimex.weather3.SearchCityActivityTest.fetchWeather;
import static com.bravimex.weather3.SearchCityActivityTest.saveCity;
import static com.bravimex.weather3.SearchCityActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravimex.weather3.application.WeatherApplication;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.field.DBField;
import com.bravimex.weather3.receiver.WeatherReceiver;
import com.bravimex.weather3.util.Settings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/** Managing cities (ManagerCityActivity): pick current, drag to reorder, multi-select delete. */
@RunWith(RobolectricTestRunner.class)
public class ManagerCityActivityTest {
    private Application app;
    private WeatherManager weatherManager;
    private WeatherInfo weather;

    /**
     * The stub server is started once for the whole class; each test then saves its cities again
     * in setUp.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        weatherManager = WeatherManager.getInstance();
        // One weather fetched from the stub is reused for all three cities, so only their ids and
        // names differ.
        weather = fetchWeather("44418");
        saveCity(weather, "44418", "London", false);
        saveCity(weather, "615702", "Paris", false);
        saveCity(weather, "638242", "Berlin", false);
    }

    /**
     * Sound effects are turned off and the notification setting is turned on, so that picking a
     * city must also update the posted notification's title.
     */
    @Test
    public void tappingCityOrLocatedHeaderMakesItCurrentAndCloses() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Settings.KEY_AUDIO_EFFECT, false)
                .putBoolean("settings_notification", true).commit();
        ActivityController<DetailActivityMain> main = Robolectric.buildActivity(DetailActivityMain.class).setup();
        main.get().findViewById(R.id.manage_city_btn).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ManagerCityActivity.class.getName(), next.getComponent().getClassName());
        // Pausing the main screen here lets the later resume show whether it picks up the city
        // chosen in the manager.
        main.pause();

        ManagerCityActivity activity = Robolectric.buildActivity(ManagerCityActivity.class, next).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.city_list);
        // Row 0 is the located header.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(activity.isFinishing());
        assertEquals("615702", weatherManager.getCurrentCity().getCityId());
        // The notification is updated through the main looper, so it is idled before the title is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Paris", shadowOf(nm).getNotification(WeatherReceiver.NOTIFICATION_ID).extras
                .getString(Notification.EXTRA_TITLE));
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paris", ((TextView) main.get().findViewById(R.id.city_name)).getText().toString());

        saveCity(weather, "2459115", "New York", true);
        activity = Robolectric.buildActivity(ManagerCityActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.city_list);
        TextView header = (TextView) list.getChildAt(0).findViewById(R.id.name);
        assertEquals("New York", header.getText().toString());
        // The header is clicked directly rather than through performItemClick. It still makes the
        // located city current and closes the manager.
        list.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(weatherManager.getLocatedCity().getId(), weatherManager.getCurrentCity().getId());
    }

    /**
     * Drags Berlin (row 3) by its handle up to just below the top of row 1 and expects the order
     * Berlin, London, Paris.
     */
    @Test
    public void draggingRowByHandleReordersAndStoresSortIds() throws Exception {
        ManagerCityActivity activity = Robolectric.buildActivity(ManagerCityActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.city_list);
        View handle = list.getChildAt(3).findViewById(R.id.handler);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The touch is placed at the handle's centre in window coordinates, because events are
        // sent through the decor view.
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        float top = list.getChildAt(1).getTop() + 2;
        long t = SystemClock.uptimeMillis();
        dispatch(activity, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, bring y in equal steps from the handle down to the target
            // top.
            dispatch(activity, MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - (y - top) * i / 10, 0));
        }
        dispatch(activity, MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, top, 0));
        // Gives the drop animation 200 ms of looper time before checking the stored rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The sort job reloads the manager's list after writing the rows: wait until it is done.
        final ThreadPoolExecutor pool = ReflectionHelpers.getField(
                ((WeatherApplication) app).getThreadPool(), "mExecutor");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Arrays.asList("638242", "44418", "615702").equals(storedOrder())
                        && pool.getActiveCount() == 0;
            }
        });
        List<String> names = new ArrayList<String>();
        for (WeatherCity city : weatherManager.getWeatherCityList()) {
            names.add(city.getCityName());
        }
        // The manager's in-memory list must now follow the stored sort_id order.
        assertEquals(Arrays.asList("Berlin", "London", "Paris"), names);
    }

    /**
     * Paris is made current and a notification is posted first. Deleting Paris alone makes London
     * (44418) current and keeps the notification. Selecting all and deleting then leaves no
     * cities, no current city and no notification.
     */
    @Test
    public void multiSelectDeletesCitiesPicksNewCurrentAndClearsNotification() throws Exception {
        weatherManager.updateCurrentCity(weatherManager.getWeatherCity("615702").getId());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_notification", true).commit();
        // This broadcast makes the receiver post the notification now, rather than waiting for a
        // weather update.
        app.sendBroadcast(new Intent("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(WeatherReceiver.NOTIFICATION_ID));

        ManagerCityActivity activity = Robolectric.buildActivity(ManagerCityActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.city_list);
        // Edit, select Paris, delete, confirm.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        // In edit mode the same item click toggles Paris's selection instead of opening it.
        list.performItemClick(list.getChildAt(2), 2, 2);
        deleteSelected(activity);
        assertFalse(weatherManager.isExists("615702"));
        assertEquals("44418", weatherManager.getCurrentCity().getCityId());
        assertNotNull(shadowOf(nm).getNotification(WeatherReceiver.NOTIFICATION_ID));

        // Edit, select all from the drop-down, delete, confirm: nothing is left.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        activity.getWindow().getDecorView().findViewById(R.id.selection_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem selectAll = popup.getMenu().findItem(R.id.action_select_all);
        assertEquals(app.getString(R.string.select_all), selectAll.getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(selectAll);
        deleteSelected(activity);
        assertEquals(0, weatherManager.getCityCount());
        assertNull(weatherManager.getCurrentCity());
        assertNull(shadowOf(nm).getNotification(WeatherReceiver.NOTIFICATION_ID));
    }

    /**
     * With a located city present, select all plus delete leaves only that city, and it becomes
     * current even though London was current before.
     */
    @Test
    public void deletingAllKeepsLocatedCityAndMakesItCurrent() throws Exception {
        saveCity(weather, "2459115", "New York", true);
        weatherManager.updateCurrentCity(weatherManager.getWeatherCity("44418").getId());
        ManagerCityActivity activity = Robolectric.buildActivity(ManagerCityActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.city_list);

        // A long press on the located header starts no selection.
        assertTrue(list.getChildAt(0).performLongClick());
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        activity.getWindow().getDecorView().findViewById(R.id.selection_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_select_all));
        deleteSelected(activity);

        assertEquals(1, weatherManager.getCityCount());
        assertEquals("2459115", weatherManager.getCurrentCity().getCityId());
        assertTrue(weatherManager.getCurrentCity().isLocated());
    }

    /**
     * Tokyo is saved fourth, so it sits at row 4 after the header and the three cities. An empty
     * condition code and type must not stop its row from being built.
     */
    @Test
    public void cityWithoutConditionCodeIsStillListed() {
        weather.getCondition().acc_code = "";
        weather.getCondition().type = "";
        saveCity(weather, "1118370", "Tokyo", false);
        ManagerCityActivity activity = Robolectric.buildActivity(ManagerCityActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.city_list);
        assertEquals("Tokyo", ((TextView) list.getChildAt(4).findViewById(R.id.name)).getText().toString());
    }

    /**
     * The add control starts SearchCityActivity.
     */
    @Test
    public void plusOpensCitySearch() {
        ManagerCityActivity activity = Robolectric.buildActivity(ManagerCityActivity.class).setup().get();
        activity.findViewById(R.id.add_city).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchCityActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- helpers ----

    private void deleteSelected(ManagerCityActivity activity) throws Exception {
        // Lets the action mode's bar finish showing.
        shadowOf(Looper.getMainLooper()).idle();
        // Looks up the delete action by its shown title inside the action mode bar, presses it,
        // and confirms the dialog. It then waits until the adapter holds fewer rows than it did
        // right after the confirmation, because the rows are removed by background work.
        View delete = findMenuItemView(activity.getWindow().getDecorView(),
                app.getString(R.string.manage_city_delete));
        assertNotNull("no delete action", delete);
        delete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.city_list);
        final int before = list.getAdapter().getCount();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() < before;
            }
        });
    }

    /**
     * Walks the view tree depth-first and returns the first shown TextView whose text equals the
     * title and whose class name contains "Menu". It returns null when none matches. The
     * class-name test skips other shown text views that carry the same title.
     */
    private static View findMenuItemView(View view, String title) {
        if (view instanceof TextView && view.isShown() && title.contentEquals(((TextView) view).getText())
                && view.getClass().getName().contains("Menu")) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findMenuItemView(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Recycles the event after it is dispatched, then runs queued main-looper tasks until the
     * looper is idle. It stops after 100 tasks, which at 16 ms each is 1.6 s of clock time.
     */
    private static void dispatch(ManagerCityActivity activity, MotionEvent event) {
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        // The list's drag scroller and drop animation re-post themselves until enough time has
        // passed, so the clock moves on with each task.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            looper.runOneTask();
        }
    }

    /**
     * Reads city_id from the city table through the content resolver, ordered by sort_id, so it
     * reports the stored order rather than the in-memory list.
     */
    private List<String> storedOrder() {
        List<String> ids = new ArrayList<String>();
        Cursor cursor = app.getContentResolver().query(DBField.City.CONTENT_URI,
                new String[] {"city_id"}, null, null, "sort_id");
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }
}
