/*
 * Holds the state of one capture: a sequence id from a shared static counter, camera facing, shot
 * type, capture time, storage and file URIs, GPS location, orientation and a metadata Bundle. A
 * record gets a fresh sequence id when built, is filled by populateCaptureRecord and optionally
 * populateExtendedInfo, and is stamped by markCaptureStart before the device is asked to capture.
 * Capture callbacks enter through the package-private handle methods. These record timing where
 * relevant and then call protected hooks that subclasses override, while the abstract getters
 * supply type, location, path and orientation. cancelCapturesInBgQueue cancels every record still
 * outstanding in the FSM data.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.saving.Storage;
import com.motorola.camera.settings.AppSettings;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Keeps track of a capture, for example the settings at the time, its
 * location and other state.
 */
public abstract class CaptureRecord {

    /**
     * Bundle keys for mMetaData entries; this class itself writes the timing keys and the keys set
     * in populateExtendedInfo.
     */
    public static final String JPEG_CB_TIME             = "JPEG_CB_TIME";
    public static final String DURATION                 = "DURATION";
    public static final String SHUTTER_CB_TIME          = "SHUTTER_CB_TIME";
    public static final String MULTI_SHOT_COUNT         = "MULTI_SHOT_COUNT";
    public static final String TIMER_CHECKIN            = "TIMER_CHECKIN";
    public static final String SNAPSHOT_COUNT           = "SNAPSHOT_COUNT";
    public static final String FOCUS_TIME               = "FOCUS_TIME";
    public static final String FOCUS_SUCCESS            = "FOCUS_SUCCESS";
    public static final String PANO_FAILURE             = "PANO_FAILURE";
    public static final String PANO_IMAGE_WIDTH         = "PANO_IMAGE_WIDTH";
    public static final String PANO_IMAGE_HEIGHT        = "PANO_IMAGE_HEIGHT";
    public static final String SAVE_TIME                = "SAVE_TIME";
    public static final String FOCUS_AREAS_SUPPORTED    = "FOCUS_AREAS_SUPPORTED";
    public static final String CAF_SUPPORTED            = "CAF_SUPPORTED";
    public static final String TOUCH_LOCATION           = "TOUCH_LOCATION";
    public static final String ROI_TOUCH_RECT           = "ROI_TOUCH_RECT";
    public static final String PANO_CANCELED            = "PANO_CANCELED";
    public static final String CAPTURE_TRIGGER          = "CAPTURE_TRIGGER";
    public static final String KEY_CODE                 = "KEY_CODE";
    public static final String PRESS_DURATION           = "PRESS_DURATION";
    public static final String JS_BEST_SHOT             = "JS_BEST_SHOT";
    public static final String JS_VIDEO                 = "JS_VIDEO";

    protected final String TAG = getClass().getSimpleName();

    /**
     * Placeholder record with no location, storage path or orientation and a SINGLE shot type. It
     * is built during class initialization through the normal constructor, so it takes the first
     * sequence id, 1.
     */
    public static final CaptureRecord EMPTY = new CaptureRecord(0, false) {

        @Override
        protected Location getGpsLocation() {
            return null;
        }

        @Override
        protected Uri getStoragePath() {
            return null;
        }

        @Override
        protected ShotType getCaptureType() {
            return ShotType.SINGLE;
        }

        @Override
        protected int getOrientation() {
            return 0;
        }
    };

    /**
     * Shared by every instance and advanced only through getSequenceId.
     */
    private static int mSequence;

    /**
     * Sequence ID identifying this capture.
     */
    public int mSeqId;

    /**
     * Starts as the immutable empty map, so it must not be written to until populateExtendedInfo
     * replaces it; the copy constructor always gives the copy its own HashMap.
     */
    public Map<AppSettings.SETTING, String> mSettingValues = Collections
     .emptyMap();
    public boolean mExitBeforeDone;
    public final boolean mRecordExtendedInfo;
    public long mCaptureTime;
    public Uri mStorageLocation;
    public Uri mFileLocation;
    public Location mGpsLocation;
    public int mOrientation;
    public ShotType mShotType;
    public int mCameraFacing;
    public Bundle mMetaData = new Bundle();

    /**
     * Elapsed-realtime reading taken by markCaptureStart, from which the shutter and JPEG timings
     * are measured.
     */
    public long mElapsedIntervalStart;
    public final int mSessionId;

    public boolean mAnalyticsLog;

