package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.OverrideStringBehavior;

/**
 * Wavelet noise reduction, written as the camera's denoise parameter. Bursts force "cbcr" or
 * "denoise-off" when the camera lists them. The value read from the camera is replaced by the
 * configured one, or the default, when the camera supports it.
 */
public class WnrSetting extends Setting<String>
{
    private static final String PARAM_KEY        = "denoise";
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    public WnrSetting()
    {
        super(AppSettings.SETTING.WNR);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId)
            {
                // The value and the supported list are both refreshed from the camera on every
                // read.
                setValueWithoutBehavior(params.get(PARAM_KEY));
                setSupportedValues(parseParameters(params, PARAM_VALUES_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId)
            {
                // A null value leaves the camera's noise reduction as it is.
                if (getValue() != null)
                {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });

        setPersistBehavior(new OverrideStringBehavior(R.string.feature_wnr_support));
    }

    @Override
    public String getDefaultValue()
    {
        return CameraApp.getInstance().getString(R.string.pref_camera_wnr_default);
    }
}
