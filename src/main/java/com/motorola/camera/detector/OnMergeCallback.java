package com.motorola.camera.detector;

/**
 * Lets a detector runnable replace the result that the detector keeps for merging with later
 * frames.
 */
public interface OnMergeCallback {

    /**
     * @param mergedResult the result later frames merge with, or null to start over.
     */
    void onMergedResult(MergedResult mergedResult);
}
