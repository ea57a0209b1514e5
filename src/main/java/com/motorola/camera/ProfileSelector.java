package com.motorola.camera;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Video profile selection utility
 */
public class ProfileSelector {

  // default tag
  private static final String TAG = ProfileSelector.class.getSimpleName();

  // video formats
  public static final String EXT_3GPP = "3gp";
  public static final String EXT_MP4 = "mp4";

  public static final String MIME_TYPE_MP4 = "video/mp4";
  public static final String MIME_TYPE_3GPP = "video/3gpp";

  // for the matching profile selector
  public @interface COMPARISON_TYPE {}
  /**
   * Comparison modes for getProfile. Callers outside getProfile pass only GREATER_THAN_OR_EQUAL;
   * CLOSEST is its fallback.
   */
  private static final int CLOSEST = 1;
  private static final int GREATER_THAN_OR_EQUAL = 2;

  // define a limit for determining the UHD profile because profiles can come in various aspect ratios
  private static final int MIN_WIDTH_UHD = 2160;

  // qualities to check in order of what we want to find
  public static final int[] QUALITIES_NORMAL = {CamcorderProfile.QUALITY_2160P, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_LOW};
  /**
   * Order matters here. getProfile keeps the earlier entry on a tie, so a named quality beats a
   * later QUALITY_HIGH or QUALITY_LOW entry of the same size. Because QUALITY_HIGH_SPEED_LOW is
   * listed, isHighSpeedCapture is true for any profile of that quality.
   */
  public static final int[] QUALITIES_HIGH_SPEED = {CamcorderProfile.QUALITY_HIGH_SPEED_2160P, CamcorderProfile.QUALITY_HIGH_SPEED_1080P, CamcorderProfile.QUALITY_HIGH_SPEED_720P, CamcorderProfile.QUALITY_HIGH_SPEED_480P, CamcorderProfile.QUALITY_HIGH_SPEED_HIGH, CamcorderProfile.QUALITY_HIGH_SPEED_LOW};
  /**
   * isUltraHighDefCapture also accepts any profile at least MIN_WIDTH_UHD (2160) wide, such as
   * 4096x2160, but not 1920x1080.
   */
  public static final int[] QUALITIES_UHD = {CamcorderProfile.QUALITY_2160P, CamcorderProfile.QUALITY_HIGH_SPEED_2160P};

  /**
   * Check for a profile matching the desired video size for the desired camera id.
   *
   * First check to see if the videoCaptureRate is 100+ fps to filter for only high speed profiles.
   * If no high speed profiles found, or the video capture rate is below 100, then check for a matching standard video profile.
   *
   * @param videoFormat the VideoFormat for which we'd like to validate
   * @param cameraId the camera id { @link Camera#Camera#CAMERA_FACING_BACK } or { @link  Camera#CAMERA_FACING_FRONT }
   * @return a valid { @link CamcorderProfile } if one was found or null
   */
  public static CamcorderProfile getMatchingProfile(VideoFormat videoFormat, int cameraId) {
    CamcorderProfile profile = null;

    // Only capture rates of 100 or more try high-speed profiles. If none is found, the normal list
    // is searched.
    if (videoFormat.videoCaptureRate >= 100) {
      profile = getMatchingHighSpeedProfile(videoFormat, cameraId);
    }

    if (profile == null) {
      profile = getMatchingNormalProfile(videoFormat, cameraId);
    }

    if (Util.DEBUG) Log.d(TAG, "for: " + videoFormat + ", selected: " + convertProfileToString(profile));

    return profile;
  }

  /**
   * Check for a matching profile from the video sizes in the list of standard profiles. If
   * no matching profile is available, then try to match the closest video size.
   *
   * @return a valid { @link CamcorderProfile } if found, else null
   */
  public static CamcorderProfile getMatchingNormalProfile(VideoFormat videoFormat, int cameraId) {
    return getProfile(videoFormat, cameraId, QUALITIES_NORMAL, GREATER_THAN_OR_EQUAL);
  }

  /**
   * Check for a matching profile from the video sizes in the list of high speed profiles. If no
   * matching profile is available, then try to match the closest video size.
   *
   * @return a valid { @link CamcorderProfile } if found, else null
   */
  public static CamcorderProfile getMatchingHighSpeedProfile(VideoFormat videoFormat, int cameraId) {
    return getProfile(videoFormat, cameraId, QUALITIES_HIGH_SPEED, GREATER_THAN_OR_EQUAL);
  }

  /**
   * Check if the profile is in the list of high speed profiles IDs <br/>
   * OR <br/>
   * if the videoFrameRate is >= 100
   * <br/>
   *
   * @param profile the CamcorderProfile we want to validate
   *
   * @return true if is a high speed capture, false otherwise
   */
  public static boolean isHighSpeedCapture(CamcorderProfile profile) {
    // first check to see if we have a recognized High Speed Quality
    // if not, then just check the frame rate
    return hasQuality(profile, QUALITIES_HIGH_SPEED) || profile.videoFrameRate >= 100;
  }

  /**
   * Check if the profile is in the list of UHD profiles IDs <br/>
   * OR <br/>
   * if the videoFrameWidth is >= { @link MIN_WIDTH_UHD }
   * <br/>
   *
   * @see #QUALITIES_UHD
   * @param profile the { @link CamcorderProfile } to validate
   * @return true if is an ultra-high def capture, false otherwise
   */
  public static boolean isUltraHighDefCapture(CamcorderProfile profile) {
    // first check to see if its a recognized quality, else check to see if the width is large enough
    return hasQuality(profile, QUALITIES_UHD) || profile.videoFrameWidth >= MIN_WIDTH_UHD;
  }

