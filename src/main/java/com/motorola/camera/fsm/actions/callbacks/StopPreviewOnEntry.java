/*
 * On entry to a state, it stops the camera preview, marks the preview as stopped right away and
 * drops the last face data. When configured to, it cancels queued background captures on both
 * success and failure, before posting STOP_PREVIEW_COMPLETE or ERROR with this state. The shorter
 * constructors default cancelBackgroundCaptures to false and notifyOnEntry to true.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class StopPreviewOnEntry extends CameraStateOnEntryCallback
implements CameraListener
{
    private final BaseActions mBaseActions;
    /**
     * When true, background captures still queued are cancelled once the stop result arrives,
     * whether it succeeded or failed.
     */
    private final boolean mCancelBgCaptures;

    public StopPreviewOnEntry(CameraFSM cameraFSM, States state, BaseActions actions)
    {
        // By default queued background captures are kept and notifyOnEntry is true.
        this(cameraFSM, state, actions, false, true);
    }

    public StopPreviewOnEntry(CameraFSM cameraFSM, States state,
            BaseActions actions, boolean cancelBackgroundCaptures)
    {
        this(cameraFSM, state, actions, cancelBackgroundCaptures, true);
    }

    public StopPreviewOnEntry(CameraFSM cameraFSM, States state, BaseActions actions,
            boolean cancelBackgroundCaptures, boolean notifyOnEntry)
    {
        super(cameraFSM, state, notifyOnEntry);

        mBaseActions = actions;
        mCancelBgCaptures = cancelBackgroundCaptures;
    }

    @Override
    public void performAction()
    {
        super.performAction();
        CameraService.stopPreview(this);
        CameraFSM.FsmData fsmData = mCameraFSM.getFsmData();
        // Cleared without waiting for the service result, so a failed stop still leaves the FSM
        // data saying the preview is off.
        fsmData.setPreviewStarted(false);
        // clear out the last frame's face data
        fsmData.setFaceData(null);
    }

    @Override
    public void onComplete(Void result)
    {
        if (mCancelBgCaptures) {
            CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);
        }
        sendStopPreviewComplete();
    }

    @Override
    public void onError(Exception exception)
    {
        // The cancel runs before the ERROR event, so the state handling the error sees it already
        // requested.
        if (mCancelBgCaptures) {
            CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);
        }
        // unhandled error from CameraService,
        // send this to the state where the error occurred for possible handling
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    /**
     * Overridable hook for the success event.
     */
    protected void sendStopPreviewComplete()
    {
        mBaseActions.sendMessage(IState.EVENTS.STOP_PREVIEW_COMPLETE);
    }
}
