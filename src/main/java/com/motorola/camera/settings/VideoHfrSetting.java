/*
 * High frame rate video mode held as the raw "video-hfr" string. Initial setup keeps the
 * "hfr-size-values" string, which only toString uses, and makes both supported and allowed values
 * the parsed "video-hfr-values". Reads copy the key; writes skip a null value. The default comes
 * from a string resource.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class VideoHfrSetting extends Setting<String> {
    private static final String PARAM_KEY = "video-hfr";
    private static final String PARAM_VALUES = "video-hfr-values";
    private static final String PARAM_SIZES = "hfr-size-values";
    /**
     * Rates at or above 100 fps are left to this setting; VideoSizeUiSetting adds HFR formats to
     * its list only below this rate.
     */
    public static final int FPS_SLOW_MOTION_MIN = 100;
    private String mSizes = "";

    public VideoHfrSetting() {
        super(AppSettings.SETTING.VIDEO_HFR);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                // Null when the key is absent, in which case toString shows "null".
                mSizes = params.get(PARAM_SIZES);
                setSupportedValues(parseParameters(params, PARAM_VALUES));
                // Allowed is the supported list itself, so no rate is filtered out.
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
    public String toString() {
        return super.toString() + " mSizes:[" + mSizes + "]";
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getString(R.string.pref_camera_slow_motion_default);
    }
}
