/*
 * Boolean lock flag that never reads or writes camera parameters. Its only camera step sets it to
 * false during initial setup, so each setup clears it.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class RoiLockSetting extends Setting<Boolean>
{
    public RoiLockSetting()
    {
        super(AppSettings.SETTING.DTFE_ROI_LOCK);

        setCameraBehavior(new CameraParamBehavior()
        {

            @Override
            protected void performInitialSetup(Camera.Parameters param, int cameraId)
            {
                // Default state is OFF
                setValue(false);
            }

        });
    }

    @Override
    public Boolean getDefaultValue()
    {
        return false;
    }

}
