/*
 * Mirrors a string camera parameter. A read takes its current value and the supported list parsed
 * from the values key, and a write sends back any non-null value.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class QcZslSetting extends Setting<String>
{
    private static final String PARAM_ZSL        = "zsl";
    /**
     * Public, so other code can look up the same values key.
     */
    public static final String PARAM_ZSL_VALUES = "zsl-values";

    public QcZslSetting()
    {
        super(AppSettings.SETTING.QC_ZSL);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters param, int cameraId)
            {
                // Get the current setting value.
                setValuePriv(param.get(PARAM_ZSL));

                // The supported list is parsed again from the values key on every read.
                setSupportedValues(parseParameters(param, PARAM_ZSL_VALUES));
            }

            @Override
            protected void performWrite(Camera.Parameters param, int cameraId)
            {
                if (getValue() != null)
                {
                    param.set(PARAM_ZSL, getValue());
                }
            }
        });
    }

    @Override
    public String getDefaultValue()
    {
        //Disable it by default
        return "off";
    }
}
