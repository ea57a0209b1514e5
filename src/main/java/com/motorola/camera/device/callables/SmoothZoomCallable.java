/*
 * Starts or stops a smooth zoom on the open camera, or returns an error result when no camera is
 * open. When a SmoothZoomListener is given, it is registered first through an inner wrapper. The
 * wrapper passes each zoom-change report, with its value and stopped flag, to that listener as
 * event 0.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.SmoothZoomListener;

public class SmoothZoomCallable extends CameraCallable<Void> {
    private static final String TAG = SmoothZoomCallable.class.getSimpleName();

    /**
     * True starts a smooth zoom toward mZoomValue; false stops the zoom in progress, and
     * mZoomValue is then unused.
     */
    private final boolean mEnable;
    private final int mZoomValue;
    private final SmoothZoomListener mSmoothZoomListener;

    public SmoothZoomCallable(final boolean enable, final int zoomValue, final SmoothZoomListener smoothZoomListener,
                              final CameraListener listener) {
        super(listener);
        mSmoothZoomListener = smoothZoomListener;
        mEnable = enable;
        mZoomValue = zoomValue;
    }

    @Override
    public CallableReturn<Void> call() {
        final CallableReturn<Void> callableReturn;
        final Camera camera = getCameraData().mCamera;

        if (camera == null) {
            callableReturn = new CallableReturn<>(new Exception("Camera isn't opened"));
        } else {
            // The listener is set before startSmoothZoom so it receives progress from this zoom.
            // With a null listener, whatever listener the camera already has stays in place.
            if (mSmoothZoomListener != null) {
                camera.setZoomChangeListener(new OnZoomChangeListenerWrapper(mSmoothZoomListener));
            }

            if (mEnable) {
                camera.startSmoothZoom(mZoomValue);
            } else {
                camera.stopSmoothZoom();
            }

            // Success only means the request was issued, because smooth zoom runs asynchronously
            // and reports through the listener.
            callableReturn = new CallableReturn<>((Void) null);
        }

        return callableReturn;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private class OnZoomChangeListenerWrapper implements Camera.OnZoomChangeListener {
        private final SmoothZoomListener mSmoothZoomListener;

        public OnZoomChangeListenerWrapper(final SmoothZoomListener smoothZoomListener) {
            mSmoothZoomListener = smoothZoomListener;
        }

        @Override
        public void onZoomChange(final int zoomValue, final boolean stopped, final Camera camera) {
            if (Util.DEBUG) {
                Log.d(TAG, "Rx onZoomChange: " + zoomValue + ", " + stopped);
            }
            // The event id is always 0, and the zoom value and stopped flag are passed on
            // unchanged.
            mSmoothZoomListener.onEventCallback(0, new SmoothZoomListener.ZoomData(zoomValue,
                    stopped));
        }
    }
}
