/*
 * Takes a string setting's value from a feature-configuration resource, using the setting's
 * default when that resource gives none, and ignores writes, so the value is never persisted.
 */
package com.motorola.camera.settings.behavior;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.settings.ISetting;

public class OverrideStringBehavior extends PersistBehavior<String>
{
    private final int mOverrideResId;

    public OverrideStringBehavior(int overrideResId)
    {
        super();
        mOverrideResId = overrideResId;
    }

    @Override
    public void performRead(ISetting<String> zSetting)
    {
        String valueString = FeatureConfig.getString(mOverrideResId, zSetting.getDefaultValue());
        // An unsupported configured value leaves the setting unchanged; unlike the persisting
        // behaviors, this calls setValue rather than setValueFromPersist.
        if (zSetting.getSupportedValues().contains(valueString))
        {
            zSetting.setValue(valueString);
        }
    }

    @Override
    public void performWrite(ISetting<String> zSetting, String zValue)
    {
        //Do nothing
    }
}
