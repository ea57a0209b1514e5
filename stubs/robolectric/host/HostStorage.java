package host;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Random;

/**
 * Stand-in for the phone's storage volume behind external storage (the file system that StatFs
 * measures and whose state Environment reports). Robolectric reports it removed and measures every
 * path as empty, with no free space; this volume is mounted with room to spare, and a run can fill
 * it or take it away. It holds every path of the host, as the app's files are all on it, but
 * for an SD card that a run puts in the phone's slot.
 */
public final class HostStorage {

    /** A 32 GB volume. */
    public static final long SIZE = 32L * 1024 * 1024 * 1024;
    /** Free space on a phone in use. */
    public static final long FREE = 10L * 1024 * 1024 * 1024;

    private static final String ROOT = "/";
    /** Where the phone mounts its volumes, as the app reads it. */
    private static final File VOLUMES = new File("/storage");

    private HostStorage() {
    }

    /** Mounts the volume with the given free space. */
    public static void mount(long freeBytes) {
        registerVolume(ROOT, freeBytes);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The folders already in /storage, such as a card's that a stopped run left, are no volume
     * that the phone mounted: their state is unknown, as Android reports it for such a path.
     */
    public static void unknownFolders() {
        File[] folders = VOLUMES.listFiles();
        if (folders != null) {
            for (File folder : folders) {
                ShadowEnvironment.setExternalStorageState(folder, Environment.MEDIA_UNKNOWN);
            }
        }
    }

    /** Takes the volume away, as when it is removed. */
    public static void remove() {
        ShadowStatFs.unregisterStats(ROOT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    }

    /**
     * Puts an SD card with the given free space in the slot: a mounted, removable volume in
     * /storage, named by its serial number as the phone names it. The app scans the real folder,
     * so the card is a folder of the host machine while it is in; {@link #ejectCard} removes it.
     */
    public static File insertCard(long freeBytes) {
        int serial = new Random().nextInt();
        File card = new File(VOLUMES, String.format("%04X-%04X", serial >>> 16, serial & 0xFFFF));
        if (!card.mkdirs()) {
            throw new IllegalStateException("cannot make the card's folder " + card);
        }
        registerVolume(card.getPath(), freeBytes);
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        return card;
    }

    /** Unmounts the card and takes it out: its volume is unmounted and its folder is gone. */
    public static void ejectCard(File card) {
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_UNMOUNTED);
        ShadowStatFs.unregisterStats(card.getPath());
        delete(card);
        // Left as the host had it: /storage goes too once no card is in it.
        VOLUMES.delete();
    }

    /** StatFs measures the paths under the given one as a volume of SIZE with the free space. */
    private static void registerVolume(String path, long freeBytes) {
        int blocks = (int) (SIZE / ShadowStatFs.BLOCK_SIZE);
        int free = (int) (Math.min(freeBytes, SIZE) / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(path, blocks, free, free);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
