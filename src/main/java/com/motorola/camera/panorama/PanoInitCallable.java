/*
 * Prepares a new capture on the worker thread. It clears the cancel flag left by a previous
 * session, then sets up MosaicFrameProcessor with the preview dimensions and frame buffer size and
 * resets it. getPreviewBufSize() is also used by PanoCaptureCallable, so the processor and the
 * camera callback buffers use the same frame size.
 */
package com.motorola.camera.panorama;

import android.graphics.PixelFormat;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.PreviewSize;

public class PanoInitCallable extends PanoCallable<Void> {
    private static final String TAG = PanoInitCallable.class.getSimpleName();

    private final PreviewSize mPreviewSize;
    private final int mPreviewFormat;

    public PanoInitCallable(PreviewSize previewSize,
                            int previewFormat,
                            PanoListener initParamsListener) {
        super(initParamsListener);

        mPreviewSize = previewSize;
        mPreviewFormat = previewFormat;
    }

    @Override
    public PanoCallableReturn<Void> call() {
        // Reset the cancel flag on the handler thread
        final PanoramaService.PanoHandlerThread handlerThread =
                (PanoramaService.PanoHandlerThread) Thread.currentThread();
        synchronized (handlerThread.mLock) {
            handlerThread.mCancelCapture = false;
        }

        MosaicFrameProcessor.getInstance().initialize(mPreviewSize.width,
                                        mPreviewSize.height,
                                        getPreviewBufSize(mPreviewSize, mPreviewFormat));

        MosaicFrameProcessor.getInstance().reset();
        return new PanoCallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /** Queries the size of the required preview buffer.
     *
     * @return Returns the size of the required preview buffer.
     */
    static int getPreviewBufSize(PreviewSize previewSize, int previewFormat) {

        // Frame size plus 32 extra bytes
        PixelFormat pixelInfo = new PixelFormat();
        PixelFormat.getPixelFormatInfo(previewFormat, pixelInfo);
        // Example: 640x480 NV21 at 12 bits per pixel gives 640*480*12/8 = 460800, plus 32 = 460832
        // bytes; integer division drops any fractional byte.
        return (previewSize.width * previewSize.height * pixelInfo.bitsPerPixel / 8) + 32;
    }
}
