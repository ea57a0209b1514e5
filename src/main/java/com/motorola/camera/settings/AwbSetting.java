/*
 * Mirrors the mot-awb-calibration camera parameter as a string setting. The supported list is
 * parsed once, at initial setup. Each read copies the current value, and each write sends back any
 * value that is not null. Restoring from preferences keeps a stored string only if it appears in
 * the supported list.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

/**
 * Provide internal access to the AWB parameters
 */
public class AwbSetting extends Setting<String>
{
    private static final String PARAM_KEY = "mot-awb-calibration";
    private static final String PARAM_VALUES_KEY = "mot-awb-calibration-values";

    /**
     * Constructor for this setting
     */
    public AwbSetting()
    {
        super(AppSettings.SETTING.AWB_SETTING);
        this.setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performInitialSetup(Camera.Parameters cameraParams, int cameraId)
            {
                // Filled during setup only; the persist read below checks stored strings against
                // this list.
                AwbSetting.this.setSupportedValues(parseParameters(cameraParams,
                        PARAM_VALUES_KEY));
            }

            @Override
            protected void performRead(Camera.Parameters cameraParams, int cameraId)
            {

                // Sets the value directly, bypassing the persist behavior, so reading the camera
                // does not save anything.
                AwbSetting.this.setValueWithoutBehavior(cameraParams.get(PARAM_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters cameraParams, int cameraId)
            {
                // Null is the default, so nothing is written until a value exists.
                if (AwbSetting.this.getValue() != null)
                {
                    cameraParams.set(PARAM_KEY, AwbSetting.this.getValue());
                }
            }
        });
        this.setPersistBehavior(new PersistStringBehavior()
        {
            @Override
            public void performRead(ISetting<String> setting)
            {
                SharedPreferences prefs = CameraApp.getInstance().getPreferences();
                // The current value is the fallback, so with no stored key the value is left
                // unchanged.
                mPersistedValue = prefs.getString(getKey(setting), AwbSetting.this.getValue());
                // Stored strings the camera does not list are ignored, and the camera's current
                // value is kept.
                if (setting.getSupportedValues().contains(mPersistedValue))
                {
                    setting.setValueFromPersist(mPersistedValue);
                }
            }
        });
    }

    @Override
    public String getDefaultValue()
    {
        // This is instantiated on the first query from camera.
        return null;
    }
}
