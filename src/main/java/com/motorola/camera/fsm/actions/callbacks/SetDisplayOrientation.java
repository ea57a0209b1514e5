/*
 * On entry to a state, it asks CameraService to apply the display orientation, passing itself as
 * listener. It converts the result into SET_ORIENTATION_COMPLETE, or into ERROR carrying this
 * state.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class SetDisplayOrientation extends CameraStateOnEntryCallback
implements CameraListener
{
    private final BaseActions mBaseActions;

    public SetDisplayOrientation(CameraFSM cameraFSM, States state, BaseActions actions)
    {
        super(cameraFSM, state);
        mBaseActions = actions;
    }

    @Override
    public void performAction()
    {
        super.performAction();
        // No event is posted here; the state moves on only when onComplete or onError posts one.
        CameraService.setDisplayOrientation(this);
    }

    @Override
    public void onComplete(Void result)
    {
        // The event carries no data; orientation details stay inside CameraService.
        mBaseActions.sendMessage(IState.EVENTS.SET_ORIENTATION_COMPLETE);
    }

    @Override
    public void onError(Exception exception)
    {
        // unhandled error from CameraService,
        // send this to the state where the error occurred for possible handling
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }
}