    /**
     * The GPS location and file URI are rebuilt as new objects, settings go into a fresh HashMap,
     * and metadata entries are added to this record's own Bundle, with the entry values themselves
     * shared. The source must already have mFileLocation set, since its toString is called without
     * a null check. The sequence id is copied, not newly drawn.
     */
    public CaptureRecord(CaptureRecord captureRecord) {
        mSeqId = captureRecord.mSeqId;
        mSessionId = captureRecord.mSessionId;
        mCaptureTime = captureRecord.mCaptureTime;
        mStorageLocation = captureRecord.mStorageLocation;
        mFileLocation = Uri.parse(captureRecord.mFileLocation.toString());
        mGpsLocation = captureRecord.mGpsLocation != null ? new Location(
         captureRecord.mGpsLocation) : null;
        mOrientation = captureRecord.mOrientation;
        mShotType = captureRecord.mShotType;
        mCameraFacing = captureRecord.mCameraFacing;
        mRecordExtendedInfo = captureRecord.mRecordExtendedInfo;
        mExitBeforeDone = captureRecord.mExitBeforeDone;

        // Copy settings and metadata
        mSettingValues = new HashMap<AppSettings.SETTING, String>();
        mSettingValues.putAll(captureRecord.mSettingValues);
        mMetaData.putAll(captureRecord.mMetaData);
    }

    /**
     * Draws a fresh sequence id; all capture details stay unset until populateCaptureRecord runs.
     */
    public CaptureRecord(int sessionId, boolean extendedInfo) {
        mSeqId = getSequenceId();
        mSessionId = sessionId;
        mRecordExtendedInfo = extendedInfo;
    }

    @Override
    public String toString() {
        return "CaptureRecord:mSeqId:" + mSeqId + ", mCameraFacing=" + mCameraFacing
         + ", mShotType=" + mShotType + ", mCaptureTime=" + mCaptureTime
         + ", mFileLocation=" + mFileLocation + ", mGpsLocation="
         + mGpsLocation + ", mOrientation=" + mOrientation
         + ", mExitBeforeDone=" + mExitBeforeDone + ", mMetaData=" + mMetaData
         + ", mSettingValues=" + mSettingValues.size();
    }

    /**
     * @return a non-zero ID which increments with each call
     */
    private static int getSequenceId() {
        // Past Integer.MAX_VALUE the counter wraps into negative values; zero is skipped, so the
        // id after -1 is 1.
        mSequence++;
        if (mSequence == 0)
            mSequence++;

        return mSequence;
    }

    public long getCaptureTimeForRecord() {
    	return System.currentTimeMillis();
    }
    
    /**
     * Order matters here: the shot type is needed to build the file name, and the capture time
     * feeds both the file name and the location setting before the GPS location is read. The
     * orientation is also written back into the rotation setting.
     */
    public void populateCaptureRecord() {
    	AppSettings settings = CameraApp.getInstance().getSettings();

        mShotType = getCaptureType();
    	mCameraFacing = settings.getCameraFacingSetting().getValue();
    	mCaptureTime = getCaptureTimeForRecord();
    	mStorageLocation = getStoragePath();
    	mFileLocation = Storage.createFileName(mShotType.getStorageType(), mStorageLocation, mCaptureTime);
        settings.getLocationSetting().setLocationTime(mCaptureTime);
    	mGpsLocation = getGpsLocation();
    	mOrientation = getOrientation();
        settings.getRotationSetting().setValue(mOrientation);
    }
    
    /**
     * Does nothing unless the record was created with extendedInfo true. Focus areas count as
     * supported when their maximum is above zero, and CAF when the supported focus modes include
     * continuous-picture. Without overrides the hooks store a (0,0) touch point, zero duration, a
     * null trigger and zero key code and timer values.
     */
    public void populateExtendedInfo() {
    	if (mRecordExtendedInfo) {
    		final AppSettings settings = CameraApp.getInstance().getSettings();
            mMetaData.putBoolean(FOCUS_AREAS_SUPPORTED, settings
             .getFocusAreasSetting().getMaxFocusAreas() > 0);
            mMetaData.putBoolean(CAF_SUPPORTED, settings.getFocusModeSetting()
             .getSupportedValues().contains("continuous-picture"));
            mMetaData.putParcelable(TOUCH_LOCATION, getTouchLocation());
            mMetaData.putLong(PRESS_DURATION, getTouchDuration());
            mMetaData.putParcelable(ROI_TOUCH_RECT, settings
             .getMeteringAreasSetting().getTouchRect());
            mMetaData.putSerializable(CAPTURE_TRIGGER, getCaptureTrigger());
            mMetaData.putInt(KEY_CODE, getKeyCode());
            mMetaData.putInt(TIMER_CHECKIN, getCaptureTimerCheckin());

            // Preserve the settings in effect at capture time
            mSettingValues = settings.pullSettingsForCheck();
        }
    }

    /**
     * Must run before the shutter and JPEG callbacks; otherwise the start stays zero and their
     * timings equal the full elapsed realtime.
     */
    public void markCaptureStart() {
        mElapsedIntervalStart = SystemClock.elapsedRealtime();
    }

    /**
     * Delegates to onBgCancelCapture, which does nothing unless a subclass overrides it.
     */
    public void cancelBgCapture() {
        if (Util.DEBUG) {
            Log.d(TAG, "cancelBgCapture " + this);
        }
        onBgCancelCapture();
    }

