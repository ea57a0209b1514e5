package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

/**
 * Temporal noise reduction Setting
 */
public class TemporalNoiseSetting extends FeatureSetting {
    private static final String PARAM_KEY = "temporal-noise";
    /**
     * Key of the list of values the camera supports for temporal-noise.
     */
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    /**
     * Constructor
     */
    public TemporalNoiseSetting() {
        super(AppSettings.SETTING.TEMPORAL_NOISE);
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
        return R.string.feature_temporal_noise_support;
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
