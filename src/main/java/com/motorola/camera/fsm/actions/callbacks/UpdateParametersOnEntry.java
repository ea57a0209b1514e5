/*
 * On entry to a state, it asks CameraService to update the camera parameters, with an optional
 * write-only flag. It maps the listener result to WRITE_PARAMS_COMPLETE, or to ERROR carrying this
 * state. Subclasses such as RoiAreasOnEntry change settings before calling performAction so the
 * update includes them.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class UpdateParametersOnEntry extends CameraStateOnEntryCallback implements CameraListener
{
    private final BaseActions mBaseActions;
    /**
     * Passed unchanged to CameraService.updateParameters; the three-argument constructor sets it
     * to false.
     */
    private final boolean mWriteOnly;

    public UpdateParametersOnEntry(CameraFSM cameraFSM, States state,
            BaseActions actions)
    {
        this(cameraFSM, state, actions, false);
    }

    public UpdateParametersOnEntry(CameraFSM cameraFSM, States state,
            BaseActions actions, boolean writeOnly)
    {
        super(cameraFSM, state);

        mBaseActions = actions;
        mWriteOnly = writeOnly;
    }

    @Override
    public void performAction()
    {
        super.performAction();

        // No event is posted here; the state advances only when onComplete or onError runs.
        CameraService.updateParameters(this, mWriteOnly);
    }

    @Override
    public void onComplete(Void result)
    {
        mBaseActions.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
    }

    @Override
    public void onError(Exception exception)
    {
        // unhandled error from CameraService,
        // send this to the state where the error occurred for possible handling
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }
}
