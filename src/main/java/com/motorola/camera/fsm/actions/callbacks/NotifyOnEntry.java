/*
 * Runs on entry to a state: it pushes one notification through BaseActions, then posts
 * NOTIFY_COMPLETE so the state machine can move on. No listener is involved, so the completion
 * event depends only on these two calls running in order.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

/**
 * This is an OnEntry action that sends a notification of the given type and
 * data, then reports NOTIFY_COMPLETE.
 */
public class NotifyOnEntry extends CameraStateOnEntryCallback
{
    private final Notifier.TYPE mType;
    private final Object mData;
    private final BaseActions mBaseActions;

    public NotifyOnEntry(CameraFSM cameraFSM, States state, Notifier.TYPE type, 
            Object data, BaseActions actions)
    {
        super(cameraFSM, state);
        mType = type;
        mData = data;
        mBaseActions = actions;
    }

    @Override
    public void performAction()
    {
        super.performAction();
        mBaseActions.sendNotify(mType, mData);

        // Posted on the same call path right after sendNotify, so the state machine always sees
        // the completion event after the notify call has returned.
        mBaseActions.sendMessage(IState.EVENTS.NOTIFY_COMPLETE);
    }
}
