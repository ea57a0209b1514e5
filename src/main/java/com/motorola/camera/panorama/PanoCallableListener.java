package com.motorola.camera.panorama;

/**
 * Receives the outcome of a panorama step on the UI thread.
 *
 * @param <T> the type of the result
 */
public interface PanoCallableListener<T> {

    void onComplete(T result);

    void onError(Exception e);
}
