package com.dorratra.EasyN;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorratra.utils.Util;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.camera.Cameras;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does and lets its threads and the stand-in cameras run. The app keeps
 * state in static fields, so each start puts them back to their first values.
 */
public class AppHarness {
    /** The stand-in cameras of stubs/cameras.properties. */
    public static final String FRONT = "EASYNTESTCAM00000001";
    public static final String GARDEN = "EASYNTESTCAM00000002";
    /** The one in access-point mode, not yet on a router. */
    public static final String NEW = "EASYNTESTCAM00000003";

    public ActivityController<MainFrameworkActivity> controller;
    public MainFrameworkActivity main;

    /** A fresh app and fresh stand-in cameras, with external storage mounted as on a phone. */
    public AppHarness() {
        // This is set before the statics are reset and the app starts, so storage reads as mounted
        // from the app's first step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Statics outlive a test in the same JVM. Without this, one test's camera list and flags
        // reach the next test.
        resetStatics();
        // The cameras are reloaded for each harness, so changes a test makes to them do not carry
        // over.
        Cameras.reload();
    }

    /** Stores a camera as the app does when the user adds it. */
    public long store(String nickname, String uid, String password) {
        // Call this before start(), so the list reads the camera when it loads.
        return new DatabaseManager(org.robolectric.RuntimeEnvironment.getApplication())
                .addDevice(nickname, uid, "", "", "admin", password, 3, 0);
    }

    public MainFrameworkActivity start() {
        // setup() runs create, start, post-create, resume and visible, as a launch does.
        controller = Robolectric.buildActivity(MainFrameworkActivity.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** Runs the main looper, including messages posted with a delay, for the given real time. */
    public void run(long millis) {
        // This uses wall-clock time, because the app's own threads run apart from the paused
        // looper. Each turn runs up to 100 ms of looper time, then sleeps 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            sleep(20);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each turn, so one that already holds returns at once,
        // before any idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            idle();
            sleep(20);
        }
    }

    public void idle() {
        // This advances the paused main looper's clock by 100 ms and runs whatever falls due in
        // that time, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Back, as the tab group gets it. */
    public void back() {
        // A full press, down then up, goes to the group, which decides which child screen handles
        // it.
        group().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        group().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The group activity of the current tab. */
    public TabGroupActivity group() {
        // The field is read by name, so renaming it in the framework breaks this lookup.
        LocalActivityManager manager =
                ReflectionHelpers.getField(main, "mLocalActivityManager");
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        // The current tab's tag is the id under which its group activity was started.
        return (TabGroupActivity) manager.getActivity(host.getCurrentTabTag());
    }

    /** The child screen shown in the current tab. */
    public Activity screen() {
        return group().getLocalActivityManager().getCurrentActivity();
    }

    /** Every text shown on screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is INVISIBLE or GONE is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Ends the app's threads and camera sessions as the exit prompt does, without the kill. */
    public void stop() {
        if (Util.getActivityByName("CameraListActivity") != null) {
            // These are the same two steps the exit prompt sends, in the same order. They are
            // skipped when no list screen was registered.
            Util.getActivityByName("CameraListActivity").onRefresh(14, null);
            Util.getActivityByName("CameraListActivity").onRefresh(15, null);
        }
        // controller is null when start() never ran.
        if (controller != null)
            controller.pause().stop().destroy();
        // The registry is cleared so the next harness finds no screen from this one.
        Util.removeActivity();
    }

    private static void resetStatics() {
        Class<?>[] classes = { CameraListActivity.class, SettingListActivity.class,
                MainFrameworkActivity.class, MainSettingActivity.class };
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Instance fields and finals are left alone. Only non-final statics are reset.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m))
                    continue;
                f.setAccessible(true);
                try {
                    if (f.getType() == boolean.class)
                        f.setBoolean(null, false);
                    else if (f.getType() == int.class)
                        f.setInt(null, f.getName().equals("intFocusIndex") ? -1 : 0);
                    else if (f.getType() == String.class)
                        f.set(null, "");
                    else if (List.class.isAssignableFrom(f.getType()))
                        ((List<?>) f.get(null)).clear();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Util.removeActivity();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
