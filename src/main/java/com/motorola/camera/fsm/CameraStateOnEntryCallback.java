/*
 * Serves as the entry callback for one state: when the machine runs it, it forwards that state to
 * CameraFSM.notifyEntry so registered listeners hear about it. If built with notifyOnEntry false,
 * it does nothing.
 */
package com.motorola.camera.fsm;

import dratero.tools.esm.StateMachineCallback;

public class CameraStateOnEntryCallback implements StateMachineCallback {

    protected final CameraFSM mCameraFSM;
    protected final States mState;
    protected final boolean mNotify;

    public CameraStateOnEntryCallback(CameraFSM cameraFSM, States state) {
        mCameraFSM = cameraFSM;
        mState = state;
        mNotify = true;
    }

    public CameraStateOnEntryCallback(CameraFSM cameraFSM, States state, boolean notifyOnEntry) {
        mCameraFSM = cameraFSM;
        mState = state;
        mNotify = notifyOnEntry;
    }

    @Override
    public void performAction() {
        if (mNotify) {
            mCameraFSM.notifyEntry(mState);
        }
    }
}
