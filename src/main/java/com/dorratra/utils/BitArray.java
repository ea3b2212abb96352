package com.dorratra.utils;

/**
 * The bits of a flag word as the camera sends it. Index i is bit 8*(3 - i/8) + i%8 of the int
 * that ByteTranform.byteAryToInt reads from the same four bytes: the last byte comes first, each
 * byte counted from its lowest bit.
 */
public class BitArray {
    private final byte[] bytes;

    public BitArray(byte[] bytes) {
        this.bytes = bytes;
    }

    public int getSize() {
        return bytes.length * 8;
    }

    public boolean get(int index) {
        // For four bytes, index 0 reads bit 0 of bytes[3] and index 9 reads bit 1 of bytes[2]. An
        // index of getSize() or more throws.
        return ((bytes[bytes.length - 1 - index / 8] >> (index % 8)) & 1) != 0;
    }
}
