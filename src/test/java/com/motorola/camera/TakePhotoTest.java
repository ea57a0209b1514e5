/*
 * Checks three ways of taking a still photo: a shutter tap, the volume-down key, and a tap on the
 * preview with tap-anywhere on. The shutter test follows one capture end to end: the states
 * entered, the file's name, folder, size and EXIF orientation. The media store row, the
 * NEW_PICTURE broadcast and the roll's newest thumbnail must all agree on the same row URI.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.CaptureActionSetting;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.ThumbnailType;
import com.motorola.camera.ui.v3.widgets.gl.textures.ThumbnailTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {

    @Test
    public void tapOnTheShutterSavesThePhotoRegistersItAndShowsItInTheRoll() throws Exception {
        PhotoRun run = PhotoRun.start(null);
        PointF shutter = run.shutter();

        run.touch.tap(shutter);
        // The roll's head can be present before it is a photo, so the wait needs it both non-null
        // and of type PHOTO.
        assertTrue(run.host.runUntil(() -> run.newestThumbnail() != null
                && run.newestThumbnail().getThumbnailType() == ThumbnailType.PHOTO, 10000));
        run.awaitIdle();

        // containsAll checks that each capture stage was entered, not the order of entry.
        assertTrue(run.host.entered().containsAll(Arrays.asList(States.SS_PRE_KPI,
                States.SS_WAIT_FOR_MEMORY, States.SS_PRECAPTURE_SETUP, States.SS_AUTO_FOCUS,
                States.SS_CAPTURE, States.SS_START_PREVIEW, States.SS_POST_KPI)));
        List<String> images = run.images();
        assertEquals(1, images.size());
        File photo = new File(images.get(0));
        // IMG_ then 8 digits, an underscore and 9 digits, e.g. IMG_12345678_123456789.jpg.
        assertTrue(photo.getPath(), photo.getName().matches("IMG_\\d{8}_\\d{9}\\.jpg"));
        assertTrue(photo.getPath(), photo.getParent().endsWith("/DCIM/Camera"));
        assertEquals(CameraApp.getInstance().getSaveHelper().getStoragePath().getPath(),
                photo.getParent());
        assertTrue(photo.length() > 0);
        // The back camera is mounted at 90 degrees; the phone is held upright.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(photo.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        // With one image in the store, its row is expected to have id 1.
        Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        // orElseThrow fails the test when no NEW_PICTURE broadcast was sent.
        Intent broadcast = shadowOf(run.host.activity().getApplication()).getBroadcastIntents()
                .stream().filter(i -> "android.hardware.action.NEW_PICTURE".equals(i.getAction()))
                .findFirst().orElseThrow(AssertionError::new);
        assertEquals(row, broadcast.getData());
        ThumbnailTexture thumbnail = run.newestThumbnail();
        assertEquals(row, thumbnail.getCameraData().getUri());
        run.host.finish();
    }

    @Test
    public void theVolumeKeyTakesAPhoto() {
        PhotoRun run = PhotoRun.start(null);

        // The key press alone must produce one image within 10 s.
        run.touch.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(run.host.runUntil(() -> run.images().size() == 1, 10000));
        run.awaitIdle();
        run.host.finish();
    }

    @Test
    public void withTapAnywhereATapOnThePreviewTakesAPhoto() {
        // A user who turned tap-anywhere on and saw its help.
        CameraApp.getInstance().getSettings().getCaptureActionSetting()
                .setValue(CaptureActionSetting.TAP_ANYWHERE_VALUE);
        // Both settings are written before the launch so the app starts with them.
        CameraApp.getInstance().getSettings().getFirstTimeUseTapAnywhereSetting().setValue(false);
        PhotoRun run = PhotoRun.start(null);
        // The GL view's size sets the tap point a quarter across and halfway down, e.g. (270, 960)
        // on a 1080×1920 view.
        View preview = run.host.glView();

        // Off the centre: the touch-to-focus ring sits there and takes its taps for focus.
        run.touch.tap(new PointF(preview.getWidth() / 4f, preview.getHeight() / 2f));
        assertTrue(run.host.runUntil(() -> run.images().size() == 1, 10000));
        run.awaitIdle();
        run.host.finish();
    }
}
