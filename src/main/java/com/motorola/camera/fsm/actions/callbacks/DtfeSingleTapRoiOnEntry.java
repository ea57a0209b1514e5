/*
 * Handles a single tap on the preview with a chain of camera callbacks that ends by setting new
 * focus and metering areas at the tapped point. When the ROI lock is on, the lock is cleared and
 * auto focus is cancelled first, and the focus helper's completion starts the face-detection
 * helper; otherwise the face-detection helper starts at once. Both helpers are built with enable
 * set to false, so they can only cancel focus and turn face detection off. The face-detection
 * helper's completion runs setRoi, and the result of its parameter update sends
 * ONSINGLETAP_FOCUS_COMPLETE to the FSM on success and on failure.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ExposureCompSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.RoiLockSetting;

/**
 * Handles a single tap: releases a locked ROI and cancels focus, then sets the
 * focus and metering areas at the tap location
 */
public class DtfeSingleTapRoiOnEntry extends CameraStateOnEntryCallback implements CameraListener {
    private static final String TAG = DtfeSingleTapRoiOnEntry.class.getSimpleName();
    private final BaseActions mBaseActions;
    /**
     * Cancels auto focus only, since enable is false; its completion starts mFaceDetect instead of
     * sending FOCUS_COMPLETE.
     */
    private final FocusOnEntryExt mAutoFocus;
    /**
     * Turns face detection off only, since enable is false; its completion runs setRoi instead of
     * sending FACE_DETECT_COMPLETE.
     */
    private final FaceDetectionOnEntryExt mFaceDetect;
    /**
     * Construct this class
     *
     * @param cameraFSM instance of the camera FSM
     * @param state state to be entered
     * @param actions camera state implementation
     */
    public DtfeSingleTapRoiOnEntry(final CameraFSM cameraFSM, final States state,
            final BaseActions actions) {
        super(cameraFSM, state);
        mBaseActions = actions;

        // FocusOnEntryExt reads mFaceDetect only when its completion fires, so it can be created
        // before mFaceDetect is assigned.
        mAutoFocus = new FocusOnEntryExt(cameraFSM, state, false, mBaseActions);
        mFaceDetect = new FaceDetectionOnEntryExt(cameraFSM, state, false, mBaseActions);

    }

    @Override
    public void performAction() {
        super.performAction();

        AppSettings settings = CameraApp.getInstance().getSettings();

        RoiLockSetting roilock = settings.getRoiLockSetting();
        // The lock is cleared before mAutoFocus runs because FocusOnEntry skips the cancel while
        // the ROI lock is on; even a skipped cancel still reaches face detection through
        // sendFocusCompleteMessage.
        if (roilock.getValue()) {
            roilock.setValue(false);
            mAutoFocus.performAction();
            if (FeatureConfig.getBoolean(R.string.feature_dtfe_exposure_lock_support,
                    R.bool.pref_camera_dtfe_exposure_lock_support_default)) {
                // Only the setting is changed here; this class makes no parameter update of its
                // own until setRoi runs.
                settings.getAutoExposureLockSetting().setValue(false);
            }
        } else {
            mFaceDetect.performAction();
        }

    }

    /**
     * Its only caller is the face-detection helper's completion, so it runs after any focus cancel
     * and face-detection shutdown; the tap point comes from the state's Bundle data.
     */
    private void setRoi() {

        AppSettings settings = CameraApp.getInstance().getSettings();
        FocusAreasSetting focusSetting = settings.getFocusAreasSetting();
        MeteringAreasSetting meteringSetting = settings.getMeteringAreasSetting();
        ExposureCompSetting exposureSetting = settings.getExposureCompSetting();
        Bundle data = (Bundle) mState.getStateData();
        PointF location = data.getParcelable("location");
        if (location == null) {
            // fall back to the separate coordinates of the gesture
            float x = data.getFloat("x");
            float y = data.getFloat("y");
            location = new PointF(x, y);
        }

        // An area is set only when the camera reports at least one supported area of that kind; a
        // camera with zero of both still gets the exposure reset and the parameter update.
        if (meteringSetting.getMaxMeteringAreas() > 0) {
            meteringSetting.setAreaFromTouch(location);
        }

        if (focusSetting.getMaxFocusAreas() > 0) {
            focusSetting.setAreaFromTouch(location);
        }
        // Exposure compensation goes back to 0 on every tap, through the variant that skips the
        // setting's behavior.
        exposureSetting.setValueWithoutBehavior(0);
        // This object is the listener, so the update's success or failure ends the tap chain in
        // onComplete or onError.
        CameraService.updateParameters(this);
    }

    @Override
    public void onComplete(final Void nothing) {
        mBaseActions.sendMessage(IState.EVENTS.ONSINGLETAP_FOCUS_COMPLETE);
    }

    @Override
    public void onError(final Exception e) {
        // Logs, then ends the tap chain so the FSM does not wait in the tap state.
        if (Util.DEBUG) {
            Log.d(TAG, "jdoe Video Mode Focus is fail, Error Msg = " + e.getMessage());
        }
        mBaseActions.sendMessage(IState.EVENTS.ONSINGLETAP_FOCUS_COMPLETE);
    }
    protected class FocusOnEntryExt extends FocusOnEntry {
        public FocusOnEntryExt(final CameraFSM cameraFSM,
                final States state,
                final boolean enable,
                final BaseActions actions) {
                super(cameraFSM, state, enable, actions);
            }
        /**
         * Replaces the FOCUS_COMPLETE message, so both a skipped cancel and a finished cancel
         * continue into face-detection shutdown.
         */
        @Override
         protected void sendFocusCompleteMessage() {
              mFaceDetect.performAction();
             }

    }

    protected class FaceDetectionOnEntryExt extends FaceDetectionOnEntry {
        public FaceDetectionOnEntryExt(final CameraFSM cameraFSM,
                final States state,
                final boolean enable,
                final BaseActions actions) {
                super(cameraFSM, state, enable, actions);
            }
        /**
         * Replaces FACE_DETECT_COMPLETE, so the chain moves on to setRoi whether face detection
         * was switched off or is unsupported; a face-detection error sends ERROR instead and
         * setRoi is not run.
         */
        @Override
         protected void sendFaceDetectComplete() {
              setRoi();
             }

    }
}
