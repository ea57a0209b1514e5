/*
 * Hands one caller-supplied byte array to the opened camera's preview callback buffer queue; if no
 * camera is open it returns an error result instead of throwing.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.listeners.CameraListener;

public class AddCallbackBufferCallable extends CameraCallable<Void> {
    private static final String TAG = AddCallbackBufferCallable.class.getSimpleName();
    private final byte[] mBuffer;

    public AddCallbackBufferCallable(byte[] buffer, CameraListener resultListener) {
        super(resultListener);

        mBuffer = buffer;
    }

    @Override
    public CallableReturn<Void> call() {
        CallableReturn<Void> cr;
        Camera camera = getCameraData().mCamera;
        // A missing camera is reported through the returned result, not thrown, so the failure
        // reaches whoever reads the result.
        if (camera == null) {
            cr = new CallableReturn<Void>(new Exception("Camera isn't opened"));
        } else {
            camera.addCallbackBuffer(mBuffer);
            // The (Void) cast picks the value constructor; a bare null would match both
            // CallableReturn constructors.
            cr = new CallableReturn<Void>((Void)null);
        }

        return cr;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected boolean shouldLog() {
        return false;
    }
}
