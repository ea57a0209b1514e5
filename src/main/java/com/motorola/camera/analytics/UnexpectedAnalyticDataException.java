package com.motorola.camera.analytics;

/**
 * Defines a exception   defining any unexpected analytic data.
 */
public class UnexpectedAnalyticDataException extends RuntimeException {

    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it.
     */
    public UnexpectedAnalyticDataException(String message) {
        super(message);
    }
}
