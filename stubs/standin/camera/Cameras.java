// Stand-in for the cameras themselves (devices): the cameras the phone can reach, read from a
// settings file named by the system property "standin.cameras" (default stubs/cameras.properties).
// Each entry camera.<n>.<field>=<value> describes one camera; see StandInCamera for the fields.
// A camera in access-point mode (lan=false) also serves its setup page (AccessPoint).
package standin.camera;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Cameras {
    private static Map<String, StandInCamera> cameras;

    // reads the settings file again; every camera starts over from it
    public static synchronized void reload() {
        Map<String, StandInCamera> loaded = new LinkedHashMap<String, StandInCamera>();
        Properties settings = new Properties();
        String path = System.getProperty("standin.cameras", "stubs/cameras.properties");
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in cameras: cannot read " + path, e);
        }
        for (int n = 1; settings.getProperty("camera." + n + ".uid") != null; n++) {
            StandInCamera camera = new StandInCamera(settings, "camera." + n + ".");
            loaded.put(camera.uid, camera);
        }
        cameras = loaded;
        AccessPoint.serve();
    }

    public static synchronized List<StandInCamera> all() {
        if (cameras == null)
            reload();
        return new ArrayList<StandInCamera>(cameras.values());
    }

    // the camera with that UID, or null for a UID no camera has
    public static StandInCamera find(String uid) {
        for (StandInCamera camera : all())
            if (camera.uid.equals(uid))
                return camera;
        return null;
    }

    // the cameras that answer a LAN search: those linked to the phone's network and running
    public static List<StandInCamera> onLan() {
        List<StandInCamera> found = new ArrayList<StandInCamera>();
        for (StandInCamera camera : all())
            if (camera.onLan && camera.isRunning())
                found.add(camera);
        return found;
    }
}
