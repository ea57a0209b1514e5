package com.motorola.camera.saving;

import com.motorola.camera.CameraData;

/**
 * Callbacks from SaveImageService to the one who queued the work (SaveHelper).
 */
public interface SaveServiceListener {
    /**
     * The save queue has room again after a refused canSave.
     */
    public void onMemoryAvailable();

    /**
     * A file was written and registered with the media store.
     */
    public void onFileSaved(CameraData data);

    /**
     * A file could not be written or registered.
     */
    public void onFileSaveError(CameraData data);
}
