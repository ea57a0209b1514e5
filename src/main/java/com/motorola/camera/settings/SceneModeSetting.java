/*
 * Links the camera's scene mode parameter to the app setting. The camera behavior reads the
 * current mode and the supported list from Camera.Parameters, and writes the value back.
 * updateValue works out the scene mode from the HDR setting's value. It changes only the stored
 * value and notifies listeners; the hardware is updated when the camera behavior's write runs.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.List;

/**
 * Scene mode setting
 */
public class SceneModeSetting extends Setting<String> {
    /**
     * Constant used for {@link SceneModeSetting} 'auto' scene mode
     */
    public static final String SCENE_MODE_AUTO = PARAM_AUTO_VALUE;
    /**
     * Constant used for {@link SceneModeSetting} 'hdr' scene mode
     */
    public static final String SCENE_MODE_HDR = "hdr";
    /**
     * Constant used for {@link SceneModeSetting} 'auto_hdr' scene mode
     */
    public static final String SCENE_MODE_AUTO_HDR = "auto_hdr";
    /**
     * Constant used for {@link SceneModeSetting} 'night' scene mode
     */
    public static final String SCENE_MODE_NIGHT = "night";

    /**
     * Constructor. Sets the camera parameter behavior
     */
    public SceneModeSetting() {
        super(AppSettings.SETTING.SCENE_MODE);
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters parameters, int cameraId) {
                // setValuePriv stores the value and notifies listeners without the persist and
                // replace writes that setValue would run.
                setValuePriv(parameters.getSceneMode());
                setSupportedValues(parameters.getSupportedSceneModes());
            }

            @Override
            protected void performWrite(Camera.Parameters parameters, int cameraId) {
                // A null value leaves the camera's current scene mode untouched.
                if (getValue() != null) {
                    parameters.setSceneMode(getValue());
                }
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return PARAM_OFF_VALUE;
    }

    public void updateValue() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        String hdr = settings.getHdrSetting().getValue();
        List<String> values = getSupportedValues();

        // HDR 'on' maps to 'hdr' and 'auto' maps to 'auto_hdr', each only if the camera lists that
        // mode. Otherwise the value falls back to 'auto', and if even that is unsupported the
        // value stays as it was.
        if (PARAM_ON_VALUE.equals(hdr) && values.contains(SCENE_MODE_HDR)) {
            setValue(SCENE_MODE_HDR);
        } else if (PARAM_AUTO_VALUE.equals(hdr) && values.contains(SCENE_MODE_AUTO_HDR)) {
            setValue(SCENE_MODE_AUTO_HDR);
        } else {
            if (values.contains(SCENE_MODE_AUTO)) {
                setValue(SCENE_MODE_AUTO);
            }
        }
    }
}
