/*
 * Registers the per-state callbacks that carry one still capture through the camera state machine:
 * KPI start, memory check, precapture setup, focus, parameter update, capture, optional
 * service-mode review, preview restart, cleanup, ROI restore and KPI stop. The outer instance
 * holds state that its inner callbacks share: the sequence id of the foreground capture record,
 * the captured JPEG and its media data, and the HDR mode and focus and metering areas saved before
 * capture so that later states can put them back. Touch, trigger, key and timer details are read
 * from the Bundle attached to SS_PRECAPTURE_SETUP. The foreground id is set only when
 * PreCaptureSetupOnEntry creates a CaptureRecordSingleShot, so record lookups in later states
 * depend on that step.
 */
package com.motorola.camera.fsm.actions;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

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
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.CaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecordDefault;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FocusOnEntry;
import com.motorola.camera.fsm.actions.callbacks.MemoryAvailableOnEntry;
import com.motorola.camera.fsm.actions.callbacks.PreCaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.RecordKpiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StartPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.CaptureIntentSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.HdrSetting;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.Setting;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Single shot FSM actions
 */
public class SingleShotActions extends CaptureActions {
    private static final String TAG = SingleShotActions.class.getSimpleName();

    /**
     * Built in onJpegCallback only in image service mode. It is saved and cleared when the review
     * is approved, and also cleared when preview restarts.
     */
    private CapturedImageMediaData mMediaData;

    /**
     * Sequence id of the capture record created during precapture setup. getCaptureRecord uses it
     * to find that record in the FSM data.
     */
    protected int mForegroundSeqId;

    /**
     * JPEG kept only in image service mode. It becomes the SS_REVIEW state data, is turned into a
     * thumbnail on approval, and is set to null on approval or preview start.
     */
    public ByteBuffer mCapturedImage;
    /**
     * HDR value read at precapture setup. Post-capture cleanup writes it back if setup forced HDR
     * off; null means nothing is restored.
     */
    protected String mStoredHdrMode;
    /**
     * Focus and metering areas saved at precapture when touch-to-focus is enabled. restoreRoi
     * writes each back once and then nulls it.
     */
    protected List<Camera.Area> mStoredFocusAreas;
    protected List<Camera.Area> mStoredMeteringAreas;

