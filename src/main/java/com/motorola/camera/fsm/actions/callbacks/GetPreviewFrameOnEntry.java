package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.Notifier;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

import java.nio.ByteBuffer;

/**
 * Asks the active camera for a preview frame and sends it out as a
 * POST_CAPTURE_PREVIEW_FRAME notify. When async, GET_PREVIEW_FRAME_COMPLETE is
 * sent right away; otherwise it is sent after the frame has been notified.
 */
public class GetPreviewFrameOnEntry extends CameraStateOnEntryCallback
        implements ByteBufferCallbackListener {

    private final BaseActions mActions;
    private final boolean mAsync;

    /**
     * Construct this class
     *
     * @param cameraFSM instance of the camera FSM
     * @param state state to be entered
     * @param actions camera state implementation
     * @param isAsyncNotify boolean that indicates if this on entry should not
     *            be synchronous
     */
    public GetPreviewFrameOnEntry(final CameraFSM cameraFSM, final States state,
            final BaseActions actions, final boolean isAsyncNotify) {
        super(cameraFSM, state);

        mActions = actions;
        mAsync = isAsyncNotify;
    }

    @Override
    public void performAction() {
        super.performAction();

        CameraService.setPreviewCallback(this, true, false, null);

        // In async mode the FSM moves on right away, and the frame is notified whenever the
        // callback fires.
        if (mAsync) {
            mActions.sendMessage(IState.EVENTS.GET_PREVIEW_FRAME_COMPLETE);
        }
    }

    @Override
    public void onEventCallback(int callbackId, ByteBuffer previewData) {
        // Every preview callback is notified, in both modes.
        mActions.sendNotify(Notifier.TYPE.POST_CAPTURE_PREVIEW_FRAME, previewData);

        // In sync mode the FSM waits here until a frame has been delivered.
        if (!mAsync) {
            mActions.sendMessage(IState.EVENTS.GET_PREVIEW_FRAME_COMPLETE);
        }
    }
}
