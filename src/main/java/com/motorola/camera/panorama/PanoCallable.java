/*
 * Base class for panorama work units. run() calls the subclass's call() on the current thread and
 * logs how long it took. It then posts callback() to the UI thread through CameraApp, where the
 * result goes to the listener's onError or onComplete. The listener is held only weakly, so once
 * it has been collected the result is dropped silently. mBegin is set in run() and read again in
 * callback(), so the logged callback duration includes the time spent waiting in the UI queue.
 */
package com.motorola.camera.panorama;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.lang.ref.WeakReference;

public abstract class PanoCallable<T> {
    /**
     * Raw listener type, so each subclass casts it to its own listener interface when it needs
     * extra methods.
     */
    protected final WeakReference<PanoCallableListener> mListener;

    private long mBegin;

    public PanoCallable(PanoCallableListener panoListener) {
        mListener = new WeakReference<PanoCallableListener>(panoListener);
    }

    /**
     * The default implementation in PanoCallable will measure the time that
     * call() takes and post the result on the UI thread
     */
    public void run() {
        if (Util.DEBUG) {
            Log.d(getTag(), "Begin");
        }
        mBegin = SystemClock.elapsedRealtime();
        final PanoCallableReturn<T> result = call();
        if (Util.DEBUG) {
            Log.d(getTag(), "End (dur:" + (SystemClock.elapsedRealtime() - mBegin) + ")");
        }

        /* Callbacks should run on UI thread to avoid concurrency issues */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback(result);
            }
        });
    }

    /**
     * Should generally not need to child class to override this method
     */
    public void callback(PanoCallableReturn<T> result) {
        final long callbackEnd = SystemClock.elapsedRealtime() - mBegin;

        PanoCallableListener<T> listener = mListener.get();
        // The exception is checked first; a result whose value and exception are both null still
        // counts as success and reaches onComplete(null).
        if (result.exception != null) {
            if (shouldLogExceptions()) {
                Log.w(getTag(), "Exception in result (dur:" + callbackEnd + ")", result.exception);
            }
            if (listener != null) {
                listener.onError(result.exception);
            }
        } else {
            if (Util.DEBUG) {
                Log.d(getTag(), "Result success (dur:" + callbackEnd + ")");
            }
            if (listener != null) {
                listener.onComplete(result.value);
            }
        }
    }

    public abstract PanoCallableReturn<T> call();

    public abstract String getTag();

    protected static void runOnUiThread(Runnable runnable) {
        CameraApp.getInstance().postRunnable(runnable);
    }

    protected boolean isCancelled() {
        // The cast throws ClassCastException unless the caller runs on a
        // PanoramaService.PanoHandlerThread; the lock pairs with PanoInitCallable, which clears
        // the same flag under it.
        final PanoramaService.PanoHandlerThread handlerThread =
                (PanoramaService.PanoHandlerThread) Thread.currentThread();
         synchronized (handlerThread.mLock) {
             return handlerThread.mCancelCapture;
         }
    }

    /**
     * Hook that lets a subclass silence the warning log; onError is delivered either way.
     */
    protected boolean shouldLogExceptions() {
        return true;
    }
}
