/*
 * Actual recording size sent as the "video-size" parameter: reads parse the string into a
 * PreviewSize, and writes send back its toString form. Both directions skip null, so a missing key
 * leaves the held value unchanged and a null value writes nothing. The default is null.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class VideoSizeSetting extends Setting<PreviewSize> {
    private static final String PARAM_KEY = "video-size";

    public VideoSizeSetting() {
        super(AppSettings.SETTING.VIDEO_SIZE);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                String videoSizeParam = params.get(PARAM_KEY);
                if (videoSizeParam != null) {
                    setValuePriv(new PreviewSize(videoSizeParam));
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (getValue() != null) {
                    params.set(PARAM_KEY, getValue().toString());
                }
            }
        });
    }

    @Override
    public PreviewSize getDefaultValue() {
        return null;
    }
}
