// Replacement for the QR library's EncoderActivity, which no registry serves. It draws the
// "strUid" extra as a QR code (made by zxing) with the UID below it, and writes the picture as
// <external storage>/dorratra/<UID>.jpg, which EditDeviceActivity deletes when it comes back.
package com.jwetherell.quick_response_code;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratra.EasyN.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EncoderActivity extends Activity {
    private static final String TAG = "EncoderActivity";
    private static final int SIZE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encoder);
        String uid = getIntent().getStringExtra("strUid");
        Bitmap code = encode(uid);
        ((ImageView) findViewById(R.id.image_view)).setImageBitmap(code);
        ((TextView) findViewById(R.id.contents_text_view)).setText(uid);

        File folder = new File(Environment.getExternalStorageDirectory(), "dorratra");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, uid + ".jpg"))) {
            code.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write the QR picture", e);
        }
    }

    private static Bitmap encode(String text) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
    }
}
