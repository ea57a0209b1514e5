/*
 * On entry to a state, it asks CameraService to read the camera parameters, passing itself as
 * listener. It turns the listener result into a state-machine event: READ_PARAMS_COMPLETE on
 * success, or ERROR tagged with the current state on failure. The pre- and post-read hooks do
 * nothing.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.ReadParametersListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class ReadParametersOnEntry extends CameraStateOnEntryCallback implements ReadParametersListener
{
    private final BaseActions mBaseActions;

    public ReadParametersOnEntry(CameraFSM cameraFSM, States state, BaseActions actions)
    {
        super(cameraFSM, state);
        mBaseActions = actions;
    }

    @Override
    public void performAction()
    {
        super.performAction();
        // No event is posted here; the state waits until onComplete or onError posts one.
        CameraService.readParameters(this);
    }

    /**
     * Nothing needs doing around the read itself; only its outcome drives the state machine.
     */
    @Override
    public void onPreReadSettings()
    {
    }

    @Override
    public void onPostReadSettings()
    {
    }

    @Override
    public void onComplete(Void result)
    {
        mBaseActions.sendMessage(IState.EVENTS.READ_PARAMS_COMPLETE);
    }

    @Override
    public void onError(Exception exception)
    {
        // unhandled error from CameraService,
        // send this to the state where the error occurred for possible handling
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }
}
