package com.dorratra.EasyN;

import static com.dorratra.EasyN.AppHarness.NEW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import standin.camera.Cameras;
import standin.camera.StandInCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Wi-Fi tab's setup wizard, with the new camera of stubs/cameras.properties in AP mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WifiWizardTest.PhoneWifi.class)
public class WifiWizardTest {
    private AppHarness app;

    /**
     * The phone's Wi-Fi radio: the networks in range (shared by every WifiManager), a scan that
     * reports them 2 s later, and enabling a network in range joins it 1 s later.
     */
    @Implements(WifiManager.class)
    public static class PhoneWifi extends ShadowWifiManager {
        /**
         * Static, so the shadow of every WifiManager instance sees one list; a static outlives a
         * test, which is why setUp replaces it.
         */
        static List<ScanResult> air = new ArrayList<ScanResult>();
        /**
         * An empty WifiInfo means no network is joined; enableNetwork swaps in a filled one 1 s
         * after joining a network in range.
         */
        static WifiInfo joined = ShadowWifiInfo.newInstance();

        @Implementation
        @Override
        protected List<ScanResult> getScanResults() {
            // A copy, so the app changing the returned list leaves air alone, and a test removing
            // from air does not alter a list the app already holds.
            return new ArrayList<ScanResult>(air);
        }

        @Implementation
        @Override
        protected WifiInfo getConnectionInfo() {
            return joined;
        }

        @Implementation
        @Override
        protected boolean startScan() {
            // The scan always reports success, but results only arrive after 2000 ms of
            // main-looper time, so nothing happens until a test advances the looper.
            later(2000, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return true;
        }

        @Implementation
        @Override
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            // The base shadow records the enable first; configured SSIDs carry quotes, so
            // "\"HomeRouter\"" is stripped to HomeRouter to match a ScanResult's bare name.
            super.enableNetwork(netId, attemptConnect);
            String ssid = getWifiConfiguration(netId).SSID.replace("\"", "");
            // Only a network in air is joined; an SSID out of range leaves joined as it was, yet
            // the call still returns true.
            for (ScanResult network : air)
                if (network.SSID.equals(ssid)) {
                    WifiInfo info = ShadowWifiInfo.newInstance();
                    shadowOf(info).setSSID(ssid);
                    shadowOf(info).setNetworkId(netId);
                    Intent state = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    state.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
                    // The swap of joined is posted before the broadcast with the same 1000 ms
                    // delay, and same-time messages run in posting order, so a receiver of the
                    // state change already sees the new connection info.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> joined = info, 1000);
                    later(1000, state);
                }
            return true;
        }

