// Stand-in for the camera SDK (com.tutk.IOTC), which no registry serves: the AV library's version.
package com.tutk.IOTC;

public class AVAPIs {
    // version 1.0.0.0 of this stand-in, one byte per part, most significant first
    public static final int STANDIN_VERSION = 0x01000000;

    /**
     * Always returns a fixed value. The SDK's native call reports the version of the AV library
     * that is loaded.
     */
    public static int avGetAVApiVer() {
        return STANDIN_VERSION;
    }
}
