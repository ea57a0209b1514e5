package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistMinMaxBehavior;

/**
 * Weight of the touch metering area, in tenths of the camera's area weight: a value of 1 to 100
 * gives an area weight of 10 to 1000.
 */
public class ExposureWeightSetting extends Setting<Integer>
{
    private static final int MIN_WEIGHT = 1;
    private static final int MAX_WEIGHT = 100;

    public ExposureWeightSetting()
    {
        super(AppSettings.SETTING.EXPOSURE_WEIGHT);
        setMinValue(MIN_WEIGHT);
        setMaxValue(MAX_WEIGHT);
        setPersistBehavior(new PersistMinMaxBehavior());
    }

    @Override
    public Integer getDefaultValue()
    {
        return CameraApp.getInstance().getResources().getInteger(
                R.integer.pref_camera_feature_exposure_weight_default);
    }
}
