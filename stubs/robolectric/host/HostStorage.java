package host;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Stand-in for the phone's shared storage, which the host reports as removed and without space
 * (Robolectric's Environment and StatFs): {@link #mount} mounts it with free space, as a phone
 * with room for photos has. The space is the same under every path, since the host moves the
 * storage to a new folder for each test while the app keeps the DCIM path it found first. Call it
 * before the launch, since the app measures its storage when it starts.
 */
public final class HostStorage {

    /** 2 GB free of 4 GB, in StatFs blocks of 4 KB. */
    private static final int TOTAL_BLOCKS = 1000000;
    private static final int FREE_BLOCKS = 500000;

    private HostStorage() {
    }

    public static void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", TOTAL_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
    }
}
