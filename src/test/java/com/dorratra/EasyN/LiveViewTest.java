/*
 * Exercises a camera's live view: opening it from the camera list, full-screen video when the
 * phone turns, the photo button, the voice menu, and how back or another tab stops video and
 * audio. Cameras are stored and connected through AppHarness, and what reaches each StandInCamera,
 * its viewers and its per-session audio map, shows what the app asked for. Frames are read as the
 * bitmap of the monitorLayout image view; native graphics mode lets a saved JPEG be decoded and
 * its pixels read.
 */
package com.dorratra.EasyN;

import static com.dorratra.EasyN.AppHarness.FRONT;
import static com.dorratra.EasyN.AppHarness.GARDEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.camera.Cameras;
import standin.camera.StandInCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
    private AppHarness app;

    @Before
    public void setUp() {
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Stores the cameras in this order, starts the app and waits until all are connected. */
    private void connect(String... uids) {
        // The name depends only on the UID: FRONT is stored as Front and any other UID as Garden;
        // the password is the one the camera itself holds.
        for (String uid : uids)
            app.store(uid.equals(FRONT) ? "Front" : "Garden", uid, Cameras.find(uid).password);
        app.start();
        String connected = app.main.getString(R.string.connstus_connected);
        // DeviceList indexes follow the store order, so each index is awaited until its status
        // equals the connected text.
        for (int i = 0; i < uids.length; i++) {
            final int index = i;
            app.waitFor("camera " + i, () -> CameraListActivity.DeviceList.get(index).Status
                    .equals(connected));
        }
    }

    /** Taps the camera's row in the list (two add rows come first). */
    private LiveViewActivity tap(int index) {
        ListView list = (ListView) app.screen().findViewById(R.id.lstCameraList);
        // The row view is built from the adapter so the click carries a real view; the live view
        // must be the current screen right after, with no idle.
        list.performItemClick(list.getAdapter().getView(index + 2, null, list), index + 2, 0);
        return (LiveViewActivity) app.screen();
    }

    private Bitmap shown(LiveViewActivity live) {
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) live.findViewById(R.id.monitorLayout))
                .getDrawable();
        // null while no frame has been drawn, which callers use as their wait condition.
        return picture == null ? null : picture.getBitmap();
    }

    private View header(int id) {
        return app.main.findViewById(id);
    }

    // Android of the app's time (API 22) hands a turn of the phone to each running embedded
    // activity that declares it in the manifest; Robolectric hands it to the top activity only.
    private void turn(LiveViewActivity live, String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        app.controller.configurationChange();
        live.onConfigurationChanged(app.main.getResources().getConfiguration());
        app.idle();
    }

    @Test
    public void aConnectedCameraShowsItsVideoFullScreenWhenTurnedUntilAnotherTabOpens() {
        connect(FRONT);
        StandInCamera device = Cameras.find(FRONT);
        LiveViewActivity live = tap(0);
        app.waitFor("a frame", () -> shown(live) != null);

        assertEquals("Front", ((TextView) header(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, header(R.id.btnCameraPhoto).getVisibility());
        assertEquals(View.VISIBLE, header(R.id.btnCameraSpeaker).getVisibility());
        // While the live view is open the main activity follows the device's sensor orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, app.main.getRequestedOrientation());
        Bitmap first = shown(live);
        // Frames are compared by reference, so a new Bitmap object marks the next frame.
        app.waitFor("the next frame", () -> shown(live) != first);

        turn(live, "+land");
        // In landscape the header and tab bar are gone and the monitor view is the first child of
        // the content view; turning back must restore both bars.
        assertEquals(View.GONE, header(R.id.RelativeLayout1).getVisibility());
        assertEquals(View.GONE, header(R.id.activity_group_radioGroup).getVisibility());
        ViewGroup content = (ViewGroup) live.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) == live.findViewById(R.id.monitorLayout));
        assertTrue(shown(live) != null);
        turn(live, "+port");
        assertEquals(View.VISIBLE, header(R.id.RelativeLayout1).getVisibility());
        assertEquals(View.VISIBLE, header(R.id.activity_group_radioGroup).getVisibility());

        // Opening the third tab must stop the stream: the camera loses its viewers and the photo
        // button hides.
        header(R.id.activity_group_radioButton2).performClick();
        app.idle();
        app.waitFor("the video to stop", () -> device.viewers.isEmpty());
        assertEquals(View.INVISIBLE, header(R.id.btnCameraPhoto).getVisibility());
        // this instance stays registered: later steps do nothing
        live.onRefresh(3, null);
        live.onRefresh(2, null);
        live.onRefresh(1, null);
        app.run(300);
        // After those calls the camera still has no audio session and no toast was shown.
        assertTrue(device.audio.isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backClosesTheLiveViewWithItsVideoAndAudioAndHidesTheHeaderButtons() {
        connect(FRONT);
        StandInCamera device = Cameras.find(FRONT);
        LiveViewActivity live = tap(0);
        // After this call the test waits until the camera has both a viewer and an audio session,
        // so back is checked with both running.
        live.onRefresh(3, null);
        app.waitFor("video and sound", () -> !device.viewers.isEmpty() && !device.audio.isEmpty());

        app.back();
        assertTrue(app.screen() instanceof CameraListActivity);
        assertEquals(View.INVISIBLE, header(R.id.btnCameraPhoto).getVisibility());
        assertEquals(View.INVISIBLE, header(R.id.btnCameraSpeaker).getVisibility());
        assertEquals(app.main.getString(R.string.camera_list),
                ((TextView) header(R.id.txtTitle)).getText().toString());
        // Back must end the video and the audio session alike.
        app.waitFor("video and sound off", () -> device.viewers.isEmpty() && device.audio.isEmpty());
        live.onRefresh(1, null);
    }

    @Test
    public void thePhotoButtonSavesTheFrameOnScreenInTheCamerasFolder() throws Exception {
        connect(FRONT);
        // Snapshots go to CameraListActivity.strPath followed by the camera's stored name.
        File folder = new File(CameraListActivity.strPath + "Front");
        LiveViewActivity live = tap(0);
        // no frame has reached the screen before the main thread runs again
        header(R.id.btnCameraPhoto).performClick();
        assertEquals(app.main.getString(R.string.tips_snapshot_failed),
                ShadowToast.getTextOfLatestToast());
        // A failed snapshot writes nothing to the folder.
        assertEquals(0, folder.list().length);

        app.waitFor("a frame", () -> shown(live) != null);
        header(R.id.btnCameraPhoto).performClick();
        assertEquals(app.main.getString(R.string.tips_snapshot_ok),
                ShadowToast.getTextOfLatestToast());
        String[] files = folder.list();
        assertEquals(1, files.length);
        // The name must be IMG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(files[0], files[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(new File(folder, files[0]).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The saved picture keeps the frame's 320-pixel width.
        assertEquals(320, saved.getWidth());
        // The expected colour comes from the UID's hash with each colour byte masked to its low 7
        // bits, so a hash of 0x12ABCDEF gives 0xFF2B4D6F; each channel may differ by under 8 to
        // allow for JPEG loss.
        int expected = 0xFF000000 | (FRONT.hashCode() & 0x7F7F7F);
        int pixel = saved.getPixel(300, 220);
        assertTrue(Math.abs(Color.red(pixel) - Color.red(expected)) < 8
                && Math.abs(Color.green(pixel) - Color.green(expected)) < 8
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 8);
    }

    private List<String> voiceMenu() {
        // Zeroes the main activity's preTime field before each tap, so every call starts from the
        // same value.
        ReflectionHelpers.setField(app.main, "preTime", 0L);
        header(R.id.btnCameraSpeaker).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            items.add(menu.getListView().getAdapter().getItem(i).toString());
        return items;
    }

    /** Picks the item of the voice menu; waits for the camera's audio mode of the session. */
    private void choose(String item, int mode, int icon) {
        // The item is found by its text, so its position follows whatever menu the current model
        // gets.
        int position = voiceMenu().indexOf(item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, position, position);
        app.idle();
        MyCamera camera = CameraListActivity.CameraList.get(0);
        // The camera's audio map is keyed by MyCamera session; a missing entry counts as
        // AUDIO_OFF, so mute is met once the entry is gone or off.
        app.waitFor(item, () -> Cameras.find(FRONT).audio
                .getOrDefault(camera, StandInCamera.AUDIO_OFF) == mode);
        // The speaker button's background must be created from the icon of the chosen mode.
        assertEquals(icon, shadowOf(header(R.id.btnCameraSpeaker).getBackground())
                .getCreatedFromResId());
    }

    @Test
    public void theVoiceMenuListensTalksAndMutesAndLeavesTalkOutForANoTalkModel() {
        connect(FRONT, GARDEN);
        // Garden's model 0101V1 must be known before its row is tapped; its menu then lacks the
        // talk item.
        app.waitFor("the models", () -> "0101V1".equals(CameraListActivity.ModuleNameList.get(1)));
        tap(1);
        String mute = app.main.getString(R.string.txtMute);
        String listen = app.main.getString(R.string.txtListen);
        String talk = app.main.getString(R.string.txtDoubleSpeaking);
        assertEquals(Arrays.asList(mute, listen), voiceMenu());
        ShadowDialog.getLatestDialog().dismiss();
        // Going back through the tab group returns to the camera list before Front is opened.
        app.group().goBack();
        app.idle();

        tap(0);
        assertEquals(Arrays.asList(mute, listen, talk), voiceMenu());
        ShadowDialog.getLatestDialog().dismiss();
        // Listen, talk, listen again and mute are chosen in turn, so each switch, including from
        // talk back to listen, is checked.
        choose(listen, StandInCamera.AUDIO_LISTEN, R.drawable.icon_speaker);
        choose(talk, StandInCamera.AUDIO_TALK, R.drawable.icon_talking);
        choose(listen, StandInCamera.AUDIO_LISTEN, R.drawable.icon_speaker);
        choose(mute, StandInCamera.AUDIO_OFF, R.drawable.icon_mute);
    }
}
