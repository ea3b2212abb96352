// Stand-in for the stand-in camera's SD card player (part of a device): the pictures of one
// VID_*.avi recording on its card, in order. The file is a RIFF AVI, as the app's
// AviProcessingService reads it; its pictures are the JPEG "##dc" chunks of its LIST movi.
package standin.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class SdPlayback {
    private final ByteBuffer avi;
    /** Offset and size of each picture. */
    private final List<int[]> pictures = new ArrayList<int[]>();
    private int next;

    SdPlayback(File file) throws IOException {
        avi = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (avi.limit() >= 12 && fourcc(0).equals("RIFF") && fourcc(8).equals("AVI "))
            collect(12, avi.limit());
    }

    // the video chunks from..to, those inside each LIST included
    private void collect(int from, int to) {
        for (int at = from; at + 8 <= to;) {
            int size = avi.getInt(at + 4);
            if (size < 0 || size > to - at - 8)
                return;
            if (fourcc(at).equals("LIST"))
                collect(at + 12, at + 8 + size);
            else if (fourcc(at).endsWith("dc"))
                pictures.add(new int[] { at + 8, size });
            at += 8 + size + (size & 1);
        }
    }

    private String fourcc(int at) {
        return new String(avi.array(), at, 4, java.nio.charset.StandardCharsets.US_ASCII);
    }

    int frames() {
        return pictures.size();
    }

    /** The next picture, or null after the last one. */
    Bitmap next() {
        if (next >= pictures.size())
            return null;
        int[] picture = pictures.get(next++);
        return BitmapFactory.decodeByteArray(avi.array(), picture[0], picture[1]);
    }
}
