/*
 * Starts the MediaRecorder held in the shared camera data and returns the elapsed-realtime time
 * read just after start() succeeds. Before starting, one wrapper is registered as both the info
 * and the error listener. It forwards recorder status to the RecorderStatusListener, tagged with
 * the INFO or ERROR type ordinal. If start() throws a RuntimeException, the recorder is reset
 * through CloseCameraCallable and the exception is returned in place of a time. KPI timing around
 * start() happens only when Util.KPI is set.
 */
package com.motorola.camera.device.callables;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.RecorderCallbackListener;
import com.motorola.camera.device.listeners.RecorderStatusListener;

public class StartRecorderCallable extends CameraCallable<Long> {

    private static final String TAG = StartRecorderCallable.class.getSimpleName();

    /**
     * May be null; the wrapper then drops info and error events instead of forwarding them.
     */
    private RecorderStatusListener mStatusListener;

    public StartRecorderCallable(final RecorderStatusListener statusListener, final
    RecorderCallbackListener recorderListener) {
        super(recorderListener);

        mStatusListener = statusListener;
    }

    @Override
    public CallableReturn<Long> call() {
        // The 0 is never returned: success overwrites it and failure returns early.
        long result = 0;

        final CameraHandlerThread.CameraData cameraData = getCameraData();

        if (Util.DEBUG) {
            Log.d(TAG, "starting video capture");
        }

        final MediaRecorder recorder = cameraData.mRecorder;
        final RecorderStatusWrapper statusWrapper = new RecorderStatusWrapper(mStatusListener);

        // Both listeners are set before start() so events from the start of recording reach the
        // wrapper.
        recorder.setOnInfoListener(statusWrapper);
        recorder.setOnErrorListener(statusWrapper);

        try {
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.MR_START);
            }
            recorder.start();
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.MR_START);
            }
            // This is a monotonic clock, so a caller can subtract it from a later elapsedRealtime
            // value. For example, a start at 10000 and a stop at 25000 give 15000 ms.
            result = SystemClock.elapsedRealtime();
        } catch (RuntimeException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "start recorder failure", e);
            }

            // The reset runs before the error is returned, so the caller sees the failure only
            // after the recorder has been reset.
            CloseCameraCallable.resetRecorder(getCameraData(), true);

            return new CallableReturn<>(e);
        }

        return new CallableReturn<>(result);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private class RecorderStatusWrapper implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
        private final RecorderStatusListener mListener;

        public RecorderStatusWrapper(RecorderStatusListener listener) {
            mListener = listener;
        }

        @Override
        public void onInfo(final MediaRecorder mr, final int what, final int extra) {
            if (mListener != null) {
                // The ordinal tells INFO apart from ERROR, and the what and extra codes pass
                // through unchanged.
                mListener.onEventCallback(RecorderStatusListener.RecorderStatus.TYPE.INFO.ordinal(), new
                        RecorderStatusListener.RecorderStatus(what, extra));
            }
        }

        @Override
        public void onError(final MediaRecorder mr, final int what, final int extra) {
            if (mListener != null) {
                mListener.onEventCallback(RecorderStatusListener.RecorderStatus.TYPE.ERROR.ordinal(), new
                        RecorderStatusListener.RecorderStatus(what, extra));
            }
        }
    }
}
