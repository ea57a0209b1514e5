/*
 * Maps a string-valued camera parameter, read and written through raw Camera.Parameters keys, and
 * persists the chosen value in shared preferences. A camera read takes the current value and the
 * supported list, parsed from the companion values key. A persist read applies the stored value
 * only when it is in that supported list. The persist read therefore depends on supported values
 * having been set before it runs.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

public class QCCDSModeSetting extends Setting<String>
{
    private static final String PARAM_KEY        = "cds-mode";
    private static final String PARAM_VALUES_KEY = "cds-mode-values";

    public QCCDSModeSetting()
    {
        super(AppSettings.SETTING.QC_CDS);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters param, int cameraId)
            {
                // Get the current setting value.
                setValueWithoutBehavior(param.get(PARAM_KEY));

                // Get the supported CDS mode list.
                setSupportedValues(parseParameters(param, PARAM_VALUES_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters param, int cameraId)
            {
                // A null value, which is the default, leaves the parameter untouched, so the
                // camera keeps its own setting.
                if (getValue() != null)
                {
                    param.set(PARAM_KEY, getValue());
                }
            }
        });

        setPersistBehavior(new PersistStringBehavior()
        {
            @Override
            public void performRead(ISetting<String> setting)
            {
                SharedPreferences  sp = CameraApp.getInstance().getPreferences();
                // Reads the stored string, falling back to getValue() when nothing is stored under
                // the setting's key.
                mPersistedValue  = sp.getString(getKey(setting), getValue());

                // Only apply the persisted value if the camera supports it.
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
        // Null until a camera read supplies the camera's value.
        return null;
    }
}
