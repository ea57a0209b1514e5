package com.motorola.camera.device.listeners;

public interface SmoothZoomListener extends CallableEventListener<SmoothZoomListener.ZoomData> {
    /**
     * Data to be returned with the callback about the end of a smooth zoom execution.
     */
    class ZoomData {
        /**
         * Current zoom level.
         */
        public final int mValue;
        /**
         * Whether the execution of the smooth zoom has ended or not.
         */
        public final boolean mStopped;

        /**
         * Both values are fixed at construction, so each instance describes a single zoom report.
         */
        public ZoomData(int value, boolean stopped) {
            mValue = value;
            mStopped = stopped;
        }
    }
}
