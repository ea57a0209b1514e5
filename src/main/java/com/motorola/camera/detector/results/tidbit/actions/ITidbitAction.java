package com.motorola.camera.detector.results.tidbit.actions;

/**
 * An action offered on a tidbit, carrying the data the action works on.
 *
 * @param <T> the type of the data
 */
public interface ITidbitAction<T> {

    /**
     * @return the data linked to the action
     */
    T getData();
}
