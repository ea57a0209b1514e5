/*
 * Registers the first-use state and its three help states (DTFE, anywhere, panorama) with the FSM.
 * Every one of them is registered with null entry and exit callbacks, so this class performs no
 * action when these states are entered or left. It only makes them known to the FSM.
 */
package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.States;

/**
 * First Use Actions class
 *
 */
public class FirstUseActions extends BaseActions {
    private static final String TAG = FirstUseActions.class.getSimpleName();

    public FirstUseActions(CameraFSM fsm) {
        super(fsm);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.motorola.camera.fsm.actions.BaseActions#loadActions()
     */
    @Override
    public void loadActions() {

        // FIRST USE State
        mCameraFSM.addStateCallbacks(States.FIRST_USE, null, null);
        mCameraFSM.addStateCallbacks(States.FIRST_USE_DTFE_HELP, null, null);
        mCameraFSM.addStateCallbacks(States.FIRST_USE_ANYWHERE_HELP, null, null);
        mCameraFSM.addStateCallbacks(States.FIRST_USE_PANORAMA_HELP, null, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.motorola.camera.fsm.actions.BaseActions#getTag()
     */
    @Override
    public String getTag() {
        return TAG;
    }
}
