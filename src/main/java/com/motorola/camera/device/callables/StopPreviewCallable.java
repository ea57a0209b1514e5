/*
 * Stops the preview on the open camera and returns success, or returns an error result without
 * touching anything when no camera is open.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.listeners.CameraListener;

public class StopPreviewCallable extends CameraCallable<Void> {
    private static final String TAG = StopPreviewCallable.class.getSimpleName();

    public StopPreviewCallable(final CameraListener listener) {
        super(listener);
    }

    @Override
    public CallableReturn<Void> call() {
        final CallableReturn<Void> cr;
        final Camera camera = getCameraData().mCamera;

        if (camera == null) {
            cr = new CallableReturn<>(new Exception("Camera isn't opened"));
        } else {
            camera.stopPreview();
            // Success is returned as soon as stopPreview() returns.
            cr = new CallableReturn<>((Void) null);
        }

        return cr;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
