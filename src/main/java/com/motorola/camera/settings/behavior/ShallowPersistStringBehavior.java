/*
 * Keeps a string setting's value in this object's memory alone: a write stores it in
 * mPersistedValue, and a read puts it back into the setting when supported.
 */
package com.motorola.camera.settings.behavior;

import com.motorola.camera.settings.ISetting;

public class ShallowPersistStringBehavior extends PersistBehavior<String> {
    // Behavior that disallows persistence access.

    @Override
    public void performRead(ISetting<String> zSetting) {
            // Until the first write mPersistedValue is null, so a read does nothing unless null is
            // supported.
            if (zSetting.getSupportedValues().contains(mPersistedValue)) {
            zSetting.setValueFromPersist(mPersistedValue);
         }
    }

    @Override
    public void performWrite(ISetting<String> zSetting, String zValue) {
        mPersistedValue = zValue;
    }
}
