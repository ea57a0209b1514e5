package com.motorola.camera.analytics.Attributes;

import android.os.Bundle;

/**
 * Interface for a metadata attribute
 */
public interface Attribute<T> {
    /**
     * Check if the given value is the default value
     * @param value to check
     * @return boolean true if the value is the default value
     */
    public boolean isDefault(T value);

    /**
     * Record this piece of metadata appropriately
     * @param data The Bundle to store the data in
     * @param value The value to store
     */
    public void record(Bundle data, T value);
}
