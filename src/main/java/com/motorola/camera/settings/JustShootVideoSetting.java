/*
 * Exposes a driver-specific string camera parameter as a setting. On initial camera setup the
 * supported values are parsed from the companion values parameter, each read copies the driver's
 * current value in, and each write pushes a non-null value back out. A persisted string is
 * restored only when that driver-reported list contains it.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

/**
 * this setting will be used for the just shoot video mode.
 */
public class JustShootVideoSetting extends Setting<String> {
    // The parameter and it's list of supported values
    private static final String PARAM_KEY        = "jsvideo";
    private static final String PARAM_VALUES_KEY = "jsvideo-values";

    public JustShootVideoSetting() {
        super(AppSettings.SETTING.JUST_SHOOT_VIDEO);
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                // The supported list is filled only here, so later reads refresh the value but not
                // the list.
                setSupportedValues(parseParameters(params, PARAM_VALUES_KEY));
            }

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValueWithoutBehavior(params.get(PARAM_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // A null value, which is also the default, leaves the parameter untouched instead
                // of writing null.
                if (getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });
        setPersistBehavior(new PersistStringBehavior() {
            /**
             * Set this value to the persisted setting value if it is supported
             *
             * @param setting
             *                the Setting wrapping this behavior
             */
            @Override
            public void performRead(ISetting<String> setting) {
                SharedPreferences preference = CameraApp.getInstance().getPreferences();
                mPersistedValue = preference.getString(getKey(setting), getValue());

                // A persisted value that is missing or unsupported is ignored, and the setting
                // keeps whatever value it already holds.
                if (setting.getSupportedValues().contains(mPersistedValue)) {
                    setting.setValueFromPersist(mPersistedValue);
                }
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultValue() {
        return null;
    }
}
