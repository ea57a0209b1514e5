/*
 * Describes the 3A mode feature to the FeatureSetting base through its parameter key, values-list
 * key, plain on and off strings and config resource. updateSetting picks the value from that
 * config.
 */
package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

/**
 * 3A Mode Setting
 */
public class Mot3ASetting extends FeatureSetting {
    private static final String PARAM_KEY = "mot-3a-mode";
    private static final String PARAM_VALUES_KEY = "mot-3a-mode-values";

    /**
     * Constructor
     */
    public Mot3ASetting() {
        super(AppSettings.SETTING.MOT_3A);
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
        return R.string.feature_three_a_support;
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
        return "on";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOffValue() {
        return "off";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultValue() {
        return "off";
    }

    @Override
    public void updateSetting() {
        // Here the fallback is getOffValue(), the same "off" as the default. A stored value
        // outside the supported list is ignored, and the current value is kept.
        final String storedValue = FeatureConfig.getString(getFeatureRes(), getOffValue());
        if (getSupportedValues().contains(storedValue)) {
            setValue(storedValue);
        }
    }
}
