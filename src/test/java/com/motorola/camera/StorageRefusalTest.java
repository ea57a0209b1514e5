/*
 * Mounts 10 MiB of storage and then taps the shutter. Checks that the app's low-space toast shows,
 * that SS_CAPTURE is not entered, and that the media store and the camera folder stay as they
 * were.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.widget.TextView;

import com.motorola.camera.fsm.States;

import host.HostStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageRefusalTest {

    @Test
    public void withTheStorageFullTheCaptureIsRefusedWithTheAppsMessageAndNothingIsSaved() {
        // 10 × 1024 × 1024 bytes, mounted before the launch so the app starts on that volume.
        HostStorage.mount(10L * 1024 * 1024);
        PhotoRun run = PhotoRun.start(null);
        PointF shutter = run.shutter();
        File camera = new File(CameraApp.getInstance().getSaveHelper().getStoragePath().getPath());
        // File names in the camera folder before the tap; they are compared as a set at the end,
        // so listing order does not matter.
        List<String> before = Arrays.asList(camera.list());

        run.touch.tap(shutter);
        // Checked 200 ms after the tap, while the toast is on screen.
        run.host.run(200);
        TextView toast = run.host.activity().findViewById(R.id.toast_message);
        assertTrue(toast.isShown());
        assertEquals("Not enough space in phone storage. Free up some space or change the storage"
                + " location.", toast.getText().toString());
        run.awaitIdle();
        run.host.run(2000);

        assertFalse(run.host.entered().contains(States.SS_CAPTURE));
        assertEquals(0, run.images().size());
        assertEquals(new HashSet<>(before), new HashSet<>(Arrays.asList(camera.list())));
        run.host.finish();
    }
}
