package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Whether the quick-draw tutorial feedback is still to be shown. The idle routing enters
 * TUTORIAL_FEEDBACK while this is true, and that state clears it.
 */
public class ActionsQdTutorialSetting extends Setting<Boolean>
{
    public ActionsQdTutorialSetting()
    {
        super(AppSettings.SETTING.ACTIONS_QD_TUTORIAL);
        setPersistBehavior(new PersistBooleanBehavior());
        setSupportedValues(sBooleanArray);
    }

    /**
     * The feedback only follows a quick-draw tutorial, so nothing is pending on a fresh install.
     */
    @Override
    public Boolean getDefaultValue()
    {
        return false;
    }
}
