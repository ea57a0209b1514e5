package com.motorola.camera.device.callables;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraDump;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.execption.CameraDisabledException;
import com.motorola.camera.device.execption.CameraHardwareException;
import com.motorola.camera.device.framework.CameraMotExt;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.ErrorCallbackListener;

/**
 * Opens the camera of the given facing and records it in the shared camera data. A camera disabled
 * by device policy fails with CameraDisabledException; any other failure to open gives a
 * CameraHardwareException naming the application that holds the camera, when it can be found.
 */
public class OpenCameraCallable extends CameraCallable<Void> {
    private static final String TAG = OpenCameraCallable.class.getSimpleName();

    private final int mFacing;
    private final ErrorCallbackListener mErrorCallbackListener;

    /**
     * @param facing facing of the camera to open (Camera.CameraInfo.CAMERA_FACING_*, as the camera
     *            facing setting holds it)
     * @param errorCallbackListener receives asynchronous camera errors, or null
     * @param openCameraListener notified after the command completes
     */
    public OpenCameraCallable(int facing, ErrorCallbackListener errorCallbackListener,
            CameraListener openCameraListener) {
        super(openCameraListener);
        mFacing = facing;
        mErrorCallbackListener = errorCallbackListener;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraHandlerThread.CameraData cameraData = getCameraData();
        CameraApp app = CameraApp.getInstance();
        // facing value 0 is the back camera
        int cameraId = (mFacing == Camera.CameraInfo.CAMERA_FACING_BACK) ?
                app.getBackCameraId() : app.getFrontCameraId();

        if (cameraData.mCamera != null) {
            if (cameraData.mCameraId == cameraId) {
                // Already open (opening again after a permission request): keep it.
                if (Util.DEBUG) Log.d(TAG, "camera " + cameraId + " already open");
                if (mErrorCallbackListener != null) {
                    cameraData.mCamera.setErrorCallback(
                            new ErrorCallbackWrapper(mErrorCallbackListener));
                }
                return new CallableReturn<Void>((Void) null);
            }
            // Only one camera is held at a time.
            cameraData.mCamera.release();
            cameraData.mCamera = null;
            cameraData.mCameraId = -1;
            cameraData.mParameters = null;
        }

        DevicePolicyManager dpm =
                (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            if (Util.DEBUG) Log.d(TAG, "camera disabled by device policy");
            return new CallableReturn<Void>(new CameraDisabledException());
        }

        Camera camera;
        try {
            if (Util.KPI) app.getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_OPEN);
            camera = Camera.open(cameraId);
            if (Util.KPI) app.getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_OPEN);
        } catch (RuntimeException e) {
            // Usually another application holds the camera; find out which one.
            CameraDump cameraDump = new CameraDump();
            cameraDump.evaluateProcessInfo();
            return new CallableReturn<Void>(new CameraHardwareException(e, cameraDump.getAppName()));
        }

        if (Util.DEBUG) Log.d(TAG, "opened camera id:" + cameraId + " facing:" + mFacing);
        if (mErrorCallbackListener != null) {
            camera.setErrorCallback(new ErrorCallbackWrapper(mErrorCallbackListener));
        }
        cameraData.mCamera = camera;
        cameraData.mCameraId = cameraId;
        cameraData.mFacing = mFacing;
        cameraData.mMotCameraExt = new CameraMotExt(camera);
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Passes camera errors to the listener on the UI thread, with the error code as event id.
     */
    private static class ErrorCallbackWrapper implements Camera.ErrorCallback {
        private final ErrorCallbackListener mListener;

        private ErrorCallbackWrapper(ErrorCallbackListener listener) {
            mListener = listener;
        }

        @Override
        public void onError(final int error, Camera camera) {
            Log.e(TAG, "camera error: " + error);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onEventCallback(error, null);
                }
            });
        }
    }
}
