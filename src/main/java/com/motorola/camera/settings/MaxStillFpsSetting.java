/*
 * Reads the driver-specific maximum still frame rate from the camera parameters on each read and
 * falls back to 30 when the driver does not provide it. It defines no write, so the camera never
 * receives this value from the setting.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * Max Still FPS setting
 */
public class MaxStillFpsSetting extends Setting<Integer> {
    private static final String MAX_STILL_FPS_PARAM = "mot-max-still-fps";
    private static final int DEFAULT_VALUE = 30;

    public MaxStillFpsSetting() {
        super(AppSettings.SETTING.MAX_STILL_FPS);
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                try {
                    // getInt parses the string with Integer.parseInt, so a missing or non-numeric
                    // parameter throws NumberFormatException and falls through to the default.
                    setValue(params.getInt(MAX_STILL_FPS_PARAM));
                } catch (NumberFormatException e) {
                    if (Util.DEBUG) {
                        Log.d(TAG,
                              "Custom Param " + MAX_STILL_FPS_PARAM + " not found, using default of " + DEFAULT_VALUE);
                    }
                    setValue(DEFAULT_VALUE);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getDefaultValue() {
        return DEFAULT_VALUE;
    }
}
