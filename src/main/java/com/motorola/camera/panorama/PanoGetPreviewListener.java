package com.motorola.camera.panorama;

import android.graphics.Bitmap;

/**
 * Listener for the panorama preview image.
 */
public interface PanoGetPreviewListener extends PanoCallableListener<Bitmap> {

    /**
     * Called instead of onComplete when the capture was cancelled.
     */
    void onCancelled();
}