        /**
         * Posting on the main looper delays the broadcast until the test's looper clock passes
         * millis.
         */
        private static void later(long millis, Intent intent) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> RuntimeEnvironment.getApplication().sendBroadcast(intent), millis);
        }
    }

    private static ScanResult network(String ssid, String capabilities, int level) {
        // The BSSID's last byte is -level in hex, so level -50 gives 00:22:33:44:55:32; each
        // network gets its own level, so BSSIDs stay distinct, and 2437 MHz is 2.4 GHz channel 6.
        return ShadowScanResult.newInstance(ssid, String.format("00:22:33:44:55:%02x", -level),
                capabilities, level, 2437);
    }

    @Before
    public void setUp() {
        app = new AppHarness();
        // Both statics are reset before app.start, so the app starts with no joined network and
        // all four networks in range.
        PhoneWifi.joined = ShadowWifiInfo.newInstance();
        // The camera's access point is index 1, which the no-access-point test removes, and has
        // the strongest signal at -40.
        PhoneWifi.air = new ArrayList<ScanResult>(Arrays.asList(
                network("HomeRouter", "[WPA2-PSK-CCMP][ESS]", -50),
                network("wifi-cam-p2p", "[WPA2-PSK-CCMP][ESS]", -40),
                network("OfficeRouter", "[WPA-PSK-TKIP][ESS]", -70),
                network("CafeGuest", "[ESS]", -90)));
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity screen() {
        return app.screen();
    }

    private String text(int id) {
        return app.main.getString(id);
    }

    /**
     * The view is looked up on the current screen, so the id must belong to the screen the tab
     * shows now.
     */
    private void click(int id) {
        screen().findViewById(id).performClick();
        app.idle();
    }

    private void waitForScreen(Class<?> type) {
        app.waitFor(type.getSimpleName(), () -> type.isInstance(screen()));
    }

    private AlertDialog dialog() {
        // Throws ClassCastException if the latest dialog is a plain Dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        app.idle();
    }

    private void rowClick(int list, int position) {
        ListView rows = (ListView) screen().findViewById(list);
        // performItemClick needs a row view, so a fresh one is built from the adapter, with the
        // position doubling as the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        app.idle();
    }

    /** Wi-Fi tab, Next, the camera's AP is joined, its picture shows, Next: the router list. */
    private ListView toRouterStep() {
        app.main.findViewById(R.id.activity_group_radioButton1).performClick();
        app.idle();
        click(R.id.btnNext);
        click(R.id.btnNext1);
        waitForScreen(NormalModeStep3Activity.class);
        // WifiInfo returns the SSID in quotes, so a joined camera access point reads
        // "\"wifi-cam-p2p\"".
        assertEquals("\"wifi-cam-p2p\"", PhoneWifi.joined.getSSID());
        ImageView snapshot = (ImageView) screen().findViewById(R.id.imgSnapshot3);
        // The picture arrives in the background, so the test waits for a BitmapDrawable before
        // checking that it is 320 pixels wide.
        app.waitFor("the camera's picture", () -> snapshot.getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) snapshot.getDrawable()).getBitmap().getWidth());
        click(R.id.btnNext3);
        waitForScreen(CameraConnectListActivity.class);
        ListView routers = (ListView) screen().findViewById(R.id.WifilistView2);
        // The router list is filled only after the scan answers, 2 s of looper time later, so an
        // empty adapter is waited out.
        app.waitFor("the routers", () -> routers.getAdapter().getCount() > 0);
        return routers;
    }

    private void typeRouterPassword(String password, String again) {
        // Row 0 must be HomeRouter, which the dialog title confirms before any password is typed.
        rowClick(R.id.WifilistView2, 0);
        AlertDialog dialog = dialog();
        assertEquals("HomeRouter", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.etnpassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.etnpassword2)).setText(again);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private void typeSecurityCode(String code) {
        // Row 2 of the add-device list opens a dialog prefilled with the camera's current code,
        // setup123.
        rowClick(R.id.listview_add_normal_device, 2);
        EditText input = (EditText) dialog().findViewById(R.id.etnpushmessage);
        assertEquals("setup123", input.getText().toString());
        input.setText(code);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private void pressHeaderOk() {
        // The OK button lives in the main activity's header, outside the wizard screen, so it is
        // found through app.main.
        app.main.findViewById(R.id.btnSettingOK).performClick();
        app.idle();
    }

    /** The live threads that are running code of the given screen. */
    private static int threadsIn(Class<?> type) {
        int count = 0;
        // Each thread counts once, thanks to the break, however many frames match; the prefix also
        // matches inner and anonymous classes such as Name$1.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(type.getName())) {
                    count++;
                    break;
                }
        return count;
    }

    @Test
    public void wizardLinksTheCameraToTheRouterAndAddsItWithANewCode() {
        ListView routers = toRouterStep();
        // step 2's list of the networks named like the joined one shows the camera's network
        ListView joined = (ListView) app.group().getLocalActivityManager()
                .getActivity("NomalModeStep2Activity_1-2").findViewById(R.id.concurlistView);
        // Only the camera's network, wifi-cam-p2p, matches the joined one, so exactly one row is
        // shown.
        assertEquals(1, joined.getCount());
        List<String> listed = new ArrayList<String>();
        // The first text in each row is the network name; the camera's access point must be
        // absent, leaving the three routers.
        for (int i = 0; i < routers.getAdapter().getCount(); i++)
            listed.add(AppHarness.texts(routers.getAdapter().getView(i, null, routers)).get(0));
        assertEquals(Arrays.asList("HomeRouter", "OfficeRouter", "CafeGuest"), listed);

        typeRouterPassword("home-pass", "home-pass");
        waitForScreen(AddNormalDeviceActivity.class);
        // The camera is read only after every thread of the connect screen has ended, so its SSID
        // and password are final.
        app.waitFor("the connect dialog's threads to end",
                () -> threadsIn(CameraConnectListActivity.class) == 0);
        StandInCamera camera = Cameras.find(NEW);
        assertEquals("HomeRouter", camera.ssid);
        assertEquals("home-pass", camera.wifiPassword);
        // After linking the camera, the phone must have rejoined the router the user chose.
        assertEquals("\"HomeRouter\"", PhoneWifi.joined.getSSID());
        assertTrue(AppHarness.texts(screen().getWindow().getDecorView()).contains(NEW));

        typeSecurityCode("porch-8888");
        pressHeaderOk();

        app.waitFor("live view", () -> screen() instanceof LiveViewActivity);
        assertNotNull(app.group().getLocalActivityManager().getActivity("LiveViewActivity"));
        assertTrue(ShadowToast.showedToast(text(R.string.dialog_Change_PasswordSucceed)));
        assertEquals("porch-8888", camera.password);
        // The old code must no longer open the camera's view.
        assertFalse(camera.checkViewPassword("admin", "setup123"));
        assertEquals(NEW, CameraListActivity.DeviceList.get(0).UID);
        // Reaching connected shows the app reconnected using the new code.
        app.waitFor("connected with the new code", () -> CameraListActivity.DeviceList.get(0)
                .Status.equals(text(R.string.connstus_connected)));
        // try-with-resources closes the cursor before the finally block closes the database.
        SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication())
                .getReadableDatabase();
        try (Cursor row = db.rawQuery("SELECT dev_nickname, view_pwd FROM device WHERE dev_uid = ?",
                new String[] { NEW })) {
            assertTrue(row.moveToFirst());
            assertEquals("Camera1", row.getString(0));
            assertEquals("porch-8888", row.getString(1));
        } finally {
            db.close();
        }
    }

    @Test
    public void okAgainAfterATooLongCodeKeepsTheCameraCode() {
        toRouterStep();
        typeRouterPassword("home-pass", "home-pass");
        waitForScreen(AddNormalDeviceActivity.class);
        typeSecurityCode("0123456789abcdef");
        pressHeaderOk();
        assertEquals(text(R.string.tips_dev_security_code),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        pressHeaderOk();
        app.waitFor("the code request answered",
                () -> ShadowToast.showedToast(text(R.string.dialog_Change_PasswordSucceed)));
        assertEquals("setup123", Cameras.find(NEW).password);
    }

    @Test
    public void noCameraAccessPointWithinTheScanTimeGoesBack() {
        // Removing index 1 takes wifi-cam-p2p out of range, so no scan ever reports the camera.
        PhoneWifi.air.remove(1);
        app.main.findViewById(R.id.activity_group_radioButton1).performClick();
        app.idle();
        click(R.id.btnNext);
        click(R.id.btnNext1);
        // 31 s of looper time gives the wizard's search time to give up, toast and return to the
        // first step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(ShadowToast.showedToast(text(R.string.step_2_p2p_not_found)));
        assertTrue(screen() instanceof WIFISettingFirstStepActivity);
    }

    @Test
    public void routerPasswordsMustBeGivenAndMatch() {
        toRouterStep();
        typeRouterPassword("", "");
        assertTrue(ShadowToast.showedToast(text(R.string.dialog_Password_CanNotEmpty)));
        // The second entry is one character short, so the passwords differ.
        typeRouterPassword("home-pass", "home-pas");
        assertEquals(text(R.string.dialog_wrongpwd),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Half a second lets any posted work run; an empty ssid then shows nothing was sent to the
        // camera.
        app.run(500);
        assertEquals("", Cameras.find(NEW).ssid);
        assertTrue(screen() instanceof CameraConnectListActivity);
    }

    @Test
    public void aCameraAlreadyOnARouterSendsTheUserBackToTheFirstStep() {
        // Set before the wizard runs, so the camera already reports a router and the uid_exist
        // notice appears once the router step opens.
        Cameras.find(NEW).ssid = "OfficeRouter";
        toRouterStep();
        AlertDialog notice = dialog();
        assertEquals(text(R.string.uid_exist), shadowOf(notice).getTitle().toString());
        press(notice, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen() instanceof WIFISettingFirstStepActivity);
    }

    @Test
    public void theConcurrentStepPollsWithOneThreadAfterAPauseAndResume() {
        app.main.findViewById(R.id.activity_group_radioButton1).performClick();
        app.idle();
        // The step is started directly as a child of the tab group, skipping the earlier wizard
        // steps.
        app.group().startChildActivity("ConcurrentModeStep3Activity",
                new Intent(app.main, ConcurrentModeStep3Activity.class));
        app.waitFor("the camera's picture", () -> ((ImageView) screen()
                .findViewById(R.id.imgSnapshot3)).getDrawable() instanceof BitmapDrawable);
        // the tab group pauses and resumes the step, as when the phone's screen goes off and on
        app.group().getLocalActivityManager().dispatchPause(false);
        app.group().getLocalActivityManager().dispatchResume();
        // After the pause and resume exactly one poller must remain; the older one has to end, not
        // run beside the new one.
        app.waitFor("the older poller to end",
                () -> threadsIn(ConcurrentModeStep3Activity.class) == 1);
    }
}
