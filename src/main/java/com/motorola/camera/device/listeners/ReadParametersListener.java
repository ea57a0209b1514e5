package com.motorola.camera.device.listeners;

/**
 * Completion of a parameter read, with hooks run on the camera thread just before and just after
 * the persisted settings are read.
 */
public interface ReadParametersListener extends CameraListener {

    /**
     * Called on the camera thread before the persisted settings are read.
     */
    void onPreReadSettings();

    /**
     * Called on the camera thread after the persisted settings are read.
     */
    void onPostReadSettings();
}
