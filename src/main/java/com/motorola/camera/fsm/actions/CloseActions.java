package com.motorola.camera.fsm.actions;

import android.os.Bundle;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.panorama.PanoramaService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * CloseActions defines the behaviors for closing the Camera application
 */
public class CloseActions extends BaseActions{
    private static final String TAG = CloseActions.class.getSimpleName();

    /**
     * Time to wait for camera to close once a request is processed.
     */
    private static final long CLOSE_TIMEOUT = 500L;

    /**
     * Initializes this object.
     *
     * @param cameraFSM the reference to the {@link CameraFSM}
     */
    public CloseActions(CameraFSM cameraFSM)
    {
        super(cameraFSM);
    }

    /**
     * This method adds all action callbacks to the parent FSM.
     */
    @Override
    public void loadActions()
    {
        mCameraFSM.addStateCallbacks(States.CLOSE,
                new CloseOnEntry(mCameraFSM, States.CLOSE),
                new CloseOnExit(mCameraFSM, States.CLOSE));
    }

    @Override
    public String getTag()
    {
        return TAG;
    }

    /**
     * A callback that is run when the camera is closed
     */
    private class CloseOnEntry extends CameraStateOnEntryCallback implements CameraListener
    {

        /**
         * Initializes this object.
         *
         * @param cameraFSM the parent FSM.
         * @param state the parent state that has this action.
         */
        public CloseOnEntry(CameraFSM cameraFSM, States state)
        {
            super(cameraFSM, state);
        }

        /* (non-Javadoc)
         * @see com.motorola.camera.fsm.CameraStateOnEntryCallback#performAction()
         */
        @Override
        public void performAction() {
            // Mark that we have exited.
            CameraFSM.FsmData fsmData = mCameraFSM.getFsmData();
            // The exit is marked before any teardown, so work that checks it during close can see
            // that the app is leaving.
            fsmData.markExitBeforeDone();

            // Publish the size of the capture queue in our state data
            int outstanding = fsmData.captureRecordSize();
            // An existing bundle is reused so its other keys survive. CloseOnExit clears it, so
            // each entry after an exit starts from a new one.
            Bundle bundle = (Bundle)mState.getStateData();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(GalleryActions.OUTSTANDING_QUEUE_SIZE, outstanding);
            // The size is stored before super.performAction(), so it is already in place when the
            // base entry callback runs.
            mState.setStateData(bundle);

            super.performAction();

            //Stop panoramaService
            PanoramaService.cleanup(null);

            //close the camera
            if(fsmData.isPreviewStarted()) {
                // This waits at most CLOSE_TIMEOUT (500 ms). After a timeout or an interrupt,
                // teardown continues without the close having finished, and the interrupt is not
                // re-raised.
                CountDownLatch closeLatch = new CountDownLatch(1);

                CameraService.closeCamera(closeLatch, this);

                //wait here so as to give the camera close thread a chance to finish its work
                try {
                    closeLatch.await(CLOSE_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    //nothing to do
                }
            } else {
                //Does everything above but without waiting for camera close thread to finish
                CameraService.closeCamera(null, this);
            }

            // These flags are reset whether or not the camera close has completed.
            fsmData.setPreviewStarted(false);
            fsmData.setFocusLocked(false);

            VideoCameraActions.requestAudioFocus(false);
            VideoCameraActions.muteNotifications(false);

            //Remove surface holder from fsm
            fsmData.setSurfaceHolder(null);
            fsmData.setSurfaceTexture(null);

            fsmData.setFaceData(null);

            fsmData.dumpCaptureQueue();
        }

        /**
         * Send a message to the FSM that the callback has completed.
         */
        @Override
        public void onComplete(Void result) {
            // drop any requests to flush any associated frames
            CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);

            // CLOSE_COMPLETE is sent only on success. onError posts no event, so nothing here
            // moves the FSM out of CLOSE.
            CloseActions.this.sendMessage(IState.EVENTS.CLOSE_COMPLETE);
        }

        /**
         * Process the error condition for this callback.
         */
        @Override
        public void onError(Exception e) {
            // drop any requests to flush any associated frames
            CaptureRecord.cancelCapturesInBgQueue(mCameraFSM);
        }

    } //end: CloseOnEntry subclass


    /**
     * A callback that is run when the close state is exited, to clean up its resources.
     */
    private static class CloseOnExit extends CameraStateOnExitCallback {

        /**
         * Initializes this object.
         *
         * @param cameraFSM the parent FSM
         * @param state the parent state which owns this action
         */
        public CloseOnExit(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            // The capture queue is dumped again on exit, and the state data is cleared so that a
            // stale OUTSTANDING_QUEUE_SIZE never survives to the next CLOSE.
            mCameraFSM.getFsmData().dumpCaptureQueue();
            mState.setStateData(null);
        }
    } //end: CloseOnExit Subclass
}
