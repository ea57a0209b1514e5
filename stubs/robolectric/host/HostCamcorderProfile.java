/*
 * Answers CamcorderProfile.hasProfile and get from two fixed tables, for camera ids 0 and 1,
 * instead of the device's media profiles; every profile gets duration 30, MPEG-4, H.264 and AAC at
 * 96000 bps, 48000 Hz, two channels.
 */
package host;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;

/**
 * Stand-in for the phone's media profiles (media_profiles.xml): the recording profiles of its two
 * cameras. Robolectric's ShadowCamcorderProfile has none until a test adds them.
 */
@Implements(CamcorderProfile.class)
public class HostCamcorderProfile extends ShadowCamcorderProfile {

    // quality, width, height, video bit rate, frame rate
    private static final int[][] BACK = {
            {CamcorderProfile.QUALITY_1080P, 1920, 1080, 17000000, 30},
            {CamcorderProfile.QUALITY_720P, 1280, 720, 12000000, 30},
            {CamcorderProfile.QUALITY_480P, 720, 480, 2000000, 30},
            {CamcorderProfile.QUALITY_CIF, 352, 288, 1200000, 30},
            {CamcorderProfile.QUALITY_QCIF, 176, 144, 192000, 15},
    };
    private static final int[][] FRONT = {
            {CamcorderProfile.QUALITY_1080P, 1920, 1080, 14000000, 30},
            {CamcorderProfile.QUALITY_720P, 1280, 720, 12000000, 30},
            {CamcorderProfile.QUALITY_480P, 720, 480, 2000000, 30},
            {CamcorderProfile.QUALITY_QCIF, 176, 144, 192000, 15},
    };

    private static int[] find(int cameraId, int quality) {
        int[][] table = cameraId == 0 ? BACK : cameraId == 1 ? FRONT : new int[0][];
        if (table.length == 0) {
            return null;
        }
        if (quality == CamcorderProfile.QUALITY_HIGH) {
            return table[0];
        }
        if (quality == CamcorderProfile.QUALITY_LOW) {
            return table[table.length - 1];
        }
        for (int[] row : table) {
            if (row[0] == quality) {
                return row;
            }
        }
        return null;
    }

    @Implementation
    protected static boolean hasProfile(int cameraId, int quality) {
        return find(cameraId, quality) != null;
    }

    @Implementation
    protected static CamcorderProfile get(int cameraId, int quality) {
        int[] row = find(cameraId, quality);
        if (row == null) {
            return null;
        }
        return createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.VideoEncoder.H264, row[3], row[4], row[1], row[2],
                MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2);
    }
}
