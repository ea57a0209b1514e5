package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

/**
 * Memory colour enhancement Setting
 */
public class MceSetting extends FeatureSetting {
    private static final String PARAM_KEY = "mce";
    /**
     * Key of the list of values the camera supports for mce.
     */
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    /**
     * Constructor
     */
    public MceSetting() {
        super(AppSettings.SETTING.MCE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getParamKey() {
        return PARAM_KEY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getParamValuesKey() {
        return PARAM_VALUES_KEY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFeatureRes() {
        return R.string.feature_mce_support;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFeatureDefaultRes() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOnValue() {
        return PARAM_ON_VALUE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOffValue() {
        return PARAM_OFF_VALUE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultValue() {
        return PARAM_OFF_VALUE;
    }

    @Override
    public void updateSetting() {
        // There is no default resource, so the configured string is used, falling back to off.
        final String storedValue = FeatureConfig.getString(getFeatureRes(), getOffValue());
        // A configured value that the camera does not list is ignored, and the current value
        // stays.
        if (getSupportedValues().contains(storedValue)) {
            setValue(storedValue);
        }
    }
}
