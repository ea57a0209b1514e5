/*
 * Stores a persisted boolean whose writes notify content observers of the settings store URI when
 * the stored value differs from the new one. Every write then starts SensorService. Supported and
 * allowed values are the shared boolean array, and both states use the same icon.
 */
package com.motorola.camera.settings;

import android.content.Intent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.SensorService;
import com.motorola.camera.provider.SettingsStore;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class QuickDrawSetting extends Setting<Boolean>
{
    public QuickDrawSetting()
    {
        super(AppSettings.SETTING.QUICK_DRAW);

        setPersistBehavior(new PersistBooleanBehavior()
        {
            @Override
            public void performWrite(ISetting<Boolean> setting, Boolean value)
            {
                // Checked before super.performWrite stores the new value, while mPersistedValue
                // still holds the old one.
                if (mPersistedValue != value)
                {
                    //Broadcast the setting change to the observer.
                    CameraApp.getInstance().getContentResolver().notifyChange(SettingsStore.CONTENT_URI, null);
                }

                super.performWrite(setting, value);

                // Started on every write, whether or not the value changed.
                Intent launch = new Intent(CameraApp.getInstance().getApplicationContext(), SensorService.class);
                CameraApp.getInstance().getApplicationContext().startService(launch);
            };
        });

        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);

        addValueToIconEntry(true, 73);
        addValueToIconEntry(false, 73);
        setDefaultIcon(73);
    }

    @Override
    public Boolean getDefaultValue()
    {
        // Read from a boolean resource on each call rather than fixed in code.
        return CameraApp.getInstance().getResources().getBoolean(R.bool.pref_quick_draw_default);
    }
}
