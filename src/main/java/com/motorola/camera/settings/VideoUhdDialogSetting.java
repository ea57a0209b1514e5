package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Whether the UHD (4K) video dialog is still to be shown. Its "do not show again" check box
 * stores false.
 */
public class VideoUhdDialogSetting extends Setting<Boolean>
{
    public VideoUhdDialogSetting()
    {
        super(AppSettings.SETTING.VIDEO_UHD_DIALOG);
        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue()
    {
        // Shown until the user asks not to see it again.
        return true;
    }
}
