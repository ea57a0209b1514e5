/*
 * A persisted on/off string setting with no camera behavior, offering only "on" and "off" and
 * defaulting to "on".
 */
package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistStringBehavior;

public class FaceDetectSetting extends Setting<String>
{

    public FaceDetectSetting()
    {
        super(AppSettings.SETTING.FACE_DETECT);
        setPersistBehavior(new PersistStringBehavior());
        setSupportedValues(sOnOffArray);
    }

    @Override
    public String getDefaultValue()
    {
        return "on";
    }

}
