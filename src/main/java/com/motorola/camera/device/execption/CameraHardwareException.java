package com.motorola.camera.device.execption;

/**
 * An exception indicating that the underlying camera hardware has encountered an error.
 */
public class CameraHardwareException extends Exception {
    private static final long serialVersionUID = 1L;

    private String mAppHoldingCameraResource = "NOT_FOUND";

    /**
     * Always replaces the NOT_FOUND default, so getAppName returns exactly what the caller passed,
     * null included.
     */
    public CameraHardwareException(Throwable th, String appHoldingCameraResource) {
        super(th);
        mAppHoldingCameraResource = appHoldingCameraResource;
    }

    /**
     * Returns name of process which holds camera resource.
     *
     * @return string value representing name of process which holds camera resource
     */
    public String getAppName() {
        return mAppHoldingCameraResource;
    }
}
