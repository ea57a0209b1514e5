package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * Setting which is related to camera parameter: "mot-sw-flash".
 *
 * @see ISetting
 * @see Setting
 * @see CameraParamBehavior
 */
public class MotSwFlashSetting extends Setting<Boolean> {

    /** String value used for reading */
    private static final String PARAM_SW_FLASH = "mot-sw-flash";

    /**
     * Constructor
     */
    public MotSwFlashSetting() {
        super(AppSettings.SETTING.MOT_SW_FLASH);
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Only the parameter's presence counts: any value reads as true and absence reads
                // as false. With no write step, the value is never sent to the camera.
                setValuePriv(params.get(PARAM_SW_FLASH) != null);
            }
        });
    }

    /**
     * @see Setting#getDefaultValue()
     * @return False Default value
     */
    @Override
    public Boolean getDefaultValue() {
        return false;
    }
}
