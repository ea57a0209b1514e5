package com.motorola.camera.settings;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.OverrideStringBehavior;

/**
 * Whether the camera may raise the screen brightness while it is shown ("on" or "off"). The value
 * comes from the feature configuration on each read.
 */
public class BrightnessAllowedSetting extends Setting<String>
{
    public BrightnessAllowedSetting()
    {
        super(AppSettings.SETTING.BRIGHTNESS_ALLOWED);
        setPersistBehavior(new OverrideStringBehavior(R.string.feature_brightness_allowed));
        setSupportedValues(sOnOffArray);
        setAllowedValues(sOnOffArray);
    }

    @Override
    public String getDefaultValue()
    {
        return PARAM_ON_VALUE;
    }
}
