package com.motorola.camera.capturedmediadata;

import android.location.Location;
import android.net.Uri;

import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

public abstract class CapturedMediaData {
    /**
     * The constructor always overwrites this initial value. A null record passed in therefore
     * makes every getter throw NullPointerException.
     */
    private CaptureRecord mCaptureRecord = CaptureRecord.EMPTY;
    /**
     * This stays null until setFinalFileUri is called, and getFinalFileUri falls back to the
     * capture record's location meanwhile.
     */
    private Uri mFinalFileUri;
    private boolean mCaptureLogged;

    protected CapturedMediaData(CaptureRecord captureRecord) {
        mCaptureRecord = captureRecord;
    }

    /**
     * Gets the capture time
     * @return the capture time recorded for this media
     */
    public long getDate() {
        return mCaptureRecord.mCaptureTime;
    }

    /**
     * Gets the filename of this captured image
     * @return the filename of this captured image
     */
    public Uri getFileName() {
        // This always returns the capture record's location, even after a final Uri is set. Use
        // getFinalFileUri for the latter.
        return mCaptureRecord.mFileLocation;
    }

    /**
     * Gets the raw location of the device at the time of capture.
     * @return the raw gps location
     */
    public Location getGpsLocation() {
        return mCaptureRecord.mGpsLocation;
    }

    /**
     * Gets the orientation for this piece of media.
     *
     * @return The orientation.
     */
    public int getOrientation() {
        return mCaptureRecord.mOrientation;
    }

    /**
     * Getter for the ShotType that associated with this taken image
     * @return ShotType for the captured image
     */
    public ShotType getShotType() {
        return mCaptureRecord.mShotType;
    }

    /*
     * Gets the capture record
     */
    public CaptureRecord getCaptureRecord() {
        return mCaptureRecord;
    }

    /*
     * Setter for File Uri
     */
    public void setFinalFileUri(Uri file) {
        // Setting null restores the fallback to the capture record's location.
        mFinalFileUri = file;
    }

    /*
     * Getter of File Uri
     */
    public Uri getFinalFileUri() {
        // Use the original Uri if no final Uri has been set.
        return (null == mFinalFileUri) ? mCaptureRecord.mFileLocation : mFinalFileUri;
    }

    /*
     * Tracks if the capture has been logged
     */
    public void setCaptureLogged(boolean captured) {
        // False until set here. Nothing else in this class changes it.
        mCaptureLogged = captured;
    }

    /*
     * Determines if the capture was logged
     */
    public boolean isCaptureLogged() {
        return mCaptureLogged;
    }
}
