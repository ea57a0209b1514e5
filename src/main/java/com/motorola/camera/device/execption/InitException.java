/*
 * Checked exception built either with no detail or with a message.
 */
package com.motorola.camera.device.execption;

public class InitException extends Exception {
    public InitException() {
    }

    public InitException(String message) {
        super(message);
    }
}