    public SingleShotActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * Requires both the user setting and device support. For example, with the setting on but a
     * maximum of 0 focus areas, the result is false.
     */
    public boolean touchToFocusEnabled() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        return settings.getTouchToFocusSetting().getValue() &&
               (settings.getFocusAreasSetting().getMaxFocusAreas() > 0);
    }

    public boolean resetRoiOnCapture() {
        // Calling equals on the constant means a null setting value yields false rather than
        // throwing.
        return "on".equals(CameraApp.getInstance().getSettings()
                .getResetRoiSetting().getValue());
    }

    /**
     * Declared to throw NoSuchElementException when no record matches mForegroundSeqId. Each
     * caller in this class catches it, either to log it or to send ERROR.
     */
    protected CaptureRecord getCaptureRecord() throws NoSuchElementException {
        return mCameraFSM.getFsmData().getCaptureRecord(mForegroundSeqId);
    }

    /**
     * Binds an entry callback to each single-shot state, plus an exit callback for SS_REVIEW. The
     * two focus states share FocusOnEntryExt, with enable set to true or false. The two KPI states
     * share RecordKpiOnEntry on the same KPI, with the flag set to true or false.
     */
    public void loadActions() {
        // Camera Actions KPI start recording
        mCameraFSM.addStateCallbacks(States.SS_PRE_KPI,
                new RecordKpiOnEntry(mCameraFSM, States.SS_PRE_KPI,
                                     this, true, CameraKpi.KPI.SHOT_TO_SHOT_O), null);
        // Camera Actions Memory Availability notification
        mCameraFSM.addStateCallbacks(States.SS_WAIT_FOR_MEMORY,
                new MemoryAvailableOnEntry(mCameraFSM, States.SS_WAIT_FOR_MEMORY, this), null);
        // Camera Actions Precapture setup
        mCameraFSM.addStateCallbacks(States.SS_PRECAPTURE_SETUP,
                new PreCaptureSetupOnEntry(mCameraFSM, States.SS_PRECAPTURE_SETUP), null);
        // Camera Actions Autofocus
        mCameraFSM.addStateCallbacks(States.SS_AUTO_FOCUS,
                new FocusOnEntryExt(mCameraFSM, States.SS_AUTO_FOCUS, true, this), null);
        // Camera Actions Pre-Update-Parameters
        mCameraFSM.addStateCallbacks(States.SS_PRE_UPDATE_PARAMS,
                new UpdateParametersOnEntry(mCameraFSM, States.SS_PRE_UPDATE_PARAMS, this), null);
        // Camera Actions Capture
        mCameraFSM.addStateCallbacks(States.SS_CAPTURE,
                new CaptureOnEntryExt(mCameraFSM, States.SS_CAPTURE), null);
        // Camera Actions Service Mode Review
        mCameraFSM.addStateCallbacks(States.SS_REVIEW,
                new SvcReviewOnEntry(mCameraFSM, States.SS_REVIEW),
                new SvcReviewOnExit(mCameraFSM, States.SS_REVIEW));
        // Camera Actions Service Mode Review Approved
        mCameraFSM.addStateCallbacks(States.SS_REVIEW_APPROVED,
                new SvcReviewApprovedOnEntry(mCameraFSM, States.SS_REVIEW_APPROVED), null);
        // Camera Actions Start Preview
        mCameraFSM.addStateCallbacks(States.SS_START_PREVIEW,
                new StartPreviewOnEntryExt(mCameraFSM, States.SS_START_PREVIEW, this), null);
        // Camera Actions Post Capture Cleanup
        mCameraFSM.addStateCallbacks(States.SS_POSTCAPTURE_CLEANUP,
                new PostCaptureCleanupOnEntry(mCameraFSM, States.SS_POSTCAPTURE_CLEANUP), null);
        // Camera Actions Cancel Auto Focus
        mCameraFSM.addStateCallbacks(States.SS_CANCEL_AUTO_FOCUS,
                new FocusOnEntryExt(mCameraFSM, States.SS_CANCEL_AUTO_FOCUS, false, this), null);
        // Camera Actions Start Face Detection
        mCameraFSM.addStateCallbacks(States.SS_START_FACE_DETECT,
                new FaceDetectionOnEntry(mCameraFSM, States.SS_START_FACE_DETECT, true, this), null);
        // Camera Actions Restore ROI ("reset ROI on capture" feature)
        mCameraFSM.addStateCallbacks(States.SS_RESTORE_ROI,
                new RestoreRoiOnEntry(mCameraFSM, States.SS_RESTORE_ROI), null);
        // Camera Actions KPI stop recording
        mCameraFSM.addStateCallbacks(States.SS_POST_KPI,
                new RecordKpiOnEntry(mCameraFSM, States.SS_POST_KPI,
                        this, false, CameraKpi.KPI.SHOT_TO_SHOT_O), null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public ShotType getShotType() {
        return ShotType.SINGLE;
    }

    protected PointF getTouchLocation() {
        // These getters cast the SS_PRECAPTURE_SETUP state data to a Bundle without a null check,
        // so they assume that data has been set. A missing key gives the Bundle default: null for
        // objects and 0 for numbers.
        return ((Bundle)States.SS_PRECAPTURE_SETUP.getStateData())
                        .getParcelable("location");
    }

    protected long getTouchDuration() {
        // A missing "touch_duration" key yields 0.
        return ((Bundle)States.SS_PRECAPTURE_SETUP.getStateData())
                        .getLong("touch_duration", 0);
    }

    protected Event.TriggerType getCaptureTrigger() {
        return (Event.TriggerType)((Bundle)States.SS_PRECAPTURE_SETUP.getStateData())
                   .getSerializable("capture_trigger");
    }

    protected int getKeyCode() {
        return ((Bundle)States.SS_PRECAPTURE_SETUP.getStateData())
                        .getInt("key_code");
    }

    protected int getTimerCheckin() {
        return ((Bundle)States.SS_PRECAPTURE_SETUP.getStateData())
                        .getInt("timer");
    }

    protected void storeRoi() {
        // Saves the current focus and metering area lists so that RestoreRoiOnEntry can write them
        // back after cleanup has cleared them.
        AppSettings settings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting meterAreaSetting = settings.getMeteringAreasSetting();
        FocusAreasSetting focusAreaSetting = settings.getFocusAreasSetting();
        mStoredFocusAreas = Setting.cloneCameraAreaList(focusAreaSetting.getValue());
        mStoredMeteringAreas = Setting.cloneCameraAreaList(meterAreaSetting.getValue());
    }

    protected void restoreRoi() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting meterAreaSetting = settings.getMeteringAreasSetting();
        FocusAreasSetting focusAreaSetting = settings.getFocusAreasSetting();
        // restore stored ROI areas
        if (mStoredMeteringAreas != null) {
            meterAreaSetting.setValue(mStoredMeteringAreas);
            mStoredMeteringAreas = null;
        }
        if (mStoredFocusAreas != null) {
            focusAreaSetting.setValue(mStoredFocusAreas);
            mStoredFocusAreas = null;
        }
    }

    /**
     * Capture record whose touch, trigger, key and timer details come from the outer class's
     * precapture Bundle getters.
     */
    protected class CaptureRecordSingleShot extends CaptureRecordDefault {
        public CaptureRecordSingleShot(int sessionId) {
            super(sessionId, true, SingleShotActions.this.mCameraFSM, SingleShotActions.this);
        }

        @Override
        protected PointF getTouchLocation() {
            return SingleShotActions.this.getTouchLocation();
        }
        @Override
        protected long getTouchDuration() {
           return SingleShotActions.this.getTouchDuration();
        }
        @Override
        protected Event.TriggerType getCaptureTrigger() {
            return SingleShotActions.this.getCaptureTrigger();
        }
        @Override
        protected int getKeyCode() {
            return SingleShotActions.this.getKeyCode();
        }
        @Override
        protected int getCaptureTimerCheckin() {
            return SingleShotActions.this.getTimerCheckin();
        }

        @Override
        protected void onJpegCallback(ByteBuffer data) {
            // In image service mode the record is removed here and the JPEG is held for review
            // instead of taking the default path.
            if (CameraApp.getInstance().getSettings().getCaptureIntentSetting()
                    .isImageServiceMode()) {
                try {
                    // If no record exists for mSeqId, ERROR is sent and the method returns, so
                    // JPEG_COMPLETE is never sent.
                    SingleShotActions.this.mCameraFSM.getFsmData().removeCaptureRecord(mSeqId);
                } catch (NoSuchElementException e) {
                    Log.w(SingleShotActions.TAG, "Received JPEG capture "
                                + "without capture record in queue!");
                    SingleShotActions.this.sendMessage(IState.EVENTS.ERROR);
                    return;
                }
                SingleShotActions.this.mCapturedImage = data;

                // The save URI is the first clip item's URI if there is one, otherwise the
                // intent's EXTRA_OUTPUT extra. It stays null when neither is present.
                Uri imageSaveUri = null;
                CaptureIntentSetting captureIntentSetting
                    = CameraApp.getInstance().getSettings().getCaptureIntentSetting();
                if (captureIntentSetting.isImageServiceMode() &&
                    (captureIntentSetting.getValue() != null)) {
                    ClipData clipData = captureIntentSetting.getValue().getClipData();
                    if ((clipData != null) && (clipData.getItemCount() > 0)) {
                        ClipData.Item clipItem = clipData.getItemAt(0);
                        imageSaveUri = clipItem.getUri();
                    }
                    if (imageSaveUri == null) {
                        imageSaveUri = captureIntentSetting.getExtras().getParcelable(
                            MediaStore.EXTRA_OUTPUT);
                    }
                }
                // EXIF is processed and analytics logged before JPEG_COMPLETE is sent, so the
                // review states receive finished media data.
                SingleShotActions.this.mMediaData = new CapturedImageMediaData(
                        SingleShotActions.this.mCapturedImage, this, imageSaveUri);
                SingleShotActions.this.mMediaData.processExif();
                CameraApp.getInstance().getAnalytics().logPostCapture(SingleShotActions.this.mMediaData);
                SingleShotActions.this.sendMessage(IState.EVENTS.JPEG_COMPLETE);
            } else {
                super.onJpegCallback(data);
            }
        }
    }

    protected class PreCaptureSetupOnEntry extends PreCaptureOnEntry {
        public PreCaptureSetupOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state, SingleShotActions.this);
        }

        @Override
        public void performAction() {
            // The base precapture entry runs first, before the ROI and HDR handling below.
            super.performAction();

            AppSettings settings = CameraApp.getInstance().getSettings();
            // Areas are saved only when touch-to-focus is active, which matches the condition
            // cleanup uses before clearing them.
            if (touchToFocusEnabled()) {
                storeRoi();
            }

            HdrSetting hdrSetting = settings.getHdrSetting();
            // Saved even when unchanged, so that cleanup can compare it against the current value.
            mStoredHdrMode = hdrSetting.getValue();

            // HDR is forced off when it has a value and either an ROI is set without DTFE support,
            // or exposure compensation is set without exposure-comp support. Cleanup later puts
            // the saved value back.
            if (mStoredHdrMode != null &&
                ((!hdrSetting.supportsDtfe() && hasRoiBeenSet()) ||
                 (!hdrSetting.supportsExposureComp() && hasExposureCompensationBeenSet()))) {
                hdrSetting.setValueWithoutBehavior("off");
            }

            // register zsl marker timing setting
            long start = ((Bundle) States.SS_PRECAPTURE_SETUP.getStateData())
                                    .getLong("on_down");
            // The marker receives the elapsed time since "on_down" and the current time. For
            // example, on_down 1000 and now 1250 give (250, 1250). A missing key reads as 0.
            long now = SystemClock.uptimeMillis();
            settings.getZslMarkerSetting().setValue(now - start, now);

            try {
                // A missing record sends ERROR for this state and returns, so
                // PRECAPTURE_SETUP_COMPLETE is not sent.
                SingleShotActions.this.getCaptureRecord().populateExtendedInfo();
            } catch (NoSuchElementException nse) {
                Log.e(TAG, nse.getMessage());
                sendMessage(IState.EVENTS.ERROR, mState);
                return;
            }
            Bundle stateData = (Bundle) mState.getStateData();
            if (stateData != null && stateData.getBoolean("FRONT_FLASH", false)) {
                // front flash: complete setup after a delay
                if (settings.getMotSwFlashSetting().getValue()
                        && "on".equals(settings.getBackgroundProcessingSetting().getValue())) {
                    // Software flash is switched on only when both settings hold.
                    // PostCaptureCleanupOnEntry switches it off under the same conditions.
                    CameraService.swflashControl(true, null);
                }
                // The completion event is posted 1000 ms later on the outer handler.
                SingleShotActions.this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        sendMessage(IState.EVENTS.PRECAPTURE_SETUP_COMPLETE);
                    }
                }, 1000);
            } else {
                sendMessage(IState.EVENTS.PRECAPTURE_SETUP_COMPLETE);
            }
        }

        @Override
        protected CaptureRecord getNewCaptureRecord(int sessionId) {
            // Recording the new record's id here lets getCaptureRecord find it in every later
            // state.
            CaptureRecord captureRecord = new CaptureRecordSingleShot(sessionId);
            mForegroundSeqId = captureRecord.mSeqId;
            return captureRecord;
        }
    }

    protected class FocusOnEntryExt extends FocusOnEntry {
        public FocusOnEntryExt(CameraFSM cameraFSM, States state,
                               boolean enable, BaseActions baseActions) {
            super(cameraFSM, state, enable, baseActions);
        }

        @Override
        public void onFocusComplete(boolean success) {
            // Only the enabling instance (SS_AUTO_FOCUS) stores the focus result and time. A
            // missing record is only logged, and no ERROR is sent.
            if (mEnable) {
                try {
                    CaptureRecord captureRecord = SingleShotActions.this.getCaptureRecord();
                    captureRecord.mMetaData.putBoolean(CaptureRecord.FOCUS_SUCCESS, success);
                    captureRecord.mMetaData.putLong(CaptureRecord.FOCUS_TIME,
                                                    getFocusTime());
                } catch(NoSuchElementException nse) {
                    Log.w(TAG, nse.getMessage());
                }
            }
        }
    }

    protected class CaptureOnEntryExt extends CaptureOnEntry {
        public CaptureOnEntryExt(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state, SingleShotActions.this);
        }

        @Override
        protected boolean isSetParamsNeeded() {
            // Single shot always asks the capture step to set parameters.
            return true;
        }

        @Override
        protected CaptureRecord getCaptureRecord() throws NoSuchElementException {
            return SingleShotActions.this.getCaptureRecord();
        }
    }

    /**
     * Clears the review image from SS_REVIEW's state data when that state is left.
     */
    protected static class SvcReviewOnExit extends CameraStateOnExitCallback {
        public SvcReviewOnExit(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            mState.setStateData(null);
        }
    }

    protected class SvcReviewOnEntry extends CameraStateOnEntryCallback {
        public SvcReviewOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            // The image is attached before super.performAction runs, so it is already present as
            // state data at that point.
            mState.setStateData(mCapturedImage);

            super.performAction();
        }
    }

    protected class SvcReviewApprovedOnEntry extends CameraStateOnEntryCallback {
        public SvcReviewApprovedOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            Util.ReturnResult returnResult = new Util.ReturnResult();

            // Depends on mMediaData having been built in onJpegCallback.
            CameraApp.getInstance().getSaveHelper().saveImage(mMediaData, false);

            Uri saveUri = mMediaData.getExtraOutputUri();
            mMediaData = null;
            // With no output URI, a bitmap made from the JPEG (limit argument 50 * 1024 = 51200)
            // is returned as the "data" extra of an "inline-data" intent. If createBitmap returns
            // null, no data is attached, but RESULT_OK is still set.
            if (saveUri == null) {
                Bitmap bitmap = Util.createBitmap(mCapturedImage, 50 * 1024);
                if (bitmap != null) {
                    returnResult.setResultData(
                        new Intent("inline-data").putExtra("data", bitmap));
                }
            }

            returnResult.setResult(Activity.RESULT_OK);
            CameraApp.getInstance().setReturnResult(returnResult);
            // Released only after the bitmap has been built from it.
            mCapturedImage = null;
            sendMessage(IState.EVENTS.REVIEW_COMPLETE);
        }
    }

    protected class StartPreviewOnEntryExt extends StartPreviewOnEntry {
        public StartPreviewOnEntryExt(CameraFSM cameraFSM, States state,
                                      BaseActions baseActions) {
            super(cameraFSM, state, baseActions);
        }

        @Override
        public void performAction() {
            // Clears review data left over from an earlier capture before preview restarts.
            mCapturedImage = null;
            mMediaData = null;
            super.performAction();
        }
    }

    protected class PostCaptureCleanupOnEntry extends CameraStateOnEntryCallback implements CameraListener {

        public PostCaptureCleanupOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            AppSettings settings = CameraApp.getInstance().getSettings();

            // Read with a null check here, because the state data may be absent.
            boolean frontSwFlash = false;
            Bundle bundle = (Bundle) States.SS_PRECAPTURE_SETUP.getStateData();
            if (bundle != null) {
                frontSwFlash = bundle.getBoolean("FRONT_FLASH", false);
            }
            if (frontSwFlash && settings.getMotSwFlashSetting().getValue()
                    && "on".equals(settings.getBackgroundProcessingSetting().getValue())) {
                CameraService.swflashControl(false, null);
            }

            boolean updateParams = false;
            if (mStoredHdrMode != null) {
                final HdrSetting hdrSetting = settings.getHdrSetting();
                // Restores HDR only if precapture setup actually changed it, and flags that
                // parameters must be written.
                if (!mStoredHdrMode.equals(hdrSetting.getValue())) {
                    hdrSetting.setValueWithoutBehavior(mStoredHdrMode);
                    updateParams = true;
                }
            }

            // when "reset ROI on capture" setting is enabled, clear ROI and continuous-picture focus
            if (touchToFocusEnabled() && resetRoiOnCapture()) {
                // clear ROI areas, reset focus mode
                settings.getMeteringAreasSetting().setValue(null);
                settings.getFocusAreasSetting().setValue(null);
                settings.getFocusModeSetting().setValue(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                updateParams = true;
            }

            // When any setting changed, completion waits for the parameter write via onComplete or
            // onError. Otherwise completion is sent at once.
            if (updateParams) {
                // update session parameters
                CameraService.updateParameters(this);
            } else {
                sendMessage(IState.EVENTS.POSTCAPTURE_CLEANUP_COMPLETE);
            }
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.POSTCAPTURE_CLEANUP_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    protected class RestoreRoiOnEntry extends CameraStateOnEntryCallback implements CameraListener {

        public RestoreRoiOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            // restore region of interest
            if (resetRoiOnCapture() && touchToFocusEnabled()) {
                // Uses the same two conditions as cleanup, so areas are restored only where
                // cleanup cleared them. The parameter write's completion arrives through
                // onComplete.
                restoreRoi();
                // update session parameters
                CameraService.updateParameters(this, false);
            } else {
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        // CameraListner callbacks
        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }
        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }
    }
}
