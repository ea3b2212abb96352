// Stand-in for the camera SDK (com.tutk.IOTC), which no registry serves: byte order helpers.
package com.tutk.IOTC;

public class Packet {
    public static int byteArrayToInt_Little(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16
                | (b[offset + 3] & 0xFF) << 24;
    }

    public static byte[] intToByteArray_Little(int value) {
        return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16),
                (byte) (value >>> 24) };
    }
}
