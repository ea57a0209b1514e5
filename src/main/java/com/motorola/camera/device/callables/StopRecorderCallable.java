/*
 * Stops the recorder held in the shared camera data, with the shutter sound turned off first. It
 * returns the elapsed-realtime time read just before stop(), or -1 when there is no recorder. The
 * finally block resets the recorder through CloseCameraCallable on every path, including after a
 * failed stop.
 */
package com.motorola.camera.device.callables;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.RecorderCallbackListener;

public class StopRecorderCallable extends CameraCallable<Long> {

    private static final String TAG = StopRecorderCallable.class.getSimpleName();

    public StopRecorderCallable(final RecorderCallbackListener cameraListener) {
        super(cameraListener);
    }

    @Override
    public CallableReturn<Long> call() {
        // -1 is returned only when the recorder is null, because then no time is read.
        long result = -1;

        if (Util.DEBUG) {
            Log.d(TAG, "stopping recorder");
        }

        final MediaRecorder recorder = getCameraData().mRecorder;

        getCameraData().mCamera.enableShutterSound(false);
        try {
            if (recorder != null) {
                // The time is read before stop() so the time stop() takes does not shift it.
                result = SystemClock.elapsedRealtime();
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.MR_STOP);
                recorder.stop();
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.MR_STOP);
            }
        } catch (final IllegalStateException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "stop recorder failure: " + e);
            }

            return new CallableReturn<>(e);
        } catch (final RuntimeException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "stop recorder failure: " + e);
            }

            return new CallableReturn<>(e);
        } finally {
            // finally also runs after the return inside a catch, so the reset happens before the
            // error result reaches the caller.
            CloseCameraCallable.resetRecorder(getCameraData(), true);
        }

        if (Util.DEBUG) {
            Log.d(TAG, "recorder stopped");
        }

        return new CallableReturn<>(result);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
