package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a phone build's resource overlay (a runtime resource overlay over the app), through
 * which a device lists its own values over an app's, such as the signing certificates of the
 * partner apps it trusts. Robolectric applies no overlays. A test enables it with
 * {@code @Config(shadows = HostResourceOverlay.class)}, lists an array with {@link #setStringArray}
 * and takes it away with {@link #clear}; every resource it does not list is the app's own. It is
 * never part of the app: the app as built lists what its resources list.
 */
@Implements(Resources.class)
public class HostResourceOverlay extends ShadowResources {

    private static final Map<Integer, String[]> sStringArrays = new HashMap<>();

    @RealObject
    private Resources mResources;

    /** Lays the values over the app's string array with this id. */
    public static void setStringArray(int id, String... values) {
        synchronized (sStringArrays) {
            sStringArrays.put(id, values.clone());
        }
    }

    /** Takes every listed value away again. */
    public static void clear() {
        synchronized (sStringArrays) {
            sStringArrays.clear();
        }
    }

    @Implementation
    protected String[] getStringArray(int id) {
        String[] values;
        synchronized (sStringArrays) {
            values = sStringArrays.get(id);
        }
        if (values != null) {
            return values.clone();
        }
        return reflector(ResourcesReflector.class, mResources).getStringArray(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        String[] getStringArray(int id);
    }
}
