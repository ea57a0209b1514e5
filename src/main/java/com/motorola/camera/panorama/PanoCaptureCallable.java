/*
 * Starts a panorama capture session and returns at once. call() registers a progress listener on
 * the shared MosaicFrameProcessor, queues preview callback buffers and installs
 * PanoPreviewCallback, which hands each preview frame to PanoramaService.processFrame. From then
 * on, progress and completion reach the PanoCaptureListener from that progress listener, while
 * callback() reports only errors. The session lasts until other code replaces the preview callback
 * and progress listener, as PanoGetPreviewCallable does.
 */
package com.motorola.camera.panorama;

import android.hardware.Camera;
import android.util.Log;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.MeasureFrames;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;

import java.nio.ByteBuffer;

public class PanoCaptureCallable extends PanoCallable<Void> {
    private static final String TAG = PanoCaptureCallable.class.getSimpleName();

    private static final int PREVIEW_CALLBACK_BUFFER_COUNT = 2;

    private final PreviewSize mPreviewSize;
    private final int mPreviewFormat;
    private final float mHorizontalViewAngle;
    private final float mVerticalViewAngle;
    private final PanoPreviewCallback mPanoPreviewCallback = new PanoPreviewCallback();
    private final int mCameraFacing;

    public PanoCaptureCallable(PreviewSize previewSize,
                               int previewFormat,
                               float horizViewAngle,
                               float vertViewAngle,
                               int cameraFacing,
                               PanoCaptureListener cameraListener) {
        super(cameraListener);
        mPreviewSize = previewSize;
        mPreviewFormat = previewFormat;
        mHorizontalViewAngle = horizViewAngle;
        mVerticalViewAngle = vertViewAngle;
        mCameraFacing = cameraFacing;
    }

    @Override
    public PanoCallableReturn<Void> call() {

        // Decided once per call from the facing given to the constructor, then captured by the
        // listener below.
        final boolean flipHorizontal = (Camera.CameraInfo.CAMERA_FACING_FRONT == mCameraFacing);

        MosaicFrameProcessor.getInstance().setProgressListener(new MosaicFrameProcessor.ProgressListener() {
            @Override
            public void onProgress(final boolean isFinished, final float panningRateX, final float panningRateY,
                    final float progressX, final float progressY) {
                final float processedHorizontalAngle, processedVerticalAngle;
                final float processedProgressX;

                // On the front camera the horizontal rate and progress are negated.
                // Vertical values pass through unchanged.
                if (flipHorizontal) {
                    processedHorizontalAngle = -panningRateX;
                    processedVerticalAngle = panningRateY;
                    processedProgressX = -progressX;
                } else {
                    processedHorizontalAngle = panningRateX;
                    processedVerticalAngle = panningRateY;
                    processedProgressX = progressX;
                }
                if (Util.VERBOSE) {
                    Log.v(TAG, "onProgress isFinished:"+ isFinished
                            +", panningRateX:" + processedHorizontalAngle
                            +", panningRateY:" + processedVerticalAngle
                            +", progressX:" + processedProgressX
                            +", progressY:" + progressY);
                }

                // Progress is a fraction of the view angle: a progressX of 0.5 with a 60 degree
                // horizontal view angle gives 30 degrees accumulated, and on the front camera a
                // raw progressX of -0.5 also becomes +30.
                final float accumulatedHorizontalAngle = processedProgressX * mHorizontalViewAngle;
                final float accumulatedVerticalAngle = progressY * mVerticalViewAngle;
                final PanoCaptureListener listener = (PanoCaptureListener) mListener.get();
                if (listener != null) {
                    // Completion is reported straight from this listener with a null value, not
                    // posted through runOnUiThread, so it arrives on whichever thread the frame
                    // processor calls onProgress from.
                    if (isFinished) {
                        listener.onComplete(null);
                    } else {
                        // Rates are scaled the same way: a rate of 0.01 with a 60 degree angle
                        // gives a dx of 0.6 degrees.
                        final float dx = processedHorizontalAngle * mHorizontalViewAngle;
                        final float dy = processedVerticalAngle * mVerticalViewAngle;
                        listener.onProgress(accumulatedHorizontalAngle,
                                accumulatedVerticalAngle, dx, dy);
                    }
                }
            }
        });

        /* Allocate and add callback buffers to be used during the capture session */
        for (int i = 0; i < PREVIEW_CALLBACK_BUFFER_COUNT; i++) {
            // Each buffer holds one full preview frame plus the 32 spare bytes from
            // getPreviewBufSize; new arrays are made on every call, so each call adds two more.
            CameraService.addCallbackBuffer(
                    new byte[PanoInitCallable.getPreviewBufSize(mPreviewSize, mPreviewFormat)],
                    null);
        }

        CameraService.setPreviewCallback(mPanoPreviewCallback, false, true, null);
        // Success here only means the session was set up; the callback() override below ignores
        // it.
        return new PanoCallableReturn<Void>((Void)null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void callback(PanoCallableReturn<Void> result) {
        // If an exception occurred transition to an error state, otherwise just return
        if (result.exception != null) {
            PanoCallableListener listener = mListener.get();
            if (listener != null) {
                listener.onError(result.exception);
            }
        }
    }

    /**
     * Passes frames through unchanged: eventId is ignored, the second argument to processFrame is
     * always null, and MeasureFrames is given the tag on each frame.
     */
    private class PanoPreviewCallback implements ByteBufferCallbackListener {
        private MeasureFrames mMeasureFrames = new MeasureFrames();

        public PanoPreviewCallback() {
        }

        @Override
        public void onEventCallback(int eventId, ByteBuffer data) {
            PanoramaService.processFrame(data, null);

            mMeasureFrames.measure(TAG);
        }
    }
}
