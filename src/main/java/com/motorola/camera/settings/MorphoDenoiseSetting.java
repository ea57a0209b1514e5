/*
 * Describes the denoise feature to the FeatureSetting base: the driver parameter and its
 * values-list key, the strings that enable or disable every denoise feature, and the feature
 * config resource. updateSetting then takes the value from that config when the driver supports
 * it.
 */
package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

/**
 * Morpho Denoise Setting
 */
public class MorphoDenoiseSetting extends FeatureSetting {
    private static final String PARAM_NAME = "mot-denoise-features";
    private static final String PARAM_VALUES = PARAM_NAME + "-values";
    private static final String PARAM_VALUE_OFF = "mot-denoise-disable-all";
    private static final String PARAM_VALUE_ON = "mot-denoise-enable-all";

    /**
     * Constructor
     */
    public MorphoDenoiseSetting() {
        super(AppSettings.SETTING.MORPHO_DENOISE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultValue() {
        return "off";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getParamKey() {
        return PARAM_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getParamValuesKey() {
        return PARAM_VALUES;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFeatureRes() {
        return R.string.feature_morpho_denoise_support;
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
        return PARAM_VALUE_ON;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOffValue() {
        return PARAM_VALUE_OFF;
    }

    @Override
    public void updateSetting() {
        // Falls back to getDefaultValue() when the config holds nothing. The result is applied
        // only if the supported list contains it; otherwise the current value stays.
        final String storedValue = FeatureConfig.getString(getFeatureRes(), getDefaultValue());
        if (getSupportedValues().contains(storedValue)) {
            setValue(storedValue);
        }
    }
}
