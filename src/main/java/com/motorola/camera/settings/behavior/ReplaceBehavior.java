/*
 * Both read and write are no-ops, so the setting's value is never loaded from or saved to storage;
 * only a key, the setting's canonical class name, is supplied.
 */
package com.motorola.camera.settings.behavior;

import com.motorola.camera.settings.ISetting;

public class ReplaceBehavior<T> implements ISettingBehavior<T> {
    // Behavior that disallows persistence access.

    @Override
    public void performRead(ISetting<T> zSetting) {
        return;
    }

    @Override
    public void performWrite(ISetting<T> zSetting, T zValue) {
        return;
    }

    @Override
    public String getKey(ISetting<T> zSetting) {
        return zSetting.getClass().getCanonicalName();
    }
}
