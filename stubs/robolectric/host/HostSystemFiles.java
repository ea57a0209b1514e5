package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.motorola.camera.JsonConfig;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Stand-in for the phone's system image: the files a phone with the always-aware business-card
 * reader has under /system (its always_aware_ocr.json in /system/etc), which this host lacks. The
 * app reads them by path through JsonConfig.getConfig(String); a path under /system is read from
 * the host's copy in the test resources (host/system/...), and a file the copy lacks stays missing,
 * as on a phone without it. Tests on such a phone name this shadow in their @Config.
 */
@Implements(JsonConfig.class)
public class HostSystemFiles {

    private static final String SYSTEM = "/system/";

    @Implementation
    protected static JSONObject getConfig(String filename) {
        String path = filename;
        if (filename != null && filename.startsWith(SYSTEM)) {
            URL copy = HostSystemFiles.class.getResource("/host" + filename);
            if (copy != null) {
                try {
                    path = new File(copy.toURI()).getPath();
                } catch (URISyntaxException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return reflector(JsonConfigReflector.class).getConfig(path);
    }

    @ForType(JsonConfig.class)
    interface JsonConfigReflector {
        @Static
        @Direct
        JSONObject getConfig(String filename);
    }
}
