/*
 * Releases the locks on a tapped region and then cancels auto focus. When the DTFE exposure lock
 * feature is on, performAction clears the auto-exposure lock setting. Parameters are pushed
 * through mUnlockListener only if that step or the preAutoExposureUnlock hook asked for an update.
 * Either path reaches performAutoFocus, which clears the ROI lock and runs a cancel-only
 * FocusOnEntry whose completion sends FOCUS_COMPLETE. A failed parameter update sends ERROR for
 * this state instead.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;

/**
 * Releases the ROI lock (and exposure lock, if supported) and then cancels
 * auto focus.
 */
public class DtfeUnlockRoiOnEntry extends CameraStateOnEntryCallback {

    private static final String TAG = DtfeUnlockRoiOnEntry.class.getSimpleName();
    /**
     * Moves on to the focus step once the parameter write finishes; on failure the FSM gets ERROR
     * and focus is left as it is.
     */
    private final CameraListener mUnlockListener = new CameraListener() {

        @Override
        public void onError(Exception e) {
            mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
        }

        @Override
        public void onComplete(Void nothing) {
            performAutoFocus();
        }
    };
    private final BaseActions mBaseActions;
    private FocusOnEntry mAutoFocus;

    /**
     * Construct this class
     *
     * @param cameraFSM instance of the camera FSM
     * @param state state to be entered
     * @param actions camera state implementation
     */
    public DtfeUnlockRoiOnEntry(final CameraFSM cameraFSM, final States state,
            final BaseActions actions) {
        super(cameraFSM, state);

        mBaseActions = actions;

        mAutoFocus = new FocusOnEntry(cameraFSM, state, false, actions);
    }

    @Override
    public void performAction() {
        super.performAction();

        // Subclass hook; the base version returns false, so without the feature flag no parameter
        // write is made.
        boolean update = preAutoExposureUnlock();

        if (FeatureConfig.getBoolean(R.string.feature_dtfe_exposure_lock_support,
                R.bool.pref_camera_dtfe_exposure_lock_support_default)) {
            AppSettings settings = CameraApp.getInstance().getSettings();
            settings.getAutoExposureLockSetting().setValue(false);
            update = true;
        }

        if (update) {
            // writeParamsOnly is true in the base class and is passed straight to
            // updateParameters.
            CameraService.updateParameters(mUnlockListener, writeParamsOnly());
        } else {
            performAutoFocus();
        }

    }

    protected boolean preAutoExposureUnlock() {
        return false;
    }

    protected boolean writeParamsOnly() {
        return true;
    }

    /**
     * After exposure lock has been released and parameters have been updated
     * autofocus can begin
     */
    private void performAutoFocus() {
        AppSettings settings = CameraApp.getInstance().getSettings();

        // Cleared before focusing because FocusOnEntry skips the cancel while the ROI lock is on;
        // if focus is not locked, the cancel is skipped and FOCUS_COMPLETE is sent right away.
        settings.getRoiLockSetting().setValue(false);

        mAutoFocus.performAction();
    }
}
