/*
 * Mirrors the mot-altm-mode camera parameter as a string setting. The supported list is taken
 * once, at initial setup. Each read copies the current value, and each write sends back any value
 * that is not null. Values are saved with the plain string persist behavior, and the choices are
 * limited to sAutoOnOffArray.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

/**
 * Get and set altm_mode parameter
 */
public class AltmSetting extends Setting<String>
{
    private static final String PARAM_KEY = "mot-altm-mode";
    private static final String PARAM_VALUES_KEY = "mot-altm-mode-values";

    /**
     * Constructor for this setting
     */
    public AltmSetting()
    {
        super(AppSettings.SETTING.ALTM);
        this.setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performInitialSetup(Camera.Parameters cameraParams, int cameraId)
            {
                // Unlike the read step, this runs once during setup, so the supported list is not
                // refreshed on later reads.
                AltmSetting.this.setSupportedValues(parseParameters(cameraParams, PARAM_VALUES_KEY));
            }

            @Override
            protected void performRead(Camera.Parameters cameraParams, int cameraId)
            {
                AltmSetting.this.setValueWithoutBehavior(cameraParams.get(PARAM_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters cameraParams, int cameraId)
            {
                // Null is the default, so until the camera has been read, the parameter is not
                // written.
                if (AltmSetting.this.getValue() != null)
                {
                    cameraParams.set(PARAM_KEY, AltmSetting.this.getValue());
                }
            }
        });
        this.setPersistBehavior(new PersistStringBehavior());
        // The allowed set is fixed here, independent of the supported list the camera reports
        // during setup.
        this.setAllowedValues(sAutoOnOffArray);
    }

    @Override
    public String getDefaultValue()
    {
        // The default value is gathered from the camera on startup
        return null;
    }
}
