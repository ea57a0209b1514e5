/*
 * Reads a string camera parameter into the setting on each camera read, using "on" when the camera
 * does not report it. No write step is defined, so the value is only reported.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class ResetRoiSetting extends Setting<String>
{
    private static final String RESET_ROI_PARAM  = "reset-roi";

    public ResetRoiSetting()
    {
        super(AppSettings.SETTING.RESET_ROI_SETTING);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters param, int cameraId)
            {
                String resetRoi = param.get(RESET_ROI_PARAM);

                // Fall back to "on" when the camera doesn't report the parameter
                if (resetRoi == null)
                {
                    setValueWithoutBehavior("on");
                }
                else
                {
                    setValueWithoutBehavior(resetRoi);
                }
            }
        });
    }

    @Override
    public String getDefaultValue()
    {
        // Matches the "on" used as the read fallback.
        return "on";
    }
}
