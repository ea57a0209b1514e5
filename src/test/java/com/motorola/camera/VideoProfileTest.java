/*
 * Checks which recording profile the recorder gets. A stored 640x480 size records at 640x480 with
 * the expected encoder values and a 4:3 preview no wider than 640. A capture intent asking for
 * quality 0 records at 176x144. record starts a recording, lets it run 1.2 s, stops it, waits for
 * the given end state and returns the last recorder for the checks.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.provider.MediaStore;

import com.motorola.camera.fsm.States;

import host.HostCamera;
import host.HostMediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The recording profile and size follow the user's video size, or the capture intent's quality. */
@RunWith(RobolectricTestRunner.class)
public class VideoProfileTest {

    /** Records for a second; the recording ends in the given state. */
    private static HostMediaRecorder record(VideoUser user, States end) {
        user.startRecording();
        user.host.run(1200);
        user.tapShutter();
        // The end state depends on the launch: VID_IDLE from the launcher, VID_REVIEW with the
        // capture intent.
        assertTrue(user.await(end, 5000));
        return HostMediaRecorder.last();
    }

    @Test
    public void aSizeWithoutItsOwnProfileTakesTheNearestLargerProfile() {
        // The user chose 640x480 earlier; the phone has profiles for 720x480 and 352x288.
        CameraApp.getInstance().getSettings().getVideoSizeUiSetting()
                .setValue(new VideoFormat(new PreviewSize(640, 480)));
        // The size is written before the launch, so it is in place when the app starts.
        VideoUser user = VideoUser.launch(null);
        user.switchToVideo();
        HostMediaRecorder recorder = record(user, States.VID_IDLE);

        // The size stays 640x480, while bitrate, frame rate, format, encoder and channel count
        // must match the values the test expects from the chosen profile.
        assertEquals(640, recorder.getVideoWidth());
        assertEquals(480, recorder.getVideoHeight());
        assertEquals(2000000, recorder.getVideoEncodingBitRate());
        assertEquals(30, recorder.getVideoFrameRate());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.VideoEncoder.H264, recorder.getVideoEncoder());
        assertEquals(2, recorder.getAudioChannels());
        assertTrue(recorder.path().endsWith(".mp4"));
        // The preview keeps the video's shape and is no larger than it.
        Matcher preview = Pattern.compile("(^|;)preview-size=(\\d+)x(\\d+)")
                .matcher(HostCamera.currentParameters(0));
        // The pattern needs preview-size= at the start of the parameter string or right after a
        // semicolon, so a longer key ending in preview-size cannot match.
        assertTrue(preview.find());
        int w = Integer.parseInt(preview.group(2));
        int h = Integer.parseInt(preview.group(3));
        // 4h = 3w holds for a 4:3 shape, e.g. 320x240 gives 960 = 960.
        assertEquals(4 * h, 3 * w);
        assertTrue(w + "x" + h, w <= 640);
        // The media store row must report the same 640x480.
        Cursor row = user.awaitVideoRow(recorder.path());
        assertEquals("640x480", row.getString(row.getColumnIndexOrThrow("resolution")));
        row.close();
        user.host.finish();
    }

    @Test
    public void aCaptureIntentAskingForLowQualityGetsTheLowProfile() {
        VideoUser user = VideoUser.launch(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0));
        HostMediaRecorder recorder = record(user, States.VID_REVIEW);

        // Size, bitrate and frame rate must match the values the test expects from the low
        // profile.
        assertEquals(176, recorder.getVideoWidth());
        assertEquals(144, recorder.getVideoHeight());
        assertEquals(192000, recorder.getVideoEncodingBitRate());
        assertEquals(15, recorder.getVideoFrameRate());
        user.host.finish();
    }
}
