// Stand-in for a new camera's own web interface (a device): while a camera is in access-point
// mode (lan=false in the settings file, not yet on the phone's network) it answers the
// /?action= requests of its setup page on a loopback port of this machine, from its state. The
// system property camera.ap.address, which the app reads as the camera's address, is pointed at
// that port. A link request stores the router's SSID and password; the camera then restarts on
// that network, where a LAN search finds it, and its access point is gone.
package standin.camera;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AccessPoint {
    private static ServerSocket server;

    /** Starts the web interface once and points the app's setting at it. */
    public static synchronized void serve() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException("stand-in camera: no loopback port", e);
            }
            daemon(AccessPoint::accept);
        }
        System.setProperty("camera.ap.address", "127.0.0.1:" + server.getLocalPort());
    }

    // the camera whose access point the phone reaches: the first one not on the network
    private static StandInCamera camera() {
        for (StandInCamera camera : Cameras.all())
            if (!camera.onLan)
                return camera;
        return null;
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "AccessPoint");
        thread.setDaemon(true);
        thread.start();
    }

    private static void accept() {
        while (true) {
            try {
                Socket client = server.accept();
                daemon(() -> exchange(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    // one HTTP request and its answer; without a camera in access-point mode the connection drops
    private static void exchange(Socket client) {
        try (Socket socket = client) {
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            String request = line(in);
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in))
                if (header.toLowerCase().startsWith("content-length:"))
                    length = Integer.parseInt(header.substring(15).trim());
            in.readNBytes(length);
            String target = request.substring(request.indexOf(' ') + 1,
                    Math.max(request.indexOf(' ') + 1, request.lastIndexOf(" HTTP/")));
            StandInCamera camera = camera();
            if (camera == null)
                return;
            byte[] body = answer(camera, target);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Length: " + (body == null ? 0 : body.length)
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (body != null)
                reply.write(body);
            OutputStream out = socket.getOutputStream();
            out.write(reply.toByteArray());
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the phone gave up or sent no request: nothing to answer
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read())
            if (b != '\r')
                line.write(b);
        return line.toString(StandardCharsets.UTF_8);
    }

    /** The answer to one request of the setup page, or null for an action it does not know. */
    private static byte[] answer(StandInCamera camera, String target) {
        String query = target.substring(target.indexOf('?') + 1);
        Map<String, String> raw = new HashMap<String, String>();
        Map<String, String> coded = new HashMap<String, String>();
        for (String part : query.split("&")) {
            int equals = part.indexOf('=');
            if (equals < 0)
                continue;
            String key = part.substring(0, equals);
            raw.put(key, part.substring(equals + 1));
            // tutk_camlinkto names each field with its length (SSID06) and sends "%" + hex per char
            coded.put(key.replaceAll("[0-9]+$", ""), decode(part.substring(equals + 1)));
        }
        String action = raw.getOrDefault("action", "");
        switch (action) {
        case "getcamconnectstatus": // the state of its link to a router
            return text(camera.ssid.isEmpty() ? "INACTIVE" : "COMPLETED");
        case "tutk_getcaminfo": // the app reads the UID from one character after "TUNKUID="
            return text("TUNKUID= " + camera.uid + "&ViewPWD=" + camera.password + "&");
        case "tutk_camlinkto":
            return link(camera, coded.get("SSID"), coded.get("appass"));
        case "tutk_setcamlinkto":
            return link(camera, raw.get("SSID"), raw.get("appass"));
        case "tutk_snapshot": {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            camera.picture().compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            return jpeg.toByteArray();
        }
        default:
            return null;
        }
    }

    // joins the router: the camera leaves access-point mode and restarts on the network
    private static byte[] link(StandInCamera camera, String ssid, String password) {
        if (ssid == null || ssid.isEmpty())
            return text("SetUpPageCommandFail");
        camera.ssid = ssid;
        camera.wifiPassword = password == null ? "" : password;
        camera.onLan = true;
        camera.reboot();
        return text("SetUpPageCommandOk");
    }

    private static String decode(String value) {
        StringBuilder text = new StringBuilder();
        try {
            for (String code : value.split("%"))
                if (!code.isEmpty())
                    text.append((char) Integer.parseInt(code, 16));
        } catch (NumberFormatException e) {
            return value;
        }
        return text.toString();
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
