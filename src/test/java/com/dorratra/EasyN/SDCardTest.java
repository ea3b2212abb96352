/*
 * Tests the camera memory-card browser reached from the settings tab, through SettingsTab. Files
 * put into tab.sdCard appear in SDCardListActivity, photos open in SDPhotoViewActivity and
 * recordings in SDCardPlayViewActivity. Each test builds its own SettingsTab over a JUnit
 * temporary folder, sometimes with extra camera settings given as key=value strings, and tearDown
 * closes it, so every test must set tab. Bitmaps and AVI bytes are made here with native graphics,
 * and playback is checked through the viewers list of the camera found by Cameras.find.
 */
package com.dorratra.EasyN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.camera.Cameras;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SDCardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SettingsTab tab;

    @After
    public void tearDown() {
        tab.close();
    }

    private SDCardListActivity list(int camera) {
        // list(0) and list(1) open the card list of the first and the second camera.
        return tab.open(camera, 5, SDCardListActivity.class);
    }

    private ListView files(SDCardListActivity list) {
        // The list view may not exist until the listing has loaded, so it is awaited before the
        // cast.
        tab.app.waitFor("the files", () -> list.findViewById(R.id.lstCameraList) != null);
        return (ListView) list.findViewById(R.id.lstCameraList);
    }

    private void put(String name, byte[] content) throws IOException {
        // Files go straight into the folder that serves as the camera's card.
        Files.write(new File(tab.sdCard, name).toPath(), content);
    }

    @Test
    public void thePhotosOfTheCardAreListedAndFetchedInPages() throws Exception {
        tab = new SettingsTab(tmp.getRoot());
        Bitmap noise = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Seeded, so the noise and its JPEG are the same on every run.
        Random random = new Random(7);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++)
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
        put("IMG_0001.jpg", jpeg(noise));
        put("IMG_0002.jpg", jpeg(noise));
        ListView files = files(list(0));
        assertEquals(2, files.getAdapter().getCount());
        assertTrue(tab.shown().contains("IMG_0002.jpg"));

        // Tapping row 0 loads the photo: the shown bitmap is 64 wide like its source, and the
        // title is the file name.
        SettingsTab.tap(files, 0);
        tab.app.waitFor("the photo", () -> picture(tab.screen().getWindow().getDecorView()) != null);
        assertEquals(64, picture(tab.screen().getWindow().getDecorView()).getWidth());
        assertEquals("IMG_0001.jpg", ((TextView) tab.app.main.findViewById(R.id.txtTitle)).getText().toString());

        tab.back();
        // Once the second file is gone from the card, tapping its row, still in the list, gives
        // the load-failure text.
        new File(tab.sdCard, "IMG_0002.jpg").delete();
        SettingsTab.tap(files(tab.await(SDCardListActivity.class)), 1);
        tab.app.waitFor("no photo", () -> tab.screen() instanceof SDPhotoViewActivity
                && tab.shown().contains(tab.text(R.string.txtSdLoadFail)));

        // a camera no longer in the list: the page opens and closes without it
        Intent gone = new Intent().putExtra("dev_uid", "EASYNTESTCAM00000099").putExtra("strFile", "IMG_0001.jpg");
        Robolectric.buildActivity(SDPhotoViewActivity.class, gone).setup().pause().stop().destroy();
    }

    @Test
    public void anEmptyCardShowsNoContentAndARelayConnectionCannotBrowse() throws Exception {
        // A second camera, GARDEN, with camera.2.mode=1; it is the one signed in to below.
        tab = new SettingsTab(tmp.getRoot(), "camera.2.uid=" + AppHarness.GARDEN,
                "camera.2.password=garden88", "camera.2.mode=1");
        // The first camera's card is empty, so its list shows the no-content text.
        list(0);
        tab.app.waitFor("no content", () -> tab.shown().contains(tab.text(R.string.txtSdNoContent)));
        // Two back steps leave the list before signing in to the second camera.
        tab.back();
        tab.back();

        tab.signIn(1, "admin", "admin");
        // On that camera, row 5 of the settings menu gives the relay message and the screen stays
        // on MainSettingActivity.
        SettingsTab.tap((ListView) tab.await(MainSettingActivity.class).findViewById(R.id.mainlistview), 5);
        tab.app.idle();
        assertEquals(tab.text(R.string.txtRelayMessage), tab.message());
        assertTrue(tab.screen() instanceof MainSettingActivity);
    }

    @Test
    public void aListingOfExactlyOnePageIsReadWholeAndATotalOfMinusOneIsIgnored() throws Exception {
        tab = new SettingsTab(tmp.getRoot(), "camera.2.uid=" + AppHarness.GARDEN,
                "camera.2.password=garden88");
        // ten lines of 100 bytes: "-rw-r--r-- 1 root root 0 yyyy-MM-dd /mnt/sd/" and a 55-letter name
        for (int i = 0; i < 10; i++)
            put(String.format("IMG_%047d.jpg", i), new byte[0]);
        ListView files = files(list(0));
        // All ten rows arrive although the listing exactly fills one page.
        assertEquals(10, files.getAdapter().getCount());
        tab.back();
        tab.back();

        // For the second camera the wait dialog is still up after 500 ms with no message. Only
        // after two minutes of main-looper time does the no-content text appear.
        list(1);
        tab.app.run(500);
        assertTrue(tab.dialog().isShowing());
        assertFalse(tab.shown().contains(tab.text(R.string.txtSdNoContent)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(tab.shown().contains(tab.text(R.string.txtSdNoContent)));
    }

    @Test
    public void aRecordingPlaysItsOwnPicturesUntilBackOrAnotherTab() throws Exception {
        tab = new SettingsTab(tmp.getRoot());
        // One recording of three solid 32 by 24 pictures, and one file that is not a recording.
        put("VID_0001.avi", avi(solid(Color.RED), solid(Color.GREEN), solid(Color.BLUE)));
        put("VID_0002.avi", "not a recording".getBytes());
        ListView files = files(list(0));

        SettingsTab.tap(files, 1);
        // The unreadable file is refused with a toast and opens nothing.
        tab.app.waitFor("the refusal", () -> "Can't play".equals(tab.toast()));
        SettingsTab.tap(files, 0);
        SDCardPlayViewActivity play = tab.await(SDCardPlayViewActivity.class);
        tab.app.waitFor("a picture of the file", () -> picture(play.findViewById(R.id.image_view)) != null);
        // The player shows a picture from the file, 32 wide like solid().
        assertEquals(32, picture(play.findViewById(R.id.image_view)).getWidth());

        tab.back();
        tab.await(SDCardListActivity.class);
        // Leaving with back must end the camera's sending to any viewer.
        tab.app.waitFor("playing stopped", () -> Cameras.find(AppHarness.FRONT).viewers.isEmpty());

        SettingsTab.tap(files, 0);
        tab.await(SDCardPlayViewActivity.class);
        tab.app.waitFor("playing", () -> !Cameras.find(AppHarness.FRONT).viewers.isEmpty());
        // Switching to tab 0 also stops it; then tabs 3 and 0 are visited again.
        tab.selectTab(R.id.activity_group_radioButton0);
        tab.app.waitFor("playing stopped", () -> Cameras.find(AppHarness.FRONT).viewers.isEmpty());
        tab.selectTab(R.id.activity_group_radioButton3);
        tab.selectTab(R.id.activity_group_radioButton0);
    }

    /**
     * Depth-first search of the view tree for the first ImageView holding a BitmapDrawable. It
     * returns null when none is found, including for an ImageView with another kind of drawable.
     */
    private static Bitmap picture(android.view.View view) {
        if (view instanceof ImageView)
            return ((ImageView) view).getDrawable() instanceof BitmapDrawable
                    ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() : null;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Bitmap found = picture(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // a recording as the camera writes it (the layout AviProcessingService reads): RIFF AVI with
    // hdrl, INFO and JUNK chunks, then a movi list of JPEG pictures each followed by 640 bytes of
    // sound, then idx1 with one entry per chunk, offsets counted from "movi"
    private static byte[] avi(Bitmap... pictures) throws IOException {
        ByteArrayOutputStream movi = new ByteArrayOutputStream(), index = new ByteArrayOutputStream();
        movi.write("movi".getBytes());
        for (Bitmap picture : pictures) {
            for (byte[] data : new byte[][] { jpeg(picture), new byte[640] }) {
                // Chunks are told apart by length: the 640-byte array is sound (01wb), anything
                // else a picture (00dc).
                String id = data.length == 640 ? "01wb" : "00dc";
                index.write(id.getBytes());
                // After the id come the ints 16, the chunk's offset from the start of movi's
                // "movi" tag, and its length.
                index.write(ints(16, movi.size(), data.length));
                movi.write(chunk(id, data));
            }
        }
        ByteArrayOutputStream avi = new ByteArrayOutputStream();
        avi.write("AVI ".getBytes());
        avi.write(chunk("LIST", "hdrl".getBytes()));
        avi.write(chunk("LIST", "INFO".getBytes()));
        avi.write(chunk("JUNK", new byte[0]));
        avi.write(chunk("LIST", movi.toByteArray()));
        avi.write(chunk("idx1", index.toByteArray()));
        return chunk("RIFF", avi.toByteArray());
    }

    private static byte[] chunk(String id, byte[] data) {
        // The size is rounded up to even, so a 641-byte body makes 8 + 641 + 1 = 650 bytes. The
        // pad byte is zero because a new buffer starts zeroed.
        ByteBuffer chunk = ByteBuffer.allocate(8 + data.length + data.length % 2)
                .order(ByteOrder.LITTLE_ENDIAN);
        return chunk.put(id.getBytes()).putInt(data.length).put(data).array();
    }

    private static byte[] ints(int... values) {
        // Each value becomes four little-endian bytes, in the order given.
        ByteBuffer bytes = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values)
            bytes.putInt(value);
        return bytes.array();
    }
}
