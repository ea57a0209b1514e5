/*
 * Back-camera photo flash setting that allows auto, on and off and takes its supported values from
 * the hardware flash setting.
 */
package com.motorola.camera.settings;

import android.hardware.Camera.CameraInfo;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;

import java.util.List;

/**
 * Flash Back Photo menu setting
 */
public class FlashPhotoBackSetting extends FlashOnSetting
{
    public FlashPhotoBackSetting()
    {
        setAllowedValues(sAutoOnOffArray);
    }

    @Override
    protected void readSupportedValues() {
        FlashHwSetting hwFlashSetting = getHwSetting();
        AppSettings settings = CameraApp.getInstance().getSettings();
        CameraFacingSetting facingSetting = settings.getCameraFacingSetting();

        List<String> supportedValues = null;

        // Hardware flash is used when it offers more than one value or the back camera is
        // selected. A front camera whose hardware list is only ["off"] gets null supported values,
        // and mType keeps whatever it held before.
        if ( hwFlashSetting.getSupportedValues().size() > 1 ||
             facingSetting.getValue()==CameraInfo.CAMERA_FACING_BACK) {
            mType = HW_TYPE;
            supportedValues = hwFlashSetting.getSupportedValues();
        }

        setSupportedValues(supportedValues);
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getResources().getString(R.string.pref_camera_flash_default);
    }
}
