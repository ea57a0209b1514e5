package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * Tells the camera whether a burst is running. A multi-shot sets it to "on" for the length of the
 * burst, when the camera lists that value, and restores it afterwards.
 */
public class BurstStatusSetting extends Setting<String>
{
    private static final String PARAM_KEY        = "burst-status";
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    public BurstStatusSetting()
    {
        super(AppSettings.SETTING.BURST_STATUS);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters param, int cameraId)
            {
                // Get the current setting value.
                setValueWithoutBehavior(param.get(PARAM_KEY));

                // Supported values come from the camera's list key.
                setSupportedValues(parseParameters(param, PARAM_VALUES_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters param, int cameraId)
            {
                // A null value skips the write and leaves the camera's burst state.
                if (getValue() != null)
                {
                    param.set(PARAM_KEY, getValue());
                }
            }
        });
    }

    /**
     * Used when no value has been read or set yet.
     */
    @Override
    public String getDefaultValue()
    {
        // No burst by default
        return PARAM_OFF_VALUE;
    }
}
