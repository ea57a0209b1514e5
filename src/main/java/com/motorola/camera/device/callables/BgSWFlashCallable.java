/*
 * Turns the background processing service's software flash on or off through swflashControl.
 * Before calling, it checks for an opened camera, a stored background processing instance and
 * CameraBgProcess.isValid(), in that order. It reports the first failure, or any RuntimeException
 * from the call, as the returned result's error instead of throwing.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.device.listeners.CameraListener;

public class BgSWFlashCallable extends CameraCallable<Void> {
    private static final String TAG = BgSWFlashCallable.class.getSimpleName();

    /**
     * The flag is passed to swflashControl unchanged and fixed at construction.
     */
    private final boolean mEnable;

    public BgSWFlashCallable(boolean enable, CameraListener resultListener) {
        super(resultListener);

        mEnable = enable;
    }

    @Override
    public CallableReturn<Void> call() {
        CallableReturn<Void> cr;
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            cr = new CallableReturn<Void>(new Exception("Camera isn't opened"));
        } else {
            CameraBgProcess bgProcess = getCameraData().mCameraBgProcess;
            if (bgProcess == null) {
                cr = new CallableReturn<Void>(new NullPointerException(
                        "Background processing instance is null"));
            } else if (!CameraBgProcess.isValid()) {
                cr = new CallableReturn<Void>(
                        new Exception("Background processing isn't supported"));
            } else {
                try {
                    bgProcess.swflashControl(mEnable);
                } catch (RuntimeException e) {
                    return new CallableReturn<Void>(e);
                }

                cr = new CallableReturn<Void>((Void)null);
            }
        }

        return cr;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
