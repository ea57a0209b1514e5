/*
 * Saves a VideoFormat setting in shared preferences as text, with one entry for each camera
 * facing; reads rebuild the format from that text and apply it only when supported.
 */
package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;

public class PersistVideoSizeBehavior extends PersistBehavior<VideoFormat> {

    @Override
    public void performRead(ISetting<VideoFormat> zSetting) {
        SharedPreferences prefs = CameraApp.getInstance().getPreferences();

        VideoFormat defaultValue = zSetting.getDefaultValue();
        String defaultString = "";
        // A missing default, or one with size 0, becomes an empty string and is never stored as a
        // fallback.
        if (defaultValue != null && (defaultValue.getSize() != 0)) {
            defaultString = defaultValue.toString();
        }

        String persistedString = prefs.getString(getKey(zSetting), defaultString);
        // An empty string means there is no stored or default format, so mPersistedValue is
        // cleared and the setting is not changed.
        if (!persistedString.isEmpty()) {
            // Rebuilds the format from the text that performWrite wrote using toString.
            mPersistedValue = new VideoFormat(persistedString);

            if(zSetting.getSupportedValues().contains(mPersistedValue)) {
                zSetting.setValueFromPersist(mPersistedValue);
             }
        } else {
            mPersistedValue = null;
        }
    }

    @Override
    public void performWrite(ISetting<VideoFormat> zSetting, VideoFormat zValue) {
        mPersistedValue = zValue;

        SharedPreferences prefs = CameraApp.getInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        // Calls toString on zValue, so a null value cannot be written.
        editor.putString(getKey(zSetting), zValue.toString());
        editor.apply();
    }

    @Override
    public String getKey(ISetting<VideoFormat> zSetting) {
        AppSettings settings = CameraApp.getInstance().getSettings();
        // The key carries the current facing value as a suffix, so front and back cameras store
        // video formats separately; read and write must both happen with the same facing selected.
        return super.getKey(zSetting) + "." + settings.getCameraFacingSetting().getValue();
    }
}
