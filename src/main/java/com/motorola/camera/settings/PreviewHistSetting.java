package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;

/**
 * Preview histogram Setting
 */
public class PreviewHistSetting extends FeatureSetting {
    private static final String PARAM_KEY = "preview-hist";
    /**
     * Key of the list of values the camera supports for preview-hist.
     */
    private static final String PARAM_VALUES_KEY = PARAM_KEY + "-values";

    /**
     * Constructor
     */
    public PreviewHistSetting() {
        super(AppSettings.SETTING.PREVIEW_HIST);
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
        return R.string.feature_preview_hist_support;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFeatureDefaultRes() {
        return R.bool.pref_camera_feature_preview_hist_support_default;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOnValue() {
        // The camera's values for this parameter come from resources.
        return CameraApp.getInstance().getString(R.string.param_preview_hist_on_value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOffValue() {
        return CameraApp.getInstance().getString(R.string.param_preview_hist_off_value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultValue() {
        // Reads only resources, so it is safe while the base constructor runs.
        return getOffValue();
    }
}
