/*
 * Saves a String setting in shared preferences under the class-name key; reads apply the stored
 * string, or the setting's default when none is stored, only if it is supported.
 */
package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ISetting;

public class PersistStringBehavior extends PersistBehavior<String> {
    @Override
    public void performRead(ISetting<String> zSetting) {
        SharedPreferences prefs = CameraApp.getInstance().getPreferences();
        String defaultValue = zSetting.getDefaultValue();
        // With a null default and no stored entry this yields null, which then goes through the
        // supported-values check like any other value.
        mPersistedValue = prefs.getString(getKey(zSetting), defaultValue);
        if(zSetting.getSupportedValues().contains(mPersistedValue)) {
            zSetting.setValueFromPersist(mPersistedValue);
        }
    }

    @Override
    public void performWrite(ISetting<String> zSetting, String zValue) {
        mPersistedValue = zValue;

        SharedPreferences prefs = CameraApp.getInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        // Passing null for zValue stores null under the key.
        editor.putString(getKey(zSetting), zValue);
        editor.apply();
    }
}
