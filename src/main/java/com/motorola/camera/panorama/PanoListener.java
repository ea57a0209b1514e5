package com.motorola.camera.panorama;

/**
 * Listener for the panorama steps without a result (init, cleanup).
 */
public interface PanoListener extends PanoCallableListener<Void> {
}
