package com.motorola.camera.analytics;

/**
 * Thrown when the platform check-in API that CheckinEvent reaches by reflection is absent or
 * fails. Checked, so every caller must handle a device without check-in support.
 */
public class UnsupportedException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedException() {
        super();
    }
}
