package com.motorola.camera.fsm.actions;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;

/**
 * Actions of the EXIT state, entered when the application is to end (service mode review
 * approved, folio closed, inactivity timeout).
 */
public class ExitActions extends BaseActions {
    private static final String TAG = ExitActions.class.getSimpleName();

    public ExitActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    @Override
    public void loadActions() {
        // The default exit callback tells the listeners that EXIT is left, which is when the
        // application is closed.
        mCameraFSM.addStateCallbacks(States.EXIT, new ExitOnEntry(mCameraFSM, States.EXIT), null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Notifies the listeners, then asks to close: EXIT's only way out is CLOSE_APP to CLOSE, and
     * the application closes once EXIT is left.
     */
    private class ExitOnEntry extends CameraStateOnEntryCallback {

        public ExitOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            sendMessage(IState.EVENTS.CLOSE_APP);
        }
    }
}
