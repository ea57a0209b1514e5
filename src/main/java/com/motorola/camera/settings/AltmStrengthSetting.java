/*
 * Mirrors an integer strength camera parameter together with its min, max and step, all parsed
 * from the parameters on each read. A min and max of both 0 mark the parameter as unavailable, and
 * writes are skipped in that state. Values are saved through the min/max persist behavior.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistMinMaxBehavior;

public class AltmStrengthSetting extends Setting<Integer>
{
    private static final String PARAM_NAME = "mot-altm-strn";

    private static final String PARAM_VALUE_MIN = "mot-altm-strn-min";
    private static final String PARAM_VALUE_MAX = "mot-altm-strn-max";
    private static final String PARAM_VALUE_STEP = "mot-altm-strn-step";

    public AltmStrengthSetting()
    {
        super(AppSettings.SETTING.ALTM_STRENGTH);
        this.setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters cameraParams, int cameraId)
            {
                // Holds whichever raw string is being parsed; it is reused for each key in turn.
                String value = null;

                try
                {
                    value = cameraParams.get(PARAM_NAME);
                    if (value != null)
                    {
                        // The value is set before the range keys are parsed, so if a later key is
                        // missing or malformed, the value stays set while min and max fall back to
                        // 0 in the catch.
                        AltmStrengthSetting.this.setValueWithoutBehavior(Integer.valueOf(value));

                        value = cameraParams.get(PARAM_VALUE_MAX);
                        AltmStrengthSetting.this.setMaxValue(Integer.valueOf(value));

                        value = cameraParams.get(PARAM_VALUE_MIN);
                        AltmStrengthSetting.this.setMinValue(Integer.valueOf(value));

                        value = cameraParams.get(PARAM_VALUE_STEP);
                        // String.valueOf turns a null into the text "null", which Float.valueOf
                        // rejects with NumberFormatException; Integer.valueOf(null) above throws
                        // the same exception, so a missing key lands in the catch.
                        AltmStrengthSetting.this.setStepValue(Float.valueOf(String.valueOf(value)));
                    }
                    else
                    {
                        // Param not supported
                        AltmStrengthSetting.this.setMaxValue(0);
                        // A min and max of 0 with a step of 1 are the marker values that
                        // performWrite checks before writing.
                        AltmStrengthSetting.this.setMinValue(0);
                        AltmStrengthSetting.this.setStepValue((float)1);
                    }
                }
                catch (final NumberFormatException e)
                {
                    // Parameter may not be supported, set default values.
                    AltmStrengthSetting.this.setMaxValue(0);
                    // Same marker values as the missing-parameter branch, so a malformed range and
                    // an absent parameter are handled alike.
                    AltmStrengthSetting.this.setMinValue(0);
                    AltmStrengthSetting.this.setStepValue((float)1);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters cameraParams, int cameraId)
            {
                // Example: if the camera reported min 0 and max 0, nothing is written; with min 0
                // and max 100, a value of 40 is sent as the string "40".
                if (AltmStrengthSetting.this.getMaxValue() != 0 || AltmStrengthSetting.this.getMinValue() != 0)
                {
                    cameraParams.set(PARAM_NAME, String.valueOf(AltmStrengthSetting.this.getValue()));
                }
            }
        });
        this.setPersistBehavior(new PersistMinMaxBehavior());
    }

    @Override
    public Integer getDefaultValue()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        // Adds the range to the base description, giving text ending in a form such as " max:100
        // min:0 step:1.0".
        return super.toString() + " max:" + String.valueOf(this.getMaxValue())
                + " min:" + String.valueOf(this.getMinValue())
                + " step:" + this.getStepValue();
    }
}
