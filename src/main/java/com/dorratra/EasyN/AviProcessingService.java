/*
 * Reads video and audio payloads from an AVI file by random access. The constructor walks the RIFF
 * chunk sizes once to find where frame data starts and where the video and audio entries of the
 * idx1 index begin. getImage and getAudio then read an entry's offset and length and copy that
 * many bytes from the data area, opening their own RandomAccessFile on each call. Indices at or
 * above totalSize, entries that point past the end of the file and I/O errors give null.
 */
package com.dorratra.EasyN;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AviProcessingService {
    private static final String TAG = "AviProcessingService";

    private File file;

    private int AudioIndex = -1; //Operating audio index, the index of the last audio read

    private int totalSize; //frame number in total

    private int audioSize; // audio frame number per second

    private int dataBeginOffest = 0; //data start offset

    private int imageIndexOffest = 0; //image index start offset

    private int audioIndexOffest = 0; //audio index start offset

    public AviProcessingService(String strName) {
        file = new File(strName);
        getIndexFromFrame(file);
    }

    /**
     * Little-endian 32-bit read. The masks undo sign extension of each byte, so bytes 0x80 0x02
     * 0x00 0x00 give 640 rather than a negative value.
     */
    private int byteAryToInt(byte[] data, int from) {
        return (data[from + 0] & 0xff) | (data[from + 1] << 8 & 0xff00) |
                (data[from + 2] << 16 & 0xff0000) | (data[from + 3] << 24 & 0xff000000);
    }

    public byte[] getImage(int index) {
        if (index < totalSize) {
            // Entries are read in 32-byte steps, so index 2 starts 64 bytes past imageIndexOffest.
            // The first 4 bytes give the frame's offset from dataBeginOffest, and the next 4 give
            // its length.
            int indexoffset = index * 32 + imageIndexOffest;
            byte[] dataSearch = new byte[128];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                raf.seek(indexoffset);
                raf.read(dataSearch);
                int dataoffset = byteAryToInt(dataSearch, 0);

                raf.seek(indexoffset + 4);
                raf.read(dataSearch);
                int length = byteAryToInt(dataSearch, 0);
                int imageBeginOffest = dataBeginOffest + dataoffset;
                // Rejects entries whose length is negative or runs past the end of the file before
                // the buffer is allocated.
                if (length < 0 || imageBeginOffest < 0 || length > raf.length() - imageBeginOffest) {
                    raf.close();
                    return null;
                }
                byte[] data = new byte[length];
                raf.seek(imageBeginOffest);
                raf.read(data);
                bos.write(data);
                bos.flush();
                bos.close();
                raf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            return bos.toByteArray();
        } else {
            return null;
        }
    }

    public byte[] getAudio(int index) {
        // Same lookup as getImage but from audioIndexOffest. The audio index is also bounded by
        // totalSize.
        int indexoffset = index * 32 + audioIndexOffest;

        if (index < totalSize) {
            byte[] dataSearch = new byte[8];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                raf.seek(indexoffset);
                raf.read(dataSearch);
                int dataoffset = byteAryToInt(dataSearch, 0);

                indexoffset += 4; // audio length

                raf.seek(indexoffset);
                raf.read(dataSearch);
                int length = byteAryToInt(dataSearch, 0);
                int audioBeginOffest = dataBeginOffest + dataoffset; // data offset
                if (length < 0 || audioBeginOffest < 0 || length > raf.length() - audioBeginOffest) {
                    raf.close();
                    return null;
                }
                byte[] data = new byte[length];
                raf.seek(audioBeginOffest);
                raf.read(data);
                bos.write(data);
                bos.flush();
                bos.close();
                raf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // Set only after a successful read, so a failed read leaves the last good index in
            // place.
            AudioIndex = index;
            return bos.toByteArray();
        } else {
            return null;
        }
    }

    public int getAudioIndexPerSeconds() {
        return audioSize;
    }

    /**
     * Integer division: for example, 1000 entries at 25 per second gives 40. When audioSize is 0,
     * this throws ArithmeticException.
     */
    public int getTotalSeconds() {
        return totalSize / audioSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getOperatingIndex() {
        return AudioIndex;
    }

    // get audio and video data block index in AVI file
    private void getIndexFromFrame(File f) {
        int offset = 0;
        int length;
        byte[] data = new byte[4];

        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {

            // Byte 16 holds the size of the first LIST, after the 12-byte RIFF header and the
            // 4-byte LIST id. A size of 8000 moves offset to 16 + 4 + 8000 + 4 = 8024.
            raf.seek(offset + 16);
            raf.read(data);
            length = byteAryToInt(data, 0);
            Log.d(TAG, "Header 1: " + length);
            offset += 16 + 4 + length + 4;

            raf.seek(offset);
            raf.read(data);
            length = byteAryToInt(data, 0);
            Log.d(TAG, "Header 2: " + length);
            offset += 4 + length + 4;

            raf.seek(offset);
            raf.read(data);
            length = byteAryToInt(data, 0);
            Log.d(TAG, "Junk = " + length);
            offset += 4 + length + 4;

            raf.seek(offset);
            raf.read(data);
            length = byteAryToInt(data, 0);

            // Offsets stored in index entries are added to this value to find payload bytes.
            dataBeginOffest = offset + 12;
            Log.d(TAG, "dataBeginOffest: " + dataBeginOffest);
            Log.d(TAG, "datatotallength : " + length);
            offset += 4 + length + 4; // index data

            raf.seek(offset);
            raf.read(data);
            length = byteAryToInt(data, 0);
            // One 32-byte step covers a 16-byte video entry and a 16-byte audio entry, so
            // totalSize counts those pairs.
            totalSize = length / 32;
            Log.d(TAG, "totalSize =" + totalSize + "\n");
            Log.d(TAG, "+++++++++ video ++++++++++ \n ");

            // 4 bytes past the size field reaches the first entry, and 8 more reaches its offset
            // field; getImage reads that field and the length right after it.
            offset += 12;

            raf.seek(offset);
            raf.read(data);
            length = byteAryToInt(data, 0);
            imageIndexOffest = offset; // this is video index
            Log.d(TAG, "imageIndexOffest =" + imageIndexOffest);
            Log.d(TAG, "+++++++++ Audio ++++++++++ \n ");
            // The audio entry's offset field sits 16 bytes, one entry, after the video one.
            offset += 12 + 4;
            audioIndexOffest = offset;
            raf.seek(offset);
            raf.read(data);
            length = byteAryToInt(data, 0);
            Log.d(TAG, "audioIndexOffest =" + audioIndexOffest);

            // offset + 4 is the size field of the first audio entry.
            raf.seek(offset + 4);
            raf.read(data);
            length = byteAryToInt(data, 0);
            // 16000 divided by the per-entry audio value gives the audio entries per second. For
            // example, 640 gives 25. A value of 0 leaves audioSize at 0, as a file that can't be read.
            audioSize = length == 0 ? 0 : 16000 / length;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
