// Stand-in for the camera SDK (com.tutk.IOTC), which no registry serves: the request types and
// the builders of their payloads. Ints are little-endian; a text field is a fixed number of bytes,
// zero-padded. The stand-in camera (standin.camera) reads the same layouts.
package com.tutk.IOTC;

import java.util.Calendar;

public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 808;
    public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 816;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 1324;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 1325;

    // the sizes of the text fields
    public static final int PASSWORD_LEN = 32;
    public static final int NAME_LEN = 33;
    public static final int EMAIL_LEN = 65;
    public static final int FILE_NAME_LEN = 256;
    public static final int SSID_LEN = 33;
    public static final int WIFI_PASSWORD_LEN = 65;
    public static final int NOTICE_NAME_LEN = 44;

    /** Writes the ints and texts of a payload one after another. */
    static class Payload {
        private final byte[] bytes;
        private int pos;

        Payload(int size) {
            bytes = new byte[size];
        }

        Payload putInt(int value) {
            System.arraycopy(Packet.intToByteArray_Little(value), 0, bytes, pos, 4);
            pos += 4;
            return this;
        }

        Payload putText(String text, int size) {
            byte[] b = text == null ? new byte[0] : text.getBytes();
            System.arraycopy(b, 0, bytes, pos, Math.min(b.length, size - 1));
            pos += size;
            return this;
        }

        byte[] get() {
            return bytes;
        }
    }

    private static byte[] empty() {
        return new byte[4];
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() { return empty(); }
    }

    public static class SMsgAVIoctrlGetSupportStreamReq {
        public static byte[] parseContent() { return empty(); }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() { return new byte[8]; }
    }

    public static class SMsgAVIoctrlGetCamModelInfoReq {
        public static byte[] parseContent() { return empty(); }
    }

    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] parseContent(int channel) {
            return new Payload(8).putInt(channel).get();
        }
    }

    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPassword, String newPassword) {
            return new Payload(2 * PASSWORD_LEN).putText(oldPassword, PASSWORD_LEN)
                    .putText(newPassword, PASSWORD_LEN).get();
        }
    }

    public static class SMsgAVIoctrlFormatExtStorageReq {
        public static byte[] parseContent(int storage) {
            return new Payload(8).putInt(storage).get();
        }
    }

    public static class SMsgAVIoctrlGetDeviceInfoPageReq {
        public static byte[] parseContent() { return empty(); }
    }

    public static class SMsgAVIoctrlAlarmPageInfo {
        public static byte[] parseContent() { return empty(); }
    }

    public static class SMsgAVIoctrlSendAlarmPageData {
        public static byte[] parseContent(int emailCommand, int phoneCommand, String email) {
            return new Payload(8 + EMAIL_LEN).putInt(emailCommand).putInt(phoneCommand)
                    .putText(email, EMAIL_LEN).get();
        }
    }

    public static class SMsgAVIoctrlImagePageInfo {
        public static byte[] parseContent() { return empty(); }
    }

    public static class SMsgAVIoctrlSendImagePageData {
        public static byte[] parseContent(int imageCommand) {
            return new Payload(4).putInt(imageCommand).get();
        }
    }

    public static class SMsgAVIoctrlSDCPageInfo {
        public static byte[] parseContent() { return empty(); }
    }

    public static class SMsgAVIoctrlSendSDCPageData {
        public static byte[] parseContent(int localRecordCommand) {
            return new Payload(4).putInt(localRecordCommand).get();
        }
    }

    public static class SMsgAVIoctrlLoginPageInfo {
        public static byte[] parseContent() { return empty(); }
    }

    public static class SMsgAVIoctrlSendLoginPageData {
        public static byte[] parseContent(String superUserName, String superUserPassword,
                String viewPassword) {
            return new Payload(3 * NAME_LEN).putText(superUserName, NAME_LEN)
                    .putText(superUserPassword, NAME_LEN).putText(viewPassword, NAME_LEN).get();
        }
    }

    public static class SMsgAVIoctrlTimePageInfo {
        public static byte[] parseContent() { return empty(); }
    }

    public static class SMsgAVIoctrlSendTimePageData {
        public static byte[] parseContent(byte yearLow, byte yearHigh, byte month, byte day,
                byte hour, byte minute, byte timeZone, byte dayLight) {
            return new byte[] { yearLow, yearHigh, month, day, hour, minute, timeZone, dayLight };
        }
    }

    public static class SMsgAVIoctrlGetSDCListPageReq {
        // mode 2 lists the card, mode 3 fetches the named file; offset pages by 1000 bytes
        public static byte[] parseContent(int offset, int mode, String fileName) {
            return new Payload(8 + FILE_NAME_LEN).putInt(offset).putInt(mode)
                    .putText(fileName, FILE_NAME_LEN).get();
        }
    }

    public static class SMsgAVIoctrlPlayLocalFileReq {
        public static byte[] parseContent(int channel, int command, String fileName) {
            return new Payload(8 + FILE_NAME_LEN).putInt(channel).putInt(command)
                    .putText(fileName, FILE_NAME_LEN).get();
        }
    }

    public static class SMsgAVIoctrlSuperUserInfo_REQ {
        public static byte[] parseContent() { return empty(); }
    }

    public static class SMsgAVIoctrlGetRouterListPageReq {
        public static byte[] parseContent(int offset) {
            return new Payload(4).putInt(offset).get();
        }
    }

    public static class SMsgAVIoctrlSetCamRebootReq {
        public static byte[] parseContent(int mode) {
            return new Payload(4).putInt(mode).get();
        }
    }

    public static class SMsgAVIoctrlSetCamConnectToReq {
        public static byte[] parseContent(String ssid, String password) {
            return new Payload(SSID_LEN + WIFI_PASSWORD_LEN).putText(ssid, SSID_LEN)
                    .putText(password, WIFI_PASSWORD_LEN).get();
        }
    }

    public static class SMsgAVIoctrlGetSetIntoViewCamInfoReq {
        // 0 asks whether someone is signed in, 1 signs in, 2 signs out
        public static byte[] parseContent(int mode) {
            return new Payload(4).putInt(mode).get();
        }
    }

    public static class SMsgAVIoctrlListEventReq {
        // the events of a channel, from the given index of the camera's list (newest first)
        public static byte[] parseContent(int channel, int from) {
            return new Payload(8).putInt(channel).putInt(from).get();
        }
    }

    public static class SMsgAVIoctrlGetNoticeInfoNameReq {
        public static byte[] parseContent() { return empty(); }
    }

    public static class SMsgAVIoctrlSetNoticeInfoNameData {
        public static byte[] parseContent(String name) {
            return new Payload(NOTICE_NAME_LEN).putText(name, NOTICE_NAME_LEN).get();
        }
    }

    /**
     * A date and time in 8 bytes: year (2, little-endian), month (1-12), day, weekday, hour,
     * minute, second.
     */
    public static class STimeDay {
        public int year;
        public int month;
        public int day;
        public int wday;
        public int hour;
        public int minute;
        public int second;

        public STimeDay(byte[] data) {
            year = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
            month = data[2];
            day = data[3];
            wday = data[4];
            hour = data[5];
            minute = data[6];
            second = data[7];
        }

        public static byte[] parseContent(Calendar cal) {
            int year = cal.get(Calendar.YEAR);
            return new byte[] { (byte) year, (byte) (year >>> 8),
                    (byte) (cal.get(Calendar.MONTH) + 1), (byte) cal.get(Calendar.DAY_OF_MONTH),
                    (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1),
                    (byte) cal.get(Calendar.HOUR_OF_DAY), (byte) cal.get(Calendar.MINUTE),
                    (byte) cal.get(Calendar.SECOND) };
        }

        // the fields as a Calendar takes them, so the month counts from 1 here
        public long getTimeInMillis() {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day, hour, minute, second);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTimeInMillis();
        }
    }
}
