/*
 * Runs a burst ("multi shot") capture as a chain of camera state-machine states, with one on-entry
 * callback per state, and keeps burst progress in the outer class's fields. Entering the
 * precondition state picks a mode from the recommended multi-shot setting. Precapture setup then
 * saves and overrides the settings that mode lists, fills in the first capture record and pushes
 * parameters to the camera. Each capture passes a pacing check that may delay it to hold a shot
 * rate, and every capture after the first gets a new record tied to the first one. After the
 * capture queue drains, cleanup records the shot count, logs analytics and KPIs, restores the
 * saved settings and resets counters, and a final state can put back the saved focus and metering
 * areas.
 */
package com.motorola.camera.fsm.actions;

import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.motorola.camera.BurstShotFileUtils;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Event;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.CaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecordDefault;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FocusOnEntry;
import com.motorola.camera.fsm.actions.callbacks.LockExposureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.MemoryAvailableOnEntry;
import com.motorola.camera.fsm.actions.callbacks.PreCaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StartPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StopPreviewOnEntry;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.AutoExposureLockSetting;
import com.motorola.camera.settings.AutoWhiteBalanceLockSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.LocationSetting;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The state callbacks below are inner classes so they can read and update this object's burst
 * fields directly.
 */
public class MultiShotActions extends CaptureActions {
    private static final String TAG = MultiShotActions.class.getSimpleName();

    /**
     * Original values of the settings the current mode overrides, keyed by each setting enum's
     * name; filled in precapture setup and read back in cleanup.
     */
    private Bundle mStoreBundle = new Bundle();
    /**
     * System.nanoTime() stamp of the previous shot's capture check; 0 means no shot yet in this
     * burst, which lets the first shot skip pacing.
     */
    private long mShotToShotTime;
    /**
     * Chosen on entry to MS_CHECK_PRECONDITIONS; later states read it, so that state must run
     * first in each burst.
     */
    private MultiShotMode mMode;
    /**
     * Shots started so far; incremented once per MS_CAPTURE entry and copied into each new record
     * as its burst index.
     */
    private int mShotCount;
    /**
     * True from precapture setup until the first MS_CAPTURE entry, so that entry reuses the first
     * record instead of making a new one.
     */
    private boolean mFirstShot;
    /**
     * Record made for precapture setup; it collects focus results and, at cleanup, the final shot
     * count, and later records copy its session ID, UUID and capture time.
     */
    private CaptureRecordMultiShot mFirstCaptureRecord;
    /**
     * Record for the latest shot after the first; null until the second shot starts.
     */
    private CaptureRecordMultiShot mLastCaptureRecord;
    /**
     * Shot-to-shot gaps in milliseconds, filled only when Util.KPI is set, and averaged in
     * cleanup.
     */
    private ArrayList<Long> mCaptureShotToShot = new ArrayList<Long>();

    /**
     * Focus and metering areas saved by storeRoi; null means nothing is saved, so restoreRoi
     * leaves that setting alone.
     */
    protected List<Camera.Area> mStoredFocusAreas;
    protected List<Camera.Area> mStoredMeteringAreas;

