/*
 * Connects the open camera's preview output to either a SurfaceTexture or a SurfaceHolder,
 * depending on which constructor was used, timing the call under a KPI when enabled. An
 * IOException is returned as the error result. On success the result carries the texture, which is
 * null in holder mode.
 */
package com.motorola.camera.device.callables;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.CameraListener;

import java.io.IOException;

/**
 *  Updates the display used to show a live feed from the camera
 */
public class SetPreviewCallable extends CameraCallable<SurfaceTexture> {
    private static final String TAG = SetPreviewCallable.class.getSimpleName();
    /**
     * Each constructor sets exactly one of these two and leaves the other null.
     */
    private final SurfaceHolder mSurfaceHolder;
    private final SurfaceTexture mSurfaceTexture;

    /**
     * Enables set preview using SurfaceTexture
     * @param surface surface texture
     * @param setPreviewListener notification after set preview is complete
     */
    public SetPreviewCallable(SurfaceTexture surface, CameraListener setPreviewListener) {
        super(setPreviewListener);
        mSurfaceTexture = surface;
        mSurfaceHolder = null;
    }

    /**
     * Enables set preview using SurfaceHolder
     * @param surface surface holder
     * @param setPreviewListener notification after set preview is complete
     */
    public SetPreviewCallable(SurfaceHolder surface, CameraListener setPreviewListener) {
        super(setPreviewListener);
        mSurfaceTexture = null;
        mSurfaceHolder = surface;
    }

    @Override
    public CallableReturn<SurfaceTexture> call() {
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            return new CallableReturn(new Exception("Camera isn't opened"));
        }

        if (Util.DEBUG) {
            Log.d(TAG, "device: preview display async task: get connect device status");
        }

        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.SET_PREVIEW_DISPLAY);
        }
        try {
            // The texture is checked first; if both are null nothing is attached and the call
            // still succeeds.
            if (mSurfaceTexture != null) {
                camera.setPreviewTexture(mSurfaceTexture);
            } else if (mSurfaceHolder != null) {
                camera.setPreviewDisplay(mSurfaceHolder);
            }
        } catch (IOException ioe) {
            return new CallableReturn(ioe);
        } finally {
            // Runs on the IOException path too, so the KPI window is always closed.
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.SET_PREVIEW_DISPLAY);
            }

            if (Util.DEBUG) {
                Log.d(TAG, "device: preview display async task: set preview display complete");
            }
        }
        // Hands back the texture so the caller can keep using it; holder-based previews return
        // null here.
        return new CallableReturn<SurfaceTexture>(mSurfaceTexture);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
