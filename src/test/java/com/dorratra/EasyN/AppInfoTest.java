/*
 * Tests the app-info tab. Each test builds a fresh app with AppHarness, switches to the tab by
 * clicking the main screen's app-info button, and reads what the tab's child screen shows. The
 * theme test checks backgrounds by the drawable resource each view was created from. It then stops
 * and restarts the app to show that the choice outlives the static fields a new harness resets.
 */
package com.dorratra.EasyN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The app-info tab: the versions and the colour themes. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    private AppHarness app;

    @Before
    public void setUp() {
        app = new AppHarness();
        app.start();
        app.main.findViewById(R.id.btnCameraAppInfo).performClick();
        app.idle();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theAppInfoTabShowsTheAppAndLibraryVersions() {
        assertEquals(APPInfoMainActivity.class, app.screen().getClass());
        assertEquals(app.main.getString(R.string.app_info),
                ((TextView) app.main.findViewById(R.id.txtTitle)).getText().toString());
        // texts skips views that are not visible, so these strings must really be on screen, not
        // merely present in the layout.
        assertTrue(AppHarness.texts(app.screen().getWindow().getDecorView()).containsAll(Arrays.asList(
                app.main.getString(R.string.app_verinfo) + " 1.0", "IOTCAPIs 1.0.0.0", "AVAPIs 1.0.0.0")));
    }

    @Test
    public void aThemeButtonRestylesHeaderTabBarAndIconsAndStaysAfterARestart() {
        app.screen().findViewById(R.id.btnGreen).performClick();
        app.idle();
        assertGreen();
        app.stop();
        // A new AppHarness resets the static fields and the screen registry, so green after this
        // start can only come from state kept elsewhere.
        app = new AppHarness();
        app.start();
        assertGreen();
    }

    private void assertGreen() {
        assertEquals(R.drawable.wifi_icon_upper_modegreen, background(R.id.RelativeLayout1));
        assertEquals(R.drawable.wifi_icon_base_modegreen, background(R.id.activity_group_radioGroup));
        assertEquals(R.drawable.icon_cameralist_modeg, background(R.id.activity_group_radioButton0));
        assertEquals(R.drawable.icon_setting_modeg, background(R.id.activity_group_radioButton3));
    }

    private int background(int id) {
        return shadowOf(app.main.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
