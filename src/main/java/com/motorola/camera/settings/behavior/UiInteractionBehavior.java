/*
 * Read and write do nothing, so the value is neither loaded nor saved here; getKey returns the
 * setting's canonical class name.
 */
package com.motorola.camera.settings.behavior;

import com.motorola.camera.settings.ISetting;

public class UiInteractionBehavior<T> implements ISettingBehavior<T> {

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
