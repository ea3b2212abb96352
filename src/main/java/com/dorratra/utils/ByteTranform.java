package com.dorratra.utils;

/**
 * Decodes the fields of the camera's replies.
 */
public class ByteTranform {

    // the text up to the first zero byte, or the whole array when it has none
    public static String getString(byte[] data) {
        int len = 0;
        while (len < data.length && data[len] != 0)
            len++;
        try {
            // len stops before the terminator, so a zero in the first byte gives an empty string.
            return new String(data, 0, len, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this line runs only if that rule is broken.
            return new String(data, 0, len);
        }
    }

    // the four bytes at offset as a little-endian int
    public static int byteAryToInt(byte[] data, int offset) {
        // Masking with 0xFF stops sign extension. For example, bytes 01 00 00 80 give 0x80000001,
        // a negative int. The array needs offset + 3 to be a valid index.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }
}
