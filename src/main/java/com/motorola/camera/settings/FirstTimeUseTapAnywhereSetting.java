/*
 * A persisted flag limited to true and false, whose default is read from the
 * pref_camera_first_time_use_tap_anywhere_default boolean resource.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Setting used to track first time use of the tap anywhere feature.
 */
public class FirstTimeUseTapAnywhereSetting extends Setting<Boolean>
{

    public FirstTimeUseTapAnywhereSetting()
    {
        super(AppSettings.SETTING.FIRST_TIME_USE_ANYWHERE);
        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue()
    {
        return CameraApp.getInstance().getResources().getBoolean(
                R.bool.pref_camera_first_time_use_tap_anywhere_default);
    }

}
