/*
 * Mirrors the mot-af-calibration camera parameter as a string setting. Each camera read copies the
 * current value and the supported list out of the parameters. Each write sends back any value that
 * is not null. Restoring from preferences accepts a stored string only when the camera lists it as
 * supported.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

/**
 * Provide internal access to the AF parameters
 */
public class AfSetting extends Setting<String>
{
    private static final String PARAM_KEY = "mot-af-calibration";
    private static final String PARAM_VALUES_KEY = "mot-af-calibration-values";

    /**
     * Constructor for this setting
     */
    public AfSetting()
    {
        super(AppSettings.SETTING.AF_SETTING);
        this.setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters cameraParams, int cameraId)
            {
                // The supported list is refreshed here on every read, not in an initial-setup
                // step, so it tracks the parameters most recently read.
                AfSetting.this.setValueWithoutBehavior(cameraParams.get(PARAM_KEY));
                AfSetting.this.setSupportedValues(parseParameters(cameraParams, PARAM_VALUES_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters cameraParams, int cameraId)
            {
                // Null is the default, so until a value has been read or set the parameter is left
                // as the camera has it.
                if (AfSetting.this.getValue() != null)
                {
                    cameraParams.set(PARAM_KEY, AfSetting.this.getValue());
                }
            }
        });
        this.setPersistBehavior(new PersistStringBehavior()
        {
            @Override
            public void performRead(ISetting<String> setting)
            {
                SharedPreferences prefs = CameraApp.getInstance().getPreferences();
                // The current value is the fallback, so when no key is stored the setting is
                // restored to the value it already holds.
                mPersistedValue = prefs.getString(getKey(setting), AfSetting.this.getValue());
                // A stored value that the camera does not list is ignored, and the value read from
                // the camera stays in place.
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
