package com.motorola.camera.settings;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.OverrideStringBehavior;

/**
 * Whether the HUD shows memory statistics ("on" or "off"). The value comes from the feature
 * configuration on each read.
 */
public class MemoryStatsSetting extends Setting<String>
{
    public MemoryStatsSetting()
    {
        super(AppSettings.SETTING.MEMORY_STATS);
        setPersistBehavior(new OverrideStringBehavior(R.string.feature_memory_stats));
        setSupportedValues(sOnOffArray);
        setAllowedValues(sOnOffArray);
    }

    @Override
    public String getDefaultValue()
    {
        return PARAM_OFF_VALUE;
    }
}
