package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

/**
 * this setting will be used for the lens shading calibration.
 */
public class LensShading extends Setting<String> {
    // The parameter and it's list of supported values
    private static final String PARAM_KEY        = "mot-lsc-calibration";
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    public LensShading() {
        super(AppSettings.SETTING.LENS_SHADING);
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValueWithoutBehavior(params.get(PARAM_KEY));
                // The supported list is refreshed on every read, not only once at initial setup.
                setSupportedValues(parseParameters(params, PARAM_VALUES_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // A null value writes nothing, leaving the camera's own calibration value in
                // place.
                if (getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });
        setPersistBehavior(new PersistStringBehavior() {
            /**
             * Set this value to the persisted setting value if it is supported
             *
             * @param setting
             *                the Setting wrapping this behavior
             */
            @Override
            public void performRead(ISetting<String> setting) {
                SharedPreferences preference = CameraApp.getInstance().getPreferences();
                // Falls back to the current value when nothing is stored under this setting's key.
                mPersistedValue = preference.getString(getKey(setting), getValue());

                // A stored value that the camera does not list is ignored, and the value read from
                // the camera stays.
                if (setting.getSupportedValues().contains(mPersistedValue)) {
                    setting.setValueFromPersist(mPersistedValue);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultValue() {
        return null;
    }
}
