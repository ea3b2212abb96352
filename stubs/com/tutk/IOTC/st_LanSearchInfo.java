// Stand-in for the camera SDK (com.tutk.IOTC), which no registry serves: one camera found on the
// LAN.
package com.tutk.IOTC;

public class st_LanSearchInfo {
    public byte[] UID;
    public byte[] IP;
    public short port;

    public st_LanSearchInfo(String uid, String ip, int port) {
        UID = uid.getBytes();
        IP = ip.getBytes();
        this.port = (short) port;
    }
}
