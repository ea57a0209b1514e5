/*
 * Carries a face-detection result to listeners: the detected faces together with the display
 * orientation and camera facing in effect for them.
 */
package com.motorola.camera.device.listeners;

import android.hardware.Camera;

public interface FacesDetectedListener extends CallableEventListener<FacesDetectedListener.FaceData> {
    class FaceData {
        public final Camera.Face[] mFaces;
        public final int mDisplayOrientation;
        public final int mCameraFacing;

        public FaceData(Camera.Face[] faces, int displayOrienation, int cameraFacing) {
            mFaces = faces;
            mDisplayOrientation = displayOrienation;
            mCameraFacing = cameraFacing;
        }
    }
}
