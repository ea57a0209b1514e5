/*
 * Reuses the zoom entry and exit callbacks from ZoomActions for the video zoom states,
 * VID_ZOOM_START through VID_ZOOM_END. Only these video states are registered here, because
 * loadActions does not call the parent version. The inherited callbacks read their request through
 * getZoomBundle, so they pick up VID_ZOOM's state data. Unlike the still-image ZOOM_END state,
 * VID_ZOOM_END gets no exit callback.
 */
package com.motorola.camera.fsm.actions;

import android.os.Bundle;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;

/**
 * Actions to be performed when a zoom effect or events occurs
 */
public class VideoZoomActions extends ZoomActions {

    private static final String TAG = VideoZoomActions.class.getSimpleName();

    public VideoZoomActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    @Override
    public void loadActions() {
        CameraFSM cameraFSM = mCameraFSM;

        cameraFSM.addStateCallbacks(States.VID_ZOOM_START,
                new AutoAdvanceOnEntry(cameraFSM, States.VID_ZOOM_START, this),
                new NoNotifyOnExit(cameraFSM, States.VID_ZOOM_START));

        cameraFSM.addStateCallbacks(States.VID_ZOOM,
                new ZoomOnEntry(cameraFSM, States.VID_ZOOM),
                new NoNotifyOnExit(cameraFSM, States.VID_ZOOM));

        cameraFSM.addStateCallbacks(States.VID_ZOOM_IDLE,
                new ZoomIdleOnEntry(cameraFSM, States.VID_ZOOM_IDLE),
                new NoNotifyOnExit(cameraFSM, States.VID_ZOOM_IDLE));

        cameraFSM.addStateCallbacks(States.VID_ZOOM_CANCEL,
                new ZoomCancelOnEntry(cameraFSM, States.VID_ZOOM_CANCEL),
                new NoNotifyOnExit(cameraFSM, States.VID_ZOOM_CANCEL));

        // A null exit callback here means nothing runs when VID_ZOOM_END is left.
        cameraFSM.addStateCallbacks(States.VID_ZOOM_END,
                new UpdateParametersOnEntry(cameraFSM, States.VID_ZOOM_END, this),
                null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected Bundle getZoomBundle() {
        // ZoomOnEntry and ZoomIdleOnEntry call this method, so overriding it points them at
        // VID_ZOOM's data; the cast requires that data to be a Bundle.
        return (Bundle) States.VID_ZOOM.getStateData();
    }

}
