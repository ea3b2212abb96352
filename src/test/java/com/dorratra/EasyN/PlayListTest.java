/*
 * Drives the play-list tab end to end through AppHarness. Each test writes photos, AVI recordings
 * or other files into Front's folder, opens the camera from the list, and then checks one of
 * these: the file list, the full-screen photo viewer and its file menu, the camera list's
 * long-press delete, or the MJPEG player. setUp stores the one camera before starting the app, and
 * tearDown stops it. The helpers fake taps, swipes and long presses with MotionEvents and advance
 * the main looper through app.idle and app.run. The steps therefore follow the order a user would
 * take, each waiting for the screen the previous one opened.
 */
package com.dorratra.EasyN;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** The play-list tab: a camera's saved photos and videos, the photo viewer and the video player. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
    /**
     * Holds the running app. screen() is the current activity, main carries the tab bar, title and
     * buttons, and idle and run advance the looper.
     */
    private AppHarness app;
    /**
     * Folder built from CameraListActivity.strPath plus the camera name, the one whose files
     * openCamera lists; it may not exist until write creates it.
     */
    private File dir;

    @Before
    public void setUp() {
        app = new AppHarness();
        // Stored before start, so the camera is already in the list when the app comes up.
        app.store("Front", AppHarness.FRONT, "12345678");
        app.start();
        dir = new File(CameraListActivity.strPath + "Front");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aCameraListsItsPhotosAndVideosOnly() throws IOException {
        // The .txt file tests the filter: only the .jpg and the .avi may become rows.
        write("IMG_1.jpg", jpeg(16));
        write("VID_2.avi", new byte[2]);
        write("notes.txt", new byte[1]);
        openCamera();
        assertTrue(app.screen() instanceof PlayPhotoListActivity);
        assertEquals("Front", title());
        List<String> rows = rows();
        // Sorted because the list's own order is not what this test checks.
        rows.sort(null);
        assertEquals(Arrays.asList("IMG_1.jpg", "VID_2.avi"), rows);
        // On the file list the tab bar is still visible, unlike in the photo viewer.
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.activity_group_radioGroup).getVisibility());
    }

    @Test
    public void aCameraWithNoFolderOrOnlyOtherFilesShowsNoPhoto() throws IOException {
        // Removes the folder itself, so the first check covers a camera with no folder at all.
        CameraListActivity.deltree(dir);
        openCamera();
        assertTrue(shown().contains(app.main.getString(R.string.txtNoPhotos)));
        // A folder holding only a non-media file must give the same message; tab 0 is left for tab
        // 2 again before reopening.
        write("notes.txt", new byte[1]);
        app.main.findViewById(R.id.activity_group_radioButton0).performClick();
        openCamera();
        assertTrue(shown().contains(app.main.getString(R.string.txtNoPhotos)));
    }

    @Test
    public void aPhotoOpensFullScreenAndFlingsAndTapsMoveAndToggleTheBars() throws IOException {
        write("IMG_1.jpg", jpeg(16));
        write("IMG_2.jpg", jpeg(24));
        openCamera();
        // The viewer follows the list's order, so expectations use the row names rather than fixed
        // file names.
        List<String> names = rows();
        tapRow(0);
        Activity viewer = app.screen();
        assertTrue(viewer instanceof PhotoViewerActivity);
        assertEquals(names.get(0), title());
        assertEquals("1", position());
        ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // Each test JPEG is as wide as jpeg() was told, so the width tells which file is shown: 16
        // for IMG_1, 24 for IMG_2.
        assertEquals(names.get(0).equals("IMG_1.jpg") ? 16 : 24, width(image));
        // In the viewer the title bar LinearLayout2 shows and the tab bar is gone.
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.LinearLayout2).getVisibility());
        assertEquals(View.GONE, app.main.findViewById(R.id.activity_group_radioGroup).getVisibility());

        // Moving from x 400 to 100 goes to the next photo (position 2); 100 to 400 goes back.
        swipe(viewer, 400, 100);
        assertEquals(names.get(1), title());
        assertEquals("2", position());
        swipe(viewer, 100, 400);
        assertEquals(names.get(0), title());

        // Equal start and end make a tap, which hides the bars; a second tap shows them again.
        swipe(viewer, 200, 200);
        assertEquals(View.GONE, app.main.findViewById(R.id.LinearLayout2).getVisibility());
        swipe(viewer, 200, 200);
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.LinearLayout2).getVisibility());
    }

    @Test
    public void theFileMenuCopiesMovesAndDeletesThePhotoShown() throws IOException {
        // Three photos, 8, 16 and 24 pixels wide.
        for (int i = 1; i <= 3; i++)
            write("IMG_" + i + ".jpg", jpeg(8 * i));
        // Copy and move target dcim under external storage; it must not exist yet, so that the
        // copy's creating it is checked.
        File dcim = new File(Environment.getExternalStorageDirectory(), "dcim");
        assertFalse(dcim.exists()); // copy makes the folder
        openCamera();
        List<String> names = rows();
        tapRow(0);

        fileMenu(2); // copy
        assertTrue(new File(dcim, names.get(0)).exists());
        assertTrue(new File(dir, names.get(0)).exists());

        // Removed so that after the move the file in dcim cannot be the leftover copy.
        new File(dcim, names.get(0)).delete();
        fileMenu(1); // move
        assertTrue(new File(dcim, names.get(0)).exists());
        // A moved photo leaves the folder and the viewer moves on to the next one.
        assertFalse(new File(dir, names.get(0)).exists());
        assertEquals(names.get(1), title());

        fileMenu(0); // delete, after the question
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.main.getString(R.string.tips_delete_photo_confirm),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        // The delete removes the file from the folder only, and the viewer shows the third photo.
        assertFalse(new File(dir, names.get(1)).exists());
        assertEquals(names.get(2), title());
        assertFalse(new File(dcim, names.get(1)).exists());
    }

    @Test
    public void aLongPressOnACameraDeletesAllItsFilesAfterTheQuestion() throws IOException {
        write("IMG_1.jpg", jpeg(8));
        write("VID_1.avi", new byte[2]);
        // Only tab 2 is opened here, because the long press targets the camera row, not a file.
        app.main.findViewById(R.id.activity_group_radioButton2).performClick();
        app.idle();
        ListView cameras = list();
        View row = cameras.getChildAt(0); // a real long press: held, then lifted
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // ACTION_DOWN, eight looper passes, then ACTION_UP stamped 800 ms later, so the list sees
        // a held press rather than a tap.
        cameras.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 0; i < 8; i++)
            app.idle();
        cameras.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 20, y, 0));
        app.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.main.getString(R.string.tips_remove_camera_avis_photos_message),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        // The folder is emptied but kept.
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        // After 1300 ms of looper time the done dialog is gone and the play-list screen remains.
        app.run(1300);
        assertFalse(done.isShowing());
        assertTrue(app.screen() instanceof PlayListActivity);
    }

    @Test
    public void aVideoPlaysItsFramesAndSoundInTurnPausesAndStopsWhenLeft() throws IOException {
        write("VID_1.avi", avi(5, 8000)); // 8000 bytes of sound a frame: 2 frames a second
        // Copy-on-write lists, as the audio listener may be called away from the test thread.
        List<byte[]> sound = new CopyOnWriteArrayList<byte[]>();
        List<Long> times = new CopyOnWriteArrayList<Long>();
        List<AudioFormat> formats = new CopyOnWriteArrayList<AudioFormat>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            sound.add(data);
            times.add(System.nanoTime() / 1000000);
            formats.add(format);
        });
        openCamera();
        tapRow(0);
        // The player is built by hand from the intent the tap sent, since Robolectric does not
        // start the next activity itself.
        Intent intent = shadowOf(app.main).getNextStartedActivity();
        ActivityController<WFMjpegPlayerActivity> player =
                Robolectric.buildActivity(WFMjpegPlayerActivity.class, intent).setup();
        View button = player.get().findViewById(R.id.Pause_Resume_but);
        // The picture is the first child of the pause button's parent.
        ImageView image = (ImageView) ((ViewGroup) button.getParent()).getChildAt(0);

        // After at least three sounds, pausing freezes both: the frame shown is number played, so
        // 8 * played pixels wide, and no sound arrives in the next 700 ms.
        app.waitFor("three frames", () -> sound.size() >= 3);
        button.performClick();
        app.idle();
        int played = sound.size();
        assertEquals(8 * played, width(image));
        app.run(700);
        assertEquals(played, sound.size());

        // Resume plays a fourth frame; pausing the activity must then stop playback, keeping the
        // count at 4.
        button.performClick();
        app.waitFor("four frames", () -> sound.size() >= 4);
        player.pause(); // leaving the screen
        app.run(700);
        assertEquals(4, sound.size());
        player.stop().destroy();

        // Frame i's sound chunk is 8000 bytes all equal to i, so each buffer also checks chunk
        // order.
        for (int i = 0; i < 4; i++) {
            byte[] expected = new byte[8000];
            Arrays.fill(expected, (byte) (i + 1));
            assertArrayEquals(expected, sound.get(i));
        }
        // 8000 bytes of 16-bit mono at 8000 Hz is 8000 / (2 * 8000) = 0.5 s, so consecutive frames
        // must be at least 450 ms apart.
        assertTrue(times.get(2) - times.get(1) >= 450);
        assertEquals(8000, formats.get(0).getSampleRate());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, formats.get(0).getEncoding());
        assertEquals(AudioFormat.CHANNEL_OUT_MONO, formats.get(0).getChannelMask());
    }

    @Test
    public void aVideoWithNoSoundInItsFirstEntryOpensAndStopsAtOnce() throws IOException {
        // Sound chunks of zero bytes.
        write("VID_1.avi", avi(2, 0));
        openCamera();
        tapRow(0);
        ActivityController<WFMjpegPlayerActivity> player = Robolectric.buildActivity(
                WFMjpegPlayerActivity.class, shadowOf(app.main).getNextStartedActivity()).setup();
        View button = player.get().findViewById(R.id.Pause_Resume_but);
        // The player stops at once, shown by its button switching to the play drawable.
        app.waitFor("the play button",
                () -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.player_play);
        player.pause().stop().destroy();
    }

    /**
     * Clicks tab 2, then the first camera row, leaving that camera's file list on screen.
     */
    private void openCamera() {
        app.main.findViewById(R.id.activity_group_radioButton2).performClick();
        app.idle();
        tapRow(0);
    }

    /**
     * Both the camera list and the file list use the id lstCameraList, so this returns whichever
     * the current screen shows.
     */
    private ListView list() {
        return (ListView) app.screen().findViewById(R.id.lstCameraList);
    }

    private void tapRow(int position) {
        ListView list = list();
        // performItemClick with a freshly made row view runs the list's item listener without any
        // layout.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        app.idle();
    }

    // the files in the order the list shows them
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        // Reads items from the adapter, so rows need not be laid out or visible.
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            rows.add((String) list().getAdapter().getItem(i));
        return rows;
    }

    private List<String> shown() {
        // Every text in the current screen's view tree, as gathered by AppHarness.texts.
        return AppHarness.texts(app.screen().getWindow().getDecorView());
    }

    private String title() {
        return ((TextView) app.main.findViewById(R.id.txtTitle)).getText().toString();
    }

    private String position() {
        // tv2 shows the photo's position in the list, counted from 1.
        return ((TextView) app.main.findViewById(R.id.tv2)).getText().toString();
    }

    private void fileMenu(int item) {
        app.run(600); // the button ignores a second tap within 500 ms
        app.main.findViewById(R.id.button4).performClick();
        app.idle();
        // The file menu is a list dialog: item 0 deletes, 1 moves, 2 copies.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        app.idle();
    }

    // a quick swipe, or a tap when both ends are the same; a tap is confirmed after 300 ms
    private void swipe(Activity viewer, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down, a move halfway, and up within 20 ms, all at y 300.
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
        for (int i = 0; i < 4; i++)
            app.idle();
    }

    private static int width(ImageView image) {
        // Expects a BitmapDrawable; for pictures made by jpeg() the width is the one asked for.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private void write(String name, byte[] data) throws IOException {
        // Creates the folder on demand, so tests that removed it can still write.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
    }

    private static byte[] jpeg(int width) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Height is always 8; only the width varies. A fresh TYPE_INT_RGB image is all black.
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * An AVI as AviProcessingService reads it: two header lists, JUNK, a movi list with a JPEG
     * frame (frame i is 8 * i pixels wide) and a sound chunk (every byte i) for each frame, and
     * idx1 with a 16-byte entry for each chunk.
     */
    static byte[] avi(int frames, int soundBytes) throws IOException {
        // movi gathers the chunk bodies after its "movi" tag. idx1 gets a 16-byte entry per chunk:
        // id, 0, the chunk's offset from that tag, and its length. For example, the first frame
        // sits at offset 4.
        ByteArrayOutputStream movi = new ByteArrayOutputStream();
        ByteArrayOutputStream idx1 = new ByteArrayOutputStream();
        movi.write("movi".getBytes());
        for (int i = 1; i <= frames; i++) {
            byte[] sound = new byte[soundBytes];
            Arrays.fill(sound, (byte) i);
            for (byte[] data : new byte[][] { jpeg(8 * i), sound }) {
                // An identity test, not a content test: the sound array is 01wb and the JPEG is
                // 00dc, even when soundBytes is 0.
                String id = data == sound ? "01wb" : "00dc";
                idx1.write(id.getBytes());
                idx1.write(le(0));
                idx1.write(le(movi.size()));
                idx1.write(le(data.length));
                chunk(movi, id, data);
            }
        }
        ByteArrayOutputStream riff = new ByteArrayOutputStream();
        riff.write("AVI ".getBytes());
        // The header lists hold only their type tags, and JUNK holds four zero bytes.
        chunk(riff, "LIST", "hdrl".getBytes());
        chunk(riff, "LIST", "strl".getBytes());
        chunk(riff, "JUNK", new byte[4]);
        chunk(riff, "LIST", movi.toByteArray());
        chunk(riff, "idx1", idx1.toByteArray());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        chunk(file, "RIFF", riff.toByteArray());
        return file.toByteArray();
    }

    /**
     * Writes the id, the little-endian length without padding, the data, and a zero pad byte for
     * odd lengths. A 5-byte body thus takes 4 + 4 + 5 + 1 = 14 bytes.
     */
    private static void chunk(ByteArrayOutputStream out, String id, byte[] data) throws IOException {
        out.write(id.getBytes());
        out.write(le(data.length));
        out.write(data);
        if (data.length % 2 == 1)
            out.write(0);
    }

    private static byte[] le(int value) {
        // Four bytes, lowest first: 1 becomes 01 00 00 00.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
