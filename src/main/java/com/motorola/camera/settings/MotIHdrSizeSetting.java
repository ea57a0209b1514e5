package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * Setting which is related to camera parameter:
 * "mot-sensor-video-hdr-supported-sizes".
 *
 * @see ISetting
 * @see Setting
 * @see CameraParamBehavior
 */
public class MotIHdrSizeSetting extends Setting<PreviewSize> {

    /** String parameter name to be used for reading */
    private static final String PARAM_NAME = "mot-sensor-video-hdr-supported-sizes";

    /**
     * Constructor
     */
    public MotIHdrSizeSetting() {
        super(AppSettings.SETTING.MOT_IHDR_SIZES);
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                // Supported sizes are filled only during initial setup; this setting has no read
                // or write step.
                setSupportedValues(PreviewSize.transformFromString(parseParameters(params, PARAM_NAME)));
            }
        });
    }

    /**
     * @see Setting#getDefaultValue()
     */
    @Override
    public PreviewSize getDefaultValue() {
        return (new PreviewSize());
    }

    /**
     * Checks whether the given size is among the supported HDR sizes.
     *
     * @param size size to check
     * @return true if supported
     */
    public boolean supports(PreviewSize size){
        // Uses the list's contains, so the result depends on PreviewSize equality; an empty
        // supported list makes every size unsupported.
        return(getSupportedValues().contains(size));
    }
}
