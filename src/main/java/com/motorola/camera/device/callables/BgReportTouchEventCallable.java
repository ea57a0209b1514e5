/*
 * Forwards a touch event code and timestamp to the background processing instance in the shared
 * camera data. It checks, in order, that a camera is open, that the instance exists and that
 * CameraBgProcess.isValid() holds, returning the first failure as the result's error. A
 * RuntimeException from the report call is returned the same way.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.device.listeners.CameraListener;

public class BgReportTouchEventCallable extends CameraCallable<Void> {
    private static final String TAG = BgReportTouchEventCallable.class.getSimpleName();
    /**
     * Debug labels indexed by the event code: 0 is cancel, 1 down, 2 up, so code 1 logs
     * "event:down".
     */
    private static final String[] TOUCH_STRINGS = { "cancel", "down", "up" };

    private final int mTouchEvent;
    /**
     * Passed to the service unchanged; no unit conversion happens here.
     */
    private final long mTimeStamp;

    public BgReportTouchEventCallable(int touchEvent, long timestamp,
            CameraListener resultListener) {
        super(resultListener);

        mTouchEvent = touchEvent;
        mTimeStamp = timestamp;
    }

    @Override
    public CallableReturn<Void> call() {
        CallableReturn<Void> cr;

        final Camera camera = getCameraData().mCamera;
        if (camera == null) {
            cr = new CallableReturn<Void>(new Exception("Camera isn't opened"));
        } else {
            final CameraBgProcess bgProcess = getCameraData().mCameraBgProcess;
            if (bgProcess == null) {
                cr = new CallableReturn<Void>(new NullPointerException(
                        "Background processing instance is null"));
            } else if (!CameraBgProcess.isValid()) {
                cr = new CallableReturn<Void>(
                        new Exception("Background processing isn't supported"));
            } else {
                // The label lookup runs only when Util.DEBUG is set, so event codes are used as
                // array indexes only then.
                if (Util.DEBUG) {
                    Log.d(TAG, "reportTouchEvent -> event:" + TOUCH_STRINGS[mTouchEvent]
                            + " timestamp:" + mTimeStamp);
                }
                try {
                    bgProcess.reportTouchEvent(mTouchEvent, mTimeStamp);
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

    @Override
    protected boolean shouldLog() {
        return false;
    }
}
