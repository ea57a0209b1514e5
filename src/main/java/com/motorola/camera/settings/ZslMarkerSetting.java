package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * Marks a single shot for the zero-shutter-lag buffer: the delay from the shutter press to the
 * capture request and the time of that request, both in milliseconds of the uptime clock. The
 * camera receives them as "delay,time" on the next write.
 */
public class ZslMarkerSetting extends Setting<String>
{
    private static final String PARAM_KEY = "zsl-marker";

    public ZslMarkerSetting()
    {
        super(AppSettings.SETTING.ZSL_MARKER);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performWrite(Camera.Parameters param, int cameraId)
            {
                // Nothing is written until a shot has set a marker.
                if (getValue() != null)
                {
                    param.set(PARAM_KEY, getValue());
                }
            }
        });
    }

    /**
     * Sets the marker of the shot being set up.
     *
     * @param delayMs time from the shutter press to now
     * @param uptimeMs now, in uptime milliseconds
     */
    public void setValue(long delayMs, long uptimeMs)
    {
        setValue(delayMs + "," + uptimeMs);
    }

    @Override
    public String getDefaultValue()
    {
        // No shot marked yet.
        return null;
    }
}
