package com.motorola.camera.settings;

import com.motorola.camera.R;

/**
 * Vision framework (Just Shoot) Setting. Face detection and the capture analytics read "on" as enabled.
 */
public class VisionFwSetting extends FeatureSetting {
    private static final String PARAM_KEY = "vision-fw";
    /**
     * Key of the list of values the camera supports for vision-fw.
     */
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    /**
     * Constructor
     */
    public VisionFwSetting() {
        super(AppSettings.SETTING.VISIONFW);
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
        return R.string.feature_just_shoot_support;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFeatureDefaultRes() {
        return R.bool.pref_camera_feature_just_shoot_default;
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
