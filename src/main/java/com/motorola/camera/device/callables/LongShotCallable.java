/*
 * Starts or stops long-shot capture through the CameraMotExt extension kept in the shared camera
 * data. It returns an error only when no camera is open; when the extension is missing or not
 * valid it does nothing and still reports success.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.framework.CameraMotExt;
import com.motorola.camera.device.listeners.CameraListener;

public class LongShotCallable extends CameraCallable<Void> {
    private static final String TAG = LongShotCallable.class.getSimpleName();

    /**
     * True starts long shot, false stops it.
     */
    private final boolean mStart;

    public LongShotCallable(boolean start, CameraListener callbackListener) {
        super(callbackListener);
        mStart = start;
    }

    @Override
    public CallableReturn<Void> call() {
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        } else {
            CameraMotExt cameraMotExt = getCameraData().mMotCameraExt;
            // Both the stored extension and the static validity check must pass before the
            // long-shot call is made.
            if (cameraMotExt != null && CameraMotExt.isValid()) {
                if (mStart) {
                    cameraMotExt.startLongShot();
                } else {
                    cameraMotExt.stopLongShot();
                }
            }
            return new CallableReturn<Void>((Void) null);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
