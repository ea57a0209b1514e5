/*
 * Binds the AEC debug log setting to the camera parameter "log-aec" through FeatureSetting, which
 * is given the parameter key, the key of its value list, a feature resource with its boolean
 * default, and the on and off strings. Each override returns a constant, so the class keeps no
 * state of its own.
 */
package com.motorola.camera.settings;

import com.motorola.camera.R;

/**
 * AEC debug log Setting
 */
public class LogAecSetting extends FeatureSetting {
    /**
     * PARAM_VALUES_KEY is built from this key, so renaming it changes both.
     */
    private static final String PARAM_KEY = "log-aec";
    /**
     * Key of the list of values the camera supports for log-aec.
     */
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    /**
     * Constructor
     */
    public LogAecSetting() {
        super(AppSettings.SETTING.DBG_LOG_AEC);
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
        return R.string.feature_debug_log_aec_support;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFeatureDefaultRes() {
        return R.bool.pref_camera_feature_debug_log_aec_support_default;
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
        // Same string as getOffValue, so the default is the off state.
        return PARAM_OFF_VALUE;
    }
}
