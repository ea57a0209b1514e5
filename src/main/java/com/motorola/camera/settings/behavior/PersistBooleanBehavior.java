/*
 * Saves a Boolean setting in shared preferences under the class-name key; a read loads the stored
 * value, or the setting's default if none is stored, and applies it only when supported.
 */
package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ISetting;

public class PersistBooleanBehavior extends PersistBehavior<Boolean> {
    @Override
    public void performRead(ISetting<Boolean> zSetting) {
        SharedPreferences prefs = CameraApp.getInstance().getPreferences();
        Boolean defaultValue = zSetting.getDefaultValue();
        // The default is unboxed to a primitive boolean, so it must not be null.
        mPersistedValue = prefs.getBoolean(getKey(zSetting), defaultValue);
        // A stored value no longer supported still updates mPersistedValue but leaves the setting
        // unchanged.
        if(zSetting.getSupportedValues().contains(mPersistedValue)) {
            zSetting.setValueFromPersist(mPersistedValue);
        } 
    }

    @Override
    public void performWrite(ISetting<Boolean> zSetting, Boolean zValue) {
        mPersistedValue = zValue;

        SharedPreferences prefs = CameraApp.getInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(getKey(zSetting), zValue);
        editor.apply();
    }
}
