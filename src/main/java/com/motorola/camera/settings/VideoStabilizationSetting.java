package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Video stabilization, shown in the video top bar. Both values are supported only on cameras that
 * can stabilize; elsewhere the supported list is empty and nothing is written.
 */
public class VideoStabilizationSetting extends Setting<Boolean>
{
    public VideoStabilizationSetting()
    {
        super(AppSettings.SETTING.VIDEO_STABILIZATION);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId)
            {
                boolean isSupported = params.isVideoStabilizationSupported();
                setSupportedValues(isSupported ? sBooleanArray : null);
                // The camera's state is taken only where it can stabilize at all.
                if (isSupported)
                {
                    setValueWithoutBehavior(params.getVideoStabilization());
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId)
            {
                if (!getSupportedValues().isEmpty() && (getValue() != null))
                {
                    params.setVideoStabilization(getValue());
                }
            }
        });

        setPersistBehavior(new PersistBooleanBehavior());

        // The top bar builds its tiles from the allowed values when it is created, so both are
        // allowed from the start.
        setAllowedValues(sBooleanArray);

        setSettingName(R.string.pref_video_stabilization_title);
        addValueToResourceEntry(true, R.string.setting_on);
        addValueToResourceEntry(false, R.string.setting_off);

        addValueToIconEntry(true, 48);
        addValueToIconEntry(false, 47);
        setDefaultIcon(48);
    }

    @Override
    public Boolean getDefaultValue()
    {
        return CameraApp.getInstance().getResources().getBoolean(
                R.bool.pref_camera_feature_vstab_support_default);
    }

    /**
     * Enables or disables this setting by setting the allowed values to true/false or to null.
     *
     * @param isToEnable whether the setting may be changed
     */
    public void toggle(boolean isToEnable)
    {
        if (isToEnable)
        {
            setAllowedValues(sBooleanArray);
        }
        else
        {
            setAllowedValues(null);
        }
    }
}