    public MultiShotActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * True only when the touch-to-focus setting is on and the camera reports at least one focus
     * area.
     */
    public boolean touchToFocusEnabled() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        return (settings.getTouchToFocusSetting().getValue() && (settings
                .getFocusAreasSetting().getMaxFocusAreas() > 0));
    }

    /**
     * The literal is compared first, so a null setting value gives false instead of throwing.
     */
    public boolean resetRoiOnCapture() {
        return "on".equals(CameraApp.getInstance().getSettings().getResetRoiSetting()
                .getValue());
    }

    /**
     * The pre and post preview stop and start states consult this; for modes 0 and 2 they skip the
     * camera work and just send the completion event.
     */
    public boolean needsPreviewRestart() {
        // return true if modes 1 or 3 (zsl and long shot)
        return (MultiShotMode.MODE_1 == mMode)
                || (MultiShotMode.MODE_3 == mMode);
    }

    @Override
    public void loadActions() {
        // Registers the on-entry callback for each multi-shot state; the second argument is null
        // for every state. MS_START_PREVIEW and MS_START_PREVIEW_NO_MEMORY use the plain
        // StartPreviewOnEntry, so they do not consult needsPreviewRestart.
        States state = States.MS_CHECK_PRECONDITIONS;
        mCameraFSM.addStateCallbacks(state, new MsMemoryAvailableOnEntry(
                mCameraFSM, state, this), null);

        mCameraFSM.addStateCallbacks(States.MS_STOP_FACE_DETECT,
                new FaceDetectionOnEntry(mCameraFSM,
                        States.MS_STOP_FACE_DETECT, false, this), null);

        mCameraFSM.addStateCallbacks(States.MS_PRE_STOP_PREVIEW,
                new MsStopPreviewOnEntry(mCameraFSM,
                        States.MS_PRE_STOP_PREVIEW, this), null);

        mCameraFSM.addStateCallbacks(States.MS_PRECAPTURE_SETUP,
                new PreCaptureSetupOnEntry(mCameraFSM,
                        States.MS_PRECAPTURE_SETUP), null);

        mCameraFSM.addStateCallbacks(States.MS_PRE_START_PREVIEW,
                new MsStartPreviewOnEntry(mCameraFSM,
                        States.MS_PRE_START_PREVIEW, this), null);

        // FocusOnEntryExt serves both focusing (enable true) and focus cancel (false, registered
        // below); only the enabling one writes focus results into the first record.
        mCameraFSM.addStateCallbacks(States.MS_AUTO_FOCUS, new FocusOnEntryExt(
                mCameraFSM, States.MS_AUTO_FOCUS, true, this), null);

        mCameraFSM.addStateCallbacks(States.MS_LOCK_EXPOSURE,
                new LockExposureOnEntry(mCameraFSM, States.MS_LOCK_EXPOSURE,
                        true, this), null);

        state = States.MS_WAIT_FOR_MEMORY;
        mCameraFSM.addStateCallbacks(state,
                new CheckCaptureConditionsOnEntry(mCameraFSM,
                        States.MS_WAIT_FOR_MEMORY, this), null);

        state = States.MS_CAPTURE;
        mCameraFSM.addStateCallbacks(state, new CaptureOnEntryExt(mCameraFSM,
                state), null);

        mCameraFSM.addStateCallbacks(States.MS_START_PREVIEW,
                new StartPreviewOnEntry(mCameraFSM, States.MS_START_PREVIEW,this), null);
        mCameraFSM.addStateCallbacks(States.MS_START_PREVIEW_NO_MEMORY,
                new StartPreviewOnEntry(mCameraFSM, States.MS_START_PREVIEW_NO_MEMORY,this), null);


        state = States.MS_CAPTURE_COMPLETE;
        mCameraFSM.addStateCallbacks(state, new MsPostCaptureCompleteOnEntry(
                mCameraFSM, state), null);

        state = States.MS_CANCEL_AUTO_FOCUS;
        mCameraFSM.addStateCallbacks(state, new FocusOnEntryExt(mCameraFSM,
                state, false, this), null);

        state = States.MS_POST_STOP_PREVIEW;
        mCameraFSM.addStateCallbacks(state, new MsStopPreviewOnEntry(
                mCameraFSM, state, this), null);

        state = States.MS_POSTCAPTURE_CLEANUP;
        mCameraFSM.addStateCallbacks(state, new PostCaptureCleanupOnEntry(
                mCameraFSM, state), null);

        state = States.MS_POST_START_PREVIEW;
        mCameraFSM.addStateCallbacks(state, new MsStartPreviewOnEntry(
                mCameraFSM, state, this), null);

        state = States.MS_START_FACE_DETECT;
        mCameraFSM.addStateCallbacks(state, new FaceDetectionOnEntry(
                mCameraFSM, state, true, this), null);

        state = States.MS_RESTORE_ROI;
        mCameraFSM.addStateCallbacks(state,
                new RestoreRoiOnEntry(mCameraFSM, state), null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public ShotType getShotType() {
        return ShotType.MULTI;
    }

    /**
     * These four getters read the bundle held as MS_START_PREVIEW's state data; the cast fails if
     * that data is not a Bundle, and a missing key gives the Bundle default of null or 0.
     */
    protected PointF getTouchLocation() {
        return ((Bundle) States.MS_START_PREVIEW.getStateData())
                .getParcelable("location");
    }

    protected long getTouchDuration() {
        return ((Bundle) States.MS_START_PREVIEW.getStateData())
                .getLong("touch_duration");
    }

    protected Event.TriggerType getCaptureTrigger() {
        return (Event.TriggerType) ((Bundle) States.MS_START_PREVIEW.getStateData())
                .getSerializable("capture_trigger");
    }

    protected int getKeyCode() {
        return ((Bundle) States.MS_START_PREVIEW.getStateData()).getInt(
                "key_code");
    }

    protected void storeRoi() {
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting meteringAreas = appSettings
                .getMeteringAreasSetting();
        FocusAreasSetting focusAreas = appSettings.getFocusAreasSetting();
        // Keeps whatever Setting.cloneCameraAreaList returns for each list, so restoreRoi can
        // later put back the areas that were in force before the burst.
        mStoredFocusAreas = Setting
                .cloneCameraAreaList(focusAreas.getValue());
        mStoredMeteringAreas = Setting
                .cloneCameraAreaList(meteringAreas.getValue());
    }

    protected void restoreRoi() {
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting meteringAreas = appSettings
                .getMeteringAreasSetting();
        FocusAreasSetting focusAreas = appSettings.getFocusAreasSetting();

        // Each stored list is cleared after it is applied, so a second call without a new storeRoi
        // changes nothing.
        if (mStoredMeteringAreas != null) {
            meteringAreas.setValue(mStoredMeteringAreas);
            mStoredMeteringAreas = null;
        }

        if (mStoredFocusAreas != null) {
            focusAreas.setValue(mStoredFocusAreas);
            mStoredFocusAreas = null;
        }
    }

    /**
     * Per-shot record that answers touch and trigger queries from the outer class's start-preview
     * data and carries the burst's shared UUID and capture time.
     */
    public class CaptureRecordMultiShot extends CaptureRecordDefault {
        public String mUUID;
        public int mBurstIndex;
        public long mCaptureTime;

        public CaptureRecordMultiShot(int sessionID, String uuid,long captureTime, boolean recordExtendedInfo) {
            super(sessionID, recordExtendedInfo, MultiShotActions.this.mCameraFSM, MultiShotActions.this);
            mUUID = uuid;
            // A snapshot of mShotCount at construction, not a live value; a record built before
            // the increment in CaptureOnEntryExt gets the pre-increment count.
            mBurstIndex = mShotCount;
            mCaptureTime = captureTime;
        }

        @Override
        protected PointF getTouchLocation() {
            return MultiShotActions.this.getTouchLocation();
        }

        @Override
        protected long getTouchDuration() {
            return MultiShotActions.this.getTouchDuration();
        }

        @Override
        protected Event.TriggerType getCaptureTrigger() {
            return MultiShotActions.this.getCaptureTrigger();
        }

        @Override
        protected int getKeyCode() {
            return MultiShotActions.this.getKeyCode();
        }

        @Override
        protected void onBgCancelCapture() {
            // Add meta data from first capture to this image data
            if (mBgJpegData.isEmpty() && mExitBeforeDone
                    && mSettingValues.isEmpty()) {
                mSettingValues = new HashMap<>();
                mSettingValues.putAll(mFirstCaptureRecord.mSettingValues);

                // Add the metadata for the first capture and completed capture
                // count.
                mMetaData.putAll(mFirstCaptureRecord.mMetaData);
                mMetaData.putInt(CaptureRecord.MULTI_SHOT_COUNT, mShotCount);
                mMetaData.putLong(CaptureRecord.PRESS_DURATION, getTouchDuration());
            }

            super.onBgCancelCapture();
        }

        @Override
        public long getCaptureTimeForRecord(){
            return mCaptureTime;
        }
    }

    private class PreCaptureSetupOnEntry extends PreCaptureOnEntry implements
            CameraListener {

        public PreCaptureSetupOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state, MultiShotActions.this);
        }

        @Override
        public void performAction() {
            // The base call runs first; mFirstCaptureRecord must already be set when
            // populateExtendedInfo is called below, and getNewCaptureRecord is where this class
            // sets it.
            super.performAction();

            AppSettings settings = CameraApp.getInstance().getSettings();

            // store ROI
            if (touchToFocusEnabled()) {
                storeRoi();
            }

            // For each setting that needs to be modified, store the value and
            // set the setting to the desired value
            for (int i = 0; i < mMode.mSettings.length; i++) {
                ISetting setting = settings.get(mMode.mSettings[i]);
                if (setting != null) {
                    // The cast assumes every setting named in MultiShotMode holds a String value.
                    String value = (String) setting.getValue();
                    mStoreBundle.putString(mMode.mSettings[i].name(), value);
                    if (setting.getSupportedValues().contains(mMode.mValues[i])) {
                        setting.setValueWithoutBehavior(mMode.mValues[i]);
                    }
                }
            }
            // Burst state is reset before the first MS_CAPTURE entry; mFirstShot being true makes
            // that entry use the first record.
            mFirstShot = true;
            mShotToShotTime = 0;
            mShotCount = 0;
            mCaptureShotToShot.clear();
            mFirstCaptureRecord.populateExtendedInfo();
            mLastCaptureRecord = null;
            // Update the parameters so that the above settings take effect
            CameraService.updateParameters(this);
            // Set long shot mode
            if (MultiShotMode.MODE_3 == mMode) {
                CameraService.longShot(true);
            }
        }

        @Override
        public void onComplete(Void result) {
            MultiShotActions.this.sendMessage(IState.EVENTS.PRECAPTURE_SETUP_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            MultiShotActions.this.sendMessage(IState.EVENTS.ERROR, States.MS_PRECAPTURE_SETUP);
        }

        @Override
        protected CaptureRecordMultiShot getNewCaptureRecord(int sessionID) {
            // A fresh burst group ID for each burst; every later record copies it from this first
            // record.
            final String uuid = BurstShotFileUtils.getInstance().generateBurstGroupID();
            mFirstCaptureRecord = new CaptureRecordMultiShot(sessionID, uuid,System.currentTimeMillis(),true);
            return mFirstCaptureRecord;
        }

    }

    protected class CaptureOnEntryExt extends CaptureOnEntry {

        public CaptureOnEntryExt(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state, MultiShotActions.this);
        }

        protected CaptureRecordMultiShot getNewCaptureRecord(int sessionID,
                String uuid, long captureTime) {
            return new CaptureRecordMultiShot(sessionID, uuid, captureTime, false);
        }

        @Override
        public boolean isSetParamsNeeded() {
            // Parameters are written for a shot only when location tagging is on, a location is
            // known and fast capture is off.
            LocationSetting locationSetting = CameraApp.getInstance()
                    .getSettings().getLocationSetting();
            return (locationSetting.getValue()
                    && (locationSetting.getLocation() != null) && !isFastCaptureEnabled());
        }

        @Override
        protected CaptureRecord getCaptureRecord() {
            // use mLastCaptureRecord if available. Otherwise use
            // mFirstCaptureRecord
            return ((mLastCaptureRecord != null) ? mLastCaptureRecord
                    : mFirstCaptureRecord);
        }

        /**
         * The first shot reuses mFirstCaptureRecord, which was made during precapture setup. Each
         * later shot gets a new record with the same session ID, UUID and capture time, so the
         * whole burst groups together. The record is built before mShotCount is incremented, so
         * burst indexes run 0, 1, 2 across the burst.
         */
        @Override
        public void performAction() {
            // For all captures but the first we must have a new capture record
            // for multi shot capture.
            if (!mFirstShot) {
                mLastCaptureRecord = getNewCaptureRecord(mFirstCaptureRecord.mSessionId,
                        mFirstCaptureRecord.mUUID,mFirstCaptureRecord.mCaptureTime);
                mLastCaptureRecord.populateCaptureRecord();
                mCameraFSM.getFsmData().addCaptureRecord(mLastCaptureRecord);
            }
            // Cleared before the base capture runs, so every later entry builds a fresh record.
            mFirstShot = false;
            // Incremented after the new record took its burst index, so after the burst the count
            // equals the number of MS_CAPTURE entries.
            mShotCount++;
            super.performAction();
        }

    }

    protected class MsStartPreviewOnEntry extends StartPreviewOnEntry {
        public MsStartPreviewOnEntry(CameraFSM cameraFSM, States state,
                BaseActions baseActions) {
            super(cameraFSM, state, baseActions);
        }

        @Override
        public void performAction() {
            // Only the ZSL and long shot modes restart the preview.
            if (needsPreviewRestart()) {
                super.performAction();
            } else {
                // Sending PREVIEW_COMPLETE directly lets the state machine advance as if the
                // preview had been restarted.
                MultiShotActions.this.sendMessage(IState.EVENTS.PREVIEW_COMPLETE);
            }
        }
    }

    protected class FocusOnEntryExt extends FocusOnEntry {
        public FocusOnEntryExt(CameraFSM cameraFSM, States state, boolean enable,
                BaseActions baseActions) {
            super(cameraFSM, state, enable, baseActions);
        }

        @Override
        public void onFocusComplete(boolean focusState) {
            // mEnable tells the focus state from the cancel state; results go into the first
            // record's metadata, which later records do not copy.
            if(mEnable) {
                mFirstCaptureRecord.mMetaData.putBoolean(CaptureRecord.FOCUS_SUCCESS,
                        focusState);
                mFirstCaptureRecord.mMetaData.putLong(CaptureRecord.FOCUS_TIME,
                       getFocusTime());
            }
        }
    }

    private class PostCaptureCleanupOnEntry extends
            CameraStateOnEntryCallback implements CameraListener {
        public PostCaptureCleanupOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            // This state follows the drained capture queue, so mShotCount here is the final number
            // of shots started in the burst.
            mFirstCaptureRecord.mMetaData.putInt(CaptureRecord.MULTI_SHOT_COUNT,
                    mShotCount);
            mFirstCaptureRecord.mMetaData.putLong(CaptureRecord.PRESS_DURATION,
                    getTouchDuration());
            // The analytics call gets a media object built around the first record; both records
            // are dropped right after, so this logging has to come before the nulling.
            CapturedImageMediaData imageData = new CapturedImageMediaData(null,mFirstCaptureRecord,null);
            // Log the post capture details here, once the number of captured
            // shots is known.
            CameraApp.getInstance().getAnalytics().logPostCapture(imageData);

            mLastCaptureRecord = null;
            mFirstCaptureRecord = null;

            AppSettings appSettings = CameraApp.getInstance().getSettings();

            AutoExposureLockSetting aelSetting = appSettings
                    .getAutoExposureLockSetting();
            AutoWhiteBalanceLockSetting awbSetting = appSettings
                    .getAutoWhiteBalanceLockSetting();
            // The exposure lock stays on while the ROI lock setting is on; the white balance lock
            // is released whenever it is supported.
            if (aelSetting.isSupported() &&
                    !appSettings.getRoiLockSetting().getValue()) {
                // turn off locks
                aelSetting.setValue(false);
            }

            if (awbSetting.isSupported()) {
                awbSetting.setValue(false);
            }
            // For each setting that need to change for this multimode, restore
            // the original value.
            for (int i = 0; i < mMode.mSettings.length; i++) {
                ISetting setting = appSettings.get(mMode.mSettings[i]);
                if (setting != null) {
                    setting.setValueWithoutBehavior(mStoreBundle
                            .get(mMode.mSettings[i].name()));
                }
            }

            // With touch-to-focus and ROI reset both on, the areas are cleared and focus returns
            // to continuous picture; RestoreRoiOnEntry checks the same condition when it puts back
            // the saved areas.
            if (touchToFocusEnabled() && resetRoiOnCapture()) {
                appSettings.getMeteringAreasSetting().setValue(null);
                appSettings.getFocusAreasSetting().setValue(null);
                appSettings.getFocusModeSetting().setValue(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            if (Util.KPI) {
                // Averages the recorded gaps with integer division: gaps of 100, 120 and 141 ms
                // sum to 361 and give 120. An empty list, as in a one-shot burst, commits 0.
                Long averageTime = 0l;
                for (Long shotTime : mCaptureShotToShot) {
                    averageTime += shotTime;
                }
                if(mCaptureShotToShot.size() > 0) {
                    averageTime /= mCaptureShotToShot.size();
                }
                CameraApp.getInstance().getCameraKpi()
                        .commitKpiRecord(CameraKpi.KPI.MULTI_SHOT_AVG, averageTime);
                CameraApp.getInstance().getCameraKpi()
                        .commitKpiRecord(CameraKpi.KPI.MULTI_SHOT_COUNT, (long)mShotCount);
            }

            // reset counts
            mShotToShotTime = 0;
            // Counters are reset here rather than in onComplete, so they are cleared before the
            // parameter write finishes or fails.
            mShotCount = 0;
            mCaptureShotToShot.clear();

            // Update the parameters so that the above settings take effect
            CameraService.updateParameters(this);
            // Long shot mode is turned off right after the update is requested, without waiting
            // for its result.
            if (MultiShotMode.MODE_3 == mMode) {
                CameraService.longShot(false);
            }
        }

        @Override
        public void onComplete(Void result) {
            MultiShotActions.this.sendMessage(IState.EVENTS.POSTCAPTURE_CLEANUP_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            MultiShotActions.this.sendMessage(IState.EVENTS.ERROR, States.MS_POSTCAPTURE_CLEANUP);
        }
    }

    protected class MsStopPreviewOnEntry extends StopPreviewOnEntry {

        public MsStopPreviewOnEntry(CameraFSM cameraFSM, States state,
                BaseActions baseActions) {
            super(cameraFSM, state, baseActions);
        }

        @Override
        public void performAction() {
            // Modes 0 and 2 skip stopping the preview and report STOP_PREVIEW_COMPLETE at once.
            if (needsPreviewRestart()) {
                super.performAction();
            } else {
                MultiShotActions.this.sendMessage(IState.EVENTS.STOP_PREVIEW_COMPLETE);
            }
        }
    }

    private class MsMemoryAvailableOnEntry extends MemoryAvailableOnEntry {

        public MsMemoryAvailableOnEntry(CameraFSM cameraFSM, States state,
                CaptureActions captureAction) {
            super(cameraFSM, state, captureAction);
        }

        @Override
        public void performAction() {
            String selectedMode = CameraApp.getInstance().getSettings()
                    .getRecMultiShotModeSetting().getValue();
            // Maps "1", "2" and "3" to the matching modes; any other value, including null,
            // selects MODE_0. The mode is set before the base memory check so it is in place for
            // every later state.
            mMode = "1".equals(selectedMode) ? MultiShotMode.MODE_1
                    : "2".equals(selectedMode) ? MultiShotMode.MODE_2
                            : "3".equals(selectedMode) ? MultiShotMode.MODE_3
                                    : MultiShotMode.MODE_0;
            super.performAction();
        }
    }

    private class MsPostCaptureCompleteOnEntry extends
            CameraStateOnEntryCallback implements CameraFSM.CaptureQueueListener {
        public MsPostCaptureCompleteOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            // Check the capture queue before advancing.
            if (mCameraFSM.getFsmData().isCaptureQueueEmpty(this)) {
                MultiShotActions.this.sendMessage(IState.EVENTS.MULTI_SHOT_COMPLETE);
            } else {
                if (Util.DEBUG) {
                    Log.d(TAG, "Queue isn't empty waiting...");
                }
            }
        }

        @Override
        public void onEmpty() {
            MultiShotActions.this.sendMessage(IState.EVENTS.MULTI_SHOT_COMPLETE);
        }
    }

    /**
     * Each mode pairs a list of settings with the value each one is forced to during a burst; the
     * two arrays are matched by index.
     */
    private static enum MultiShotMode {
        MODE_0(new AppSettings.SETTING[] {
                AppSettings.SETTING.FLASH,
                AppSettings.SETTING.HDR,
                AppSettings.SETTING.WNR,
                AppSettings.SETTING.ALTM,
                AppSettings.SETTING.BURST_STATUS,
                AppSettings.SETTING.FACE_BEAUTY }, new String[] {
                "off",     // Flash
                "off",     // HDR
                "cbcr",    // WNR
                "off",     // ALTM
                "on",      // Burst Status
                "off"      // Face beauty
        }),
        MODE_1(new AppSettings.SETTING[] {
                AppSettings.SETTING.FLASH,
                AppSettings.SETTING.HDR,
                AppSettings.SETTING.WNR,
                AppSettings.SETTING.ALTM,
                AppSettings.SETTING.QC_ZSL,
                AppSettings.SETTING.BURST_STATUS,
                AppSettings.SETTING.FACE_BEAUTY }, new String[] {
                "off",               // Flash
                "off",               // HDR
                "denoise-off",       // WNR
                "off",               // ALTM
                "on",                // QC ZSL
                "on",                // Burst Status
                "off"                // Face beauty
        }),
        MODE_2(new AppSettings.SETTING[] {
                AppSettings.SETTING.FLASH,
                AppSettings.SETTING.HDR,
                AppSettings.SETTING.WNR,
                AppSettings.SETTING.ALTM,
                AppSettings.SETTING.BURST_STATUS,
                AppSettings.SETTING.FACE_BEAUTY }, new String[] {
                "off",               // Flash
                "off",               // HDR
                "denoise-off",       // WNR
                "off",               // ALTM
                "on",                // Burst Status
                "off"                // Face beauty
        }),
        MODE_3(new AppSettings.SETTING[] {
                AppSettings.SETTING.FLASH,
                AppSettings.SETTING.HDR,
                AppSettings.SETTING.WNR,
                AppSettings.SETTING.BURST_STATUS,
                AppSettings.SETTING.FACE_BEAUTY }, new String[] {
                "off",               // Flash
                "off",               // HDR
                "cbcr",              // WNR
                "on",                // Burst Status
                "off"                // Face beauty
        });
        final AppSettings.SETTING[] mSettings;
        final String[] mValues;

        private MultiShotMode(AppSettings.SETTING[] settings, String[] values) {
            // A length mismatch throws while the enum is initialized, so a bad table fails on
            // first use of MultiShotMode rather than partway through a burst.
            if (settings.length != values.length)
                throw new RuntimeException("Settings length doesn't match values length");
            mSettings = settings;
            mValues = values;
        }
    }

    protected class RestoreRoiOnEntry extends CameraStateOnEntryCallback
            implements CameraListener {

        public RestoreRoiOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            // Uses the same condition under which cleanup cleared the areas; when it is false
            // there is nothing to write, so WRITE_PARAMS_COMPLETE is sent at once.
            if (resetRoiOnCapture() && touchToFocusEnabled()) {
                restoreRoi();
                CameraService.updateParameters(this, false);
            } else {
                MultiShotActions.this.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        @Override
        public void onComplete(Void result) {
            MultiShotActions.this.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            // Reports the error against this callback's own state.
            MultiShotActions.this.sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    protected class CheckCaptureConditionsOnEntry extends MemoryAvailableOnEntry {
        /**
         * Built with the callback in loadActions, so delayed captures run on the looper of the
         * thread that called loadActions.
         */
        Handler mHandler = new Handler();
        private final static int SDCARD_FRAME_RATE = 30;

        public CheckCaptureConditionsOnEntry(CameraFSM cameraFSM,
                States state, CaptureActions captureAction) {
            super(cameraFSM, state, captureAction);
        }

        @Override
        public void performAction() {
            AppSettings settings = CameraApp.getInstance().getSettings();

            String value = settings.getBackgroundProcessingSetting().getValue();
            // With background processing off, shots are not paced and no shot-to-shot time is
            // recorded; the base memory check runs directly.
            if ("off".equals(value)) {
                super.performAction();
            } else {
                long frameInterval;
                // The first shot of a burst has no previous stamp and goes immediately.
                if (mShotToShotTime == 0) {
                    callSuperPerformAction();
                } else {
                    boolean isExternal = "external"
                            .equals(settings.getStorageSetting().getValue());
                    // External storage fixes the rate at 30; otherwise the multi-shot rate setting
                    // supplies it.
                    int frameRate = isExternal ? SDCARD_FRAME_RATE : CameraApp
                            .getInstance().getSettings()
                            .getMultiShotRateSetting().getValue().intValue();
                    boolean isDualCaptureLimited = FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.MULTI_SHOT_RATE);
                    // reduce capture rate by half on limited platforms
                    frameInterval = 10000000000L/(frameRate/(isDualCaptureLimited ? 2 : 1));
                    long currentTimeStamp = System.nanoTime();
                    long timeSinceLastFrame = currentTimeStamp - mShotToShotTime;
                    long timeToNextFrame = frameInterval - timeSinceLastFrame;
                    // Example: an interval of 333333333 ns with 100000000 ns since the last shot
                    // leaves 233333333 ns, posted as a 233 ms delay after truncating to whole
                    // milliseconds.
                    if(timeToNextFrame > 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callSuperPerformAction();
                            }
                        }, timeToNextFrame/1000000L);
                    } else {
                        //Over interval? Capture immediately
                        callSuperPerformAction();
                    }
                }
            }
        }

        /**
         * Records the gap since the previous shot, stores the new stamp, then runs the base memory
         * check; gaps are therefore measured between check times, not between finished captures.
         */
        private void callSuperPerformAction() {
            long shotToShotTimeStamp = System.nanoTime();

            // shot-to-shot time
            if (mShotToShotTime != 0) {
                // Example: a previous stamp of 1000000000 ns and a current one of 1350000000 ns
                // give 350 ms.
                Long shotToShotTime = (shotToShotTimeStamp - mShotToShotTime)
                        / 1000000L;
                Log.i(TAG, "multi shot-to-shot time: " + shotToShotTime + " ms");
                if (Util.KPI) {
                    mCaptureShotToShot.add(shotToShotTime);
                    CameraApp.getInstance()
                            .getCameraKpi()
                            .commitKpiRecord(CameraKpi.KPI.MULTI_SHOT_TO_SHOT,
                                    shotToShotTime);
                }
            }
            mShotToShotTime = shotToShotTimeStamp;
            // The qualified super call lets the delayed Runnable reach MemoryAvailableOnEntry's
            // performAction directly instead of running this class's pacing logic again.
            CheckCaptureConditionsOnEntry.super.performAction();
        }
    }
}
