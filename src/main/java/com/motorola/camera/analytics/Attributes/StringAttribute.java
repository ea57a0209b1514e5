package com.motorola.camera.analytics.Attributes;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Writes a string under its name only when it is non-empty and differs from the default.
 */
public class StringAttribute implements Attribute<String> {

    private final String mName;
    private final String mDefault;

    public StringAttribute(String name, String def) {
        mName = name;
        mDefault = def;
    }

    /**
     * Check if the given value is valid.
     * Currently same as checking that it's not empty.
     * @param value to check
     * @return boolean true if the value should be recorded
     */
    public boolean isValid(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Check if the given value is the same as the default that was given to this instance
     * @param value to check
     * @return boolean true if the value is the same as the default
     */
    @Override
    public boolean isDefault(String value) {
        // With a null default no value counts as default, so every non-empty value gets recorded.
        return (mDefault != null && mDefault.equals(value));
    }

    /**
     * Record the string in data, by the name given, only if it is not the default, and valid
     * @param data The Bundle to store the data in
     * @param value The value to store
     */
    @Override
    public void record(Bundle data, String value) {
        // Null or empty values are never written, even when they would differ from the default.
        if (isValid(value) && !isDefault(value)) {
            data.putString(mName, value);
        }
    }
}
