package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * The AutoTag setting is only read out of the {@link Camera.Parameters}; it is never written.
 */
public class AuTagSetting extends Setting<String>
{
    private static final String AU_TAG = "qcom-au-tag";

    public AuTagSetting()
    {
        super(AppSettings.SETTING.AU_TAG);
        this.setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performInitialSetup(Camera.Parameters cameraParams, int cameraId)
            {
                // Camera.Parameters.get returns null when the camera does not report this key,
                // which matches the null default.
                AuTagSetting.this.setValueWithoutBehavior(cameraParams.get(AU_TAG));
            }
        });
    }

    @Override
    public String getDefaultValue()
    {
        return null;
    }
}
