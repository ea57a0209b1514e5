/*
 * Registers the callbacks that switch between cameras: close the current camera, toggle the facing
 * setting and reopen, connect background processing, then start preview. The toggle-camera KPI
 * starts when the close state is entered and ends when the switch preview state is left, in both
 * cases only when Util.KPI is set. Each step reports completion or ERROR back to the FSM as an
 * event.
 */
package com.motorola.camera.fsm.actions;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.BgProcessConnectOnEntry;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ModeSetting;

/**
 * Actions to transition to and from switch camera modes
 */
public class SwitchCameraActions extends InitActions {
    private static final String TAG = SwitchCameraActions.class.getSimpleName();

    public SwitchCameraActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * Implements the actions associated with
     * the various switch camera FSM objects
     */
    public void loadActions() {

        // Switch Camera Close
        mCameraFSM.addStateCallbacks(States.SWITCH_CAMERA_CLOSE,
                           new CloseOnEntry(mCameraFSM, States.SWITCH_CAMERA_CLOSE), null);

        // Switch Camera Open
        mCameraFSM.addStateCallbacks(States.SWITCH_CAMERA_OPEN,
               new SwitchOpenCameraOnEntryCallback(mCameraFSM, States.SWITCH_CAMERA_OPEN), null);

        // Enable Background Processing Service
        mCameraFSM.addStateCallbacks(States.SWITCH_ENABLE_BG_PROC,
                new BgProcessConnectOnEntry(mCameraFSM,
                        States.SWITCH_ENABLE_BG_PROC, true, this), null);

        // Switch Camera Start Preview
        mCameraFSM.addStateCallbacks(States.SWITCH_START_PREVIEW,
                new SwitchStartPreviewOnEntry(mCameraFSM,
                        States.SWITCH_START_PREVIEW, this),
                new StartPreviewOnExit(mCameraFSM, States.SWITCH_START_PREVIEW));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    // ///////////////////////////////////////////////////////////////////////
    //                              State Callbacks
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Closes the camera and resets the FSM preview, focus and face state
     */
    class CloseOnEntry extends CameraStateOnEntryCallback implements CameraListener {
        public CloseOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            if(Util.KPI) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
            }

            AppSettings settings = CameraApp.getInstance().getSettings();
            // When leaving the back camera in panorama mode, the mode is set to normal first.
            if (settings.getCameraFacingSetting().getValue() ==
                Camera.CameraInfo.CAMERA_FACING_BACK) {
                ModeSetting modeSetting = settings.getModeSetting();
                if (modeSetting.isPanoramaMode()) {
                    modeSetting.setValue(ModeSetting.MODE_NORMAL);
                }
            }
            // The close is asynchronous with this object as listener. The preview, focus-lock and
            // face flags are reset immediately, without waiting for the close to finish.
            CameraService.closeCamera(null, this);
            CameraFSM.FsmData data = mCameraFSM.getFsmData();
            data.setPreviewStarted(false);
            data.setFocusLocked(false);
            data.setFaceData(null);
        }

        // CameraListner callbacks
        @Override
        public void onComplete(Void result) {
            // Captures still queued for background processing are cancelled whether the close
            // succeeds or fails.
            CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);
            sendMessage(IState.EVENTS.CLOSE_COMPLETE);
        }
        @Override
        public void onError(Exception e) {
            CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);
            sendMessage(IState.EVENTS.ERROR, States.SWITCH_CAMERA_CLOSE);
        }
    }

    class SwitchOpenCameraOnEntryCallback extends OpenCameraOnEntryCallback {

        public SwitchOpenCameraOnEntryCallback(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            AppSettings settings = CameraApp.getInstance().getSettings();
            // toggle returning false sends ERROR, and the camera is not opened.
            if (!settings.getCameraFacingSetting().toggle()) {
                sendMessage(IState.EVENTS.ERROR, States.SWITCH_CAMERA_OPEN);
            } else {
                super.performAction();
            }
        }
    }

    /**
     * Sends PREVIEW_COMPLETE once preview has finished starting.
     */
    class SwitchStartPreviewOnEntry extends InitStartPreviewOnEntry {

        public SwitchStartPreviewOnEntry(CameraFSM cameraFSM, States state,
                                         BaseActions baseActions) {
            super(cameraFSM, state, baseActions);
        }

        @Override
        public void onComplete(StartPreviewListener.StartPreviewData result) {
            mBaseActions.sendMessage(IState.EVENTS.PREVIEW_COMPLETE);
        }
    }

    static class StartPreviewOnExit extends CameraStateOnExitCallback {
        public StartPreviewOnExit(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        /**
         * Closes the KPI record opened in CloseOnEntry, whichever event caused the state to be
         * left.
         */
        @Override
        public void performAction() {
            super.performAction();

            if (Util.KPI) {
                // finish KPI_TOGGLE_CAMERA_O
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
            }
        }
    }
}
