package com.dorratra.EasyN;

import static com.dorratra.EasyN.AppHarness.FRONT;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.camera.Cameras;
import standin.camera.StandInCamera;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * The settings tab as a user drives it, over stand-in cameras that a test describes in its own
 * settings file: each is stored and connected; camera 1 is Front, its SD card a temp folder.
 */
class SettingsTab {
    final AppHarness app;
    final File sdCard;

    /** Each setting is a line camera.1.<field>=<value> of the settings file, or another camera's. */
    SettingsTab(File dir, String... settings) throws IOException {
        sdCard = new File(dir, "sd");
        sdCard.mkdirs();
        File file = new File(dir, "cameras.properties");
        try (FileWriter out = new FileWriter(file)) {
            // Backslashes would start escapes in a properties file, so a Windows path is written
            // with forward slashes. The test's own lines come after camera 1's.
            out.write("camera.1.uid=" + FRONT + "\ncamera.1.password=12345678\ncamera.1.rebootMillis=300\n"
                    + "camera.1.sdcard=" + sdCard.getPath().replace('\\', '/') + "\n");
            for (String line : settings)
                out.write(line + "\n");
        }
        System.setProperty("standin.cameras", file.getPath());
        app = new AppHarness();
        // Every camera is stored before start, so the app has them when it opens.
        for (StandInCamera camera : Cameras.all())
            app.store(camera.noticeName, camera.uid, camera.password);
        app.start();
        // Each row of the camera list must reach the connected status before the settings tab is
        // chosen.
        for (int i = 0; i < Cameras.all().size(); i++) {
            // The lambda needs an effectively final copy of the loop index.
            final int row = i;
            app.waitFor("camera " + row + " connected",
                    () -> status(row).equals(text(R.string.connstus_connected)));
        }
        // radioButton3 is the tab whose first screen is SettingListActivity.
        selectTab(R.id.activity_group_radioButton3);
    }

    void close() {
        app.stop();
        // Cleared so a later test does not read this test's settings file.
        System.clearProperty("standin.cameras");
    }

    String text(int id) {
        return app.main.getString(id);
    }

    String status(int row) {
        return CameraListActivity.DeviceList.get(row).Status;
    }

    Activity screen() {
        return app.screen();
    }

    /** Waits until the tab shows a screen of that class. */
    <T extends Activity> T await(Class<T> screen) {
        app.waitFor(screen.getSimpleName(), () -> screen.isInstance(app.screen()));
        return screen.cast(app.screen());
    }

    static void tap(ListView list, int row) {
        // The row's view is built from the adapter, and the row number is passed as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Taps a camera in the tab's list and, when the sign-in dialog opens, signs in. */
    void signIn(int row, String name, String password) {
        // If tapping the row opens no new dialog, the latest dialog is still this one and no
        // sign-in is attempted.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap((ListView) await(SettingListActivity.class).findViewById(R.id.lstCameraList), row);
        AlertDialog login = dialog();
        if (login == before)
            return;
        ((EditText) login.findViewById(R.id.edtsupername)).setText(name);
        ((EditText) login.findViewById(R.id.edtsuperpassword)).setText(password);
        press(login, DialogInterface.BUTTON_POSITIVE);
    }

    /** Signs in to a camera with its admin name and password and opens a row of its menu. */
    <T extends Activity> T open(int camera, int row, Class<T> page) {
        signIn(camera, "admin", "admin");
        tap((ListView) await(MainSettingActivity.class).findViewById(R.id.mainlistview), row);
        // Runs posted work before waiting for the page the row opens.
        app.idle();
        return await(page);
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * Pressing a button only posts work, so the looper is idled for it to take effect.
     */
    void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        app.idle();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Back, as the tab group gets it. */
    void back() {
        app.back();
    }

    void selectTab(int id) {
        ((RadioButton) app.main.findViewById(id)).performClick();
        app.idle();
    }

    /** The texts the tab's current screen shows. */
    List<String> shown() {
        View content = app.screen().getWindow().getDecorView();
        return AppHarness.texts(content);
    }
}
