package com.motorola.camera.settings;

import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;

/**
 * Temporal noise reduction Setting for video. Video recording turns it on while recording if the camera lists the on value, and off again afterwards.
 */
public class QcVideoTnrSetting extends FeatureSetting {
    private static final String PARAM_KEY = "video-tnr";
    /**
     * Key of the list of values the camera supports for video-tnr.
     */
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    /**
     * Constructor
     */
    public QcVideoTnrSetting() {
        super(AppSettings.SETTING.QC_VIDEO_TNR);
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
        return R.string.feature_qc_video_tnr_support;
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
