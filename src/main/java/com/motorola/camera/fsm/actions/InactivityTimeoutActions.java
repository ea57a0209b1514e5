package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;

/**
 * Actions of the INACTIVE_TIMEOUT state, entered when the inactivity time has run out.
 */
public class InactivityTimeoutActions extends BaseActions {
    private static final String TAG = InactivityTimeoutActions.class.getSimpleName();

    public InactivityTimeoutActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    @Override
    public void loadActions() {
        // Listeners are told of the timeout on entry, then the state advances to EXIT.
        mCameraFSM.addStateCallbacks(States.INACTIVE_TIMEOUT,
                new AutoAdvanceOnEntry(mCameraFSM, States.INACTIVE_TIMEOUT, this), null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
