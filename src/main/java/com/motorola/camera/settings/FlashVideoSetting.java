/*
 * Video flash setting that allows only torch and off. It is always backed by the hardware flash
 * setting and defaults to off.
 */
package com.motorola.camera.settings;

import java.util.Arrays;
import java.util.List;

/**
 * FlashVideoSetting
 * Torch/off flash setting in video mode.
 *
 */
public class FlashVideoSetting extends FlashOnSetting {
    public static final List<String> sTorchOff = Arrays.asList(PARAM_TORCH_VALUE, "off");


    public FlashVideoSetting() {
        setAllowedValues(sTorchOff);
    }


    @Override
    protected void readSupportedValues() {
        // Set to HW_TYPE on every read, so the camera value is always copied from the hardware
        // setting.
        mType = HW_TYPE;
        setSupportedValues(getHwSetting().getSupportedValues());
    }


    @Override
    public String getDefaultValue() {
        return "off";
    }
}
