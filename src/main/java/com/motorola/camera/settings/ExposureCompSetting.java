/*
 * Tracks exposure compensation as the camera's integer step index. The anonymous camera behavior
 * reads the index, its min and max, and the EV size of one step from Camera.Parameters, and writes
 * the index back. getExposureCompensation converts the index to EV, and onPostModeChange resets
 * the index to 0.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistMinMaxBehavior;

public class ExposureCompSetting extends Setting<Integer>
{
    private float mExposureStep;

    public ExposureCompSetting()
    {
        super(AppSettings.SETTING.EXPOSURE_COMPENSATION);
        setPersistBehavior(new PersistMinMaxBehavior());
        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId)
            {
                setValueWithoutBehavior(params.getExposureCompensation());
                setMaxValue(params.getMaxExposureCompensation());
                setMinValue(params.getMinExposureCompensation());
                // Until the first read this is 0, so getExposureCompensation returns 0 for any
                // index.
                mExposureStep = params.getExposureCompensationStep();
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId)
            {
                if (getValue() != null)
                    params.setExposureCompensation(getValue());
            }
        });
    }

    /**
     * Example: index 2 with a step of 0.1666667 gives 33.333 after multiplying by 100, which
     * rounds to 33, so the result is 0.33 EV.
     */
    public float getExposureCompensation()
    {
        // return value with only 2 digit precision
        return Math.round(getValue() * mExposureStep * 100) / 100f;
    }

    public float getExposureStep()
    {
        return mExposureStep;
    }

    @Override
    public Integer getDefaultValue()
    {
        return 0;
    }

    @Override
    public void onPostModeChange(int cameraMode, int previousMode, int cameraId)
    {
        // reset exposure to the default on mode change, unless entering mode 4 without a previous mode
        if (cameraMode != ModeSetting.MODE_PRO || previousMode != -1) {
            setValue(getDefaultValue());
        }
    }

    @Override
    public String toString()
    {
        return super.toString() + " max:" + getMaxValue()
            + " min:" + getMinValue()
            + " step:" + getExposureStep();
    }

    @Override
    public String getCheckValue()
    {
        // Reports EV rather than the raw step index.
        return String.valueOf(getExposureCompensation());
    }
}
