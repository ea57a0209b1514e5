/*
 * Exposes the camera's luma-adaptation parameter as an on/off feature setting. It gives the
 * FeatureSetting base the parameter key, the key of the camera's supported-values list, a feature
 * string resource and a boolean default resource. It uses the base's on and off constants.
 */
package com.motorola.camera.settings;

import com.motorola.camera.R;

/**
 * Luma adaptation Setting
 */
public class LumaAdaptationSetting extends FeatureSetting {
    private static final String PARAM_KEY = "luma-adaptation";
    /**
     * Key of the list of values the camera supports for luma-adaptation.
     */
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    /**
     * Constructor
     */
    public LumaAdaptationSetting() {
        super(AppSettings.SETTING.LUMA_ADAPTATION);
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
        return R.string.feature_luma_adaptation_support;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFeatureDefaultRes() {
        // A boolean resource. Settings such as MceSetting return 0 here and override updateSetting
        // to read the configured string instead.
        return R.bool.pref_camera_feature_luma_adaptation_support_default;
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
        // The default is the off value.
        return PARAM_OFF_VALUE;
    }
}
