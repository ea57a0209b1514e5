package com.motorola.camera.device.listeners;

/**
 * Result of starting the preview.
 */
public interface StartPreviewListener extends CallableListener<StartPreviewListener.StartPreviewData> {

    /**
     * What the preview was started with.
     */
    class StartPreviewData {
        /**
         * Clockwise rotation in degrees (0, 90, 180 or 270) applied to the preview for display.
         */
        public final int mDisplayOrientation;

        public StartPreviewData(int displayOrientation) {
            mDisplayOrientation = displayOrientation;
        }
    }

    @Override
    void onComplete(StartPreviewData result);

    @Override
    void onError(Exception e);
}
