/*
 * Holds the camera's maximum number of detectable faces, read once from the parameters at initial
 * camera setup. It defines no write step, so the value is only reported and never sent back.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * Contains the max number of detected faces reported by the camera
 */
public class MaxFaceDetectionSetting extends Setting<Integer> {
    public MaxFaceDetectionSetting() {
        super(AppSettings.SETTING.MAX_FACE_DETECTION);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performInitialSetup(final Camera.Parameters params, final int cameraId) {
                setValuePriv(params.getMaxNumDetectedFaces());
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getDefaultValue() {
        return 0;
    }
}
