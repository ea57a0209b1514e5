/*
 * Pauses or resumes the shared media recorder through a MediaRecorderMotExt wrapper and returns
 * the time the change was made. The time comes from SystemClock.elapsedRealtime, in milliseconds
 * since boot. A MediaRecorderOperationException or any other RuntimeException comes back as the
 * result's error.
 */
package com.motorola.camera.device.callables;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.device.execption.MediaRecorderOperationException;
import com.motorola.camera.device.framework.MediaRecorderMotExt;
import com.motorola.camera.device.listeners.RecorderCallbackListener;

public class PauseRecorderCallable extends CameraCallable<Long> {

    private static final String TAG = PauseRecorderCallable.class.getSimpleName();

    //undo pause or pause
    private boolean mPause;

    public PauseRecorderCallable(boolean pause, RecorderCallbackListener callbackListener) {
        super(callbackListener);
        mPause = pause;
    }

    @Override
    public CallableReturn<Long> call() {
        if (Util.DEBUG) {
            Log.d(TAG, (mPause ? "pausing" : "resuming") + " video capture");
        }

        Long pauseTime = Long.valueOf(-1);

        // The wrapper is built around the recorder in the shared camera data for this one call.
        MediaRecorderMotExt mediaRecorderMotExt =
                new MediaRecorderMotExt(getCameraData().mRecorder);

        try {
            mediaRecorderMotExt.setPauseRecording(mPause);
            // Read after setPauseRecording returns, so the stamp marks when the pause or resume
            // took effect; elapsedRealtime keeps counting through deep sleep.
            pauseTime = SystemClock.elapsedRealtime();
        } catch (MediaRecorderOperationException mrException) {
            // The recorder's own operation failure is returned without logging; other runtime
            // failures are logged in debug builds first.
            return new CallableReturn<Long>(mrException);
        } catch (RuntimeException e) {
            if (Util.DEBUG) Log.d(TAG, "pause recorder failure: ", e);

            return new CallableReturn<Long>(e);
        }

        return new CallableReturn<Long>(pauseTime);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
