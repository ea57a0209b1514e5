/*
 * Integer rotation written to Camera.Parameters through setRotation on each camera write. Nothing
 * is read back, and the default is 0.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class RotationSetting extends Setting<Integer>
{
    public RotationSetting()
    {
        super(AppSettings.SETTING.ROTATION);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performWrite(Camera.Parameters param, int cameraId)
            {
                // The value is unboxed, so it must be non-null.
                param.setRotation(getValue());
            };
        });
    }

    @Override
    public Integer getDefaultValue()
    {
        return 0;
    }
}
