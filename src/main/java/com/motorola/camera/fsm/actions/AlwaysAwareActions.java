package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.ConnectWifiOnEntry;

/**
 * AlwaysAwareActions defines the behavior for the always aware feature.
 */
public class AlwaysAwareActions extends BaseActions {

    /** A string literal for this class to use for logging. */
    private static final String TAG = AlwaysAwareActions.class.getSimpleName();

    /**
     * Initialize a new instance of this object.
     * @param cameraFSM A reference to the fsm.
     */
    public AlwaysAwareActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * @see BaseActions#loadActions()
     */
    @Override
    public void loadActions() {
        // Only an entry callback is registered, and the null means nothing runs on exit. Passing
        // this lets the callback post its follow-up events through this object's handler.
        mCameraFSM.addStateCallbacks(States.ALWAYS_AWARE_CONNECTING_WIFI,
            new ConnectWifiOnEntry(mCameraFSM, States.ALWAYS_AWARE_CONNECTING_WIFI, this),
            null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
