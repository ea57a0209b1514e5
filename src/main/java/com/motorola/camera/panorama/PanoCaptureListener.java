package com.motorola.camera.panorama;

/**
 * Listener for a panorama capture. onComplete(null) ends the capture.
 */
public interface PanoCaptureListener extends PanoCallableListener<Void> {

    /**
     * Reports how far the camera has panned.
     *
     * @param progressAngleX angle panned horizontally since the start, in degrees
     * @param progressAngleY angle panned vertically since the start, in degrees
     * @param panningRateX horizontal angle panned since the last frame, in degrees
     * @param panningRateY vertical angle panned since the last frame, in degrees
     */
    void onProgress(float progressAngleX, float progressAngleY, float panningRateX,
            float panningRateY);
}
