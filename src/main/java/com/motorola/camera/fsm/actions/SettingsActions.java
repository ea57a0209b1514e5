/*
 * Registers the on-entry callbacks for the settings panel states of the camera state machine.
 * These cover dragging, opening, closing and the separate states of a settings update: parameter
 * write, ROI cancel, preview stop and start, ROI clear and set, and face detection stop and start.
 * Most states get a plain or auto-advancing callback, and a few get none.
 * TopBarSettingUpdateOnEntry decides from the changed setting's update type whether to write
 * camera parameters and whether to cycle face detection off and on. It always finishes with
 * WRITE_PARAMS_COMPLETE unless the write fails. UpdateButtonsOnEntryCallback reports that the
 * settings list has drawn.
 */
package com.motorola.camera.fsm.actions;

import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.DtfeUnlockRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.SetRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StartPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StopPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;

public class SettingsActions extends BaseActions {

    private static final String TAG = SettingsActions.class.getSimpleName();

    public SettingsActions(CameraFSM fsm) {
        super(fsm);
    }

    public void loadActions() {

        mCameraFSM.addStateCallbacks(States.SETTINGS_DRAG_OPENING_START,
                                 new AutoAdvanceOnEntry(mCameraFSM,
                                             States.SETTINGS_DRAG_OPENING_START,
                                             this),
                                 null);
        mCameraFSM.addStateCallbacks(States.SETTINGS_DRAG_OPENING,
                                 new CameraStateOnEntryCallback(mCameraFSM,
                                             States.SETTINGS_DRAG_OPENING),
                                 null);
        mCameraFSM.addStateCallbacks(States.SETTINGS_OPENING,
                                 new CameraStateOnEntryCallback(mCameraFSM,
                                             States.SETTINGS_OPENING),
                                 null);
        mCameraFSM.addStateCallbacks(States.SETTINGS_OPENED,
                                 new CameraStateOnEntryCallback(mCameraFSM,
                                             States.SETTINGS_OPENED),
                                 null);

        // The dialog and help states are registered with no on-entry callback, so entering them
        // runs none of the actions in this class.
        mCameraFSM.addStateCallbacks(States.SETTINGS_OPENED_DIALOG, null, null);
        mCameraFSM.addStateCallbacks(States.SETTINGS_OPENED_HELP, null, null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_CHANGING,
                new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_CHANGING), null);
        // Each camera operation of a settings update has its own state and its own callback. Which
        // state follows which is set by the state machine's transitions, not by this method.
        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_PARAMS,
                new UpdateParametersOnEntry(mCameraFSM, States.SETTINGS_UPDATE_PARAMS, this), null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS,
                new DtfeUnlockRoiOnEntry(mCameraFSM,
                        States.SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS, this), null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_STOP_PREVIEW,
                new StopPreviewOnEntry(mCameraFSM,States.SETTINGS_UPDATE_STOP_PREVIEW, this,
                        true), null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_START_PREVIEW,
                new StartPreviewOnEntry(mCameraFSM, States.SETTINGS_UPDATE_START_PREVIEW, this)
                , null);

        // The same ROI callback serves both states: false for the clear state, true for the set
        // state.
        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_CLEAR_ROI,
                new SetRoiOnEntry(mCameraFSM, States.SETTINGS_UPDATE_CLEAR_ROI, this, false),
                null);

        // The face-detection flag works the same way: false turns detection off and true turns it
        // on.
        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_STOP_FACE_DETECT,
                new FaceDetectionOnEntry(mCameraFSM,
                        States.SETTINGS_UPDATE_STOP_FACE_DETECT, false, this), null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_START_FACE_DETECT,
                new FaceDetectionOnEntry(mCameraFSM,
                        States.SETTINGS_UPDATE_START_FACE_DETECT, true, this), null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_UPDATE_SET_ROI,
                new SetRoiOnEntry(mCameraFSM, States.SETTINGS_UPDATE_SET_ROI, this, true),
                null);

        mCameraFSM.addStateCallbacks(States.SETTINGS_CHANGING_UPDATE_BUTTONS, new
                UpdateButtonsOnEntryCallback(mCameraFSM, States.SETTINGS_CHANGING_UPDATE_BUTTONS,
                        this), null);


        mCameraFSM.addStateCallbacks(States.SETTINGS_DRAG_CLOSING_START,
                new AutoAdvanceOnEntry(mCameraFSM,
                        States.SETTINGS_DRAG_CLOSING_START, this),
                null);
        mCameraFSM.addStateCallbacks(States.SETTINGS_DRAG_CLOSING,
                new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_DRAG_CLOSING),
                null);
        mCameraFSM.addStateCallbacks(States.SETTINGS_CLOSED,
                new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_CLOSED), null);
        mCameraFSM.addStateCallbacks(States.SETTINGS_DRAG_SPIN,
                new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_DRAG_SPIN), null);
        // BOUNCE_SETTING_TAB, like the dialog and help states, has no on-entry callback.
        mCameraFSM.addStateCallbacks(States.BOUNCE_SETTING_TAB, null, null);
        mCameraFSM.addStateCallbacks(States.SPECIAL_UPDATE_PARAMETERS,
                new TopBarSettingUpdateOnEntry(mCameraFSM, States.SPECIAL_UPDATE_PARAMETERS,
                        this), null);
        mCameraFSM.addStateCallbacks(States.SETTING_BAR_LIST_OPENED,
                new CameraStateOnEntryCallback(mCameraFSM, States.SETTING_BAR_LIST_OPENED), null);
        mCameraFSM.addStateCallbacks(States.SETTINGS_PRO_WHEEL_OPENED,
                new CameraStateOnEntryCallback(mCameraFSM, States.SETTINGS_PRO_WHEEL_OPENED), null);
        mCameraFSM.addStateCallbacks(States.FRONT_UI_UPDATE, new AutoAdvanceOnEntry(mCameraFSM,
                States.FRONT_UI_UPDATE, this),null);
    }

    protected static class TopBarSettingUpdateOnEntry extends CameraStateOnEntryCallback {

        private FaceDetectionOnEntry mFaceDetectOff;
        private FaceDetectionOnEntry mFaceDetectOn;
        /**
         * This field is kept between entries. When the Bundle has no setting it is not reset, so
         * the previous entry's type is used. On the very first entry it is null, which is not
         * NONE, so the parameters are written, and onComplete then sends WRITE_PARAMS_COMPLETE
         * directly because null is not PARAM_AND_ROI.
         */
        private ISetting.UpdateType mUpdateType;
        private final BaseActions mBaseActions;

        public TopBarSettingUpdateOnEntry(CameraFSM fsm, States state, BaseActions baseActions) {
            super(fsm, state);
            mBaseActions = baseActions;

            // These override onComplete, so face detection off leads to face detection on, and
            // that leads to WRITE_PARAMS_COMPLETE. mFaceDetectOn is assigned after this object is
            // built but is read only when the callback fires.
            mFaceDetectOff = new FaceDetectionOnEntry(fsm, state, false, baseActions) {
                @Override
                public void onComplete(Void param) {
                    mFaceDetectOn.performAction();
                }
            };

            mFaceDetectOn = new FaceDetectionOnEntry(fsm, state, true, baseActions) {
                @Override
                public void onComplete (Void param) {
                    TopBarSettingUpdateOnEntry.this.sendComplete();
                }
            };
        }

        @Override
        public void performAction () {
            super.performAction();
            Bundle data = (Bundle) mState.getStateData();
            // With no state data there is nothing to update, so the state completes at once
            // without a camera call.
            if (data == null) {
                sendComplete();
            } else {
                Serializable serset = data.getSerializable("setting");
                // A "setting" value of any other Serializable type makes this cast throw
                // ClassCastException.
                AppSettings.SETTING setting = (AppSettings.SETTING) serset;
                if (setting != null) {
                    CameraApp camapp = CameraApp.getInstance();
                    ISetting s = camapp.getSettings().get(setting);
                    mUpdateType = s.getUpdateType();
                }
                if (Util.DEBUG) Log.d(SettingsActions.TAG, "TopBarSettingUpdateOnEntry setting:" + setting
                        + " updatetype:" + mUpdateType);
                // Settings whose type is NONE complete without touching the camera.
                if (ISetting.UpdateType.NONE == mUpdateType) {
                    sendComplete();
                } else {
                    // The result comes back asynchronously through mUpdateListener, not through a
                    // return value.
                    CameraService.updateParameters(mUpdateListener, false);
                }
            }
        }

        protected void sendComplete() {
            mBaseActions.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        private CameraListener mUpdateListener = new CameraListener() {
            @Override
            public void onComplete(Void flag) {
                // Only PARAM_AND_ROI cycles face detection off and on before completing. Any other
                // type, or null, sends WRITE_PARAMS_COMPLETE right after the write.
                if (ISetting.UpdateType.PARAM_AND_ROI == mUpdateType){
                    mFaceDetectOff.performAction();
                } else {
                    sendComplete();
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed write sends ERROR with this state and skips WRITE_PARAMS_COMPLETE.
                mBaseActions.sendMessage(IState.EVENTS.ERROR,  mState);
            }
        };
    }

    /**
     * Makes no camera call: SETTINGS_LIST_DRAW_FINISHED is posted as soon as the base entry work
     * returns.
     */
    protected static class UpdateButtonsOnEntryCallback extends CameraStateOnEntryCallback {

        private final BaseActions mBaseActions;

        public UpdateButtonsOnEntryCallback (CameraFSM fsm, States state, BaseActions baseActions) {
            super(fsm, state);
            mBaseActions = baseActions;
        }

        public void performAction() {
            super.performAction();
            mBaseActions.sendMessage(IState.EVENTS.SETTINGS_LIST_DRAW_FINISHED);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
