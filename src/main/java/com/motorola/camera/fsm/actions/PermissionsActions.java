package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.States;

/**
 * Actions of the PERMISSIONS state. The listeners ask the user for the permissions named in the
 * state data when it is entered; the state waits for PERMISSION_GRANTED.
 */
public class PermissionsActions extends BaseActions {
    private static final String TAG = PermissionsActions.class.getSimpleName();

    public PermissionsActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    @Override
    public void loadActions() {
        // The default callbacks notify the listeners of entry and exit.
        mCameraFSM.addStateCallbacks(States.PERMISSIONS, null, null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
