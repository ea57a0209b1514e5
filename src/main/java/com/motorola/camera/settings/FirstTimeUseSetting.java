/*
 * A persisted true/false flag for first-time use whose default is read from a boolean resource.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class FirstTimeUseSetting extends Setting<Boolean>
{
    public FirstTimeUseSetting()
    {
        super(AppSettings.SETTING.FIRST_TIME_USE);
        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue()
    {
        return CameraApp.getInstance().getResources().getBoolean(
                R.bool.pref_camera_first_time_use_default);
    }

    @Override
    public void setValue(Boolean value)
    {
        // The override only delegates, so setting a value behaves exactly as it does in Setting.
        super.setValue(value);
    }
}
