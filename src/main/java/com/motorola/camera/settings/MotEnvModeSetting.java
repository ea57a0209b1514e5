/*
 * Mirrors a driver-specific environment event mode string. Each camera read refreshes both the
 * value and the supported list from the parameters, and each write sends back any non-null value;
 * the default is "off".
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * this setting will be used for the environment event mode.
 */
public class MotEnvModeSetting extends Setting<String> {
    // The parameter and it's list of supported values
    private static final String PARAM_MOT_ENV_MODE = "mot-env-event-mode";
    private static final String PARAM_MOT_ENV_MODE_VALUES = PARAM_MOT_ENV_MODE + "-values";

    public MotEnvModeSetting() {
        super(AppSettings.SETTING.MOT_ENV_MODE);
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.get(PARAM_MOT_ENV_MODE));
                setSupportedValues(parseParameters(params, PARAM_MOT_ENV_MODE_VALUES));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // Camera.Parameters.get returns null when the driver has no such key, and that
                // null is never written back.
                if (getValue() != null) {
                    params.set(PARAM_MOT_ENV_MODE, getValue());
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultValue() {
        return "off";
    }
}
