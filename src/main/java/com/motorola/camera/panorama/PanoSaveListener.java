package com.motorola.camera.panorama;

/**
 * Listener for saving a panorama.
 */
public interface PanoSaveListener extends PanoCallableListener<Void> {

    /**
     * @param percentage progress of building the final image, 0 to 100
     */
    void onProgress(int percentage);

    void onCanceled();
}
