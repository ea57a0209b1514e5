package com.motorola.camera.device.listeners;

/**
 * Receives asynchronous camera errors: the event id is the camera error code
 * (android.hardware.Camera.CAMERA_ERROR_*); no data is carried.
 */
public interface ErrorCallbackListener extends CallableEventListener<Integer> {
}
