/*
 * Registers an auto focus move callback on the open camera that forwards each start or stop of
 * lens movement to a listener held only weakly. If that listener is already gone when call() runs,
 * null is passed and any previous callback is cleared; if it goes later, events are simply
 * dropped. Below Jelly Bean nothing is registered, yet the call still reports success.
 */
package com.motorola.camera.device.callables;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;

import java.lang.ref.WeakReference;

/**
 * Sets the movement listener for auto focus
 */
public class SetAutoFocusMoveCallbackCallable extends CameraCallable<Void> {
    private static final String TAG = SetAutoFocusMoveCallbackCallable.class.getSimpleName();
    /**
     * Weak so that registering with the camera does not keep the listener alive.
     */
    private final WeakReference<CAFMovementCallbackListener> mCAFMovementCallbackListener;

    /**
     * Pass in the listener for the movement events
     * @param callback receives the auto focus movement events
     * @param listener notified after the command completes
     */
    public SetAutoFocusMoveCallbackCallable(CAFMovementCallbackListener callback, CameraListener listener) {
        super(listener);
        mCAFMovementCallbackListener = new WeakReference<CAFMovementCallbackListener>(callback);
    }

    /**
     * The annotation only silences lint; the SDK check inside the method is what guards older
     * platforms.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public CallableReturn<Void> call() {
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            if (Util.DEBUG) Log.d(TAG, "Skip: Camera isn't opened");
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            CAFMovementCallbackListener listener = mCAFMovementCallbackListener.get();
            // A null callback unregisters movement events on the camera.
            camera.setAutoFocusMoveCallback(listener == null? null : new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {
                    if (Util.VERBOSE) Log.v(TAG, "onAutoFocusMoving: " + start);
                    // The listener is fetched again on every event because it may have been
                    // collected after registration.
                    CAFMovementCallbackListener listener = mCAFMovementCallbackListener.get();
                    if (listener != null) {
                        // Events are forwarded with id 0 and the movement flag, true when focusing
                        // starts and false when it stops.
                        listener.onEventCallback(0, start);
                    }
                }
            });
        }
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Returning false asks the base class not to log exceptions from this callable.
     */
    @Override
    protected boolean shouldLogExceptions() {
        return false;
    }
}
