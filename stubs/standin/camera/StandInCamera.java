// Stand-in for one camera (a device): it keeps its own state, starting from its entry in the
// settings file (see Cameras), answers each request N with reply N+1 from that state, changes the
// state on each set request, sends its pictures to the sessions that show its video, drops its
// sessions while it reboots and can raise an event (8191).
// Fields of an entry camera.<n>.<field> and their defaults:
//   uid (required), account (admin), password (view password, admin), model (0107V1),
//   admin, adminPassword (the settings sign-in, admin/admin), mode (session mode: 0 P2P, 1 relay,
//   2 LAN), lan (found by a LAN search, true), ip, port, mac, firmware,
//   sdcard (folder of the SD card), sdState (removed, inserted, full, damaged; the default is
//   inserted with a folder, removed without),
//   sdFormat (formatting supported, true), sdSize (MB), routers (SSIDs it sees, comma-separated),
//   ssid, wifiPassword (the router it is linked to), record, image, emailAlarm, phoneAlarm (flag
//   words), email, timeZone (index), dst, noticeName, sensitivity, rebootMillis.
package standin.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInCamera {
    public static final int SD_REMOVED = 0, SD_INSERTED = 1, SD_FULL = 2, SD_DAMAGED = 4;
    public static final int PAGE = 1000;
    public static final int AUDIO_OFF = 0, AUDIO_LISTEN = 1, AUDIO_TALK = 2;
    public static final int FRAME_MILLIS = 200;

    private static final Timer timer = new Timer("StandInCamera", true);

    public final String uid;
    public final String ip;
    public final int port;
    public final int mode;
    public final boolean sdFormatSupported;
    public volatile boolean onLan;
    public volatile String account, password, model, admin, adminPassword, mac, firmware;
    public volatile String ssid, wifiPassword, email, noticeName;
    public volatile int recordMask, imageMask, emailAlarm, phoneAlarm, timeZone, dst, sensitivity;
    public volatile int sdState, sdSize;
    public final File sdCard;
    public final List<String> routers = new CopyOnWriteArrayList<String>();
    /** Each event raised: 8 bytes of time, channel, type, as sent in 8191. */
    public final List<byte[]> events = new CopyOnWriteArrayList<byte[]>();

    public volatile long rebootMillis;
    private final List<Camera> sessions = new CopyOnWriteArrayList<Camera>();
    private volatile boolean running = true;
    private volatile Camera signedIn;
    /** The sessions that show its video, and the audio mode of each session that has one. */
    public final Map<Camera, Integer> viewers = new ConcurrentHashMap<Camera, Integer>();
    public final Map<Camera, Integer> audio = new ConcurrentHashMap<Camera, Integer>();
    /** The recording each session plays (1304): its video shows the file's pictures instead. */
    private final Map<Camera, SdPlayback> playing = new ConcurrentHashMap<Camera, SdPlayback>();
    private TimerTask video;
    private int frameIndex;
    private volatile byte[] clock;
    private volatile long clockSetAt;

    StandInCamera(Properties settings, String prefix) {
        uid = settings.getProperty(prefix + "uid");
        account = settings.getProperty(prefix + "account", "admin");
        password = settings.getProperty(prefix + "password", "admin");
        model = settings.getProperty(prefix + "model", "0107V1");
        admin = settings.getProperty(prefix + "admin", "admin");
        adminPassword = settings.getProperty(prefix + "adminPassword", "admin");
        mode = Integer.parseInt(settings.getProperty(prefix + "mode", "0"));
        onLan = Boolean.parseBoolean(settings.getProperty(prefix + "lan", "true"));
        ip = settings.getProperty(prefix + "ip", "192.168.1.100");
        port = Integer.parseInt(settings.getProperty(prefix + "port", "32108"));
        mac = settings.getProperty(prefix + "mac", "00:11:22:33:44:55");
        firmware = settings.getProperty(prefix + "firmware", "1.0.0");
        String folder = settings.getProperty(prefix + "sdcard");
        sdCard = folder == null ? null : new File(folder);
        sdState = state(settings.getProperty(prefix + "sdState",
                sdCard == null ? "removed" : "inserted"));
        sdFormatSupported = Boolean.parseBoolean(settings.getProperty(prefix + "sdFormat", "true"));
        sdSize = Integer.parseInt(settings.getProperty(prefix + "sdSize", "8192"));
        for (String router : settings.getProperty(prefix + "routers", "").split(","))
            if (router.trim().length() > 0)
                routers.add(router.trim());
        ssid = settings.getProperty(prefix + "ssid", "");
        wifiPassword = settings.getProperty(prefix + "wifiPassword", "");
        recordMask = word(settings.getProperty(prefix + "record", "0"));
        imageMask = word(settings.getProperty(prefix + "image", "0"));
        emailAlarm = word(settings.getProperty(prefix + "emailAlarm", "0"));
        phoneAlarm = word(settings.getProperty(prefix + "phoneAlarm", "0"));
        email = settings.getProperty(prefix + "email", "");
        timeZone = Integer.parseInt(settings.getProperty(prefix + "timeZone", "0"));
        dst = Integer.parseInt(settings.getProperty(prefix + "dst", "0"));
        noticeName = settings.getProperty(prefix + "noticeName", model);
        sensitivity = Integer.parseInt(settings.getProperty(prefix + "sensitivity", "50"));
        rebootMillis = Long.parseLong(settings.getProperty(prefix + "rebootMillis", "3000"));
    }

    // a flag word, decimal or 0x hex, all 32 bits
    private static int word(String value) {
        return Long.decode(value).intValue();
    }

    private static int state(String name) {
        if (name.equals("removed"))
            return SD_REMOVED;
        if (name.equals("full"))
            return SD_FULL;
        if (name.equals("damaged"))
            return SD_DAMAGED;
        return SD_INSERTED;
    }

    public boolean isRunning() {
        return running;
    }

    /** A session opens; refused while the camera reboots. */
    public boolean attach(Camera session) {
        if (!running)
            return false;
        sessions.add(session);
        return true;
    }

    public void detach(Camera session) {
        sessions.remove(session);
        stopVideo(session);
        audio.remove(session);
        if (signedIn == session)
            signedIn = null;
    }

    public boolean checkViewPassword(String viewAccount, String viewPassword) {
        return account.equals(viewAccount) && password.equals(viewPassword);
    }

    /** Raises an event: each session gets 8191 with the time, channel 0 and the event's bits. */
    public void raiseEvent(int type) {
        byte[] event = new byte[16];
        System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(Calendar.getInstance()), 0, event, 0, 8);
        System.arraycopy(Packet.intToByteArray_Little(Camera.DEFAULT_AV_CHANNEL), 0, event, 8, 4);
        System.arraycopy(Packet.intToByteArray_Little(type), 0, event, 12, 4);
        events.add(event);
        for (Camera session : sessions)
            session.deliverIOCtrl(Camera.DEFAULT_AV_CHANNEL, 8191, event);
    }

    /** Drops every session and answers no connection until it has started again. */
    public void reboot() {
        running = false;
        signedIn = null;
        viewers.clear();
        audio.clear();
        playing.clear();
        for (Camera session : sessions)
            session.deliverDisconnected();
        sessions.clear();
        timer.schedule(new TimerTask() {
            public void run() {
                running = true;
            }
        }, rebootMillis);
    }

    /** Sends the session a picture of what it sees every FRAME_MILLIS until stopVideo. */
    public synchronized void startVideo(Camera session, int channel) {
        viewers.put(session, channel);
        if (video != null)
            return;
        video = new TimerTask() {
            public void run() {
                Bitmap frame = picture();
                for (Map.Entry<Camera, Integer> viewer : viewers.entrySet()) {
                    SdPlayback playback = playing.get(viewer.getKey());
                    Bitmap shown = playback == null ? frame : playback.next();
                    if (shown != null)
                        viewer.getKey().deliverFrame(viewer.getValue(), shown, frameIndex);
                }
                frameIndex++;
            }
        };
        timer.schedule(video, 0, FRAME_MILLIS);
    }

    public synchronized void stopVideo(Camera session) {
        viewers.remove(session);
        playing.remove(session);
        if (viewers.isEmpty() && video != null) {
            video.cancel();
            video = null;
        }
    }

    public void setAudio(Camera session, int mode) {
        if (mode == AUDIO_OFF)
            audio.remove(session);
        else
            audio.put(session, mode);
    }

    // what the camera sees: its own colour, with its name, the time and the frame's number
    Bitmap picture() {
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(0xFF000000 | (uid.hashCode() & 0x7F7F7F));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        canvas.drawText(noticeName, 12, 32, paint);
        canvas.drawText(new SimpleDateFormat("HH:mm:ss").format(new Date()), 12, 60, paint);
        canvas.drawText("#" + frameIndex, 12, 88, paint);
        return frame;
    }

    public void request(Camera session, int channel, int type, byte[] data) {
        byte[] reply = answer(session, type, data);
        if (reply != null)
            session.deliverIOCtrl(channel, type + 1, reply);
        if (type == 1312 || type == 1314)
            reboot();
    }

    private byte[] answer(Camera session, int type, byte[] data) {
        switch (type) {
        case 806: // motion detection: channel, sensitivity
            return ints(intAt(data, 0), sensitivity);
        case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ: // streams: count, then channel 0
            return ints(1, 0);
        case 810: // audio out format: channel, codec (PCM), sample rate
            return ints(intAt(data, 0), 0x8C, 8000);
        case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ: {
            // device info: model, vendor, version, channel, SD total and free (MB)
            byte[] reply = new byte[52];
            put(reply, 0, model, 16);
            put(reply, 16, "standin", 16);
            putInt(reply, 32, 1);
            putInt(reply, 36, 0);
            putInt(reply, 40, sdState == SD_DAMAGED ? -1 : sdState == SD_REMOVED ? 0 : sdSize);
            putInt(reply, 44, sdState == SD_INSERTED ? sdSize - usedMegabytes() : 0);
            return reply;
        }
        case 818: { // new view password: the old one, or none on a signed-in session
            String old = text(data, 0, AVIOCTRLDEFs.PASSWORD_LEN);
            boolean ok = old.isEmpty() || old.equals(password);
            if (ok)
                password = text(data, AVIOCTRLDEFs.PASSWORD_LEN, AVIOCTRLDEFs.PASSWORD_LEN);
            return new byte[] { (byte) (ok ? 0 : 1), 0, 0, 0 };
        }
        case 896: { // format the SD card: storage, result at byte 4
            boolean ok = sdFormatSupported && sdState != SD_REMOVED;
            if (ok) {
                File[] files = sdCard == null ? null : sdCard.listFiles();
                if (files != null)
                    for (File file : files)
                        file.delete();
                sdState = SD_INSERTED;
            }
            byte[] reply = new byte[8];
            putInt(reply, 0, intAt(data, 0));
            reply[4] = (byte) (ok ? 0 : 1);
            return reply;
        }
        case 1280: { // camera information page: IP, MAC, model, firmware
            byte[] reply = new byte[47];
            put(reply, 0, ip, 16);
            put(reply, 16, mac.replace(":", ""), 13);
            put(reply, 29, model, 9);
            put(reply, 38, firmware, 9);
            return reply;
        }
        case 1282: { // alarm page: e-mail word, phone word, e-mail address
            byte[] reply = new byte[8 + AVIOCTRLDEFs.EMAIL_LEN];
            putInt(reply, 0, emailAlarm);
            putInt(reply, 4, phoneAlarm);
            put(reply, 8, email, AVIOCTRLDEFs.EMAIL_LEN);
            return reply;
        }
        case 1284:
            emailAlarm = intAt(data, 0);
            phoneAlarm = intAt(data, 4);
            email = text(data, 8, AVIOCTRLDEFs.EMAIL_LEN);
            return ints(1);
        case 1286:
            return ints(imageMask);
        case 1288:
            imageMask = intAt(data, 0);
            return ints(1);
        case 1290:
            return ints(recordMask, sdState);
        case 1292:
            recordMask = intAt(data, 0);
            return ints(1);
        case 1294: { // sign-in page: admin name, admin password, view password
            byte[] reply = new byte[3 * AVIOCTRLDEFs.NAME_LEN];
            put(reply, 0, admin, AVIOCTRLDEFs.NAME_LEN);
            put(reply, AVIOCTRLDEFs.NAME_LEN, adminPassword, AVIOCTRLDEFs.NAME_LEN);
            put(reply, 2 * AVIOCTRLDEFs.NAME_LEN, password, AVIOCTRLDEFs.NAME_LEN);
            return reply;
        }
        case 1296:
            admin = text(data, 0, AVIOCTRLDEFs.NAME_LEN);
            adminPassword = text(data, AVIOCTRLDEFs.NAME_LEN, AVIOCTRLDEFs.NAME_LEN);
            password = text(data, 2 * AVIOCTRLDEFs.NAME_LEN, AVIOCTRLDEFs.NAME_LEN);
            return ints(0);
        case 1298:
            return time();
        case 1300:
            clock = Arrays.copyOf(data, 6);
            clockSetAt = System.currentTimeMillis();
            timeZone = data[6];
            dst = data[7];
            return ints(0);
        case 1302: { // SD card: mode 2 lists it, mode 3 sends one file; total -1 without a card
            if (sdState != SD_INSERTED && sdState != SD_FULL)
                return ints(-1, 0);
            int mode = intAt(data, 4);
            byte[] content = mode == 2 ? listing()
                    : file(text(data, 8, AVIOCTRLDEFs.FILE_NAME_LEN));
            return page(content, intAt(data, 0));
        }
        case 1304: { // play a recording: status (0 plays), the index of its last picture at 45
            SdPlayback playback = playback(text(data, 8, AVIOCTRLDEFs.FILE_NAME_LEN));
            byte[] reply = new byte[49];
            putInt(reply, 0, playback != null ? 0 : -1);
            putInt(reply, 45, playback != null ? playback.frames() - 1 : 0);
            if (playback != null)
                playing.put(session, playback);
            return reply;
        }
        case 1306: { // admin name and password
            byte[] reply = new byte[2 * AVIOCTRLDEFs.NAME_LEN];
            put(reply, 0, admin, AVIOCTRLDEFs.NAME_LEN);
            put(reply, AVIOCTRLDEFs.NAME_LEN, adminPassword, AVIOCTRLDEFs.NAME_LEN);
            return reply;
        }
        case 1308: { // the routers it sees, as ESSID:"name" lines; the app reads each page on its
            // own, so a line that would cross a page's end starts the next page after spaces
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            for (String router : routers) {
                byte[] line = ("ESSID:\"" + router + "\"\n").getBytes();
                for (int room = PAGE - list.size() % PAGE; line.length > room && room > 0; room--)
                    list.write(' ');
                list.write(line, 0, line.length);
            }
            return page(list.toByteArray(), intAt(data, 0));
        }
        case 1312: // reboot, after the reply
            return ints(1);
        case 1314: // link to another router, then restart on it
            ssid = text(data, 0, AVIOCTRLDEFs.SSID_LEN);
            wifiPassword = text(data, AVIOCTRLDEFs.SSID_LEN, AVIOCTRLDEFs.WIFI_PASSWORD_LEN);
            return ints(0);
        case 1318: { // 0 asks whether another session is signed in, 1 signs in, 2 signs out
            int op = intAt(data, 0);
            if (op == 0)
                return ints(signedIn != null && signedIn != session ? 1 : 0);
            if (op == 1)
                signedIn = session;
            else if (signedIn == session)
                signedIn = null;
            return ints(2);
        }
        case 1320: {
            byte[] reply = new byte[AVIOCTRLDEFs.NOTICE_NAME_LEN];
            put(reply, 0, noticeName, AVIOCTRLDEFs.NOTICE_NAME_LEN);
            return reply;
        }
        case 1322:
            noticeName = text(data, 0, AVIOCTRLDEFs.NOTICE_NAME_LEN);
            return ints(0);
        case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ: // the events it has raised
            return EventLog.answer(events, data);
        case 1342: {
            byte[] reply = new byte[16];
            put(reply, 0, model, 16);
            return reply;
        }
        default:
            return null;
        }
    }

    // the clock as 1299 sends it: year (2 bytes), month, day, hour, minute, zone, daylight flag
    private byte[] time() {
        Calendar now = Calendar.getInstance();
        if (clock != null) {
            now.set((clock[0] & 0xFF) | (clock[1] & 0xFF) << 8, clock[2] - 1, clock[3], clock[4],
                    clock[5], 0);
            now.setTimeInMillis(now.getTimeInMillis() + System.currentTimeMillis() - clockSetAt);
        }
        int year = now.get(Calendar.YEAR);
        return new byte[] { (byte) year, (byte) (year >>> 8), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) timeZone, (byte) dst };
    }

    // one line per file of the card, "ls -l" style: the 7th field is the file's path
    private byte[] listing() {
        StringBuilder list = new StringBuilder();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (File file : sdFiles())
            list.append("-rw-r--r-- 1 root root ").append(file.length()).append(' ')
                    .append(day.format(new Date(file.lastModified()))).append(" /mnt/sd/")
                    .append(file.getName()).append('\n');
        return list.toString().getBytes();
    }

    private List<File> sdFiles() {
        List<File> files = new ArrayList<File>();
        File[] all = sdCard != null && (sdState == SD_INSERTED || sdState == SD_FULL)
                ? sdCard.listFiles() : null;
        if (all != null)
            for (File file : all)
                if (file.isFile())
                    files.add(file);
        files.sort((a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    private File sdFile(String name) {
        for (File file : sdFiles())
            if (file.getName().equals(name))
                return file;
        return null;
    }

    // the named recording of the card, when it is an AVI with pictures
    private SdPlayback playback(String name) {
        File file = sdFile(name);
        try {
            SdPlayback playback = file == null || !name.endsWith(".avi") ? null : new SdPlayback(file);
            return playback != null && playback.frames() > 0 ? playback : null;
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] file(String name) {
        File file = sdFile(name);
        try {
            return file == null ? new byte[0] : Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private int usedMegabytes() {
        long used = 0;
        for (File file : sdFiles())
            used += file.length();
        return (int) (used >> 20);
    }

    // a page of up to 1000 bytes from offset: total size, page size, the bytes
    private static byte[] page(byte[] content, int offset) {
        int from = Math.max(0, Math.min(offset, content.length));
        int size = Math.min(PAGE, content.length - from);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Packet.intToByteArray_Little(content.length), 0, 4);
        out.write(Packet.intToByteArray_Little(size), 0, 4);
        out.write(content, from, size);
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        byte[] reply = new byte[4 * values.length];
        for (int i = 0; i < values.length; i++)
            putInt(reply, 4 * i, values[i]);
        return reply;
    }

    private static int intAt(byte[] data, int offset) {
        return data != null && data.length >= offset + 4 ? Packet.byteArrayToInt_Little(data, offset)
                : 0;
    }

    private static void putInt(byte[] buffer, int offset, int value) {
        System.arraycopy(Packet.intToByteArray_Little(value), 0, buffer, offset, 4);
    }

    private static void put(byte[] buffer, int offset, String text, int size) {
        byte[] b = text.getBytes();
        System.arraycopy(b, 0, buffer, offset, Math.min(b.length, size - 1));
    }

    private static String text(byte[] data, int offset, int size) {
        int end = offset;
        while (end < Math.min(data.length, offset + size) && data[end] != 0)
            end++;
        return new String(data, offset, end - offset);
    }
}
