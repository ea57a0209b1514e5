package com.motorola.camera.settings;

import com.motorola.camera.R;

/**
 * Automatic DC offset Setting; the manual counterpart is DcOffsetManualSetting
 */
public class DcOffsetAutoSetting extends FeatureSetting {
    private static final String PARAM_KEY = "auto-dc-offset";
    /**
     * Key of the list of values the camera supports for auto-dc-offset.
     */
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    /**
     * Constructor
     */
    public DcOffsetAutoSetting() {
        super(AppSettings.SETTING.DC_OFFSET_AUTO);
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
        return R.string.feature_dc_offset_auto_support;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFeatureDefaultRes() {
        return R.bool.pref_camera_feature_dc_offset_auto_support_default;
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
}
