/*
 * Binds the AF debug log setting to the camera parameter "log-af" through FeatureSetting: the
 * overrides supply the parameter key, the key of its value list, a feature resource with its
 * boolean default, and the on and off strings. Every override returns a constant, so no state
 * lives here.
 */
package com.motorola.camera.settings;

import com.motorola.camera.R;

/**
 * AF debug log Setting
 */
public class LogAfSetting extends FeatureSetting {
    /**
     * PARAM_VALUES_KEY derives from this key, so a change here changes both.
     */
    private static final String PARAM_KEY = "log-af";
    /**
     * Key of the list of values the camera supports for log-af.
     */
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    /**
     * Constructor
     */
    public LogAfSetting() {
        super(AppSettings.SETTING.DBG_LOG_AF);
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
        return R.string.feature_debug_log_af_support;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFeatureDefaultRes() {
        return R.bool.pref_camera_feature_debug_log_af_support_default;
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
        // Equals getOffValue, so the setting defaults to off.
        return PARAM_OFF_VALUE;
    }
}
