/*
 * Callbacks for a save helper client: service connection and memory becoming free.
 */
package com.motorola.camera.saving;

public interface SaveHelperListener {
    public void onSaveImageServiceConnected();
    public void onMemoryAvailable();
}
