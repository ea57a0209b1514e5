/*
 * Checked exception that carries another throwable as its cause, nothing more.
 */
package com.motorola.camera.device.execption;

public class CameraOperationException extends Exception {
    private static final long serialVersionUID = 1L;
    public CameraOperationException(Throwable th) {
        super(th);
    }
}
