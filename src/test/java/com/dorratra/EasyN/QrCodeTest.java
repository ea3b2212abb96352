/*
 * Exercises the QR code paths of adding and editing a camera. The scan tests draw a picture, save
 * it to the cache folder and name it in the capture.picture system property before the app starts.
 * They then build the scanner activity the app asked for with next() and read the add screen's UID
 * row. The edit test decodes the QR image saved for the UID and checks that it is deleted when the
 * edit screen resumes. tearDown stops the app and clears the property. Helpers from CameraListTest
 * open screens, click, type into rows and wait for a camera's status.
 */
package com.dorratra.EasyN;

import static com.dorratra.EasyN.AppHarness.FRONT;
import static com.dorratra.EasyN.CameraListTest.click;
import static com.dorratra.EasyN.CameraListTest.menu;
import static com.dorratra.EasyN.CameraListTest.openAddScreen;
import static com.dorratra.EasyN.CameraListTest.rowValue;
import static com.dorratra.EasyN.CameraListTest.type;
import static com.dorratra.EasyN.CameraListTest.waitForStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jwetherell.quick_response_code.CaptureActivity;
import com.jwetherell.quick_response_code.EncoderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Native graphics, so Bitmap pixels, PNG and JPEG encoding and decoding act on real image data, as
 * QR encoding and reading need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {
    private AppHarness app;
    /**
     * The picture written for the scan; setUp puts its path in capture.picture.
     */
    private File picture;

    @Before
    public void setUp() {
        app = new AppHarness();
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.png");
        System.setProperty("capture.picture", picture.getPath());
    }

    @After
    public void tearDown() {
        app.stop();
        System.clearProperty("capture.picture");
    }

    @Test
    public void aScannedUidFillsTheUidRowAndOkAddsTheCamera() throws Exception {
        int size = 240;
        // Encodes FRONT into a 240 by 240 module matrix.
        BitMatrix code = new QRCodeWriter().encode(FRONT, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        // Fills pixels row by row: index i is column i % size and row i / size, black where the
        // module is set.
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = code.get(i % size, i / size) ? Color.BLACK : Color.WHITE;
        write(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
        app.start();
        openAddScreen(app);
        click(app, R.id.btnScan);
        // With a readable code the capture activity finishes itself.
        assertTrue(next(CaptureActivity.class).isFinishing());
        // Row 0 of the add list holds the UID.
        assertEquals(FRONT, rowValue(app, R.id.listview_add_device, 0));

        // Row 2 takes the password.
        type(app, R.id.listview_add_device, 2, "12345678");
        click(app, R.id.btnOK);
        waitForStatus(app, 0, R.string.connstus_connected);
        // The new camera is the first in DeviceList and carries the scanned UID.
        assertEquals(FRONT, CameraListActivity.DeviceList.get(0).UID);
    }

    @Test
    public void aPictureWithoutACodeGivesAMessageAndNoUid() throws Exception {
        // A plain white picture holds no code.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        write(blank);
        app.start();
        openAddScreen(app);
        click(app, R.id.btnScan);
        Activity capture = next(CaptureActivity.class);
        // The scanner stays open with its default status, and row 0 still shows the hint instead
        // of a UID.
        assertFalse(capture.isFinishing());
        assertEquals(app.main.getString(R.string.msg_default_status),
                ((TextView) capture.findViewById(R.id.status_view)).getText().toString());
        assertEquals(app.main.getString(R.string.txtUID_hint),
                rowValue(app, R.id.listview_add_device, 0));
    }

    @Test
    public void editShowsTheUidAsAQrCodeAndDropsItsPictureOnReturn() throws Exception {
        app.store("Front", FRONT, "12345678");
        app.start();
        // Opens the edit screen through the camera list's menu.
        menu(app, 0, 1);
        click(app, R.id.btnQRCodeGenerate);
        next(EncoderActivity.class);
        // The QR picture is saved as a JPEG named after the UID in the dorratra folder of external
        // storage.
        File jpeg = new File(Environment.getExternalStorageDirectory(), "dorratra/" + FRONT + ".jpg");
        Bitmap shown;
        try (FileInputStream in = new FileInputStream(jpeg)) {
            shown = BitmapFactory.decodeStream(in);
        }
        // Reading the saved image back as a QR code must give the UID.
        int w = shown.getWidth(), h = shown.getHeight();
        int[] pixels = new int[w * h];
        shown.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals(FRONT, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText());

        app.controller.pause().resume();    // back from the QR screen
        assertTrue(app.screen() instanceof EditDeviceActivity);
        // Once the edit screen is back, the saved JPEG has been removed.
        assertFalse(jpeg.exists());
    }

    private void write(Bitmap bitmap) throws Exception {
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // starts the activity that the app asked for last, as Android would
    private <T extends Activity> T next(Class<T> type) {
        // Skips queued intents for other classes, so earlier starts are not built in place of the
        // wanted one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName()))
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
