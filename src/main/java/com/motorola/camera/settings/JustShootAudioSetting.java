/*
 * Mirrors the "jsaudio" camera parameter with no built-in UI. The offered values are read from
 * "jsaudio-values" once at initial setup, each read copies the driver's current value without
 * behaviors, and each write sends a non-null value back. A persisted preference is applied only
 * when the supported list contains it.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.List;

/**
 * Represents Just Shoot audio capture
 * <p>
 * This setting is OEM specific and therefore has no builtin UI.
 */
public class JustShootAudioSetting extends Setting<String> {
    private static final String PARAM_KEY = "jsaudio";
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    public JustShootAudioSetting() {
        super(AppSettings.SETTING.JUST_SHOOT_AUDIO);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                // The supported list is fixed at setup; later reads update only the value.
                List<String> supportedList = parseParameters(params, PARAM_VALUES_KEY);
                setSupportedValues(supportedList);
            }

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // May store null when the driver lacks the key, and running no behaviors keeps a
                // read from triggering persistence.
                setValueWithoutBehavior(params.get(PARAM_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // With a null default and a possibly null read value, this guard keeps null out of
                // the parameters.
                if (getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });

        setPersistBehavior(new PersistStringBehavior() {
            @Override
            public void performRead(ISetting<String> setting) {
                final SharedPreferences prefs = CameraApp.getInstance().getPreferences();
                // When nothing is stored, the fallback is the current driver value, so nothing
                // changes.
                mPersistedValue = prefs.getString(getKey(setting), JustShootAudioSetting.this.getValue());
                // A stored value the current camera does not list is ignored and the driver's
                // value stays.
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
