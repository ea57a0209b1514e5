/*
 * A persisted true/false flag whose default comes from the
 * pref_camera_first_time_panorama_use_default resource rather than being fixed in code.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class FirstTimePanoramaUseSetting extends Setting<Boolean>
{
    public FirstTimePanoramaUseSetting()
    {
        super(AppSettings.SETTING.FIRST_TIME_PANORAMA_USE);
        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue()
    {
        return CameraApp.getInstance().getResources().getBoolean(
                R.bool.pref_camera_first_time_panorama_use_default);
    }
}
