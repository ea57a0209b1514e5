/*
 * Carries either a value or an exception from a camera callable; each constructor sets one field
 * and leaves the other null.
 */
package com.motorola.camera.device.callables;

public class CallableReturn<T> {
    public final T value;
    public final Exception exception;

    public CallableReturn(T value) {
        this.value = value;
        this.exception = null;
    }

    public CallableReturn(Exception ex) {
        this.exception = ex;
        this.value = null;
    }

    public T getValue() {
        return value;
    }
    public Exception getError() {
        return exception;
    }
}
