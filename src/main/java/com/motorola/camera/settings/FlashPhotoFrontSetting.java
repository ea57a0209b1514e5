/*
 * Front-camera photo flash setting that allows auto, on and off. It prefers hardware flash
 * whenever the hardware offers more than one value, and otherwise falls back to software flash,
 * but only while the front camera is selected.
 */
package com.motorola.camera.settings;

import android.hardware.Camera.CameraInfo;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;

import java.util.List;

/**
 * FlashPhotoFrontSetting
 * Flash on setting in photo front mode.
 *
 */
public class FlashPhotoFrontSetting extends FlashOnSetting
{

    public FlashPhotoFrontSetting() {
        setAllowedValues(sAutoOnOffArray);
    }


    @Override
    protected void readSupportedValues() {
        FlashHwSetting hwFlashSetting = getHwSetting();
        FlashSwSetting swFlashSetting = getSwSetting();

        AppSettings settings = CameraApp.getInstance().getSettings();
        CameraFacingSetting facingSetting = settings.getCameraFacingSetting();

        List<String> supportedValues = null;

        List<String> hwSupportedFlash = hwFlashSetting.getSupportedValues();
        List<String> swSupportedFlash = swFlashSetting.getSupportedValues();

        // Hardware wins whenever it has more than one value, whatever the facing. Hardware ["off"]
        // with software [auto,on,off] and the front camera gives SW_TYPE and the software list. If
        // neither branch matches, the supported values become null and mType is unchanged.
        if ( hwSupportedFlash.size() > 1 ) {
            mType = HW_TYPE;
            supportedValues = hwFlashSetting.getSupportedValues();
        }
        else if ( (swSupportedFlash.size() > 1) && ( facingSetting.getValue()==CameraInfo.CAMERA_FACING_FRONT) ) {
           mType = SW_TYPE;
            supportedValues = swFlashSetting.getSupportedValues();
        }
        setSupportedValues(supportedValues);
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getResources().getString(R.string.pref_camera_flash_default);
    }
}
