/*
 * Mirrors the camera's preview pixel format: each read takes the current format and the supported
 * format list from the camera parameters, and a write sends the value back only if it appears in
 * that list.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class PreviewFormatSetting extends Setting<Integer> {

    public PreviewFormatSetting() {
        super(AppSettings.SETTING.PREVIEW_FORMAT);

        // Camera Behavior
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.getPreviewFormat());
                setSupportedValues(params.getSupportedPreviewFormats());
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // Skips the write when the value is not among the formats last read from the
                // camera.
                if (getSupportedValues().contains(getValue())) {
                    params.setPreviewFormat(getValue());
                }
            }
        });
    }

    /**
     *
     * @see Setting#getDefaultValue()
     */
    @Override
    public Integer getDefaultValue() {
        return 0;
    }

}
