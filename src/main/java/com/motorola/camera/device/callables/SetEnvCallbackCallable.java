/*
 * Installs an environment detection callback on the vendor camera extension when that extension
 * reports itself valid, wrapping the listener so each event is delivered on the UI thread. Without
 * an open camera it returns an error. When the extension is not valid it does nothing and still
 * succeeds.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.framework.CameraMotExt;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.EnvCallbackListener;

/**
 * Sets the callback for environment detection events.
 */
public class SetEnvCallbackCallable extends CameraCallable<Void> {
    private static final String TAG = SetEnvCallbackCallable.class.getSimpleName();
    /**
     * Held strongly for as long as the wrapper lives; it may be null, which the wrapper tolerates.
     */
    private final EnvCallbackListener mEnvCallbackListener;

    /**
     * @param envCallbackListener receives all callbacks
     */
    public SetEnvCallbackCallable(EnvCallbackListener envCallbackListener, CameraListener resultListener) {
        super(resultListener);
        mEnvCallbackListener = envCallbackListener;
    }

    @Override
    public CallableReturn<Void> call() {
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        // The extension object in the camera data is used only when isValid() holds.
        if (CameraMotExt.isValid()) {
            getCameraData().mMotCameraExt.setEnvDetectCallback(new EnvDetectCallbackWrapper(mEnvCallbackListener));
        }
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected boolean shouldLogExceptions() {
        return false;
    }
    /**
     * Adapts extension callbacks to the listener and moves delivery off the calling thread.
     */
    private static class EnvDetectCallbackWrapper implements CameraMotExt.EnvDetectCallback {
        private final EnvCallbackListener mListener;
        private EnvDetectCallbackWrapper(EnvCallbackListener listener) {
            mListener = listener;
        }

        @Override
        public void onEnvDetectEvent(final Integer event, final Integer eventData, Camera camera) {
            // Event values are captured as finals so the posted runnable can use them later on the
            // UI thread.
            CameraCallable.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null listener makes every event a no-op instead of a crash.
                    if (mListener != null) {
                        mListener.onEventCallback(event, eventData);
                    }
                }
            });
        }
    }
}
