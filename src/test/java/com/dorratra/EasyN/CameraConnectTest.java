/*
 * Tests how the camera list connects stored cameras. Each test stores rows in the device table
 * through AppHarness.store, starts the app, and polls the static CameraListActivity.DeviceList.
 * Its Status strings are compared with the app's own string resources. waitFor fails after 20 s,
 * so every expected state must arrive within that time. Cameras.find lets a test change a camera's
 * behaviour before or during the run.
 */
package com.dorratra.EasyN;

import static com.dorratra.EasyN.AppHarness.FRONT;
import static com.dorratra.EasyN.AppHarness.GARDEN;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.camera.Cameras;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraConnectTest {
    private AppHarness app;

    @Before
    public void setUp() {
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String status(int i) {
        return CameraListActivity.DeviceList.get(i).Status;
    }

    private String text(int id) {
        return app.main.getString(id);
    }

    @Test
    public void storedCamerasConnectOneAfterAnotherWithTheirOwnResult() {
        app.store("Nobody", "EASYNTESTCAM00000099", "12345678");
        app.store("Garden", GARDEN, "wrong-code");
        app.store("Front", FRONT, "12345678");
        app.start();
        // Rows follow store order: row 0 is an unknown UID, row 1 has the wrong code and row 2 is
        // FRONT with its right code.
        app.waitFor("the third camera to connect",
                () -> status(2).equals(text(R.string.connstus_connected)));

        assertEquals(text(R.string.connstus_unknown_device), status(0));
        assertEquals(text(R.string.connstus_wrong_password), status(1));
        List<String> shown = AppHarness.texts(app.screen().getWindow().getDecorView());
        // There are three rows, but the Wi-Fi mode tip must appear only once among the visible
        // texts.
        assertEquals(1, java.util.Collections.frequency(shown, text(R.string.tips_mode_Wifi)));
        // The model name may arrive after the connected status, so the test polls the device table
        // for it.
        app.waitFor("the model name", () -> "0107V1".equals(storedModel(FRONT)));
        assertEquals("0107V1", CameraListActivity.ModuleNameList.get(2));
    }

    @Test
    public void removingACameraAboveTheOneConnectingSkipsNoOtherCamera() {
        app.store("Nobody", "EASYNTESTCAM00000099", "12345678");
        app.store("Front", FRONT, "12345678");
        app.store("Garden", GARDEN, "garden88");
        app.store("New", AppHarness.NEW, "setup123");
        app.start();
        app.waitFor("the second camera to connect",
                () -> status(1).equals(text(R.string.connstus_connected)));
        // Row 0, the unknown UID, is removed while the others are still connecting. Afterwards
        // rows 0 to 2 are FRONT, GARDEN and NEW, and each must still reach connected.
        CameraListTest.menu(app, 0, 3); // remove the first while the pass goes on
        CameraListTest.latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals(3, CameraListActivity.DeviceList.size());
        for (int i = 0; i < 3; i++)
            CameraListTest.waitForStatus(app, i, R.string.connstus_connected);
    }

    @Test
    public void aCameraThatDropsItsSessionShowsDisconnected() {
        app.store("Front", FRONT, "12345678");
        app.start();
        app.waitFor("connected", () -> status(0).equals(text(R.string.connstus_connected)));
        Cameras.find(FRONT).reboot();
        app.waitFor("disconnected", () -> status(0).equals(text(R.string.connstus_disconnect)));
        assertEquals(false, CameraListActivity.DeviceList.get(0).Online);
    }

    @Test
    public void aCameraThatDoesNotAnswerShowsDisconnected() {
        app.store("Front", FRONT, "12345678");
        // 60 s is longer than waitFor's 20 s limit, so the camera stays silent for the whole test
        // and the app must give up on its own.
        Cameras.find(FRONT).rebootMillis = 60000;
        Cameras.find(FRONT).reboot();
        app.start();
        app.waitFor("timeout", () -> status(0).equals(text(R.string.connstus_disconnect)));
    }

    private String storedModel(String uid) {
        SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication())
                .getReadableDatabase();
        // The cursor is closed by try-with-resources before the finally block closes the database.
        try (Cursor c = db.rawQuery("SELECT dev_modulename FROM device WHERE dev_uid = ?",
                new String[] { uid })) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
