/*
 * Saves a PreviewSize setting in shared preferences as its string form, with a separate entry for
 * each camera facing; reads parse the stored string back and apply it only when supported.
 */
package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;

public class PersistPreviewSizeBehavior extends PersistBehavior<PreviewSize> {

    @Override
    public void performRead(ISetting<PreviewSize> zSetting) {
        SharedPreferences prefs = CameraApp.getInstance().getPreferences();
        PreviewSize defaultValue = zSetting.getDefaultValue();
        String defaultString = "";
        // A null default, or one whose size is 0, falls back to an empty string, which marks "no
        // usable value" below.
        if (defaultValue != null && (defaultValue.getSize() != 0)) {
            defaultString = defaultValue.toString();
        }

        String persistedString = prefs.getString(getKey(zSetting), defaultString);
        // An empty result means nothing is stored and no default is usable, so mPersistedValue
        // becomes null and the setting is left as it is.
        if (!persistedString.isEmpty()) {
            // Parses the same string form that performWrite stores through toString.
            mPersistedValue = new PreviewSize(persistedString);

            if(zSetting.getSupportedValues().contains(mPersistedValue)) {
                zSetting.setValueFromPersist(mPersistedValue);
             } 
        } else {
            mPersistedValue = null;
        }
    }

    @Override
    public void performWrite(ISetting<PreviewSize> zSetting, PreviewSize zValue) {
        mPersistedValue = zValue;
        SharedPreferences prefs = CameraApp.getInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // zValue must not be null, because toString is called on it.
        editor.putString(getKey(zSetting), zValue.toString());
        editor.apply();
    }

    @Override
    public String getKey(ISetting<PreviewSize> zSetting) {
        AppSettings settings = CameraApp.getInstance().getSettings();
        // Appends the current camera-facing value, for example "<class name>.<facing>", so each
        // facing keeps its own preview size; the key changes whenever the facing setting changes.
        return super.getKey(zSetting) + "." + settings.getCameraFacingSetting().getValue();
    }
}
