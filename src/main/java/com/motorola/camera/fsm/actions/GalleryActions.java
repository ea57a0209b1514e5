/*
 * Registers the gallery-related states with the FSM; only GALLERY and GALLERY_CLEANUP get
 * callbacks. Entering GALLERY stores a Bundle as that state's data. The Bundle holds the count of
 * outstanding captures, which is the FSM's capture records plus the save helper's queue size.
 * Leaving GALLERY clears the data. Entering GALLERY_CLEANUP at once sends
 * GALLERY_CLEANUP_COMPLETE.
 */
package com.motorola.camera.fsm.actions;

import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;

public class GalleryActions extends BaseActions {
    private static final String TAG = GalleryActions.class.getSimpleName();
    /**
     * Bundle key under which the GALLERY state data holds the outstanding capture count.
     */
    public static final String OUTSTANDING_QUEUE_SIZE = "OUTSTANDING_QUEUE_SIZE";

    public GalleryActions(CameraFSM fsm) {
        super(fsm);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.motorola.camera.fsm.actions.BaseActions#loadActions()
     */
    @Override
    public void loadActions() {
        mCameraFSM.addStateCallbacks(States.DRAG_GALLERY, null, null);
        mCameraFSM.addStateCallbacks(States.DRAG_GALLERY_DELETE, null, null);
        mCameraFSM.addStateCallbacks(States.GALLERY, new CameraStateOnEntryCallback(
                mCameraFSM, States.GALLERY){
            @Override
            public void performAction() {
                // Example: 2 capture records plus 3 queued saves gives 5.
                int size = mCameraFSM.getFsmData().captureRecordSize()
                        + CameraApp.getInstance().getSaveHelper().getSaveQueueSize();
                Bundle bundle = new Bundle();
                bundle.putInt(OUTSTANDING_QUEUE_SIZE, size);
                mState.setStateData(bundle);

                // The state data is set before the base entry handling runs, so the bundle is
                // already in place when it does.
                super.performAction();
            }

        }, new CameraStateOnExitCallback(mCameraFSM, States.GALLERY) {
            @Override
            public void performAction() {
                super.performAction();
                // Clearing on exit keeps a stale count from staying on the state after it is left.
                mState.setStateData(null);
            }
        });
        mCameraFSM.addStateCallbacks(States.GALLERY_EMPTY, null, null);
        mCameraFSM.addStateCallbacks(States.GALLERY_CLEANUP, new CameraStateOnEntryCallback(
                mCameraFSM, States.GALLERY_CLEANUP) {
            @Override
            public void performAction() {
                super.performAction();
                // Cleanup does no work of its own here, so the completion event follows right
                // after the base entry handling.
                sendMessage(IState.EVENTS.GALLERY_CLEANUP_COMPLETE);
            }

        }, null);
        mCameraFSM.addStateCallbacks(States.BOUNCE_GALLERY_TAB, null, null);
        mCameraFSM.addStateCallbacks(States.GALLERY_SECURE_PHOTO, null, null);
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
