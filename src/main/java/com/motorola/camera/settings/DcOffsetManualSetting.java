/*
 * Exposes the camera's manual DC offset as an integer, with max, min and step read from the
 * "-max", "-min" and "-step" keys. performInitialSetup loads the range and performRead pulls the
 * current value. performWrite sends the value back only while the range is not 0..0; both setup
 * and read use that range to mark the parameter as missing. Values are persisted through
 * PersistMinMaxBehavior.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistMinMaxBehavior;

public class DcOffsetManualSetting extends Setting<Integer>
{
    private static final String PARAM_NAME = "manual-dc-offset";
    private static final String PARAM_VALUE_MAX = "manual-dc-offset-max";
    private static final String PARAM_VALUE_MIN = "manual-dc-offset-min";
    private static final String PARAM_VALUE_STEP = "manual-dc-offset-step";

    public DcOffsetManualSetting()
    {
        super(AppSettings.SETTING.DC_OFFSET_MANUAL);
        setCameraBehavior(new DcOffsetManualCameraBehavior());
        setPersistBehavior(new PersistMinMaxBehavior());
    }

    @Override
    public Integer getDefaultValue()
    {
        return Integer.valueOf(0);
    }

    private class DcOffsetManualCameraBehavior extends CameraParamBehavior
    {
        @Override
        protected void performInitialSetup(Camera.Parameters params, int cameraId)
        {
            // A missing or non-numeric max, min or step collapses the range to
            // 0..0 with step 1. performWrite treats that range as unsupported.
            try
            {
                String max = params.get(PARAM_VALUE_MAX);
                setMaxValue(Integer.valueOf(max));
                String min = params.get(PARAM_VALUE_MIN);
                setMinValue(Integer.valueOf(min));
                String step = params.get(PARAM_VALUE_STEP);
                // Float.valueOf throws NullPointerException on null, which the catch below does
                // not handle, so a missing step is turned into a NumberFormatException to reach
                // the same fallback.
                if (step == null)
                    throw new NumberFormatException("null");
                setStepValue(Float.valueOf(step));
            }
            catch (NumberFormatException e)
            {
                setMaxValue(0);
                setMinValue(0);
                setStepValue(1.0f);
            }
        }

        @Override
        protected void performRead(Camera.Parameters params, int cameraId)
        {
            String value = params.get(PARAM_NAME);
            if (value != null)
            {
                try
                {
                    // On a non-numeric value the previous value is kept and the range is zeroed,
                    // which turns off later writes.
                    setValueWithoutBehavior(Integer.valueOf(value));
                }
                catch (NumberFormatException e)
                {
                    setMaxValue(0);
                    setMinValue(0);
                    setStepValue(1.0f);
                }
            }
            else
            {
                setMaxValue(0);
                setMinValue(0);
                setStepValue(1.0f);
            }
        }

        @Override
        protected void performWrite(Camera.Parameters params, int cameraId)
        {
            // Example: with a range of -10..10 the value is written; after a failed read the range
            // is 0..0 and the parameter is left untouched.
            if (getMaxValue() != 0 || getMinValue() != 0)
                params.set(PARAM_NAME, String.valueOf(getValue()));
        }
    }

    @Override
    public String toString()
    {
        return super.toString() + " max:" + getMaxValue()
            + " min:" + getMinValue()
            + " step:" + getStepValue();
    }
}
