package com.motorola.camera.fsm;

import dratero.tools.esm.StateMachineCallback;

/**
 * A callback that is run when a state is exited and notifies the owning FSM
 * of the exit from the state.
 */
public class CameraStateOnExitCallback implements StateMachineCallback {
    /** the state being exited. */
    final protected States mState;
    /* the owning FSM */
    final protected CameraFSM mCameraFSM;

    /**
     * Create a callback for the specified state in the given FSM.
     * @param cameraFSM the FSM that contains this state.
     * @param state the state being exited.
     */
    public CameraStateOnExitCallback(CameraFSM cameraFSM, States state) {
        mCameraFSM = cameraFSM;
        mState = state;
    }

    /**
     * This is called when the state is being exited and notifies the
     * owning FSM of the exit.
     */
    @Override
    public void performAction() {
        // The FSM is notified before any subclass cleanup, because overriding callbacks in this
        // package call super.performAction() first.
        mCameraFSM.notifyExit(mState);
    }
}