  /**
   * Check if the given profile is of any of the supplied qualities in the list
   *
   * @param profile the profile we want to check
   * @param qualities the array of supplied qualities to check
   *
   * @return true if { @link CamcorderProfile#quality } is in the given qualities
   */
  public static boolean hasQuality(CamcorderProfile profile, int[] qualities) {
    for (int i = 0; i < qualities.length; i++) {
      if (profile.quality == qualities[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get valid MIME type based off the file format
   *
   * @param profile the { @link CamcorderProfile}
   * @return video mime type
   */
  public static String getMimeType(CamcorderProfile profile) {
    // Every output format other than MPEG_4 is reported as 3gpp.
    return profile.fileFormat == MediaRecorder.OutputFormat.MPEG_4 ? MIME_TYPE_MP4 : MIME_TYPE_3GPP;
  }

  /**
   * Get valid file extension based off the file format
   *
   * @param profile the { @link CamcorderProfile}
   * @return video file extension (3gp or mp4)
   */
  public static String getVideoFileExtension(CamcorderProfile profile) {
    // As with the MIME type, every format other than MPEG_4 gets the 3gp extension.
    return profile.fileFormat == MediaRecorder.OutputFormat.MPEG_4 ? EXT_MP4 : EXT_3GPP;
  }

  /**
   * Check all qualities that are supported from the list of provided qualities to find a match for the given VideoFormat<br/>
   * given the type of COMPARISON_TYPE we want to use
   * <li>{@link COMPARISON_TYPE#GREATER_THAN_OR_EQUAL} if we are checking to find a selection of PROFILES we can say is the "closest" to what we want </li>
   * <li>{@link COMPARISON_TYPE#CLOSEST} if we are seeking to get the literal closest matching PROFILE we can find on the supported device</li>
   *
   * @param videoFormat the { @link VideoFormat } we want to search for
   * @param cameraId the camera id to querying on
   * @param qualities the set of possible qualities to iterate through
   * @param type the type of { @link COMPARISON_TYPE }
   *
   * @return a valid  { @link CamcorderProfile } if one was found, or null otherwise
   */
  private static CamcorderProfile getProfile(VideoFormat videoFormat, int cameraId, int[] qualities, @COMPARISON_TYPE int type) {
    // Picks the supported quality whose pixel count is nearest the target. In
    // GREATER_THAN_OR_EQUAL mode, smaller profiles keep a delta of Float.MAX_VALUE and can never
    // be chosen. For example, a 1280x960 target (1,228,800) skips 720P (921,600) and picks 1080P
    // (delta 844,800).
    CamcorderProfile matchingProfile = null;
    float targetSize = videoFormat.getSize();
    float delta = Float.MAX_VALUE;

    for (int i = 0; i < qualities.length; ++i) {
      if (CamcorderProfile.hasProfile(cameraId, qualities[i])) {
        CamcorderProfile profile = CamcorderProfile.get(cameraId, qualities[i]);
        float profileSize = profile.videoFrameHeight * profile.videoFrameWidth;
        float curDelta = Float.MAX_VALUE;
        if (type == GREATER_THAN_OR_EQUAL) {
          if (targetSize <= profileSize) {
            curDelta = profileSize - targetSize;
          }
        } else {
          curDelta = Math.abs(targetSize - profileSize);
        }

        // An exact size match ends the search, so later qualities are not checked.
        if (curDelta == 0) {
          matchingProfile = profile;
          break;
        }

        // The strict comparison keeps the first of equal deltas, so the order of qualities breaks
        // ties.
        if (curDelta < delta) {
          delta = curDelta;
          matchingProfile = profile;
        }
      }
    }

    // When every supported profile is smaller than the target, the search is retried once in
    // CLOSEST mode, which does not recurse. Null is returned only if the camera supports none of
    // the qualities.
    if ((matchingProfile == null) && (type == GREATER_THAN_OR_EQUAL)) {
      if (Util.DEBUG) Log.e(TAG, "valid media profile not found, trying closest");
      matchingProfile = getProfile(videoFormat, cameraId, qualities, CLOSEST);
    }

    return matchingProfile;
  }

  /**
   * Converts the profile to String
   *
   * @param currentProfile the CamcorderProfile to convert
   * @return a string representation of CamcorderProfile
   */
  public static String convertProfileToString(CamcorderProfile currentProfile) {
    return "profile={quality=" + currentProfile.quality +
        ",duration=" + currentProfile.duration +
        ",format=" + currentProfile.fileFormat +
        ",video={codec=" + currentProfile.videoCodec +
        ",bitrate=" + currentProfile.videoBitRate +
        ",frameRate=" + currentProfile.videoFrameRate +
        ",size=" + currentProfile.videoFrameWidth + "x" + currentProfile.videoFrameHeight +
        "},audio={codec=" + currentProfile.audioCodec +
        ",bitrate=" + currentProfile.audioBitRate +
        ",sampleRate=" + currentProfile.audioSampleRate +
        ",channels=" + currentProfile.audioChannels + "}}";
  }
}
