/*
 * Turns face detection on the open camera on or off. Enabling installs a wrapper listener that
 * takes the display orientation and facing from the shared camera data at that moment and forwards
 * each batch of detected faces to the given listener as FaceData with event code 0. Disabling
 * removes the listener before stopping detection. It returns an error when no camera is open or
 * when the camera throws IllegalArgumentException.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.FacesDetectedListener;

public class FaceDetectionCallable extends CameraCallable<Void> {
    private static final String TAG = FaceDetectionCallable.class.getSimpleName();

    /**
     * True starts face detection, false stops it.
     */
    private final boolean mEnable;
    private final FacesDetectedListener mFacesDetectedListener;

    public FaceDetectionCallable(boolean enable, FacesDetectedListener facesDetectedListener,
            CameraListener callbackListener) {
        super(callbackListener);
        mEnable = enable;
        mFacesDetectedListener = facesDetectedListener;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraHandlerThread.CameraData cameraData = getCameraData();
        Camera camera = cameraData.mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        } else {
            try {
                if (mEnable) {
                    // Orientation and facing are copied into the wrapper now, so later changes in
                    // the camera data reach it only when detection is enabled again.
                    camera.setFaceDetectionListener(new FaceDetectionCallbackWrapper(
                            mFacesDetectedListener, cameraData.mDisplayOrientation,
                            cameraData.mFacing));
                    camera.startFaceDetection();
                } else {
                    camera.setFaceDetectionListener(null);
                    camera.stopFaceDetection();
                }
            } catch (IllegalArgumentException ie) {
                // Any other RuntimeException from the camera is not passed on: the call returns a
                // null result, the same as success.
                return new CallableReturn<Void>(ie);
            } catch (RuntimeException e) {
                return new CallableReturn<Void>((Void)null);
            }
            return new CallableReturn<Void>((Void)null);
        }
    }

    /**
     * Adapts the platform face callback to FacesDetectedListener, tagging each batch with the
     * orientation and facing captured at enable time.
     */
    private class FaceDetectionCallbackWrapper implements Camera.FaceDetectionListener {

        private final FacesDetectedListener mFacesDetectedListener;

        private final int mDisplayOrientation;

        private final int mCameraFacing;

        private FaceDetectionCallbackWrapper(FacesDetectedListener facesDetectedListener,
                int displayOrientation, int cameraFacing) {
            mFacesDetectedListener = facesDetectedListener;
            mDisplayOrientation = displayOrientation;
            mCameraFacing = cameraFacing;
        }

        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            // With no listener, detected faces are dropped.
            if (mFacesDetectedListener != null) {
                FacesDetectedListener.FaceData faceData = new FacesDetectedListener.FaceData(faces,
                        mDisplayOrientation, mCameraFacing);
                mFacesDetectedListener.onEventCallback(0, faceData);
            }
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
