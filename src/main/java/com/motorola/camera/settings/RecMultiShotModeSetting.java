/*
 * Reads a camera-recommended multishot mode string from Camera.Parameters. There is no write step,
 * so the value only reports what the camera suggests. A missing parameter falls back to "0", the
 * default.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class RecMultiShotModeSetting extends Setting<String>
{
    private static final String PARAM_REC_MULTISHOT_MODE = "recommended-multishot-mode";

    /**
     * Mode strings the camera may report; only PARAM_MODE_0 is used here, as the default.
     */
    public static final String PARAM_MODE_0 = "0";
    public static final String PARAM_MODE_1 = "1";
    public static final String PARAM_MODE_2 = "2";
    public static final String PARAM_MODE_3 = "3";

    public RecMultiShotModeSetting()
    {
        super(AppSettings.SETTING.REC_MULTI_SHOT_MODE);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters param, int cameraId)
            {
                String recommendedMode = param.get(PARAM_REC_MULTISHOT_MODE);

                // Currently used camera runs on single shot mode
                if (recommendedMode == null)
                {
                    setValueWithoutBehavior(getDefaultValue());
                }
                else
                {
                    setValueWithoutBehavior(recommendedMode);
                }
            }
        });
    }

    @Override
    public String getDefaultValue()
    {
        return PARAM_MODE_0;
    }
}
