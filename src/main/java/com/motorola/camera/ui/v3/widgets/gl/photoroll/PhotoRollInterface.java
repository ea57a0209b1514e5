package com.motorola.camera.ui.v3.widgets.gl.photoroll;

/**
 * What a thumbnail may ask of the photo roll that holds it.
 */
public interface PhotoRollInterface {
    /**
     * Lay the thumbnails out again, e.g. after one of them changed its size.
     */
    void requestRelayout();
}
