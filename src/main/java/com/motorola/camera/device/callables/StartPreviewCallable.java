/*
 * Runs on the camera thread through CameraCallable.run(), so the StartPreviewListener gets its
 * result or error on the UI thread. The constructor chosen decides whether a surface is attached
 * before startPreview. The orientation reported is read from the shared camera data and is not
 * computed here, so it is only current if a SetDisplayOrientationCallable ran before this call.
 */
package com.motorola.camera.device.callables;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.device.listeners.StartPreviewListener.StartPreviewData;

import java.io.IOException;

/**
 * Starts the camera preview, first attaching the given surface if there is one. Without a surface
 * the preview goes to the surface already attached to the camera. The result carries the display
 * orientation in force.
 */
public class StartPreviewCallable extends CameraCallable<StartPreviewData> {
    private static final String TAG = StartPreviewCallable.class.getSimpleName();
    /**
     * At most one of these two fields is non-null: each constructor sets the other, or both, to
     * null.
     */
    private final SurfaceTexture mSurfaceTexture;
    private final SurfaceHolder mSurfaceHolder;

    /**
     * Starts the preview on the surface already attached.
     */
    public StartPreviewCallable(StartPreviewListener startPreviewListener) {
        super(startPreviewListener);
        mSurfaceTexture = null;
        mSurfaceHolder = null;
    }

    public StartPreviewCallable(SurfaceTexture surface, StartPreviewListener startPreviewListener) {
        super(startPreviewListener);
        mSurfaceTexture = surface;
        mSurfaceHolder = null;
    }

    public StartPreviewCallable(SurfaceHolder surface, StartPreviewListener startPreviewListener) {
        super(startPreviewListener);
        mSurfaceTexture = null;
        mSurfaceHolder = surface;
    }

    @Override
    public CallableReturn<StartPreviewData> call() {
        CameraHandlerThread.CameraData cameraData = getCameraData();
        Camera camera = cameraData.mCamera;
        // A null camera is returned as an error, which CameraCallable.callback passes to the
        // listener's onError.
        if (camera == null) {
            return new CallableReturn<StartPreviewData>(new Exception("Camera isn't opened"));
        }

        if (mSurfaceTexture != null || mSurfaceHolder != null) {
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.SET_PREVIEW_DISPLAY);
            }
            // If attaching the surface throws IOException, the call returns before startPreview,
            // so the preview is never started on a surface that failed to attach.
            try {
                if (mSurfaceTexture != null) {
                    camera.setPreviewTexture(mSurfaceTexture);
                } else {
                    camera.setPreviewDisplay(mSurfaceHolder);
                }
            } catch (IOException ioe) {
                return new CallableReturn<StartPreviewData>(ioe);
            } finally {
                if (Util.KPI) {
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.SET_PREVIEW_DISPLAY);
                }
            }
        }

        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.START_PREVIEW);
        }
        // A RuntimeException from startPreview is caught in run() and reported as an error, and
        // the START_PREVIEW end record is then skipped.
        camera.startPreview();
        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.START_PREVIEW);
        }
        if (Util.DEBUG) {
            Log.d(TAG, "preview started, display orientation:" + cameraData.mDisplayOrientation);
        }

        // This value is the one stored by the last SetDisplayOrientationCallable, in degrees from
        // 0 to 270.
        return new CallableReturn<StartPreviewData>(
                new StartPreviewData(cameraData.mDisplayOrientation));
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
