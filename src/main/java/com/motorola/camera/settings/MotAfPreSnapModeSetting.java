/*
 * Mirrors a driver-specific autofocus pre-snap mode string. Each camera read takes both the
 * current value and the supported list from the parameters, and each write sends the value back
 * when it is not null.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * this setting will be used for the autofocus pre-snap mode.
 */
public class MotAfPreSnapModeSetting extends Setting<String> {
    // The parameter and it's list of supported values
    private static final String PARAM_AF_PRESNAP_MODE        = "mot-autofocus-presnap-mode";
    private static final String PARAM_AF_PRESNAP_MODE_VALUES = PARAM_AF_PRESNAP_MODE + "-values";

    public MotAfPreSnapModeSetting() {
        super(AppSettings.SETTING.MOT_AF_PRESNAP_MODE);
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.get(PARAM_AF_PRESNAP_MODE));
                setSupportedValues(parseParameters(params, PARAM_AF_PRESNAP_MODE_VALUES));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // A null value, as when the driver lacks the parameter, leaves it unset rather
                // than writing null.
                if (getValue() != null) {
                    params.set(PARAM_AF_PRESNAP_MODE, getValue());
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultValue() {
        return "on";
    }
}
