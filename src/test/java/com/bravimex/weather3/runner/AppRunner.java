/*
 * Hosts the app on Robolectric in place of the system. mStack mirrors the back stack with the top
 * activity last, and settle carries out every activity start, service start and finish, repeating
 * until a pass changes nothing. run feeds each script step to perform, which acts on the top
 * window (a showing dialog, else the top activity), then settles and reports. startActivity and
 * finishActivity move activities through their lifecycle in Android's order and pass results back
 * by the request codes kept in mRequestCodes. drag, texts and setUpDevice are static and use no
 * runner state.
 */
package com.bravimex.weather3.runner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The start command's host (run with -Dtest=AppRunner, not part of the normal test run): starts
 * the stub servers, then runs the program as Android would, the Application and then the launcher
 * activity of the manifest, with the activities and services it starts. After each step it prints
 * the visible texts of the top window and saves a PNG of it under target/runner/. The steps come
 * from the file named by -Dscript, one a line: "wait SECONDS", "click ID-NAME|TEXT",
 * "type ID-NAME TEXT", "back", "swipe left|right|up|down"; without a script it waits 5 seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Back stack of controllers; index 0 is the first activity and the last element is the top.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /**
     * Request code each activity was started with, read when it finishes; -1 means no result is
     * delivered.
     */
    private final Map<Activity, Integer> mRequestCodes = new HashMap<>();
    /**
     * One Service per class name, created on its first start and reused for later starts.
     */
    private final Map<String, Service> mServices = new HashMap<>();
    /**
     * Number for the next PNG file name, incremented by report.
     */
    private int mStep;
    /**
     * Last startId handed out; each onStartCommand gets the next value, starting at 1.
     */
    private int mServiceStarts;
    /**
     * Toast already printed, so a toast still reported as the latest is not printed twice.
     */
    private String mLastToast;

    @Test
    public void run() throws Exception {
        StubServer.start();
        setUpDevice(mApp);
        // the device plays any sound it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        // Request code -1: the launcher activity has no caller to return a result to.
        startActivity(launch, -1);
        settle();
        report("start");
        String script = System.getProperty("script");
        // Lines are read whole; blank lines and lines starting with # are skipped below.
        List<String> steps = script == null ? Arrays.asList("wait 5")
                : Files.readAllLines(new File(script).toPath());
        for (String line : steps) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            perform(line);
            settle();
            // A step that finishes the last activity ends the run before report, which needs a top
            // activity.
            if (mStack.isEmpty()) {
                System.out.println("== " + line + " -> the program closed ==");
                return;
            }
            report(line);
        }
    }

    /**
     * What Android gives an installed app and Robolectric does not: Wi-Fi (connected and active)
     * and mobile networks with the type names a device reports, and the normal permissions that
     * the manifest asks for, granted at install.
     */
    public static void setUpDevice(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is connected and available, mobile is available but disconnected; the type names
        // are then written into mTypeName by reflection so getTypeName returns what a device
        // reports.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // The active network is Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Location, storage and phone state are dangerous ones: they wait for the user.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    private void perform(String line) throws Exception {
        // At most three words, so the text of a type step keeps its spaces; the root is taken
        // before the step acts.
        String[] words = line.split("\\s+", 3);
        View root = topWindow();
        switch (words[0]) {
            case "wait":
                // Seconds become tenths: "wait 2.5" runs 25 rounds, each sleeping 100 ms of real
                // time, advancing the main looper's clock by 100 ms, then settling.
                for (int i = 0; i < Double.parseDouble(words[1]) * 10; i++) {
                    Thread.sleep(100); // lets the program's own threads (network) run
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    settle();
                }
                break;
            case "click":
                // Everything after "click " (6 characters) is the target, so a text target may
                // contain spaces.
                click(find(root, line.substring(6).trim()));
                break;
            // A type step with no text clears the field.
            case "type":
                ((EditText) find(root, words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                // Back goes to a showing dialog first, as on a device, and otherwise to the top
                // activity.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "swipe":
                // d holds fromX, fromY, toX, toY as fractions of the window, and only the swipe's
                // axis moves; "swipe left", for example, gives {0.8, 0.5, 0.2, 0.5}, a finger
                // moving from right to left.
                float[] d = {0.5f, 0.5f, 0.5f, 0.5f};
                int axis = words[1].equals("left") || words[1].equals("right") ? 0 : 1;
                boolean forward = words[1].equals("right") || words[1].equals("down");
                d[axis] = forward ? 0.2f : 0.8f;
                d[axis + 2] = forward ? 0.8f : 0.2f;
                drag(root, d[0], d[1], d[2], d[3]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** A drag as a finger makes it, between two points given as fractions of the view's size. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Window coordinates of the view's top-left corner, added to each point because the events
        // are dispatched to the root view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        // Thirteen events 20 ms apart: DOWN at i = 0, MOVE for 1 to 11, UP at 12; f stops at
        // 11/11, so UP lands on the end point of the last MOVE.
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 11) / 11f;
            float x = at[0] + view.getWidth() * (fromX + (toX - fromX) * f);
            float y = at[1] + view.getHeight() * (fromY + (toY - fromY) * f);
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        // scrolls run on as the window is drawn, frame by frame
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 frames of 50 ms let about 1.5 s of scrolling or flinging play out, each frame drawn
        // into the same bitmap.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    /** The visible texts of a window (on screen, once attached), in layout order. */
    public static List<String> texts(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree, and so does an attached
        // view with no visible rectangle.
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE
                || (view.isAttachedToWindow() && !view.getGlobalVisibleRect(new Rect()))) {
            return result;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order, depth first, which gives the layout order of the
        // result.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /**
     * Fails the step, naming the target, when nothing matches.
     */
    private View find(View root, String target) {
        View found = findIn(root, target);
        if (found == null) {
            throw new IllegalArgumentException("no visible view: " + target);
        }
        return found;
    }

    private View findIn(View view, String target) {
        // getIdentifier returns 0 when no id has that name, and the target is then matched as text
        // instead.
        int id = mApp.getResources().getIdentifier(target, "id", mApp.getPackageName());
        // Only shown views match; EditTexts are left out of text matching so typed input is never
        // taken for a label, and the first match in depth-first order wins.
        if (view.isShown() && (id != 0 ? view.getId() == id
                : view instanceof TextView && !(view instanceof EditText)
                && target.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findIn(((ViewGroup) view).getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or its nearest clickable parent, or the list item that holds it. */
    private static void click(View view) {
        // Walks up from the view until the parent is no View; the list check comes first, so a
        // direct child of an AdapterView gets the list's item click rather than performClick, and
        // if nothing on the way qualifies the click does nothing.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
    }

    private Activity top() {
        // Needs a non-empty stack.
        return mStack.get(mStack.size() - 1).get();
    }

    private View topWindow() {
        // A dialog that is still showing covers the activity, so it is the window that steps act
        // on and report draws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : top().getWindow().getDecorView();
    }

    /** Runs what the program asked of the host: started activities and services, finished activities. */
    private void settle() throws Exception {
        // Repeats passes until one finds nothing to do, since a started activity or service may
        // start or finish others in turn; an empty stack ends the loop at once.
        boolean changed = true;
        while (changed && !mStack.isEmpty()) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets a frame be laid out
            // Only the top activity's queue is read, one start per pass; the next pass picks up
            // any further ones.
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                startActivity(next.intent, next.requestCode);
                changed = true;
            }
            Intent service;
            while ((service = shadowOf(mApp).getNextStartedService()) != null) {
                runService(service);
                changed = true;
            }
            // Scans from the top down so removing index i does not shift the entries still to be
            // visited.
            for (int i = mStack.size() - 1; i >= 0; i--) {
                Activity activity = mStack.get(i).get();
                // The isDestroyed check keeps an activity that was already torn down from being
                // finished a second time.
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    finishActivity(i);
                    changed = true;
                }
            }
        }
    }

    private void startActivity(Intent intent, int requestCode) {
        // Only activities of this package are hosted; anything else is printed and dropped.
        ComponentName component = intent.resolveActivity(mApp.getPackageManager());
        if (component == null || !component.getPackageName().equals(mApp.getPackageName())) {
            System.out.println("(opens outside the program: " + intent + ")");
            return;
        }
        Class<? extends Activity> cls = classOf(component.getClassName()).asSubclass(Activity.class);
        try {
            ActivityInfo info = mApp.getPackageManager().getActivityInfo(component, 0);
            // singleTask or FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the same class already
            // on the stack: every activity above it is finished, then the intent reaches it
            // through onNewIntent between a pause and a resume.
            boolean reuse = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            for (int i = 0; reuse && i < mStack.size(); i++) {
                if (mStack.get(i).get().getClass() == cls) {
                    while (mStack.size() > i + 1) {
                        top().finish();
                        finishActivity(mStack.size() - 1);
                    }
                    mStack.get(i).pause().newIntent(intent).resume();
                    return;
                }
            }
        } catch (Exception e) {
            // getActivityInfo throws a checked exception for an unknown component; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        // As on a device, the old top pauses before the new activity is created and resumed, and
        // it stops only afterwards.
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).pause();
        }
        // setup takes the new activity through create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        mStack.add(controller);
        mRequestCodes.put(controller.get(), requestCode);
        if (mStack.size() > 1) {
            mStack.get(mStack.size() - 2).stop();
        }
    }

    private void finishActivity(int index) {
        // The entry is removed first, so index == mStack.size() holds only for the former top;
        // with [A, B], for example, finishing index 1 leaves size 1.
        ActivityController<? extends Activity> controller = mStack.remove(index);
        Activity activity = controller.get();
        boolean wasTop = index == mStack.size();
        if (wasTop) {
            // Only the top is still resumed; activities below it were already stopped when others
            // started over them.
            controller.pause().stop();
        }
        controller.destroy();
        if (wasTop && !mStack.isEmpty()) {
            Integer requestCode = mRequestCodes.remove(activity);
            // A result goes back only for a request code of 0 or more, and before the new top
            // restarts and resumes, the order Android uses.
            if (requestCode != null && requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            mStack.get(mStack.size() - 1).restart().resume();
        }
    }

    private void runService(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        // Implicit intents, with no component, are not started.
        if (component == null) {
            return;
        }
        Service service = mServices.get(component.getClassName());
        if (service == null) {
            service = Robolectric.buildService(classOf(component.getClassName()).asSubclass(Service.class), intent)
                    .create().get();
            mServices.put(component.getClassName(), service);
        }
        // Flags are 0, and startId counts up across all services: 1, 2, 3.
        service.onStartCommand(intent, 0, ++mServiceStarts);
    }

    /**
     * Turns a missing class into an unchecked exception.
     */
    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void report(String step) throws Exception {
        View window = topWindow();
        // Prints the step and the top activity, then the window's visible texts joined by " | ".
        System.out.println("== " + step + " -> " + top().getClass().getSimpleName() + " ==");
        System.out.println(String.join(" | ", texts(window)));
        String toast = ShadowToast.getTextOfLatestToast();
        // A toast is printed only when its text differs from the one printed last.
        if (toast != null && !toast.equals(mLastToast)) {
            System.out.println("toast: " + toast);
            mLastToast = toast;
        }
        File dir = new File("target/runner");
        dir.mkdirs();
        // Two-digit step number and activity name, such as "03-DetailActivity.png", so the files
        // sort in step order.
        File png = new File(dir, String.format("%02d-%s.png", mStep++, top().getClass().getSimpleName()));
        // At least 1 by 1, since createBitmap rejects a zero width or height, as for a window not
        // yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
    }
}
