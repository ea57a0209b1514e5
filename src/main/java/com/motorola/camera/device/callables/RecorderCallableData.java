package com.motorola.camera.device.callables;

import android.location.Location;
import android.media.CamcorderProfile;
import android.net.Uri;

import java.util.Locale;

/**
 * Container for all of the information needed to configure video recording
 */
public class RecorderCallableData {
    /**
     * Zero means no time-lapse. Only positive values are passed to the recorder.
     */
    private float mCaptureRate;
    private Location mLocation;
    /**
     * Zero means no limit. Only positive values are passed to the recorder.
     */
    private long mMaxFileSize;
    private int mOrientation;
    private boolean mVideoFlip;
    /**
     * Once this is true every setter silently ignores its value, with no error raised.
     */
    private boolean mIsBuilt = false;
    /**
     * This is used as the output path whenever no file descriptor is supplied.
     */
    private Uri mFilename = Uri.EMPTY;
    /**
     * This default is fetched at construction using CamcorderProfile.get(int), which uses the
     * first back-facing camera.
     */
    private CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

    /**
     * Once built, no changes may be made to this configuration
     */
    public void build() {
        // This cannot be undone. Later setter calls leave the values unchanged without any
        // warning.
        mIsBuilt = true;
    }

    /**
     * @return location to save the recording {@link android.net.Uri}
     */
    public Uri getFilename() {
        return mFilename;
    }

    /**
     * @param uri location to save the recording {@link android.net.Uri}
     */
    public void setFilename(Uri uri) {
        if (!mIsBuilt) {
            mFilename = uri;
        }
    }

    /**
     * @return recording orientation in degrees, clockwise.
     * {@link android.media.MediaRecorder#setOrientationHint(int) }
     */
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * @param orientation recording orientation in degrees, clockwise.
     * {@link android.media.MediaRecorder#setOrientationHint(int) }
     */
    public void setOrientation(int orientation) {
        if (!mIsBuilt) {
            mOrientation = orientation;
        }
    }

    /**
     * @return maximum size, in bytes, for the file
     */
    public long getMaxFileSize() {
        return mMaxFileSize;
    }

    /**
     * @param fileSize maximum size, in bytes, for the file
     */
    public void setMaxFileSize(long fileSize) {
        if (!mIsBuilt) {
            mMaxFileSize = fileSize;
        }
    }

    /**
     * @return if the video should be flipped
     */
    public boolean hasVideoFlip() {
        // When true, PrepareRecorderCallable does not set an orientation hint.
        return mVideoFlip;
    }

    /**
     * @param flip if the video should be flipped
     */
    public void setVideoFlip(boolean flip) {
        if (!mIsBuilt) {
            mVideoFlip = flip;
        }
    }

    /**
     * @return current location, null if not supported
     */
    public Location getGpsLocation() {
        return mLocation;
    }

    /**
     * @param location current location, null if not supported
     */
    public void setGpsLocation(Location location) {
        if (!mIsBuilt) {
            mLocation = location;
        }
    }

    /**
     * @return video recording configuration
     */
    public CamcorderProfile getProfile() {
        // The same profile object is returned rather than a copy. Its public fields can therefore
        // still be changed after build().
        return mProfile;
    }

    /**
     * @param profile video recording configuration
     */
    public void setProfile(CamcorderProfile profile) {
        if (!mIsBuilt) {
            mProfile = profile;
        }
    }

    /**
     * Time lapse recording uses this value to determine how often to store
     * a frame
     * @return rate in frames per second
     * {@link android.media.MediaRecorder#setCaptureRate(double)}
     */
    public float getCaptureRate() {
        return mCaptureRate;
    }

    /**
     * @param captureRate rate in frames per second
     * {@link android.media.MediaRecorder#setCaptureRate(double)}
     */
    public void setCaptureRate(float captureRate) {
        if (!mIsBuilt) {
            mCaptureRate = captureRate;
        }
    }

    @Override
    public String toString() {
       // Locale.US keeps the number formatting independent of the device locale. A missing
       // location prints as null.
       return String.format(Locale.US, "RecorderData [ori=%s,gps=(%s),"
            + "profile={quality=%s,duration=%s,format=%s,video={codec=%s,bitRate=%s,frameRate=%s,frameWidth=%s,frameHeight=%s},audio={codec=%s,bitRate=%s,sameRate=%s,channels=%s}},"
            + "captureRate=%s,fileSize=%s,videoFlip=%s,fileName=%s]", mOrientation, mLocation == null? null : mLocation.getLatitude() + "," + mLocation.getLongitude(),
            mProfile.quality, mProfile.duration, mProfile.fileFormat, mProfile.videoCodec, mProfile.videoBitRate,
            mProfile.videoFrameRate, mProfile.videoFrameWidth, mProfile.videoFrameHeight, mProfile.audioCodec,
            mProfile.audioBitRate, mProfile.audioSampleRate, mProfile.audioChannels, mCaptureRate, mMaxFileSize,
            mVideoFlip, mFilename);
    }
}
