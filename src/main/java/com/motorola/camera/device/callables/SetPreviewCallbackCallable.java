package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;

import java.nio.ByteBuffer;

/**
 * Registers a listener for preview frames, or removes it when the listener is null. Frames are
 * handed over on the camera's callback thread, as event 0 with a buffer wrapping the frame array
 * (the same array is passed back to addCallbackBuffer for reuse).
 */
public class SetPreviewCallbackCallable extends CameraCallable<Void> {
    private static final String TAG = SetPreviewCallbackCallable.class.getSimpleName();

    private final ByteBufferCallbackListener mPreviewListener;
    private final boolean mSingleShot;
    private final boolean mUseCallbackBuffer;

    /**
     * @param previewListener receives preview frames; null removes the preview callback
     * @param singleShot only the next frame is delivered
     * @param useCallbackBuffer frames are delivered in buffers added with addCallbackBuffer
     * @param listener notified after the command completes
     */
    public SetPreviewCallbackCallable(ByteBufferCallbackListener previewListener,
            boolean singleShot, boolean useCallbackBuffer, CameraListener listener) {
        super(listener);
        mPreviewListener = previewListener;
        mSingleShot = singleShot;
        mUseCallbackBuffer = useCallbackBuffer;
    }

    @Override
    public CallableReturn<Void> call() {
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        PreviewCallbackWrapper callback = (mPreviewListener == null) ? null
                : new PreviewCallbackWrapper(mPreviewListener);
        if (mUseCallbackBuffer) {
            camera.setPreviewCallbackWithBuffer(callback);
        } else if (mSingleShot) {
            camera.setOneShotPreviewCallback(callback);
        } else {
            camera.setPreviewCallback(callback);
        }
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private static class PreviewCallbackWrapper implements Camera.PreviewCallback {
        private final ByteBufferCallbackListener mListener;

        private PreviewCallbackWrapper(ByteBufferCallbackListener listener) {
            mListener = listener;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            mListener.onEventCallback(0, ByteBuffer.wrap(data != null ? data : new byte[0]));
        }
    }
}
