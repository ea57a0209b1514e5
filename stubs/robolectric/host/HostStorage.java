package host;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Stand-in for the phone's storage volume behind external storage (the file system that StatFs
 * measures and whose state Environment reports). Robolectric reports it removed and measures every
 * path as empty, with no free space; this volume is mounted with room to spare, and a run can fill
 * it or take it away. It holds every path of the host, as the app's files are all on it.
 */
public final class HostStorage {

    /** A 32 GB volume. */
    public static final long SIZE = 32L * 1024 * 1024 * 1024;
    /** Free space on a phone in use. */
    public static final long FREE = 10L * 1024 * 1024 * 1024;

    private static final String ROOT = "/";

    private HostStorage() {
    }

    /** Mounts the volume with the given free space. */
    public static void mount(long freeBytes) {
        int blocks = (int) (SIZE / ShadowStatFs.BLOCK_SIZE);
        int free = (int) (Math.min(freeBytes, SIZE) / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(ROOT, blocks, free, free);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Takes the volume away, as when it is removed. */
    public static void remove() {
        ShadowStatFs.unregisterStats(ROOT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    }
}
