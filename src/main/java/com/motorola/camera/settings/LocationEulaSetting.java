package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Whether the user has agreed to geotagging. The key is the class name, so a fresh instance (as
 * the settings provider makes) stores under the same key as the one in AppSettings.
 */
public class LocationEulaSetting extends Setting<Boolean>
{
    public LocationEulaSetting()
    {
        super(AppSettings.SETTING.GEO_LOCATION_EULA);
        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue()
    {
        return CameraApp.getInstance().getResources().getBoolean(
                R.bool.pref_camera_location_eula_default);
    }
}
