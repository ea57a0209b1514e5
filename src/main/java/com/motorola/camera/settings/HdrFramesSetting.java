/*
 * Mirrors the camera parameter that holds the HDR frame count. Each camera read copies both the
 * driver's current value and its list of offered values into the setting, and each write pushes a
 * non-null value back. A persisted preference is applied only when the current camera's supported
 * list contains it, so a stored value this camera does not offer leaves the driver's value in
 * place.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.List;

/**
 * Represents the number of frames to take for HDR.
 * <p>
 * This setting is OEM specific and therefore has no builtin UI.
 */
public class HdrFramesSetting extends Setting<String> {
    private static final String PARAM_KEY = "mot-hdr-frame-count";
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    public HdrFramesSetting() {
        super(AppSettings.SETTING.HDR_FRAMES);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Parameters.get returns null when the driver lacks the key, so the value can
                // become null here; storing it without behaviors avoids starting persistence or UI
                // side effects during a read.
                setValueWithoutBehavior(params.get(PARAM_KEY));

                // The supported list is refreshed on every read, not only at setup, so the persist
                // check below always tests against the camera just read.
                List<String> supportedList = parseParameters(params, PARAM_VALUES_KEY);
                setSupportedValues(supportedList);
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // Skipped when null (no driver value and a null default), so the parameter is
                // never set to null.
                if (getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });

        setPersistBehavior(new PersistStringBehavior() {
            @Override
            public void performRead(ISetting<String> setting) {
                final SharedPreferences prefs = CameraApp.getInstance().getPreferences();
                // With no stored preference, the current driver value is the fallback and is
                // simply re-applied.
                mPersistedValue = prefs.getString(getKey(setting), HdrFramesSetting.this.getValue());
                if (setting.getSupportedValues().contains(mPersistedValue)) {
                    setting.setValueFromPersist(mPersistedValue);
                }
            }
        });
    }

    /* This setting has no default value. */
    @Override
    public String getDefaultValue() {
        return null;
    }
}
