/*
 * Holds the outcome of a call(). Each constructor sets one field and nulls the other, so a null
 * value gives both fields null, which PanoGetPreviewCallable reads as cancelled.
 */
package com.motorola.camera.panorama;

public class PanoCallableReturn<T> {
    public final T value;
    public final Exception exception;

    public PanoCallableReturn(T value) {
        this.value = value;
        this.exception = null;
    }

    public PanoCallableReturn(Exception e) {
        this.exception = e;
        this.value = null;
    }

    public T getValue() {
        return value;
    }

    public Exception getError() {
        return exception;
    }
}
