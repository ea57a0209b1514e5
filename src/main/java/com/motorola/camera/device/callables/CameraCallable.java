package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CallableListener;
import com.motorola.camera.device.listeners.CameraListener;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of each camera call. CameraService queues it and run() executes it on the camera thread:
 * call() does the work, then the listener, if any, gets the result on the UI thread through
 * CameraApp. A RuntimeException from call() is reported to the listener as an error, so the camera
 * thread keeps serving the queue.
 */
public abstract class CameraCallable<T> {
    /**
     * Held strongly: listeners are often made inline for one call, and the queue drops the
     * callable once it has run (or when the queue is cleared on close).
     */
    protected final AtomicReference<CallableListener> mCameraListener;

    private long mBegin;

    public CameraCallable(CallableListener<?> listener) {
        mCameraListener = new AtomicReference<CallableListener>(listener);
    }

    /**
     * Runs call() on the current thread, then posts the result to the UI thread.
     */
    public void run() {
        if (Util.DEBUG && shouldLog()) {
            Log.d(getTag(), "Begin");
        }
        mBegin = SystemClock.elapsedRealtime();
        CallableReturn<T> result;
        try {
            result = call();
        } catch (RuntimeException e) {
            result = new CallableReturn<T>(e);
        }
        if (Util.DEBUG && shouldLog()) {
            Log.d(getTag(), "End (dur:" + (SystemClock.elapsedRealtime() - mBegin) + ")");
        }

        final CallableReturn<T> callableReturn = result;
        /* Callbacks run on the UI thread to avoid concurrency issues */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback(callableReturn);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void callback(CallableReturn<T> result) {
        final CallableListener listener = mCameraListener.get();
        if (result.exception != null) {
            if (shouldLogExceptions()) {
                Log.w(getTag(), "Exception in result (dur:"
                        + (SystemClock.elapsedRealtime() - mBegin) + ")", result.exception);
            }
            if (listener != null) {
                listener.onError(result.exception);
            }
        } else {
            if (Util.DEBUG && shouldLog()) {
                Log.d(getTag(), "Result success (dur:"
                        + (SystemClock.elapsedRealtime() - mBegin) + ")");
            }
            if (listener instanceof CameraListener) {
                // A CameraListener takes no value, whatever the call returns.
                ((CameraListener) listener).onComplete(null);
            } else if (listener != null) {
                listener.onComplete(result.value);
            }
        }
    }

    /**
     * Does the work on the camera thread. Failures are returned in the result.
     */
    public abstract CallableReturn<T> call();

    public abstract String getTag();

    /**
     * @return false to keep the begin/end lines of frequent calls out of the log
     */
    protected boolean shouldLog() {
        return true;
    }

    /**
     * @return false for calls whose failures are expected and need no log
     */
    protected boolean shouldLogExceptions() {
        return true;
    }

    /**
     * @return the camera state shared by all calls, the same object on every thread
     */
    protected CameraHandlerThread.CameraData getCameraData() {
        return CameraHandlerThread.getCameraData();
    }

    /**
     * @return the cached camera parameters
     * @throws IllegalAccessException when called off the camera thread
     */
    protected Camera.Parameters getCameraParameters() throws IllegalAccessException {
        if (!CameraHandlerThread.TAG.equals(Thread.currentThread().getName())) {
            throw new IllegalAccessException("Invalid thread access of Camera Parameters");
        }
        return getCameraData().mParameters;
    }

    protected static void runOnUiThread(Runnable runnable) {
        CameraApp.getInstance().postRunnable(runnable);
    }
}
