package com.motorola.camera.device.listeners;

/**
 * Completion of a queued device call that returns no value. The result passed to onComplete is
 * always null.
 */
public interface CameraListener extends CallableListener<Void> {

    @Override
    void onComplete(Void result);

    @Override
    void onError(Exception e);
}
