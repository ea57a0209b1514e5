/*
 * Video flip mode stored as a raw string under the "video-flip" parameter, with supported modes
 * parsed from "flip-mode-values" at initial setup. Reads copy the parameter string; writes skip a
 * null value, so the key is then left untouched. The default is null, and supports tests
 * membership in the supported list.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class VideoFlipSetting extends Setting<String> {
    public static final String PARAM_HORZ_VALUE = "flip-h";
    public static final String PARAM_VERT_VALUE = "flip-v";
    public static final String PARAM_VH_VALUE = "flip-vh";
    private static final String PARAM_KEY = "video-flip";
    private static final String PARAM_VALUES_KEY = "flip-mode-values";

    public VideoFlipSetting() {
        super(AppSettings.SETTING.VIDEO_FLIP);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                // Runs the parent setup before the supported list is replaced with the parsed flip
                // modes.
                super.performInitialSetup(params, cameraId);

                setSupportedValues(parseParameters(params, PARAM_VALUES_KEY));
            }

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // params.get returns null when the key is absent, which matches the null default.
                setValueWithoutBehavior(params.get(PARAM_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return null;
    }

    public boolean supports(String value) {
        return getSupportedValues().contains(value);
    }
}
