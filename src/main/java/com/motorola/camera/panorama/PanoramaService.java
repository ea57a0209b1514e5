/*
 * Runs all panorama work one task at a time on a single background HandlerThread. A lazily created
 * singleton starts a PanoHandlerThread and a Handler whose callback runs each PanoCallable it
 * receives as a message object. Because of this, init, capture, frame processing, preview, save
 * and cleanup run in the order they were posted. cancel() instead acts right away on the caller's
 * thread: under the thread's mLock it sets mCancelCapture and cancels any progress task that
 * PanoSaveCallable has registered.
 */
package com.motorola.camera.panorama;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

import java.nio.ByteBuffer;

public class PanoramaService {

    private static final String TAG = PanoramaService.class.getSimpleName();
    private static final int DEFAULT_MSG_TYPE = 1;

    private volatile Handler mServiceHandler;

    /**
     * State shared between the handler thread and callers of cancel(); mLock guards both
     * mCancelCapture and mReportProgressTask.
     */
    static final class PanoHandlerThread extends HandlerThread {
        boolean mCancelCapture = false;
        PanoSaveCallable.ReportProgressTask mReportProgressTask;
        final Object mLock = new Object();

        public PanoHandlerThread(String name) {
            super(name);
        }
    }

    /**
     * Holder idiom: the service and its thread are created on the first getInstance call, and
     * class initialization makes that creation happen only once.
     */
    private static final class LazyLoader {
        private static final PanoramaService INSTANCE = new PanoramaService();
    }

    private static PanoramaService getInstance() {
        return LazyLoader.INSTANCE;
    }

    private PanoramaService() {
        HandlerThread t = new PanoHandlerThread(TAG);
        t.start();
        // getLooper blocks until the new thread has prepared its looper, so the Handler below is
        // bound to a live queue.
        Looper looper = t.getLooper();

        mServiceHandler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                @SuppressWarnings("unchecked")
                PanoCallable<Void> c = (PanoCallable<Void>)msg.obj;
                // Runs the task to completion on the handler thread before the next message is
                // taken; returning true marks the message handled.
                c.run();
                return true;
            }
        });
    }

    public static void init(PreviewSize size, int frameSize, PanoListener listener) {
        getInstance().addCallable(new PanoInitCallable(size, frameSize, listener));
    }

    public static void capture(
            PreviewSize size,
            int frameSize,
            float horizontalViewAngle,
            float verticalViewAngle,
            int cameraOrientation,
            PanoCaptureListener listener) {

        getInstance().addCallable(
                new PanoCaptureCallable(
                        size,
                        frameSize,
                        horizontalViewAngle,
                        verticalViewAngle,
                        cameraOrientation,
                        listener));
    }

    public static void cleanup(PanoListener listener) {
        getInstance().addCallable(new PanoCleanupCallable(listener));
    }

    public static void getPreview(PanoGetPreviewListener listener) {
        getInstance().addCallable(new PanoGetPreviewCallable(listener));
    }

    public static void saveImage(CaptureRecord captureRecord, PanoSaveListener listener) {
        getInstance().addCallable(new PanoSaveCallable(captureRecord, listener));
    }

    public static void cancel() {
        if (Util.DEBUG) {
            Log.d(TAG, "cancel");
        }

        // The cast holds because the constructor built the looper's thread as a PanoHandlerThread.
        PanoHandlerThread t =
            (PanoHandlerThread)getInstance().mServiceHandler.getLooper().getThread();

        synchronized (t.mLock) {
            t.mCancelCapture = true;
            if (t.mReportProgressTask != null) {
                // cancel(false) does not interrupt the polling thread; its loop stops at its next
                // isCancelled check.
                t.mReportProgressTask.cancel(false);
            }
        }
    }

    static void processFrame(ByteBuffer frame, PanoListener listener) {
        getInstance().addCallable(new PanoProcessFramesCallable(frame, listener));
    }

    private void addCallable(PanoCallable r) {
        // Every task uses the same message type, and the queue keeps them in posting order.
        mServiceHandler.sendMessage(mServiceHandler.obtainMessage(DEFAULT_MSG_TYPE, r));
    }
}