    /**
     * Cancel all outstanding captures in the background queue
     */
    public static void cancelCapturesInBgQueue(final CameraFSM cameraFsm) {
        if (Util.DEBUG)
            Log.d(CaptureRecord.class.getSimpleName(), "cancelCapturesInBgQueue");
        // Works on a snapshot of the outstanding ids, so records can leave the set while being
        // cancelled; an id whose record is already gone raises NoSuchElementException and is
        // skipped.
        CameraFSM.FsmData fsmData = cameraFsm.getFsmData();
        Set<Integer> records = fsmData.getOutstandingCaptureRecords();
        Set<Integer> copyRecords = new HashSet<Integer>();
        // toArray holds the map's lock while it copies, which iterating the key set does not.
        Collections.addAll(copyRecords, records.toArray(new Integer[0])); // Needed: to avoid concurrent modification
        for (Integer entry : copyRecords) {
            try {
                CaptureRecord record = fsmData.getCaptureRecord(entry);
                record.cancelBgCapture();
            } catch (NoSuchElementException e) {
                // record is no longer outstanding
            }
        }
    }

    /**
     * Called to handle the various callbacks, applying generic logic prior to
     * performing the derived handling.
     */
    void handleJpegCallback(ByteBuffer data) {
        // Example: with mElapsedIntervalStart at 10000 ms and the JPEG callback at 10450 ms,
        // JPEG_CB_TIME is 450.
        mMetaData.putLong(JPEG_CB_TIME, SystemClock.elapsedRealtime()
         - mElapsedIntervalStart);
        onJpegCallback(data);
    }

    /**
     * RAW, postview, video, metadata and done callbacks pass straight to their hooks without
     * recording any timing.
     */
    void handleRawCallback(ByteBuffer data) {
        onRawCallback(data);
    }

    void handlePostViewCallback(ByteBuffer data) {
        onPostViewCallback(data);
    }

    void handleShutterCallback() {
        mMetaData.putLong(SHUTTER_CB_TIME, SystemClock.elapsedRealtime()
         - mElapsedIntervalStart);
        onShutterCallback();
    }

    void handleBgJpegCallback(BgProcessCallbackListener.Data data) {
        mMetaData.putLong(JPEG_CB_TIME, SystemClock.elapsedRealtime()
         - mElapsedIntervalStart);
        onBgJpegCallback(data);
    }

    void handleBgPostViewCallback(BgProcessCallbackListener.Data data) {
        onBgPostViewCallback(data);
    }

    /**
     * Uses the same SHUTTER_CB_TIME key as handleShutterCallback, so a record holds one shutter
     * time whichever path ran.
     */
    void handleBgShutterCallback() {
        mMetaData.putLong(SHUTTER_CB_TIME, SystemClock.elapsedRealtime()
         - mElapsedIntervalStart);
        onBgShutterCallback();
    }

    void handleBgVideoCallback(BgProcessCallbackListener.Data data) {
        onBgVideoCallback(data);
    }

    void handleBgMetaDataCallback(BgProcessCallbackListener.Data data) {
        onBgMetaDataCallback(data);
    }

    void handleBgDoneCallback(BgProcessCallbackListener.Data data) {
        onBgDoneCallback(data);
    }

    /**
     * Default hooks for the extended info; subclasses override them to supply real values.
     */
    protected PointF getTouchLocation() {
        return new PointF();
    }

    protected long getTouchDuration() {
        return 0;
    }

    protected Event.TriggerType getCaptureTrigger() {
        return null;
    }

    protected int getKeyCode() {
        return 0;
    }

    /**
     * Called from populateCaptureRecord, where the shot type must not be null because its storage
     * type is read at once to build the file name.
     */
    protected abstract ShotType getCaptureType();

    protected abstract Location getGpsLocation();

    protected abstract Uri getStoragePath();

    protected abstract int getOrientation();

    /*
     * Derived classes can override whichever of these callbacks as required.
     */
    
    protected void onJpegCallback(ByteBuffer data) {
    }

    protected void onRawCallback(ByteBuffer data) {
    }

    protected void onPostViewCallback(ByteBuffer data) {

    }

    protected void onShutterCallback() {
    }

    protected void onBgPostViewCallback(BgProcessCallbackListener.Data data) {
    }

    protected void onBgJpegCallback(BgProcessCallbackListener.Data data) {
    }

    protected void onBgVideoCallback(BgProcessCallbackListener.Data data) {
    }

    protected void onBgMetaDataCallback(BgProcessCallbackListener.Data data) {
    }

    protected void onBgDoneCallback(BgProcessCallbackListener.Data data) {
    }

    protected void onBgShutterCallback() {
    }

    protected void onBgCancelCapture() {
    }

    /**
     * Stored under TIMER_CHECKIN by populateExtendedInfo; zero unless overridden.
     */
    protected int getCaptureTimerCheckin() {
        return 0;
    }
}
