/*
 * Builds a video format from defaults, a CamcorderProfile, or a "WxH" or "WxHxFPS" string, and
 * writes it back out in the same form. SIZE_COMPARATOR orders formats by getSize() and then by
 * rate. equals and hashCode both use the size together with the rate.
 */
package com.motorola.camera;

import android.media.CamcorderProfile;

import java.util.Comparator;

/**
 * Class to represent a video format with size and capture rate
 */
public class VideoFormat {

    private static final String TAG = VideoFormat.class.getSimpleName();
    public static final PreviewSize VGA = new PreviewSize(640, 480);
    public static final PreviewSize QHD = new PreviewSize(960, 540);
    public static final PreviewSize HD = new PreviewSize(1280, 720);
    public static final PreviewSize FHD = new PreviewSize(1920, 1080);
    public static final PreviewSize UHD_4K = new PreviewSize(3840, 2160);

    /**
     * Used whenever no rate is given. "1280x720" gets 30 fps.
     */
    private static final int FPS_DEFAULT = 30;
    private static final String SEPERATOR = "x";
    public PreviewSize videoSize;
    public int videoCaptureRate;

    public VideoFormat() {
        this(new PreviewSize(), FPS_DEFAULT);
    }

    public VideoFormat(PreviewSize previewSize, int captureRate) {
        videoSize = previewSize;
        videoCaptureRate = captureRate;
    }

    public VideoFormat(PreviewSize previewSize) {
        this(previewSize, FPS_DEFAULT);
    }

    /**
     * A null profile falls back to the same defaults as the no-argument constructor.
     */
    public VideoFormat(CamcorderProfile profile) {
        if (profile == null) {
            videoSize = new PreviewSize();
            videoCaptureRate = FPS_DEFAULT;
        } else {
            videoSize = new PreviewSize(profile.videoFrameWidth,
                    profile.videoFrameHeight);
            videoCaptureRate = profile.videoFrameRate;
        }
    }

    /**
     * separator is a regular expression for String.split. "1920x1080x60" with "x" gives 1920, 1080
     * and 60. "1920x1080" gets 30 fps. Any other part count, a null argument or a non-numeric part
     * ends in IllegalArgumentException.
     */
    public VideoFormat(String wxh, String separator) {
        try {
            String[] temp = wxh.split(separator);
            if (temp.length == 2) {
                videoSize = new PreviewSize(Integer.parseInt(temp[0]),
                        Integer.parseInt(temp[1]));
                videoCaptureRate = FPS_DEFAULT;
            } else if (temp.length == 3) {
                videoSize = new PreviewSize(Integer.parseInt(temp[0]),
                        Integer.parseInt(temp[1]));
                videoCaptureRate = Integer.parseInt(temp[2]);
            } else {
                throw new IllegalArgumentException();
            }
        } catch (NullPointerException e) {
            // A null wxh or separator makes split throw, which is rethrown as
            // IllegalArgumentException like the other bad inputs.
            throw new IllegalArgumentException(e);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(e);
        }

    }

    public VideoFormat(String wxhxfps) {
        this(wxhxfps, SEPERATOR);
    }

    public float getSize() {
        return videoSize.getSize();
    }

    /**
     * Size is compared first, so the capture rate matters only when getSize() is equal. Two such
     * formats at 30 and 60 fps sort with the 30 fps one first.
     */
    public static final Comparator<VideoFormat> SIZE_COMPARATOR =
            new Comparator<VideoFormat>() {
        @Override
        public int compare(VideoFormat lhs, VideoFormat rhs) {
            float lhsSize = lhs.getSize();
            float rhsSize = rhs.getSize();
            int diff = 0;
            if (lhsSize > rhsSize) {
                diff = 1;
            } else if (lhsSize < rhsSize) {
                diff = -1;
            } else {
                if (lhs.videoCaptureRate > rhs.videoCaptureRate) {
                    diff = 1;
                } else if (lhs.videoCaptureRate < rhs.videoCaptureRate) {
                    diff = -1;
                }
            }
            return diff;
        }
    };

    @Override
    public boolean equals(Object o) {
        // instanceof is already false for null, so the null test is only explicit.
        if ( o == null || !(o instanceof VideoFormat)) {
            return false;
        }
        VideoFormat s = (VideoFormat)o;
        return videoSize.equals(s.videoSize) &&
                videoCaptureRate == s.videoCaptureRate;
    }

    @Override
    public int hashCode() {
        return ((videoSize.width + 1386) * 42 + videoSize.height) * 42 +
                videoCaptureRate;
    }

    @Override
    public String toString() {
        String wxhxfps = "";
        // A format with size 0 prints as the empty string. Otherwise the rate is appended after
        // "x", so 30 fps adds "x30" to the size text.
        if (getSize() != 0) {
            wxhxfps = videoSize.toString() + SEPERATOR + videoCaptureRate;
        } else {
            return wxhxfps;
        }
        return wxhxfps;
    }

}
