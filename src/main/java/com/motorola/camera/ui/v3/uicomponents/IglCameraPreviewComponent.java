package com.motorola.camera.ui.v3.uicomponents;

import android.graphics.SurfaceTexture;

import com.motorola.camera.EventListener;

/**
 * What the GL preview surface view needs from the component hosting it: the event bus, plus the
 * hand-over of the camera preview's SurfaceTexture once GL has created it.
 */
public interface IglCameraPreviewComponent extends EventListener {

    /**
     * @param surfaceTexture the texture the camera preview is drawn into; may be null.
     */
    public void setSurface(SurfaceTexture surfaceTexture);
}
