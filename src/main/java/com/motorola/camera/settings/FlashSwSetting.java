/*
 * Tracks software flash support. On a camera read it offers auto, on and off only for the front
 * camera while getMotSwFlashSetting is true, and otherwise offers only off.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Collections;

/**
 * A setting for the camera software flash value.  Uses CameraParamBehavior to
 * read the supported values.
 */
public class FlashSwSetting extends Setting<String>
{
    public FlashSwSetting() {
        super(AppSettings.SETTING.FLASH_SW);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                CameraApp app =  CameraApp.getInstance();
                // Reading the front camera with that setting false, or reading any other camera
                // id, yields ["off"]. Photo flash settings that require more than one value treat
                // this as unsupported.
                setSupportedValues(app.getFrontCameraId() == cameraId &&
                        CameraApp.getInstance().getSettings().getMotSwFlashSetting().getValue() ? sAutoOnOffArray : Collections.singletonList("off"));
            }
        });

        setAllowedValues(sAutoOnOffArray);
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getResources().getString(R.string.pref_camera_flash_default);
    }
}
