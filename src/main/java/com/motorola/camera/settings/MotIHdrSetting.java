package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * Setting which is related to camera parameter: "video-hdr"
 *
 * @see ISetting
 * @see Setting
 * @see CameraParamBehavior
 */
public class MotIHdrSetting extends Setting<String> {
    /** String parameter name to be used for reading value */
    private static final String PARAM_NAME = "video-hdr";
    /** String parameter name to be used for reading supported values */
    private static final String PARAM_VALUES = "video-hdr-values";

    /**
     * Constructor
     */
    public MotIHdrSetting() {
        super(AppSettings.SETTING.MOT_IHDR);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Holds whatever the camera reports, which is null when the "video-hdr" parameter
                // is absent.
                setValuePriv(params.get(PARAM_NAME));
                setSupportedValues(parseParameters(params, PARAM_VALUES));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // Skips the write when the read found no value, so a camera that never reported
                // the parameter is not given one.
                if (getValue() != null) {
                    params.set(PARAM_NAME, getValue());
                }
            }
        });
    }

    /**
     * @see Setting#getDefaultValue()
     */
    @Override
    public String getDefaultValue() {
        return "off";
    }
}
