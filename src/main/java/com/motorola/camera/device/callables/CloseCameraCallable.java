/*
 * Releases the open camera held in the shared camera data from getCameraData, first tearing down
 * any media recorder and tone player kept in that same data. call resets and releases the recorder
 * and player, reconnects and then releases the camera, clears the camera fields, records the
 * current facing as the last facing, and counts down an optional latch so a waiting thread can go
 * on. The static resetRecorder and resetPlayer helpers also serve other callables, such as
 * PlayToneCallable, that need to drop a media object from the shared data.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CameraListener;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class CloseCameraCallable extends CameraCallable<Void> {
    private static final String TAG = CloseCameraCallable.class.getSimpleName();

    /**
     * Optional latch counted down once the camera is released and its fields are cleared; when
     * null, nothing is signalled.
     */
    private CountDownLatch mLatch;

    public CloseCameraCallable(CountDownLatch releaseCameraLatch, CameraListener callbackListener) {
        super(callbackListener);
        mLatch = releaseCameraLatch;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraHandlerThread.CameraData cameraData = getCameraData();
        // Recorder and player are reset and released before the camera check, so they are dropped
        // from the shared data first.
        resetRecorder(cameraData, true);
        resetPlayer(cameraData, true);
        Camera camera = cameraData.mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        } else {
            IOException reconnectError = null;
            try {
                // If reconnecting fails, the error is kept and returned after the camera is
                // released, its fields are cleared and the latch is counted down.
                camera.reconnect();
            } catch (IOException e) {
                if (Util.DEBUG) Log.e(TAG, "reconnect failed.");
                reconnectError = e;
            }

            if (Util.DEBUG) Log.d(TAG, "releasing camera");
            // When KPI recording is on, the timing brackets only the release call itself.
            if (Util.KPI) CameraApp.getInstance().getCameraKpi().
                startKpiRecord(CameraKpi.KPI.HAL_RELEASE);
            camera.release();
            if (Util.KPI) CameraApp.getInstance().getCameraKpi().
                endKpiRecord(CameraKpi.KPI.HAL_RELEASE);

            // Clearing mCamera makes later callables that test it for null, such as face detection
            // and long shot, report that the camera isn't opened.
            cameraData.mCamera = null;
            cameraData.mLastFacing = cameraData.mFacing;
            cameraData.mCameraId = -1;
            cameraData.mParameters = null;
            // The count-down comes after the fields are cleared, so a thread returning from await
            // sees the closed state.
            if (mLatch != null) {
                mLatch.countDown();
            }
            // A failed reconnect still ends with the camera released; only then is the error
            // reported.
            if (reconnectError != null) {
                return new CallableReturn<Void>(reconnectError);
            }
            return new CallableReturn<Void>((Void)null);
        }
    }

    @Override
    protected boolean shouldLogExceptions() {
        return false;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Does nothing when no recorder is held; otherwise resets it and clears its info and error
     * listeners, and with release true also releases it and nulls the field.
     */
    public static void resetRecorder(CameraHandlerThread.CameraData cameraData, boolean release) {
        if (cameraData.mRecorder != null) {
            cameraData.mRecorder.reset();
            cameraData.mRecorder.setOnInfoListener(null);
            cameraData.mRecorder.setOnErrorListener(null);
            if (release) {
                if (Util.KPI) CameraApp.getInstance().getCameraKpi().
                    startKpiRecord(CameraKpi.KPI.MR_RELEASE);
                cameraData.mRecorder.release();
                cameraData.mRecorder = null;
                if (Util.KPI) CameraApp.getInstance().getCameraKpi().
                    endKpiRecord(CameraKpi.KPI.MR_RELEASE);
            }

            // Reached only when a recorder was held, whether or not it was released; an
            // IOException from reconnecting is only printed in debug builds.
            try {
                cameraData.mCamera.reconnect();
            } catch (IOException e) {
                if (Util.DEBUG) e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no player is held; with release false the player is reset but stays in the
     * shared data for reuse.
     */
    public static void resetPlayer(CameraHandlerThread.CameraData cameraData, boolean release) {
        if (cameraData.mPlayer != null) {
            cameraData.mPlayer.reset();
            cameraData.mPlayer.setOnCompletionListener(null);
            if (release) {
                cameraData.mPlayer.release();
                cameraData.mPlayer = null;
            }
        }
    }
}
