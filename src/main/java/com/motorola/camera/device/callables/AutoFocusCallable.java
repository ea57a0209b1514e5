package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.FocusResultListener;

/**
 * Starts an auto focus run, or cancels one. The result of a run reaches the focus listener on the
 * UI thread as event 0 with the success flag; a cancel completes through the camera listener.
 */
public class AutoFocusCallable extends CameraCallable<Void> {
    private static final String TAG = AutoFocusCallable.class.getSimpleName();

    private final boolean mEnable;
    private final FocusResultListener mFocusResultListener;

    /**
     * @param enable true starts auto focus, false cancels it
     * @param focusResultListener receives the result of a focus run, or null
     * @param listener notified after the command completes
     */
    public AutoFocusCallable(boolean enable, FocusResultListener focusResultListener,
            CameraListener listener) {
        super(listener);
        mEnable = enable;
        mFocusResultListener = focusResultListener;
    }

    @Override
    public CallableReturn<Void> call() {
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        if (mEnable) {
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_FOCUS_CALLBACK);
            }
            camera.autoFocus(new AutoFocusCallbackWrapper(mFocusResultListener));
        } else {
            camera.cancelAutoFocus();
        }
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private static class AutoFocusCallbackWrapper implements Camera.AutoFocusCallback {
        private final FocusResultListener mListener;

        private AutoFocusCallbackWrapper(FocusResultListener listener) {
            mListener = listener;
        }

        @Override
        public void onAutoFocus(final boolean success, Camera camera) {
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_FOCUS_CALLBACK);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onEventCallback(0, success);
                    }
                }
            });
        }
    }
}
