/*
 * Drives video recording through VideoUser: a clip start and stop, pause, a snapshot while
 * recording, the capture intent, low battery, full storage and ejecting the card. Each test
 * launches the app, switches to video and taps the shutter. It then checks the file through
 * HostMediaRecorder, the media store row, the app's broadcasts and the photo roll. The sticky
 * battery broadcast and the inserted card are restored in finally blocks, so a failed assertion
 * still leaves a charged battery and no card.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.camera.fsm.States;
import com.motorola.camera.saving.Storage;
import com.motorola.camera.ui.v3.widgets.gl.CameraSwitch;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager.DrawOrder;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.ThumbnailQueue;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.ThumbnailType;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ThumbnailTexture;

import host.HostMediaRecorder;
import host.HostStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * Reads n bytes from the start of the file; a read that returns fewer fails the assertion
     * instead of leaving part of the array empty.
     */
    private static byte[] head(File file, int n) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] b = new byte[n];
            assertEquals(n, in.read(b));
            return b;
        }
    }

    @Test
    public void recordThenStopSavesTheClipAndThePhotoRollShowsIt() throws IOException {
        VideoUser user = VideoUser.launch(null);
        user.switchToVideo();

        user.startRecording();
        List<States> entered = user.host.entered();
        // The first wait for the start tone must come before the last VID_START_CAPTURE, so the
        // tone wait leads the capture even if states repeat.
        assertTrue("no start tone wait: " + entered, entered.indexOf(States.VID_WAIT_FOR_START_TONE)
                < entered.lastIndexOf(States.VID_START_CAPTURE));
        // 2.1 s of recording; the counter shows whole seconds, so 00:02 is expected.
        user.host.run(2100);
        TextTexture counter = ReflectionHelpers.getField(
                user.touch.component(DrawOrder.RECORDING_COUNTER), "mCounter");
        assertEquals("00:02", counter.getText());

        user.tapShutter();
        assertTrue(user.await(States.VID_IDLE, 5000));
        // The roll head must turn into a VIDEO thumbnail; its URI is compared with the media store
        // row at the end.
        assertTrue("the photo roll shows no video", user.host.runUntil(() -> rollHead(user) != null
                && rollHead(user).getThumbnailType() == ThumbnailType.VIDEO, 5000));

        String path = HostMediaRecorder.last().path();
        File file = new File(path);
        assertTrue(file.getName(), file.getName().matches("VID_\\d{8}_\\d{9}\\.mp4"));
        // No storage setting is changed here, so the clip goes to internal DCIM.
        assertEquals(new File(Storage.DCIM_DIR_INTERNAL.getPath()), file.getParentFile());
        // In an MP4 file, bytes 4 to 7 hold the type of the first box, ftyp, so 4 bytes are taken
        // from offset 4 of the first 8.
        assertEquals("ftyp", new String(head(file, 8), 4, 4, "US-ASCII"));

        Cursor row = user.awaitVideoRow(path);
        assertEquals("video/mp4", row.getString(row.getColumnIndexOrThrow("mime_type")));
        assertEquals(file.length(), row.getLong(row.getColumnIndexOrThrow("_size")));
        long duration = row.getLong(row.getColumnIndexOrThrow("duration"));
        // About 2.1 s of recording plus the stop tap, so the duration must lie in [2000, 3000) ms.
        assertTrue("duration " + duration, duration >= 2000 && duration < 3000);
        assertEquals("1920x1080", row.getString(row.getColumnIndexOrThrow("resolution")));
        // The content URI is rebuilt from the row's _id and compared with the broadcast and the
        // roll.
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                row.getString(row.getColumnIndexOrThrow("_id")));
        row.close();

        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        boolean announced = false;
        // The loop checks every broadcast, so one NEW_VIDEO carrying this URI is enough, whatever
        // else was sent.
        for (Intent i : shadowOf(CameraApp.getInstance()).getBroadcastIntents()) {
            announced |= "android.hardware.action.NEW_VIDEO".equals(i.getAction())
                    && uri.equals(i.getData());
        }
        assertTrue(announced);
        assertEquals(uri, rollHead(user).getCameraData().getUri());
        user.host.finish();
    }

    private static ThumbnailTexture rollHead(VideoUser user) {
        // Reads the roll's private queue by reflection; returns null when it is empty and its
        // first entry otherwise.
        ThumbnailQueue<ThumbnailTexture> photos = ReflectionHelpers.getField(
                user.touch.component(DrawOrder.PHOTO_ROLL), "mPhotos");
        return photos.size() == 0 ? null : photos.getList().get(0);
    }

    @Test
    public void pauseFailsWithoutTheRecorderExtensionAndTheRecordingGoesOn() {
        VideoUser user = VideoUser.launch(null);
        user.switchToVideo();
        user.startRecording();
        user.host.run(500);

        // While recording, this CameraSwitch component holds the pause control, whose texture must
        // be hidden.
        CameraSwitch pause = user.touch.component(DrawOrder.CAMERA_SWITCH);
        Object control = ReflectionHelpers.getField(pause, "mButtonTexture");
        assertFalse("pause control shown", (boolean) ReflectionHelpers.getField(control,
                "mVisible"));
        // What the control sends when tapped in its pause state.
        iRenderer renderer = ReflectionHelpers.getField(pause, "mRenderer");
        // Sends the pause event straight to the renderer, as the control does when tapped. The app
        // must pass through VID_PAUSE_CAPTURE back to VID_CAPTURING without VID_PAUSED, with the
        // recorder still running.
        renderer.dispatchEvent(new Event(Event.ACTION.VIDEO_PAUSE));
        assertTrue(user.host.runUntil(() -> user.host.entered().contains(
                States.VID_PAUSE_CAPTURE) && user.host.state() == States.VID_CAPTURING, 3000));
        assertFalse(user.host.entered().contains(States.VID_PAUSED));
        assertTrue(HostMediaRecorder.recording());

        user.host.run(1000);
        user.tapShutter();
        assertTrue(user.await(States.VID_IDLE, 5000));
        Cursor row = user.awaitVideoRow(HostMediaRecorder.last().path());
        // 0.5 s before the pause plus 1 s after it, so at least 1500 ms shows the recording ran
        // through the failed pause.
        assertTrue(row.getLong(row.getColumnIndexOrThrow("duration")) >= 1500);
        row.close();
        user.host.finish();
    }

    @Test
    public void snapshotWhileRecordingSavesAStill() throws IOException {
        VideoUser user = VideoUser.launch(null);
        user.switchToVideo();
        user.startRecording();
        user.host.run(500);

        // While recording, this button takes a snapshot instead of opening the mode list.
        user.tapModeSwitch();
        assertTrue(user.host.runUntil(() -> user.host.entered().contains(States.VID_SNAPSHOT)
                && user.host.state() == States.VID_CAPTURING, 3000));
        File dcim = new File(Storage.DCIM_DIR_INTERNAL.getPath());
        // Waits for any image row under DCIM; the recorder must still be running once it appears.
        assertTrue(user.host.runUntil(() -> imageRow(dcim) != null, 5000));
        assertTrue("recording stopped", HostMediaRecorder.recording());

        Cursor row = imageRow(dcim);
        File still = new File(row.getString(row.getColumnIndexOrThrow("_data")));
        row.close();
        assertTrue(still.getName(), still.getName().matches("IMG_\\d{8}_\\d{9}\\.jpg"));
        byte[] jpeg = head(still, 2);
        // A JPEG file starts with 0xFF 0xD8, its start-of-image marker.
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);

        user.tapShutter();
        assertTrue(user.await(States.VID_IDLE, 5000));
        user.awaitVideoRow(HostMediaRecorder.last().path()).close();
        user.host.finish();
    }

    /**
     * Returns the cursor on its first row, or null when no row matches; the caller closes it. The
     * pattern dir/% matches any path under the folder.
     */
    private static Cursor imageRow(File dir) {
        Cursor c = CameraApp.getInstance().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " LIKE ?", new String[] {dir + "/%"}, null);
        if (c != null && c.moveToFirst()) {
            return c;
        }
        return null;
    }

    @Test
    public void videoCaptureIntentRecordsOneClipAndReturnsItsUri() {
        // Launched with ACTION_VIDEO_CAPTURE, the app starts in VID_IDLE with no mode switch.
        VideoUser user = VideoUser.launch(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        assertEquals(States.VID_IDLE, user.host.state());

        user.startRecording();
        user.host.run(1500);
        user.tapShutter();
        // With the intent, stopping leads to VID_REVIEW instead of VID_IDLE; the approve button
        // then finishes the activity with a result.
        assertTrue(user.await(States.VID_REVIEW, 5000));
        user.host.run(500);
        user.host.activity().findViewById(R.id.review_approve).performClick();
        assertTrue(user.host.runUntil(() -> user.host.activity().isFinishing(), 5000));

        assertEquals(Activity.RESULT_OK, shadowOf(user.host.activity()).getResultCode());
        Uri uri = shadowOf(user.host.activity()).getResultIntent().getData();
        assertNotNull(uri);
        // The result URI must resolve to the row holding the recorder's last file.
        Cursor row = CameraApp.getInstance().getContentResolver().query(uri, null, null, null,
                null);
        assertTrue(row.moveToFirst());
        assertEquals(HostMediaRecorder.last().path(),
                row.getString(row.getColumnIndexOrThrow("_data")));
        row.close();
        user.host.finish();
    }

    @Test
    public void lowBatteryStopsTheRecordingKeepingTheClipAndRefusesANewOne() {
        VideoUser user = VideoUser.launch(null);
        user.switchToVideo();
        user.startRecording();
        user.host.run(1000);

        // 4 out of a scale of 100, unplugged; the app must stop the recording and reach VID_IDLE
        // through VID_LOW_BATTERY.
        VideoUser.battery(4);
        try {
            // The checks are in their own method so the finally block restores 80% whichever
            // assertion fails.
            assertLowBatteryStopsAndRefuses(user);
        } finally {
            // The charger goes in: the app's battery state is static and outlives this test.
            VideoUser.battery(80);
        }
        user.host.finish();
    }

    private static void assertLowBatteryStopsAndRefuses(VideoUser user) {
        assertTrue(user.host.runUntil(() -> user.host.entered().contains(States.VID_LOW_BATTERY)
                && user.host.state() == States.VID_IDLE, 5000));
        assertTrue(user.toasts.contains(R.string.dialog_battery_drop));
        HostMediaRecorder recorder = HostMediaRecorder.last();
        assertFalse(HostMediaRecorder.recording());
        // The stopped clip is still saved: its row appears and its file is not empty.
        user.awaitVideoRow(recorder.path()).close();
        assertTrue(new File(recorder.path()).length() > 0);

        // A new start must be refused: the battery-low toast shows, the app stays in VID_IDLE, and
        // assertSame confirms no new recorder was made.
        user.tapShutter();
        assertTrue(user.host.runUntil(() -> user.toasts.contains(R.string.dialog_battery_low)
                && user.host.state() == States.VID_IDLE, 3000));
        assertSame(recorder, HostMediaRecorder.last());
    }

    @Test
    public void fullStorageRefusesToStartARecording() {
        // 100 MiB is mounted before the launch; the tap must stop at VID_WAIT_FOR_MEMORY without
        // reaching VID_PREPARE_CAPTURE.
        HostStorage.mount(100L * 1024 * 1024);
        VideoUser user = VideoUser.launch(null);
        user.switchToVideo();
        // Kept so assertSame can show that the refused tap created no recorder.
        HostMediaRecorder before = HostMediaRecorder.last();

        user.tapShutter();
        assertTrue(user.host.runUntil(() -> user.host.entered().contains(
                States.VID_WAIT_FOR_MEMORY) && user.host.state() == States.VID_IDLE, 3000));
        user.host.run(500);
        assertFalse(user.host.entered().contains(States.VID_PREPARE_CAPTURE));
        assertSame(before, HostMediaRecorder.last());
        // This toast arrives as text from Storage.getLowStoragText, not as a resource id.
        assertTrue(user.toasts.toString(), user.toasts.contains(Storage.getLowStoragText()));
        user.host.finish();
    }

    @Test
    public void ejectingTheCardInUseStopsTheRecordingWithoutSavingIt() {
        // Ejected in finally, so a failed assertion still removes the card.
        File card = HostStorage.insertCard(HostStorage.FREE);
        try {
            VideoUser user = VideoUser.launch(null);
            // The user picked the card in the settings.
            CameraApp.getInstance().getSettings().getStorageSetting().setValue(Storage.EXTERNAL);
            user.switchToVideo();
            user.startRecording();
            user.host.run(1000);
            HostMediaRecorder recorder = HostMediaRecorder.last();
            // A recorder path under the card shows the storage setting took effect.
            assertTrue(recorder.path(), recorder.path().startsWith(card.getPath()));

            // The eject is sent as a broadcast carrying the card's file URI.
            CameraApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT,
                    Uri.fromFile(card)));
            assertTrue(user.host.runUntil(() -> user.host.entered().contains(
                    States.VID_STOP_CAPTURE) && user.host.state() == States.VID_IDLE, 5000));
            assertFalse(HostMediaRecorder.recording());
            assertTrue(user.toasts.contains(R.string.dialog_access_sd_fail));
            // The extra second gives any background save time to finish, so a null row shows the
            // clip was not registered.
            user.host.run(1000);
            assertNull(VideoUser.videoRow(recorder.path()));
            user.host.finish();
        } finally {
            HostStorage.ejectCard(card);
        }
    }
}
