package com.motorola.camera.device.execption;

/**
 * An exception indicating that we attempted to access a storage state for which camera is not
 * designed to handle.
 *
 */
public class DriveStateUnknownException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Carries only a cause; getMessage returns that cause's toString, or null for a null cause.
     */
    public DriveStateUnknownException(Throwable th) {
        super(th);
    }
}
