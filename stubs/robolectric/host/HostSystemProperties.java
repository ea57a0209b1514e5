package host;

import android.os.SystemProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's own system properties that the app reads and that Robolectric's build
 * properties lack: the device answers them as the phone sets them; every other key is
 * Robolectric's.
 */
@Implements(value = SystemProperties.class, isInAndroidSdk = false)
public class HostSystemProperties extends ShadowSystemProperties {

    private static final Map<String, String> DEVICE = new HashMap<>();

    static {
        // Not rooted: the quality-engineering flag that a phone reports.
        DEVICE.put("persist.qe", "qe 0/0");
        DEVICE.put("ro.boot.secure_hardware", "1");
        DEVICE.put("ro.product.device", "generic");
    }

    @Implementation
    protected static String native_get(String key) {
        String value = DEVICE.get(key);
        return value != null ? value : ShadowSystemProperties.native_get(key);
    }

    @Implementation
    protected static String native_get(String key, String def) {
        String value = DEVICE.get(key);
        return value != null ? value : ShadowSystemProperties.native_get(key, def);
    }

    @Implementation
    protected static int native_get_int(String key, int def) {
        String value = DEVICE.get(key);
        if (value == null) {
            return ShadowSystemProperties.native_get_int(key, def);
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
