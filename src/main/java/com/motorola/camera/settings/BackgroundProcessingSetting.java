/*
 * Models the background-processing on/off choice. The camera behavior's performRead records
 * whether the camera reports a "background-proc" parameter and what value it reports.
 * updateSetting then uses those fields, together with CameraBgProcess.isValid and the capture
 * intent's service mode, to do one of two things: offer on/off and pick a value through
 * FeatureConfig, or clear the allowed and supported lists and force "off". Until performRead has
 * run, mIsBgProcSupported is false, so updateSetting forces the setting off.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class BackgroundProcessingSetting extends Setting<String>
{
    private static final String BACKGROUND_PROC = "background-proc";
    private String mFrameworkDefault;
    private String mCheckValue;
    private boolean mIsBgProcSupported;

    public BackgroundProcessingSetting()
    {
        super(AppSettings.SETTING.BACKGROUND_PROCESSING);
        setCameraBehavior(new BackgroundProcessingCameraBehavior());
    }

    @Override
    public String getDefaultValue()
    {
        boolean defaultOnOff = CameraApp.getInstance().getResources().getBoolean(
            R.bool.pref_camera_feature_bg_proc_default);

        return defaultOnOff ? "on" : "off";
    }

    @Override
    public void setValue(String value)
    {
        super.setValue(value);
    }

    public String getFrameworkDefaultValue()
    {
        return mFrameworkDefault;
    }

    private class BackgroundProcessingCameraBehavior extends CameraParamBehavior
    {
        @Override
        protected void performRead(Camera.Parameters params, int cameraId)
        {
            // Support is decided by the key being present, not by its value, so a camera that
            // reports "off" still counts as supported.
            mIsBgProcSupported = (params.get(BACKGROUND_PROC) != null);
            mCheckValue = mIsBgProcSupported ? params.get(BACKGROUND_PROC) : null;

            // Both "true" (in any case, via Boolean.valueOf) and "on" count as enabled; any other
            // string, such as "1", and null give "off".
            boolean param = Boolean.valueOf(mCheckValue)
                || "on".equals(mCheckValue);
            mFrameworkDefault = param ? "on" : "off";
        }
    }

    public void updateSetting()
    {
        if (isBgProcessingAllowed())
        {
            setSupportedValues(sOnOffArray);
            setAllowedValues(sOnOffArray);
            setValue(getFeatureValue() ? "on" : "off");
        }
        else
        {
            // Background processing is not allowed, so disable the setting explicitly.
            setAllowedValues(null);
            setSupportedValues(null);
            setValue("off");
        }
    }

    /**
     * Resolve the value for BGP
     * 
     * @return On / Off
     */
    private boolean getFeatureValue()
    {
        // The camera's reported value is only the fallback handed to FeatureConfig; for example, a
        // reported "on" gives true unless FeatureConfig resolves the feature to something else.
        return FeatureConfig.getBoolean(R.string.feature_bg_proc_support,
                (Boolean.valueOf(mCheckValue) || "on".equals(mCheckValue)));
    }

    /**
     * Check for BGP Support. BGP needs a valid background process, camera parameter support and
     * must not be in service mode.
     * 
     * @return True if BGP is supported with the current capture configuration; False otherwise
     */
    private boolean isBgProcessingAllowed()
    {
        return CameraBgProcess.isValid()
            && mIsBgProcSupported
            && (!CameraApp.getInstance().getSettings().getCaptureIntentSetting().isServiceMode());
    }

    @Override
    public String getCheckValue()
    {
        return mCheckValue;
    }
}
