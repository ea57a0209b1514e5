package com.motorola.camera.device.execption;

/**
 * Provide indication that the camera hardware is disabled.
 */
public class CameraDisabledException extends Exception {
    /**
     * Fixed serial version; the class adds no fields or constructors, so only the default
     * message-less form exists.
     */
    private static final long serialVersionUID = 1L;
}
