package com.motorola.camera.fsm.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.VideoUser;
import com.motorola.camera.fsm.States;

import host.HostMediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A capture intent's limits: its duration limit goes to the recorder, its size limit too but no
 * larger than the app allows, and its output file takes the clip.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCaptureIntentLimitsTest {

    @Test
    public void theCallersLimitsEndTheRecordingAndItsFileTakesTheClip() throws IOException {
        File out = new File(CameraApp.getInstance().getCacheDir(), "clip.mp4");
        VideoUser user = VideoUser.launch(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out))
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 1)
                .putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100L * 1024 * 1024 * 1024));
        user.startRecording();
        HostMediaRecorder recorder = HostMediaRecorder.last();
        assertEquals(1000, recorder.getMaxDuration());
        assertEquals(0xFFFFFFFFL, recorder.getMaxFileSize());
        assertNull("recorded to a path, not the caller's file", recorder.path());

        // The recorder stops by itself after a second; the clip is then up for review.
        assertTrue(user.await(States.VID_REVIEW, 3000));
        assertTrue(user.toasts.contains(R.string.dialog_video_max_duration));
        try (FileInputStream in = new FileInputStream(out)) {
            byte[] head = new byte[8];
            assertEquals(8, in.read(head));
            assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        }
        // About a second of 17 Mbit/s video.
        assertTrue(String.valueOf(out.length()), out.length() > 1500000);

        user.host.activity().findViewById(R.id.review_approve).performClick();
        assertTrue(user.host.runUntil(() -> user.host.activity().isFinishing(), 3000));
        assertEquals(Activity.RESULT_OK, shadowOf(user.host.activity()).getResultCode());
        assertNull(shadowOf(user.host.activity()).getResultIntent());
        user.host.finish();
    }
}
