// Replacement for the QR library's CaptureActivity, which no registry serves. The phone's camera
// is a device, so the picture to scan is the file named by the system property "capture.picture".
// zxing finds the QR code in it; its text goes to AddDeviceActivity as onRefresh(1, {"uid": text})
// and the screen closes. A picture without a QR code stays on screen with a message, and nothing
// is handed back.
package com.jwetherell.quick_response_code;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratra.EasyN.R;
import com.dorratra.utils.Util;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        Bitmap picture = null;
        try (FileInputStream in = new FileInputStream(System.getProperty("capture.picture", ""))) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // no picture: nothing to scan
        }
        // Scans once, at start. The library's own activity keeps decoding camera preview frames
        // until it finds a code.
        String text = picture == null ? null : decode(picture);
        if (text == null) {
            ((ImageView) findViewById(R.id.barcode_image_view)).setImageBitmap(picture);
            ((TextView) findViewById(R.id.status_view)).setText(R.string.msg_default_status);
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("uid", text);
        Util.getActivityByName("AddDeviceActivity").onRefresh(1, map);
        finish();
    }

    // the text of the QR code in the picture, or null when it has none
    private static String decode(Bitmap picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
