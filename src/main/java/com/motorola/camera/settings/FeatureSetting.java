package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * Subclasses map a feature flag to one camera parameter through their own on and off strings.
 */
public abstract class FeatureSetting  extends Setting<String>
{
    public FeatureSetting(AppSettings.SETTING featureName)
    {
        super(featureName);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId)
            {
                // A missing parameter gives a null value, which performWrite then skips.
                setValueWithoutBehavior(params.get(getParamKey()));
                // With no values key, the supported values stay as they were before this read.
                if (getParamValuesKey() != null) {
                    setSupportedValues(parseParameters(params, getParamValuesKey()));
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId)
            {
                if (getValue() != null)
                    params.set(getParamKey(), getValue());
            }
        });
    }

    /**
     * Get the name of the feature
     *
     * @return Resource ID of the feature name
     */
    protected abstract int getFeatureRes();

    /**
     * Default value if feature is not enabled/present
     *
     * @return Resource ID of the default value
     */
    protected abstract int getFeatureDefaultRes();

    /**
     * Key for Camera parameter
     *
     * @return string
     */
    protected abstract String getParamKey();

    /**
     * Key for getting supported values for the param
     *
     * @return string
     */
    protected abstract String getParamValuesKey();

    /**
     * Return the "on" value for the feature
     *
     * @return string
     */
    public abstract  String getOnValue();

    /**
     * Return the "off" value for the feature
     *
     * @return string
     */
    public abstract String getOffValue();

    /**
     * Get the Feature value
     *
     * @return boolean value of the feature
     */
    public boolean getFeatureValue() {
      // Both arguments are resource IDs: the feature name and its fallback default.
      return FeatureConfig.getBoolean(getFeatureRes(), getFeatureDefaultRes());
    }

    public void updateSetting() {
        String setVal = getFeatureValue() ?  getOnValue() : getOffValue();
        // Only set values supported by the camera parameters
        if (getSupportedValues().contains(setVal)) {
            setValue(setVal);
        }
    }

}
