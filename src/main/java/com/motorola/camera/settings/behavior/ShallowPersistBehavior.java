/*
 * Keeps the value only in this instance's memory: a write records it, and a read applies it again
 * if supported; nothing reaches shared preferences.
 */
package com.motorola.camera.settings.behavior;

import com.motorola.camera.settings.ISetting;

public class ShallowPersistBehavior<T> extends PersistBehavior<T> {
    // Behavior that disallows persistence access.

    @Override
    public void performRead(ISetting<T> zSetting) {
        // Before any write mPersistedValue is null, so it is applied only if null is a supported
        // value.
        if (zSetting.getSupportedValues().contains(mPersistedValue)) {
            zSetting.setValueFromPersist(mPersistedValue);
         }
    }

    @Override
    public void performWrite(ISetting<T> zSetting, T zValue) {
        mPersistedValue = zValue;
    }
}
