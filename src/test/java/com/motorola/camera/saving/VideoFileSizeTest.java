package com.motorola.camera.saving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.VideoUser;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.StorageSetting;

import host.HostMediaRecorder;
import host.HostStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The recorder may fill the free space less a 204,800,000-byte reserve, and never more than 4 GB
 * less a byte; at that size the recording ends and the clip is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFileSizeTest {

    private static final long RESERVE = 204800000L;
    private static final long GB = 1024L * 1024 * 1024;

    private static HostMediaRecorder recordFor(VideoUser user, long ms) {
        user.startRecording();
        user.host.run(ms);
        return HostMediaRecorder.last();
    }

    @Test
    public void theMaximumFileSizeIsTheFreeSpaceLessTheReserveUpTo4Gb() {
        VideoUser user = VideoUser.launch(null);
        user.switchToVideo();
        HostMediaRecorder first = recordFor(user, 500);
        assertEquals(0xFFFFFFFFL, first.getMaxFileSize());

        HostStorage.mount(GB);
        user.tapShutter();
        assertTrue(user.await(States.VID_IDLE, 5000));
        // The space left is measured again once the clip is saved.
        StorageSetting storage = CameraApp.getInstance().getSettings().getStorageSetting();
        assertTrue(user.host.runUntil(() -> storage.getAvailableStorage() == GB, 3000));

        HostMediaRecorder second = recordFor(user, 500);
        assertEquals(GB - RESERVE, second.getMaxFileSize());
        user.host.finish();
    }

    @Test
    public void reachingTheMaximumFileSizeEndsTheRecordingAndKeepsTheClip() {
        long max = 733L * 4096; // the storage counts in blocks of 4 KB

        HostStorage.mount(RESERVE + max);
        VideoUser user = VideoUser.launch(null);
        user.switchToVideo();
        HostMediaRecorder recorder = recordFor(user, 0);
        assertEquals(max, recorder.getMaxFileSize());

        // 17 Mbit/s of video fill these 3 MB in about a second and a half.
        assertTrue(user.host.runUntil(() -> user.host.state() == States.VID_IDLE, 5000));
        assertTrue(user.toasts.contains(R.string.dialog_video_max_file_size));
        assertFalse(HostMediaRecorder.recording());
        File clip = new File(recorder.path());
        assertEquals(max, clip.length());
        Cursor row = user.awaitVideoRow(recorder.path());
        assertEquals(max, row.getLong(row.getColumnIndexOrThrow("_size")));
        row.close();
        user.host.finish();
    }
}
