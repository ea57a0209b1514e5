package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Whether the quick-draw dialog is still to be shown. Its "do not show again" check box stores
 * false.
 */
public class QuickDrawDialogSetting extends Setting<Boolean>
{
    public QuickDrawDialogSetting()
    {
        super(AppSettings.SETTING.QUICK_DRAW_DIALOG);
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
