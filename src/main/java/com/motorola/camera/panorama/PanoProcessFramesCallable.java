/*
 * Feeds one preview frame to the shared MosaicFrameProcessor on the worker thread, then queues the
 * same array again as a camera callback buffer.
 */
package com.motorola.camera.panorama;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.device.CameraService;

import java.nio.ByteBuffer;

public class PanoProcessFramesCallable extends PanoCallable<Void>{
    private static final String TAG = PanoProcessFramesCallable.class.getSimpleName();

    private final ByteBuffer mByteBuffer;

    public PanoProcessFramesCallable(ByteBuffer byteBuffer, PanoCallableListener panoListener) {
        super(panoListener);
        mByteBuffer = byteBuffer;
    }

    @Override
    public PanoCallableReturn<Void> call() {
        // A frame that arrives after cancel is neither processed nor passed back to
        // addCallbackBuffer.
        if (isCancelled()) {
            return new PanoCallableReturn<Void>((Void) null);
        } else {
            // array() needs a heap-backed buffer and returns the whole backing array, ignoring
            // position and limit.
            final byte[] data = mByteBuffer.array();
            MosaicFrameProcessor.getInstance().processFrame(data);

            // Hand the buffer back to the camera for reuse
            CameraService.addCallbackBuffer(data, null);
            return new PanoCallableReturn<Void>((Void) null);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
