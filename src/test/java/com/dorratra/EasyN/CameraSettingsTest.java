/*
 * Drives the camera settings tab end to end under Robolectric: each test builds a SettingsTab over
 * a fresh temporary folder, sometimes seeding camera properties as "camera.N.key=value" strings,
 * then signs in to a camera row and walks its menu pages. Results are read back from the tab's
 * toasts, alert dialogs, the current screen, the list's status text and the StandInCamera that
 * Cameras.find returns for a UID. Replies from the camera are awaited with tab.app.waitFor, and
 * page timeouts are reached by idling the main looper for thirty seconds. The tab field is shared
 * by each test and its helpers and is closed after every test.
 */
package com.dorratra.EasyN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.camera.Cameras;
import standin.camera.StandInCamera;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Assigned by the first statement of each test; tearDown, edit, ok and openWithoutItsCamera
     * all use it.
     */
    private SettingsTab tab;

    @After
    public void tearDown() {
        // Closing here rather than inside each test means it also runs when an assertion fails
        // midway.
        tab.close();
    }

    @Test
    public void signingInOpensTheMenuAndLeavingTheTabSignsOut() throws Exception {
        tab = new SettingsTab(tmp.getRoot());
        tab.signIn(0, "admin", "admin");
        MainSettingActivity menu = tab.await(MainSettingActivity.class);
        // The success toast is read only once MainSettingActivity is on screen, so it belongs to
        // this sign-in.
        assertEquals(tab.text(R.string.dialog_login_success), tab.toast());
        // The camera's menu must list eight rows; other tests open rows by their index in this
        // list (0, 1, 2, 3, 4 and 6).
        assertEquals(8, ((ListView) menu.findViewById(R.id.mainlistview)).getAdapter().getCount());
        assertTrue(tab.shown().contains(tab.text(R.string.date_time)));

        // Switching to the first tab leaves the settings tab, which must sign the camera out, as
        // the logout toast shows.
        tab.selectTab(R.id.activity_group_radioButton0);
        tab.app.waitFor("signed out", () -> tab.text(R.string.dialog_logout_success).equals(tab.toast()));
    }

    @Test
    public void aConnectedStatusHeldAsItsOwnCopyOfTheTextStillOpensTheSignIn() throws Exception {
        tab = new SettingsTab(tmp.getRoot());
        String connected = tab.text(R.string.connstus_connected);
        // new String gives a text equal to the connected status but a distinct object, so the menu
        // still opening shows the status is compared by content, not by reference.
        CameraListActivity.DeviceList.get(0).Status = new String(connected);
        tab.signIn(0, "admin", "admin");
        tab.await(MainSettingActivity.class);
    }

    @Test
    public void aWrongPasswordAnotherSignedInUserOrAnOfflineCameraKeepTheMenuClosed() throws Exception {
        tab = new SettingsTab(tmp.getRoot());
        // After a wrong password the refusal dialog must appear, and it is dismissed before the
        // next attempt.
        tab.signIn(0, "admin", "guess");
        tab.app.waitFor("the refusal", () -> tab.dialog().isShowing()
                && tab.message().equals(tab.text(R.string.dialog_login_fail)));
        tab.press(tab.dialog(), DialogInterface.BUTTON_POSITIVE);

        // A second MyCamera session to the same camera, signed in with the view password, acts as
        // another phone; after its request the tab's sign-in must be refused with the one-in-login
        // text.
        MyCamera other = new MyCamera("Other phone", AppHarness.FRONT, "admin", "12345678");
        other.connect(AppHarness.FRONT);
        other.start(Camera.DEFAULT_AV_CHANNEL, "admin", "12345678");
        other.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1318,
                AVIOCTRLDEFs.SMsgAVIoctrlGetSetIntoViewCamInfoReq.parseContent(1));
        tab.signIn(0, "admin", "admin");
        tab.app.waitFor("someone else signed in", () -> tab.dialog().isShowing()
                && tab.message().equals(tab.text(R.string.dialog_one_in_login)));
        tab.press(tab.dialog(), DialogInterface.BUTTON_POSITIVE);
        other.disconnect();

        // Once the camera shows as disconnected, a sign-in must open no new dialog: the latest
        // dialog is still the earlier one and the screen stays SettingListActivity.
        Cameras.find(AppHarness.FRONT).reboot();
        tab.app.waitFor("offline", () -> tab.status(0).equals(tab.text(R.string.connstus_disconnect)));
        AlertDialog last = tab.dialog();
        tab.signIn(0, "admin", "admin");
        assertSame(last, tab.dialog());
        assertTrue(tab.screen() instanceof SettingListActivity);
    }

    @Test
    public void cameraInformationShowsWhatTheCameraSends() throws Exception {
        // These properties configure camera 1, the row at index 0; the MAC must appear without its
        // colons, as 001122334401.
        tab = new SettingsTab(tmp.getRoot(), "camera.1.ip=10.0.0.7", "camera.1.mac=00:11:22:33:44:01",
                "camera.1.model=0101V1", "camera.1.firmware=2.1.4");
        tab.open(0, 0, CamInfoActivity.class);
        // The firmware text is awaited first because the information arrives from the camera after
        // the page opens; the other three fields are checked once it is there.
        tab.app.waitFor("the information", () -> tab.shown().contains("2.1.4"));
        assertTrue(tab.shown().containsAll(Arrays.asList("10.0.0.7", "001122334401", "0101V1")));
    }

    @Test
    public void rebootReturnsToTheCameraListWhileTheCameraRestarts() throws Exception {
        tab = new SettingsTab(tmp.getRoot());
        tab.signIn(0, "admin", "admin");
        tab.await(MainSettingActivity.class).findViewById(R.id.btnReboot).performClick();
        tab.await(SettingListActivity.class);
        tab.app.waitFor("the camera drops", () -> tab.status(0).equals(tab.text(R.string.connstus_disconnect)));
        // SearchLAN finding exactly one camera again marks the end of the restart.
        tab.app.waitFor("the camera is back", () -> com.tutk.IOTC.Camera.SearchLAN().length == 1);
    }

    @Test
    public void theCameraMovesToTheRouterChosenFromItsPagedList() throws Exception {
        // HomeRouter is entry 0 and the loop adds entries 1 to 59, so the list holds 60 routers
        // and row 42 is Neighbour-router-number-42.
        StringBuilder routers = new StringBuilder("camera.1.routers=HomeRouter");
        for (int i = 1; i < 60; i++)
            routers.append(",Neighbour-router-number-").append(i);
        tab = new SettingsTab(tmp.getRoot(), routers.toString());
        ChangeWifiRouterActivity page = tab.open(0, 1, ChangeWifiRouterActivity.class);
        tab.app.waitFor("the routers", () -> page.findViewById(R.id.WifilistView2) != null);
        ListView list = (ListView) page.findViewById(R.id.WifilistView2);
        assertEquals(60, list.getAdapter().getCount());
        assertTrue(tab.shown().contains("Neighbour-router-number-59"));

        SettingsTab.tap(list, 42);
        // Confirming with both password fields left empty must show the empty-password toast; the
        // row is then tapped again to get a fresh dialog.
        tab.press(tab.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(tab.text(R.string.dialog_Password_CanNotEmpty), tab.toast());
        SettingsTab.tap(list, 42);
        ((EditText) tab.dialog().findViewById(R.id.etnpassword)).setText("secret42");
        ((EditText) tab.dialog().findViewById(R.id.etnpassword2)).setText("secret42");
        tab.press(tab.dialog(), DialogInterface.BUTTON_POSITIVE);
        // After a valid choice the tab returns to the camera list with the camera shown as
        // disconnected, while the StandInCamera now holds the chosen SSID and password.
        tab.await(SettingListActivity.class);
        assertEquals(tab.text(R.string.connstus_disconnect), tab.status(0));
        assertEquals("Neighbour-router-number-42", Cameras.find(AppHarness.FRONT).ssid);
        assertEquals("secret42", Cameras.find(AppHarness.FRONT).wifiPassword);
    }

    @Test
    public void aRouterListArrivingAfterTheTimeoutLeavesTheReconnectAlert() throws Exception {
        tab = new SettingsTab(tmp.getRoot(), "camera.1.routers=HomeRouter");
        CountDownLatch late = new CountDownLatch(1);
        // a listener before the page's: the camera's list reaches the page only when it is let go
        Object slow = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IRegisterIOTCListener.class }, (self, call, args) -> {
                    // Only receiveIOCtrlData calls whose third argument is 1309 block, for at most
                    // 60 seconds, until the latch is counted down; every other call returns at
                    // once.
                    if (call.getName().equals("receiveIOCtrlData") && (int) args[2] == 1309)
                        late.await(60, TimeUnit.SECONDS);
                    // equals is answered by identity, so code comparing listeners finds this proxy
                    // equal only to itself; every other method gets null.
                    return call.getName().equals("equals") ? self == args[0] : null;
                });
        CameraListActivity.CameraList.get(0).registerIOTCListener((IRegisterIOTCListener) slow);
        tab.open(0, 1, ChangeWifiRouterActivity.class);
        // Thirty seconds of main-looper time pass while the router list is still held back, so the
        // page gives up and shows the reconnect alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(tab.text(R.string.dialog_reconnect_msg), tab.message());
        // The held reply is released and given a second to reach the page; the alert must still be
        // there and its OK must still lead back to the camera list.
        late.countDown();
        tab.app.run(1000);
        tab.press(tab.dialog(), DialogInterface.BUTTON_POSITIVE);
        tab.await(SettingListActivity.class);
    }

    @Test
    public void newPasswordsPassTheLengthChecksAndTheAppReconnectsWithTheNewViewPassword()
            throws Exception {
        tab = new SettingsTab(tmp.getRoot());
        // Row 6 of the menu opens the password page; the view password 12345678 appears once the
        // camera's answer is shown.
        ManagementPasswordActivity page = tab.open(0, 6, ManagementPasswordActivity.class);
        tab.app.waitFor("the passwords", () -> tab.shown().contains("12345678"));
        // listviewitem2_1 holds the admin name in row 0 and the admin password in row 1;
        // listviewitem2_2 holds the view password in row 0.
        ListView admin = (ListView) page.findViewById(R.id.listviewitem2_1);
        ListView view = (ListView) page.findViewById(R.id.listviewitem2_2);
        edit(admin, 0, "a");
        // A one-letter admin name fails the length check when OK is pressed; the name is then set
        // to boss.
        assertEquals(tab.text(R.string.tips_mag_name_too_short_or_long), ok());
        edit(admin, 0, "boss");
        edit(admin, 1, "bosspass");
        // For "short" (5 letters) the latest dialog must be the one titled with the
        // change-password text, not an alert.
        edit(view, 0, "short");
        assertEquals(tab.text(R.string.dialog_Change_CamPW), shadowOf(tab.dialog()).getTitle().toString());
        // "sixteen-letters!" is 16 characters and is refused as too long when OK is pressed.
        edit(view, 0, "sixteen-letters!");
        assertEquals(tab.text(R.string.tips_password_too_long), ok());

        // refused99 is typed, but a failure reply is delivered to the app directly, so the page
        // must show the failure toast, keep the stored view password and stay open.
        edit(view, 0, "refused99");
        // the camera's answer to a password write, with a failure status
        CameraListActivity.CameraList.get(0).deliverIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1297, new byte[] { 1, 0, 0, 0 });
        tab.app.waitFor("the refusal",
                () -> tab.text(R.string.dialog_Change_PasswordFail).equals(tab.toast()));
        assertEquals("12345678", CameraListActivity.DeviceList.get(0).View_Password);
        assertTrue(tab.screen() instanceof ManagementPasswordActivity);

        // A valid view password confirmed with OK returns to the camera list and the app
        // reconnects; the camera, the device entry and the device table's view_pwd column must
        // then all hold the new values.
        edit(view, 0, "newview99");
        ok();
        tab.await(SettingListActivity.class);
        tab.app.waitFor("reconnected", () -> tab.status(0).equals(tab.text(R.string.connstus_connected)));
        StandInCamera camera = Cameras.find(AppHarness.FRONT);
        assertEquals("boss", camera.admin);
        assertEquals("bosspass", camera.adminPassword);
        assertTrue(camera.checkViewPassword("admin", "newview99"));
        assertEquals("newview99", CameraListActivity.DeviceList.get(0).View_Password);
        // The database is opened with the main activity as context and read straight from the
        // device table.
        SQLiteDatabase db = new DatabaseManager(tab.app.main).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT view_pwd FROM device", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("newview99", c.getString(0));
        }
    }

    private void edit(ListView list, int row, String value) {
        // Taps the row, types the value into the edit dialog's etnpushmessage field and confirms
        // with the positive button.
        SettingsTab.tap(list, row);
        ((EditText) tab.dialog().findViewById(R.id.etnpushmessage)).setText(value);
        tab.press(tab.dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    // presses the title bar's OK and gives back the alert it shows
    private String ok() {
        tab.app.main.findViewById(R.id.btnSettingOK).performClick();
        tab.app.idle();
        // Gives null when the click left no dialog showing, so a comparison with an alert text
        // fails plainly.
        return tab.dialog().isShowing() ? tab.message() : null;
    }

    @Test
    public void aPageOfACameraOfflineOrNotAnsweringAsksToReconnect() throws Exception {
        // Row 1 is a second camera with the NEW UID and its own password.
        tab = new SettingsTab(tmp.getRoot(), "camera.2.uid=" + AppHarness.NEW,
                "camera.2.password=87654321");
        tab.signIn(0, "admin", "admin");
        ListView menu = (ListView) tab.await(MainSettingActivity.class).findViewById(R.id.mainlistview);
        Cameras.find(AppHarness.FRONT).reboot();
        tab.app.waitFor("offline", () -> tab.status(0).equals(tab.text(R.string.connstus_disconnect)));
        // Row 6 of a camera already offline shows the reconnect alert after a single idle.
        SettingsTab.tap(menu, 6);
        tab.app.idle();
        assertEquals(tab.text(R.string.dialog_reconnect_msg), tab.message());
        tab.press(tab.dialog(), DialogInterface.BUTTON_POSITIVE);
        tab.await(SettingListActivity.class);

        tab.signIn(1, "admin", "admin");
        menu = (ListView) tab.await(MainSettingActivity.class).findViewById(R.id.mainlistview);
        // This camera is rebooted without waiting for it to drop, so row 0 still opens
        // CamInfoActivity and only the 30-second wait brings the alert.
        Cameras.find(AppHarness.NEW).reboot();
        SettingsTab.tap(menu, 0);
        tab.app.idle();
        assertTrue(tab.screen() instanceof CamInfoActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(tab.text(R.string.dialog_reconnect_msg), tab.message());
        tab.press(tab.dialog(), DialogInterface.BUTTON_POSITIVE);
        tab.await(SettingListActivity.class);
    }

    @Test
    public void pagesOfACameraMissingFromTheCameraListCloseOnBackAndOnTheReconnectAlert()
            throws Exception {
        String[] uids = { AppHarness.FRONT, AppHarness.GARDEN, AppHarness.NEW };
        tab = new SettingsTab(tmp.getRoot(), "camera.2.uid=" + uids[1], "camera.2.password=87654321",
                "camera.3.uid=" + uids[2], "camera.3.password=87654321");
        // Camera i later opens rows[i], so each of the three pages is tried once more for a
        // missing camera that has gone offline.
        int[] rows = { 3, 2, 4 }; // video, phone alerts, SD recording
        tab.signIn(0, "admin", "admin");
        // With camera 0 online, each page opened without its camera must still close on back.
        for (int row : rows) {
            openWithoutItsCamera(0, row);
            tab.back();
        }
        // Camera 0 is already signed in from above; cameras 1 and 2 are signed in here. Each is
        // rebooted and awaited as disconnected, and its page must then show the reconnect alert
        // whose OK returns to the list.
        for (int i = 0; i < 3; i++) {
            final int camera = i;
            if (i > 0)
                tab.signIn(i, "admin", "admin");
            tab.await(MainSettingActivity.class);
            Cameras.find(uids[i]).reboot();
            tab.app.waitFor("offline", () -> tab.status(camera).equals(tab.text(R.string.connstus_disconnect)));
            openWithoutItsCamera(i, rows[i]);
            assertEquals(tab.text(R.string.dialog_reconnect_msg), tab.message());
            tab.press(tab.dialog(), DialogInterface.BUTTON_POSITIVE);
            tab.await(SettingListActivity.class);
        }
    }

    // opens a row of the camera's menu while the camera is not in the app's camera list
    private void openWithoutItsCamera(int camera, int row) {
        // The MyCamera is removed only while the tap runs and is put back at the same index before
        // idle, so the tap's own handling sees the list without it and later steps see it
        // restored.
        MyCamera taken = CameraListActivity.CameraList.remove(camera);
        SettingsTab.tap((ListView) tab.await(MainSettingActivity.class).findViewById(R.id.mainlistview), row);
        CameraListActivity.CameraList.add(camera, taken);
        tab.app.idle();
    }

    @Test
    public void aFirstCardReplyAfterTheWaitRanOutLeavesTheReconnectAlert() throws Exception {
        tab = new SettingsTab(tmp.getRoot());
        tab.signIn(0, "admin", "admin");
        ListView menu = (ListView) tab.await(MainSettingActivity.class).findViewById(R.id.mainlistview);
        // The camera is rebooted before the tap, so the recording page opens but gets no first
        // answer within 30 seconds.
        Cameras.find(AppHarness.FRONT).reboot();
        SettingsTab.tap(menu, 4);
        tab.app.idle();
        assertTrue(tab.screen() instanceof RecordingSettingActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(tab.text(R.string.dialog_reconnect_msg), tab.message());
        // the camera's first answer comes only now
        Cameras.find(AppHarness.FRONT).request(CameraListActivity.CameraList.get(0),
                Camera.DEFAULT_AV_CHANNEL, 1290, new byte[0]);
        // Half a second lets that reply reach the page; the alert's OK must still return to the
        // camera list.
        tab.app.run(500);
        tab.press(tab.dialog(), DialogInterface.BUTTON_POSITIVE);
        tab.await(SettingListActivity.class);
    }
}
