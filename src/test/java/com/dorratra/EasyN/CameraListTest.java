/*
 * Drives the camera list, add and edit screens the way a user does: taps on list rows, row dialogs
 * that take typed values, the long-press menu and the alert dialogs that follow. Each test starts
 * from a fresh AppHarness and stores any cameras it needs in the device table first. It then
 * checks results in three places: the static CameraListActivity.DeviceList, the device table read
 * back by stored, and the per-camera folders under CameraListActivity.strPath. CameraConnectTest
 * also calls the static helpers at the end, so their behaviour, such as the row offset in menu, is
 * shared.
 */
package com.dorratra.EasyN;

import static com.dorratra.EasyN.AppHarness.FRONT;
import static com.dorratra.EasyN.AppHarness.GARDEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.camera.Cameras;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    private AppHarness app;

    @Before
    public void setUp() {
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void addsACameraTypedInTheRowDialogs() {
        app.start();
        openAddScreen(app);
        // Rows 0, 1 and 2 of the add list take the UID, the nickname and the view password.
        type(app, R.id.listview_add_device, 0, GARDEN);
        type(app, R.id.listview_add_device, 1, "Garden");
        type(app, R.id.listview_add_device, 2, "garden88");
        click(app, R.id.btnOK);

        assertEquals(app.main.getString(R.string.tips_add_camera_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen() instanceof CameraListActivity);
        waitForStatus(app, 0, R.string.connstus_connected);
        assertEquals("Garden", stored("dev_nickname", GARDEN));
        assertEquals("garden88", stored("view_pwd", GARDEN));
        // Adding a camera also creates a folder named after its nickname.
        assertTrue(folder("Garden").isDirectory());
    }

    @Test
    public void addsACameraPickedFromTheLanSearch() {
        app.store("Front", FRONT, "12345678");
        app.start();
        openAddScreen(app);
        click(app, R.id.btnSearch);
        ListView found = (ListView) latest().findViewById(R.id.lstSearchResult);
        // The result count must match Cameras.onLan(), so a camera not on the LAN is left out.
        assertEquals(Cameras.onLan().size(), found.getAdapter().getCount());
        tapItem(app, found, 0);     // FRONT, already in the list
        assertEquals(app.main.getString(R.string.tips_add_camera_duplicated), message());

        // Picking a result that is not stored yet fills row 0 with its UID and leaves the password
        // for the user to type.
        tapItem(app, found, 1);
        assertEquals(GARDEN, rowValue(app, R.id.listview_add_device, 0));
        type(app, R.id.listview_add_device, 2, "garden88");
        click(app, R.id.btnOK);
        waitForStatus(app, 1, R.string.connstus_connected);
        assertEquals(GARDEN, CameraListActivity.DeviceList.get(1).UID);
    }

    @Test
    public void addRefusesWhatItsChecksRefuse() {
        app.store("Front", FRONT, "12345678");
        app.start();
        openAddScreen(app);
        int listId = R.id.listview_add_device;
        // A 5-character UID is refused as soon as its row dialog is confirmed, before any OK
        // press.
        type(app, listId, 0, "SHORT");
        assertEquals(app.main.getString(R.string.tips_dev_uid_character_), message());
        // Each case is a row, a value and the message expected after pressing OK; null means type
        // only. The order matters: each OK press shows the first check still failing, so the name
        // is checked before the UID. The 16-character code is one over
        // InputStringLenDef.D_MaxInput_ViewPassword. The lower-case FRONT UID and the upper-case
        // FRONT nickname both count as duplicates of the stored camera.
        Object[][] cases = {
            { 1, "", R.string.tips_camera_name },
            { 1, "G", R.string.tips_name_too_short_or_long },
            { 1, "Garden", R.string.tips_dev_uid_character_ },
            { 0, "", R.string.tips_dev_uid },
            { 0, GARDEN, null },
            { 2, "0123456789abcdef", R.string.tips_password_too_long },
            { 2, "garden88", null },
            { 0, FRONT.toLowerCase(), R.string.tips_add_camera_duplicated },
            { 0, GARDEN, null },
            { 1, "FRONT", R.string.tips_add_camera_nickname_duplicated },
        };
        for (Object[] c : cases) {
            type(app, listId, (Integer) c[0], (String) c[1]);
            if (c[2] == null)
                continue;
            click(app, R.id.btnOK);
            assertEquals(app.main.getString((Integer) c[2]), message());
        }
        // None of the refusals may leave the add screen or store anything.
        assertTrue(app.screen() instanceof AddDeviceActivity);
        assertNull(stored("dev_nickname", GARDEN));
        assertEquals(1, CameraListActivity.DeviceList.size());
    }

    @Test
    public void reconnectFromTheMenuTriesTheCameraAgain() {
        app.store("Garden", GARDEN, "old-code");
        app.start();
        waitForStatus(app, 0, R.string.connstus_wrong_password);
        // The row still holds old-code, so only a fresh attempt made after the camera takes that
        // code can connect; menu item 0 must start one.
        Cameras.find(GARDEN).password = "old-code";   // the camera's code was set back
        menu(app, 0, 0);
        waitForStatus(app, 0, R.string.connstus_connected);
    }

    @Test
    public void editRenamesAndReconnectsWithTheNewCode() {
        app.store("Front", FRONT, "old-code");
        app.start();
        waitForStatus(app, 0, R.string.connstus_wrong_password);
        menu(app, 0, 1);
        assertTrue(app.screen() instanceof EditDeviceActivity);
        type(app, R.id.listview_edit_device, 1, "Porch");
        type(app, R.id.listview_edit_device, 2, "12345678");
        click(app, R.id.btnOK);

        assertTrue(app.screen() instanceof CameraListActivity);
        waitForStatus(app, 0, R.string.connstus_connected);
        assertTrue(AppHarness.texts(list(app)).contains("Porch"));
        // Renaming moves the camera's folder: Porch must exist afterwards and Front must be gone.
        assertTrue(folder("Porch").isDirectory());
        assertFalse(folder("Front").exists());
        assertEquals("Porch", stored("dev_nickname", FRONT));

        // the row's edit area opens the same screen; a wrong code shows as wrong password
        list(app).getChildAt(2).findViewById(R.id.eventLayout).performClick();
        app.idle();
        type(app, R.id.listview_edit_device, 2, "bad-code");
        click(app, R.id.btnOK);
        waitForStatus(app, 0, R.string.connstus_wrong_password);
        // The new code is stored even though the camera refuses it.
        assertEquals("bad-code", stored("view_pwd", FRONT));
    }

    @Test
    public void editTakesACodeThatDiffersOnlyInCaseAndRefusesAnotherCamerasName() {
        app.store("Front", FRONT, "12345678");
        app.store("Garden", GARDEN, "GARDEN88");
        app.start();
        // GARDEN88 differs from the camera's code only in case and is refused, so the camera
        // compares codes exactly.
        waitForStatus(app, 1, R.string.connstus_wrong_password);
        menu(app, 1, 1);
        type(app, R.id.listview_edit_device, 1, "Front");
        type(app, R.id.listview_edit_device, 2, "garden88");
        click(app, R.id.btnOK);
        // Taking the other camera's nickname is refused and leaves the stored row unchanged. The
        // typed values stay in the dialog, so only the name needs retyping.
        assertEquals(text(R.string.tips_add_camera_nickname_duplicated), message());
        assertEquals("Garden", stored("dev_nickname", GARDEN));

        type(app, R.id.listview_edit_device, 1, "Garden");
        click(app, R.id.btnOK);
        waitForStatus(app, 1, R.string.connstus_connected);
        assertEquals("garden88", stored("view_pwd", GARDEN));
    }

    @Test
    public void aRecreatedAppLeavesNoCheckThreadOfTheOldList() {
        app.start();
        // The thread is read before recreate, because recreate replaces the screen that holds this
        // field.
        Thread old = ReflectionHelpers.getField(app.screen(), "checkThread");
        app.controller.recreate();
        app.main = app.controller.get();
        // The old list's thread must stop by itself after recreate; waitFor fails after 20 s if it
        // does not.
        app.waitFor("the old list's check thread to end", () -> !old.isAlive());
        assertTrue(app.screen() instanceof CameraListActivity);
    }

    @Test
    public void removeDropsTheRowTheStoredCameraAndOnRequestItsFiles() {
        app.store("Front", FRONT, "12345678");
        app.store("Garden", GARDEN, "garden88");
        app.start();
        assertTrue(folder("Front").isDirectory());
        menu(app, 0, 3);
        // The confirm text is the prompt string followed directly by the nickname.
        assertEquals(text(R.string.tips_remove_camera_confirm_) + "Front", message());
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals(1, CameraListActivity.DeviceList.size());
        assertEquals("Garden", CameraListActivity.DeviceList.get(0).NickName);
        assertNull(stored("dev_nickname", FRONT));

        // The question about deleting files comes only after the row is gone, so the test polls
        // for it.
        app.waitFor("the files question",
                () -> text(R.string.tips_remove_camera_files_confirm).equals(message()));
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        // Only the removed camera's folder is deleted.
        assertFalse(folder("Front").exists());
        assertTrue(folder("Garden").isDirectory());
        assertFalse(AppHarness.texts(list(app)).contains("Front"));
    }

    @Test
    public void anEventFromACameraBringsANotificationThatOpensItsEvents() {
        app.store("Front", FRONT, "12345678");
        app.start();
        waitForStatus(app, 0, R.string.connstus_connected);
        // The flag word is raised on the camera; the title, text and notification id 1 below are
        // what the app builds from it for this camera.
        Cameras.find(FRONT).raiseEvent(1 | 4);
        NotificationManager manager = (NotificationManager) app.main
                .getSystemService(Context.NOTIFICATION_SERVICE);
        app.waitFor("the notification", () -> shadowOf(manager).getNotification(1) != null);

        Notification n = shadowOf(manager).getNotification(1);
        assertEquals("Event from Front", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Last event: Camera moved  Power  ",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The check allows up to 60 s between the event and this line.
        assertTrue(Math.abs(n.when - System.currentTimeMillis()) < 60000);   // the event's time
        // Opening the notification must reach the event list of this camera, identified by both
        // its UID and the row's UUID.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EventListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(FRONT, open.getStringExtra("dev_uid"));
        assertEquals(CameraListActivity.DeviceList.get(0).UUID, open.getStringExtra("dev_uuid"));
    }

    @Test
    public void aCameraWithAnUnusableCardAsksToFormatIt() {
        app.store("Garden", GARDEN, "garden88");
        app.start();
        // latest() is null until some dialog has been shown, hence the check before reading its
        // title.
        app.waitFor("the format prompt", () -> latest() != null
                && text(R.string.dialog_FormatSDCard).equals(shadowOf(latest()).getTitle().toString()));
        AlertDialog prompt = latest();
        ((CheckBox) prompt.findViewById(R.id.chbShowTipsFormatSDCard)).setChecked(false);
        // With the show-again box cleared, formatting must store "0" in ask_format_sdcard and
        // leave the camera's card in the inserted state.
        prompt.findViewById(R.id.btnFormatSDCard).performClick();
        app.waitFor("the result", () -> text(R.string.tips_format_sdcard_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", stored("ask_format_sdcard", GARDEN));
        assertEquals(standin.camera.StandInCamera.SD_INSERTED, Cameras.find(GARDEN).sdState);
    }

    @Test
    public void rowsShowEachStateAndATapOnAnOfflineCameraOnlyMovesTheFocus() {
        app.store("Nobody", "EASYNTESTCAM00000099", "12345678");
        app.store("Garden", GARDEN, "wrong-code");
        app.store("Front", FRONT, "12345678");
        app.start();
        waitForStatus(app, 2, R.string.connstus_connected);
        // Rows 0 to 2 hold an unknown UID, a wrong code and a connected camera, and each gets its
        // own icon.
        assertEquals(R.drawable.gy_30_30, icon(app, 0));
        assertEquals(R.drawable.y30_30, icon(app, 1));
        assertEquals(R.drawable.g30_30, icon(app, 2));

        // Position 2 is the first camera row, the offline Nobody. The tap keeps the list open,
        // marks row 0 with the focus icon and saves 0 as intFocusIndex; getInt's default of -1
        // shows that the value was really written.
        tapItem(app, list(app), 2);
        assertTrue(app.screen() instanceof CameraListActivity);
        assertEquals(R.drawable.gyr30_30, icon(app, 0));
        assertEquals(0, app.main.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("intFocusIndex", -1));
    }

    // ---- helpers, shared with QrCodeTest ----

    static void openAddScreen(AppHarness app) {
        // Position 0 of the camera list is the row that opens the add screen.
        tapItem(app, list(app), 0);
        assertTrue(app.screen() instanceof AddDeviceActivity);
    }

    static ListView list(AppHarness app) {
        return (ListView) app.screen().findViewById(R.id.lstCameraList);
    }

    static void tapItem(AppHarness app, ListView list, int position) {
        // The click uses a fresh row view built from the adapter, so it works whether or not the
        // row is laid out on screen; the id passed equals the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        app.idle();
    }

    // long-presses camera row i and picks a menu item
    static void menu(AppHarness app, int i, int item) {
        ListView list = list(app);
        // Camera row i sits at adapter position i + 2, the same offset icon uses. The view
        // argument is null, so the listener must work without it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i + 2, i + 2);
        // The long press shows a list dialog, and item picks its entry by index.
        shadowOf(latest()).clickOnItem(item);
        app.idle();
    }

    // types a value into a row's dialog and confirms it
    static void type(AppHarness app, int listId, int row, String value) {
        tapItem(app, (ListView) app.screen().findViewById(listId), row);
        // Each row opens a dialog with one text field. The positive button confirms it, and the
        // screen checks the value at that moment.
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.etnpushmessage)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    static String rowValue(AppHarness app, int listId, int row) {
        ListView list = (ListView) app.screen().findViewById(listId);
        // The value is read from a freshly built row view, so it reflects the adapter's data
        // rather than what is drawn.
        return ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.chkbox_list_item3)).getText().toString();
    }

    static void click(AppHarness app, int id) {
        app.screen().findViewById(id).performClick();
        app.idle();
    }

    static AlertDialog latest() {
        // Returns the most recent alert dialog of the run, or null if none has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        // A dialog without a message gives the string "null", not null.
        return latest() == null ? null : String.valueOf(shadowOf(latest()).getMessage());
    }

    static void waitForStatus(AppHarness app, int i, int status) {
        String want = app.main.getString(status);
        // The size is checked first because rows can be missing while the list loads or after a
        // removal.
        app.waitFor(want, () -> CameraListActivity.DeviceList.size() > i
                && want.equals(CameraListActivity.DeviceList.get(i).Status));
    }

    static String stored(String column, String uid) {
        SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication())
                .getReadableDatabase();
        // The column name is joined into the SQL, so it must be one of the table's column names;
        // the UID goes in as a bound argument.
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM device WHERE dev_uid = ?",
                new String[] { uid })) {
            // null means no stored row has that UID.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private int icon(AppHarness app, int i) {
        ListView list = list(app);
        // Returns the drawable resource the row's icon background was created from.
        return shadowOf(list.getAdapter().getView(i + 2, null, list).findViewById(R.id.img)
                .getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return app.main.getString(id);
    }

    private static File folder(String nickname) {
        // strPath is used as a prefix with nothing added, so the folder is strPath followed
        // directly by the nickname.
        return new File(CameraListActivity.strPath + nickname);
    }
}
