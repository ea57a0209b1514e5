/*
 * Locks or unlocks auto exposure and auto white balance together according to mEnable, unless a
 * ROI lock is active. Each supported lock setting is set to mEnable, and a single parameter update
 * follows with this object as listener. The update's completion sends LOCK_EXPOSURE_COMPLETE and
 * its failure sends ERROR for this state. If neither lock was changed, LOCK_EXPOSURE_COMPLETE is
 * sent at once with no camera call.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.AutoExposureLockSetting;
import com.motorola.camera.settings.AutoWhiteBalanceLockSetting;

/** Will be called when locking or unlocking exposure (AEC/AWB) */
public class LockExposureOnEntry extends CameraStateOnEntryCallback implements CameraListener {
    private static final String TAG = LockExposureOnEntry.class.getSimpleName();
    protected final BaseActions mBaseActions;
    /**
     * True to lock and false to unlock; the same value goes to both locks.
     */
    protected final boolean mEnable;

    /**
     * Construct this class
     *
     * @param cameraFSM instance of the camera FSM
     * @param state state to be entered
     * @param enable indicates if exposure should be locked/unlocked
     * @param actions camera state implementation
     */
    public LockExposureOnEntry(final CameraFSM cameraFSM, final States state,
            final boolean enable, final BaseActions actions) {
        super(cameraFSM, state);

        mBaseActions = actions;
        mEnable = enable;
    }

    @Override
    public void performAction() {
        super.performAction();

        boolean update = false;
        AppSettings settings = CameraApp.getInstance().getSettings();
        boolean roilockOn = settings.getRoiLockSetting().getValue();
        // While the ROI lock is on, both settings are left untouched, so no update is made and the
        // state completes straight away.
        if (!roilockOn) {
            final AutoExposureLockSetting aels = settings.getAutoExposureLockSetting();
            final AutoWhiteBalanceLockSetting awbls = settings.getAutoWhiteBalanceLockSetting();

            if (aels.isSupported()) {
                aels.setValue(mEnable);
                update = true;
            }
            if (awbls.isSupported()) {
                awbls.setValue(mEnable);
                update = true;
            }
        }

        // update is true when at least one of the two locks is supported; for example, a camera
        // with only AE lock support still gets the parameter write.
        if (update) {
            CameraService.updateParameters(this, true);
        } else {
            mBaseActions.sendMessage(IState.EVENTS.LOCK_EXPOSURE_COMPLETE);
        }
    }

    @Override
    public void onComplete(final Void nothing) {
        mBaseActions.sendMessage(IState.EVENTS.LOCK_EXPOSURE_COMPLETE);
    }

    @Override
    public void onError(final Exception e) {
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }
}
