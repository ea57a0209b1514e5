/*
 * Binds the AWB debug log setting to the camera parameter "log-awb" through FeatureSetting, which
 * receives the parameter key, the key of its value list, a feature resource with its boolean
 * default, and the on and off strings. Each override returns a constant, so the class holds no
 * state of its own.
 */
package com.motorola.camera.settings;

import com.motorola.camera.R;

/**
 * AWB debug log Setting
 */
public class LogAwbSetting extends FeatureSetting {
    /**
     * PARAM_VALUES_KEY is this key plus "-values", so editing it moves both.
     */
    private static final String PARAM_KEY = "log-awb";
    /**
     * Key of the list of values the camera supports for log-awb.
     */
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    /**
     * Constructor
     */
    public LogAwbSetting() {
        super(AppSettings.SETTING.DBG_LOG_AWB);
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
        return R.string.feature_debug_log_awb_support;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFeatureDefaultRes() {
        return R.bool.pref_camera_feature_debug_log_awb_support_default;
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
        // The same string getOffValue returns, making off the default.
        return PARAM_OFF_VALUE;
    }
}
