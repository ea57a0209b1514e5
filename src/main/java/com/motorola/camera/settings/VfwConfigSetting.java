package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.OverrideStringBehavior;

/**
 * Whether the vision framework configuration is sent to the background process when it connects
 * ("on" or "off"). The value comes from the feature configuration on each read.
 */
public class VfwConfigSetting extends Setting<String>
{
    public VfwConfigSetting()
    {
        super(AppSettings.SETTING.VFW_CONFIG);
        setPersistBehavior(new OverrideStringBehavior(R.string.feature_vfw_config));
        setSupportedValues(sOnOffArray);
        setAllowedValues(sOnOffArray);
    }

    @Override
    public String getDefaultValue()
    {
        boolean defaultOnOff = CameraApp.getInstance().getResources().getBoolean(
                R.bool.pref_camera_vfw_config_default);

        return defaultOnOff ? PARAM_ON_VALUE : PARAM_OFF_VALUE;
    }
}
