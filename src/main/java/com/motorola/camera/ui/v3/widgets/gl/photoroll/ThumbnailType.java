package com.motorola.camera.ui.v3.widgets.gl.photoroll;

/**
 * What a thumbnail in the photo roll shows: nothing yet, a photo, a video, a placeholder while a
 * capture is being saved, or the lock shown in place of the gallery on a secure lock screen.
 */
public enum ThumbnailType {
    EMPTY,
    PHOTO,
    PLACE_HOLDER,
    SECURE_LOCK,
    VIDEO
}
