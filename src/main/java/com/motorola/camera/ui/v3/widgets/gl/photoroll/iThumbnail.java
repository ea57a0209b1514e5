/*
 * Contract a photo-roll item meets so thumbnails load by its CameraData URI and queue lookups
 * match its sequence id.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.graphics.Bitmap;

import com.motorola.camera.CameraData;

public interface iThumbnail {
    void setBitmap(Bitmap bitmap, ThumbnailType type);
    boolean isPostView();
    boolean isSaveThumb();
    boolean isBestShot();
    int getSeqId();
    CameraData getCameraData();
}
