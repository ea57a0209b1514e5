/*
 * Holds the camera's vertical view angle in degrees, copied from the parameters at initial setup;
 * no write step is defined here, and the default is 0.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class VertViewAngleSetting extends Setting<Float> {

    public VertViewAngleSetting() {
        super(AppSettings.SETTING.VERT_VIEW_ANGLE);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                setValuePriv(params.getVerticalViewAngle());
            }
        });
    }

    @Override
    public Float getDefaultValue() {
        return 0.0f;
    }

}
