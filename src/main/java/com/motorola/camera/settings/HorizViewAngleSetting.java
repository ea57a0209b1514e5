/*
 * Captures the current camera's horizontal view angle from its parameters during initial setup; it
 * has no persistence or write-back.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * Represents the horizontal view angle of the current camera/mode.
 */
public class HorizViewAngleSetting extends Setting<Float> {
    public HorizViewAngleSetting() {
        super(AppSettings.SETTING.HORIZ_VIEW_ANGLE);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                setValuePriv(params.getHorizontalViewAngle());
            }
        });
    }


    @Override
    public Float getDefaultValue() {
        // Reported until performInitialSetup has run for a camera.
        return 0f;
    }
}
