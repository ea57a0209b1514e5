/*
 * Starts the app with an ACTION_IMAGE_CAPTURE intent, taps the shutter and waits for the review
 * state. It then approves or cancels the picture and checks what the activity hands back to its
 * caller. captureForReview and tapView are shared by all three tests. The result code and intent
 * are read from the activity's shadow, and saved images are read through PhotoRun.
 */
package com.motorola.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.motorola.camera.fsm.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CaptureIntentTest {

    /** Starts the app for a capture request and takes the picture, up to its review. */
    private static PhotoRun captureForReview(Intent intent) {
        PhotoRun run = PhotoRun.start(intent);
        run.touch.tap(run.shutter());
        assertTrue(run.host.entered().toString(),
                run.host.runUntil(() -> run.host.state() == States.SS_REVIEW, 10000));
        // The host runs for another half second after SS_REVIEW is entered, before the caller
        // looks up the review buttons.
        run.host.run(500);
        return run;
    }

    private static void tapView(PhotoRun run, int id) {
        View view = run.host.activity().findViewById(id);
        // isShown is false if the view or any of its ancestors is not visible, so this fails on a
        // button the current state has not revealed.
        assertTrue(view.isShown());
        run.touch.tap(view);
    }

    @Test
    public void approvingTheReviewReturnsTheSmallPictureInData() {
        PhotoRun run = captureForReview(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        tapView(run, R.id.review_approve);
        assertTrue(run.host.runUntil(() -> run.host.activity().isFinishing(), 5000));

        ShadowActivity activity = shadowOf(run.host.activity());
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        // With no EXTRA_OUTPUT, the picture comes back as a Bitmap in the "data" extra.
        Bitmap data = activity.getResultIntent().getParcelableExtra("data");
        assertNotNull(data);
        // The pixel count is capped at 50 * 1024 = 51200, so a 320 x 160 bitmap (51200) passes and
        // a 320 x 161 one fails.
        assertTrue(data.getWidth() * data.getHeight() <= 50 * 1024);
        run.host.finish();
    }

    @Test
    public void approvingTheReviewWritesTheJpegToTheGivenOutput() throws Exception {
        // The test never creates the "caller" subdirectory, so the exists check below also
        // requires the write to produce it.
        File output = new File(CameraApp.getInstance().getFilesDir(), "caller/picture.jpg");
        PhotoRun run = captureForReview(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));

        tapView(run, R.id.review_approve);
        assertTrue(run.host.runUntil(() -> run.host.activity().isFinishing(), 5000));
        run.host.finish();
        // The file is awaited only after finish, so a write that completes during or after
        // teardown still counts.
        assertTrue(run.host.runUntil(output::exists, 5000));

        ShadowActivity activity = shadowOf(run.host.activity());
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        // When EXTRA_OUTPUT is given, the result carries RESULT_OK and no intent at all.
        assertNull(activity.getResultIntent());
        byte[] jpeg = Files.readAllBytes(output.toPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size into outWidth and outHeight, without
        // allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertTrue(bounds.outWidth > 1000);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file holds the encoded JPEG itself.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8},
                java.util.Arrays.copyOf(jpeg, 2));
    }

    @Test
    public void cancellingTheReviewAndLeavingReturnsCanceledAndSavesNothing() {
        PhotoRun run = captureForReview(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        tapView(run, R.id.review_cancel);
        // Cancelling the review returns to IDLE rather than ending the activity; the back key is
        // what then leaves.
        assertTrue(run.host.runUntil(() -> run.host.state() == States.IDLE, 5000));
        run.touch.key(KeyEvent.KEYCODE_BACK);
        assertTrue(run.host.runUntil(() -> run.host.activity().isFinishing(), 5000));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(run.host.activity()).getResultCode());
        run.host.finish();
        // Neither the cancelled shot nor leaving the app may leave an image behind.
        assertEquals(0, run.images().size());
    }
}
