package com.motorola.camera.analytics.Attributes;

import android.os.Bundle;

/**
 * Writes an int under its name only when it differs from the default, so readers must treat an
 * absent key as the default.
 */
public class IntegerAttribute implements Attribute<Integer> {

    private final String mName;
    private final int mDefault;

    public IntegerAttribute(String name, int def) {
        mName = name;
        mDefault = def;
    }

    /**
     * Check if the given int is the same as the default that was given to this instance.
     * @param value to check
     * @return boolean true if the value is the same as the default
     */
    @Override
    public boolean isDefault(Integer value) {
        // The value is unboxed, so a null value throws NullPointerException.
        return (mDefault == value.intValue());
    }

    /**
     * Record the value in data, by the name given, only if it is not the default
     * @param data The Bundle to store the data in
     * @param value The value to store
     */
    @Override
    public void record(Bundle data, Integer value) {
        if (!isDefault(value)) {
            data.putInt(mName, value);
        }
    }
}
