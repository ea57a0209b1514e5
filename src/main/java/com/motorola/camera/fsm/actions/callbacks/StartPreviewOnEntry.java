/*
 * On entry to a state, it starts the camera preview through CameraService and marks the preview as
 * started in the FSM data. On completion it applies the returned display orientation to the app
 * and posts PREVIEW_COMPLETE. On failure it posts ERROR with this state. Subclasses can override
 * sendStartPreviewComplete to change the success event.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class StartPreviewOnEntry extends CameraStateOnEntryCallback
implements StartPreviewListener
{
    private final BaseActions mBaseActions;

    public StartPreviewOnEntry(CameraFSM cameraFSM, States state, BaseActions actions)
    {
        // Defaults notifyOnEntry to true.
        this(cameraFSM, state, actions, true);
    }

    public StartPreviewOnEntry(CameraFSM cameraFSM, States state,
            BaseActions actions, boolean notifyOnEntry)
    {
        super(cameraFSM, state, notifyOnEntry);
        mBaseActions = actions;
    }

    @Override
    public void performAction()
    {
        super.performAction();
        CameraService.startPreview(this);
        // The flag is set right after the request rather than in onComplete, so onError does not
        // reset it.
        mCameraFSM.getFsmData().setPreviewStarted(true);
    }

    @Override
    public void onComplete(StartPreviewListener.StartPreviewData result)
    {
        // The orientation is applied before the completion event, so the state reached by
        // PREVIEW_COMPLETE sees it already set.
        CameraApp.getInstance().setPreviewDisplayOrientation(result.mDisplayOrientation);
        sendStartPreviewComplete();
    }

    @Override
    public void onError(Exception exception)
    {
        // unhandled error from CameraService,
        // send this to the state where the error occurred for possible handling
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    protected void sendStartPreviewComplete()
    {
        mBaseActions.sendMessage(IState.EVENTS.PREVIEW_COMPLETE);
    }
}
