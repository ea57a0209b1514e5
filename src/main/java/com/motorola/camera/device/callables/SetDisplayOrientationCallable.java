package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CameraListener;

/**
 * Sets the preview display orientation of the open camera from the current display rotation.
 */
public class SetDisplayOrientationCallable extends CameraCallable<Void> {
    private static final String TAG = SetDisplayOrientationCallable.class.getSimpleName();

    public SetDisplayOrientationCallable(CameraListener listener) {
        super(listener);
    }

    /**
     * The clockwise rotation in degrees to apply to the camera's preview so that it shows upright
     * on the display at its current rotation (CameraApp.getRotation()). The front camera's preview
     * is mirrored, so its rotation is counted the other way.
     *
     * @param info the camera's sensor orientation and facing
     * @return 0, 90, 180 or 270
     */
    public static int getDisplayOrientation(Camera.CameraInfo info) {
        int degrees;
        switch (CameraApp.getInstance().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            case Surface.ROTATION_0:
            default:
                degrees = 0;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraHandlerThread.CameraData cameraData = getCameraData();
        Camera camera = cameraData.mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        cameraData.mDisplayOrientation = getDisplayOrientation(
                CameraApp.getInstance().getCameraInfo(cameraData.mFacing));
        camera.setDisplayOrientation(cameraData.mDisplayOrientation);
        if (Util.DEBUG) {
            Log.d(TAG, "display orientation:" + cameraData.mDisplayOrientation);
        }
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
