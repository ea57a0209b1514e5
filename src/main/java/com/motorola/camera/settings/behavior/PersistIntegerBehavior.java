/*
 * Saves an Integer setting in shared preferences; a read takes the stored int, or the setting's
 * default if none is stored, and applies it only when it appears in the supported values.
 */
package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ISetting;

public class PersistIntegerBehavior extends PersistBehavior<Integer> {
    @Override
    public void performRead(ISetting<Integer> zSetting) {
        SharedPreferences prefs = CameraApp.getInstance().getPreferences();
        Integer defaultValue = zSetting.getDefaultValue();
        // The default is unboxed for getInt, so a null default would throw.
        mPersistedValue = prefs.getInt(getKey(zSetting), defaultValue);
        // If the value fails this check, mPersistedValue still reflects storage while the setting
        // keeps its current value.
        if(zSetting.getSupportedValues().contains(mPersistedValue)) {
            zSetting.setValueFromPersist(mPersistedValue);
         } 
    }

    @Override
    public void performWrite(ISetting<Integer> zSetting, Integer zValue) {
        mPersistedValue = zValue;

        SharedPreferences prefs = CameraApp.getInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(getKey(zSetting), zValue);
        editor.apply();
    }
}
