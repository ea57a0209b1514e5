/*
 * Same pattern as the HFR setting, but under the "video-hsr" key: choices come from the same
 * "video-hfr-values" list and are all allowed, reads copy the key, and only a non-null value is
 * written. The default shares the slow motion string resource.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class VideoHsrSetting extends Setting<String> {
    /**
     * VideoSizeUiSetting's filterOutHfrSizes drops formats at 60 fps or more when it picks a
     * default.
     */
    public static final int FPS_HFR_MIN = 60;
    private static final String PARAM_KEY = "video-hsr";
    /**
     * Same key as VideoHfrSetting's PARAM_VALUES, so both settings offer identical rate choices.
     */
    private static final String PARAM_VALUES = "video-hfr-values";

    public VideoHsrSetting() {
        super(AppSettings.SETTING.VIDEO_HSR);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                setSupportedValues(parseParameters(params, PARAM_VALUES));
                setAllowedValues(getSupportedValues());
            }

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.get(PARAM_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (getValue() != null)
                    params.set(PARAM_KEY, getValue());
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getString(R.string.pref_camera_slow_motion_default);
    }

}
