/*
 * Robolectric tests of how the app starts and ends, each on a fresh AppHarness that setUp starts
 * and tearDown stops. They check the first screen and its add rows, the screen each tab-bar button
 * opens, the quit dialog that Back raises and what its buttons do, and that the wake lock follows
 * pause and resume. pressBack sends a whole Back key press to the main activity, asserts the quit
 * message and hands the dialog to the two tests that answer it.
 */
package com.dorratra.EasyN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHarness app;

    @Before
    public void setUp() {
        app = new AppHarness();
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void opensOnTheCameraListWithItsAddRowsAndTheTabBar() {
        assertTrue(app.screen() instanceof CameraListActivity);
        assertEquals(app.main.getString(R.string.camera_list),
                ((TextView) app.main.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(AppHarness.texts(app.screen().getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList(app.main.getString(R.string.lstClickToAddCamera),
                        app.main.getString(R.string.add_wifi_setting))));
        assertEquals(View.VISIBLE,
                app.main.findViewById(R.id.activity_group_radioGroup).getVisibility());
    }

    @Test
    public void eachTabButtonOpensItsFirstScreen() {
        int[] buttons = { R.id.activity_group_radioButton1, R.id.activity_group_radioButton2,
                R.id.activity_group_radioButton3, R.id.activity_group_radioButton0 };
        Class<?>[] screens = { WIFISettingFirstStepActivity.class, PlayListActivity.class,
                SettingListActivity.class, CameraListActivity.class };
        // buttons[i] opens screens[i]; the camera-list button comes last, so it is checked after
        // another tab has replaced the list shown at start.
        for (int i = 0; i < buttons.length; i++) {
            app.main.findViewById(buttons[i]).performClick();
            app.idle();
            assertEquals(screens[i], app.screen().getClass());
        }
        // The app-info button sits on the main activity beside the tab bar, not in the radio
        // group, so it is clicked on its own after the loop.
        app.main.findViewById(R.id.btnCameraAppInfo).performClick();
        app.idle();
        assertEquals(APPInfoMainActivity.class, app.screen().getClass());
    }

    @Test
    public void backAsksToQuitAndOkEndsTheApp() {
        AlertDialog dialog = pressBack();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        assertTrue(app.main.isFinishing());
        // ShadowProcess only records the kill, so the test process survives to check it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // the finished screens are then destroyed, as they are when the kill comes late
        app.controller.pause().stop().destroy();
        app.controller = null;
    }

    @Test
    public void theScreenIsKeptOnOnlyWhileTheAppIsInFront() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The lock is held as soon as start has brought the app to the front, and pause alone must
        // release it.
        assertTrue(lock.isHeld());
        app.controller.pause();
        assertFalse(lock.isHeld());
        app.controller.resume();
        assertTrue(lock.isHeld());
    }

    @Test
    public void runInBackgroundGoesToTheHomeScreen() {
        pressBack().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        app.idle();
        Intent home = shadowOf(app.main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The neutral button, unlike the positive one, must leave the main activity running while
        // the home screen is started.
        assertTrue(!app.main.isFinishing());
    }

    private AlertDialog pressBack() {
        // Both the down and the up event are sent so the activity sees a complete Back press,
        // whichever of the two it acts on.
        app.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The cast throws if the latest dialog is not an AlertDialog, failing the test early.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.main.getString(R.string.dialog_Quit),
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }
}
