package com.motorola.camera.device.listeners;

/**
 * Result of a recorder call. The time is SystemClock.elapsedRealtime() in milliseconds taken at
 * the change (start, stop, pause or resume); it is null for calls without one (prepare).
 */
public interface RecorderCallbackListener extends CallableListener<Long> {

    @Override
    void onComplete(Long time);

    @Override
    void onError(Exception e);
}
