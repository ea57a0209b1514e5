/*
 * A true/false flag that depends on the API level: below M it is persisted and defaults to true;
 * on M and later no persist behavior is set here and it defaults to false.
 */
package com.motorola.camera.settings;

import android.os.Build;

import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

public class FirstTimeDtfeSetting extends Setting<Boolean>
{
    public FirstTimeDtfeSetting()
    {
        super(AppSettings.SETTING.FIRST_TIME_DTFE_USE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            setPersistBehavior(new PersistBooleanBehavior());
        }
        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

}
