package com.motorola.camera.device.listeners;

/**
 * Result of a queued device call, delivered on the UI thread: either the call's value or the
 * exception that ended it. Base of {@link CameraListener}, {@link RecorderCallbackListener} and
 * {@link StartPreviewListener}, so the device queue can hold any of them.
 *
 * @param <T> type of the result value
 */
public interface CallableListener<T> {

    /**
     * The call succeeded.
     *
     * @param result the value of the call
     */
    void onComplete(T result);

    /**
     * The call failed.
     *
     * @param e the cause
     */
    void onError(Exception e);
}
