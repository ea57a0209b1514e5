package com.motorola.camera.saving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.motorola.camera.ShotType;

import host.HostStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void photoFileNamesCarryTheLocalDateAndTimeToTheMillisecond() {
        Uri dir = Uri.parse("file:///sdcard/DCIM/Camera");
        long time = 1700000000123L;
        String stamp = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmssSSS")
                .format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()));
        Uri expected = Uri.parse("file:///sdcard/DCIM/Camera/IMG_" + stamp + ".jpg");

        assertEquals(expected, Storage.createFileName(Storage.STORAGE_TYPE.IMAGE, dir, time));
        assertEquals(expected, Storage.createFileName(Storage.STORAGE_TYPE.MULTI_IMAGE, dir, time));
        assertEquals(expected, Storage.createFileName(Storage.STORAGE_TYPE.PANORAMA, dir, time));
    }

    @Test
    public void aPhotoNeedsMoreThan50000KibAndAVideoMoreThan200000Kib() {
        assertFalse(Storage.hasSufficientSpace(50L * 1024 * 1000, ShotType.SINGLE));
        assertTrue(Storage.hasSufficientSpace(50L * 1024 * 1000 + 1, ShotType.SINGLE));
        assertFalse(Storage.hasSufficientSpace(200L * 1024 * 1000, ShotType.VIDEO));
        assertTrue(Storage.hasSufficientSpace(200L * 1024 * 1000 + 1, ShotType.VIDEO));
        // A snapshot during video is saved as a photo.
        assertTrue(Storage.hasSufficientSpace(60L * 1024 * 1000, ShotType.VIDEO_SNAPSHOT));
    }

    @Test
    public void theAvailableSpaceIsThatOfTheVolumeAndUnavailableWithoutOne() {
        Storage storage = new Storage();

        HostStorage.mount(HostStorage.FREE);
        assertEquals(HostStorage.FREE, storage.getAvailableSpace(Storage.INTERNAL));

        HostStorage.remove();
        assertEquals(Storage.UNAVAILABLE, storage.getAvailableSpace(Storage.INTERNAL));
        assertFalse(Storage.hasSufficientSpace(storage.getAvailableSpace(Storage.INTERNAL),
                ShotType.SINGLE));
        assertEquals(Storage.UNAVAILABLE, storage.getAvailableSpace(null));
    }
}
