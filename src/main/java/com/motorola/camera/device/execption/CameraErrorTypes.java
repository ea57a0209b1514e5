package com.motorola.camera.device.execption;

/**
 * Type of primary errors shared with logging.
 */
public enum CameraErrorTypes {
    //add backward compatabile camera errors types here
    /**
     * Camera opened error, indicating that a camera HAL open event failed.
     */
    CAMERA_OPEN_ERROR("CAMERA_OPEN"),

    /**
     * Camera disabled error, indicating that the camera HAL returned an error indicating the
     * camera hardware is disabled.
     */
    CAMERA_DISABLED_ERROR("CAMERA_DISABLED"),

    /**
     * Camera error unknown, indicating that camera encountered a CAMERA_ERROR_UNKNOWN error.
     */
    CAMERA_ERROR_UNKNOWN("UNKNOWN"),

    /**
     * Camera error server died, indicating that camera HAL has died.
     */
    CAMERA_ERROR_SERVER_DIED("CAMERA_SERVER_DIED"),

    /**
     * Video record start error, indicating that camera HAL received an error during the start recording event.
     */
    VID_REC_START_ERR("VID_REC_START_ERR");

    /**
     * Logging label, which differs from the constant name: CAMERA_OPEN_ERROR is logged as
     * CAMERA_OPEN.
     */
    private final String mName;

    CameraErrorTypes(String type) {
        mName = type;
    }

    /**
     * Returns the logging label, not name(), so text matched against logs must use this value.
     */
    public String getName() {
        return mName;
    }
}
