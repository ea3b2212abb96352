// Stand-in for the camera SDK (com.tutk.IOTC), which no registry serves: the IOTC library's
// version.
package com.tutk.IOTC;

public class IOTCAPIs {
    // version 1.0.0.0 of this stand-in, one byte per part, most significant first
    public static final int STANDIN_VERSION = 0x01000000;

    public static int IOTC_Get_Version(long[] version) {
        version[0] = STANDIN_VERSION;
        return 0;
    }
}
