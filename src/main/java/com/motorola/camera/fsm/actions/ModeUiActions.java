/*
 * Registers the on-entry callbacks for the mode UI and mode-changing states of the camera state
 * machine, and chains asynchronous camera steps inside two of them. Mode teardown cancels
 * autofocus, then turns face detection off, then stops preview; each step's completion hook starts
 * the next, and only the last one posts MODE_TEARDOWN_COMPLETE. Setup during a mode change reads
 * the previous mode from MODE_SETUP's state data and the new mode from the settings. It then runs
 * the inherited setup, starts preview and face detection, and finally posts MODE_SETUP_COMPLETE.
 */
package com.motorola.camera.fsm.actions;

import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FocusOnEntry;
import com.motorola.camera.fsm.actions.callbacks.ModeSetupOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StartPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StopPreviewOnEntry;
import com.motorola.camera.settings.AppSettings;

public class ModeUiActions extends BaseActions {

    private static final String TAG = ModeUiActions.class.getSimpleName();

    public ModeUiActions(CameraFSM fsm) {
        super(fsm);
    }

    public void loadActions() {
        mCameraFSM.addStateCallbacks(States.MODE_UI, new CameraStateOnEntryCallback(mCameraFSM,
                States.MODE_UI), null);
        mCameraFSM.addStateCallbacks(States.MODE_SETUP, new ModeSetupOnEntryCallback(mCameraFSM,
                States.MODE_SETUP), null);
        // The start and end of a mode change do no camera work of their own here; they use
        // AutoAdvanceOnEntry, which is given this action set.
        mCameraFSM.addStateCallbacks(States.MODE_CHANGING_START, new AutoAdvanceOnEntry(mCameraFSM,
                States.MODE_CHANGING_START, this), null);
        mCameraFSM.addStateCallbacks(States.MODE_CHANGING_TEARDOWN,
                new ModeChangingTeardownOnEntry(mCameraFSM, States.MODE_CHANGING_TEARDOWN), null);
        mCameraFSM.addStateCallbacks(States.MODE_CHANGING_SETUP, new ModeChangingSetupOnEntry(
                mCameraFSM, States.MODE_CHANGING_SETUP), null);
        mCameraFSM.addStateCallbacks(States.MODE_CHANGING_END, new AutoAdvanceOnEntry(mCameraFSM,
                States.MODE_CHANGING_END, this), null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Plain mode setup has no asynchronous step, so it reports MODE_SETUP_COMPLETE as soon as the
     * base entry work returns.
     */
    protected class ModeSetupOnEntryCallback extends CameraStateOnEntryCallback {

        public ModeSetupOnEntryCallback(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            ModeUiActions.this.sendMessage(IState.EVENTS.MODE_SETUP_COMPLETE);
        }
    }

    private class ModeChangingTeardownOnEntry extends CameraStateOnEntryCallback {
        public ModeChangingTeardownOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);

            // The three steps are built once, in the constructor, and reused on every entry.
            // mCancelFaceDetect and mStopPreview are still null when this object is built. That
            // works because they are read only when the completion hook fires, after the
            // constructor has finished.
            mCancelAutoFocus = new FocusOnEntry(fsm, state, false, ModeUiActions.this, false) {
                @Override
                protected void sendFocusCompleteMessage() {
                    mCancelFaceDetect.performAction();
                }
            };

            mCancelFaceDetect = new FaceDetectionOnEntry(fsm, state, false, ModeUiActions.this,
                    false) {

                @Override
                protected void sendFaceDetectComplete() {
                    mStopPreview.performAction();
                }
            };
            mStopPreview = new StopPreviewOnEntry(fsm, state,
                    ModeUiActions.this, false, false) {

                @Override
                protected void sendStopPreviewComplete() {
                    ModeUiActions.this.sendMessage(IState.EVENTS.MODE_TEARDOWN_COMPLETE);
                }
            };
        }
        StopPreviewOnEntry mStopPreview;
        FocusOnEntry mCancelAutoFocus;
        FaceDetectionOnEntry mCancelFaceDetect;

        @Override
        public void performAction() {
            super.performAction();
            // Only the first step of the chain starts here. MODE_TEARDOWN_COMPLETE is posted
            // later, from mStopPreview's hook, not by this method.
            mCancelAutoFocus.performAction();
        }

    }

    /**
     * The setup, settings, complete and error hooks inherited from ModeSetupOnEntry are overridden
     * so that a successful setup flows into preview start and face detection.
     */
    private class ModeChangingSetupOnEntry extends ModeSetupOnEntry {
        public ModeChangingSetupOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
            mStartPreview = new StartPreviewOnEntry(fsm, state,
                    ModeUiActions.this, false) {
                @Override
                protected void sendStartPreviewComplete() {
                    mStartFaceDetect.performAction();
                }
            };

            mStartFaceDetect = new FaceDetectionOnEntry(fsm, state, true, ModeUiActions.this,
                    false) {

                @Override
                protected void sendFaceDetectComplete() {
                    ModeUiActions.this.sendMessage(IState.EVENTS.MODE_SETUP_COMPLETE);
                }
            };
        }

        private StartPreviewOnEntry mStartPreview;
        private FaceDetectionOnEntry mStartFaceDetect;

        @Override
        public void performAction() {
            CameraApp cam = CameraApp.getInstance();
            AppSettings setting = cam.getSettings();
            // This reads MODE_SETUP's state data, not the data of the state this callback was
            // built for. premode stays -1 when there is no Bundle or no "premode" key.
            Bundle data = (Bundle) States.MODE_SETUP.getStateData();
            int premode = -1;
            if (data != null) {
                premode = data.getInt("premode", -1);
            }

            int newmode = setting.getModeSetting().getValue();
            // setModes runs before super.performAction(), so both modes are already set when the
            // inherited setup uses them.
            setModes(newmode, premode);
            super.performAction();
        }

        @Override
        protected void onSetupSettings() {
        }

        @Override
        protected void onSetupComplete() {
            mStartPreview.performAction();
        }

        @Override
        protected void onSetupError() {
            // On failure the preview and face-detect chain never starts, and ERROR is sent with
            // this state attached.
            ModeUiActions.this.sendMessage(IState.EVENTS.ERROR, mState);
        }
    }
}
