package com.motorola.camera.settings;

/**
 * The last lux level reported by the environment callback. It lives in memory only.
 */
public class LuxValueSetting extends Setting<Integer>
{
    public LuxValueSetting()
    {
        super(AppSettings.SETTING.LUX);
        // Every lux report would otherwise log a line.
        mLogging = false;
    }

    @Override
    public Integer getDefaultValue()
    {
        // Non-null, so the check value always parses as an integer.
        return 0;
    }
}
