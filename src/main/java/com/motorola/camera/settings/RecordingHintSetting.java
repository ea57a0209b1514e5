/*
 * Writes a boolean recording hint into Camera.Parameters. Nothing is read back, so the value
 * starts at false and changes only when other code sets it.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class RecordingHintSetting extends Setting<Boolean>
{
    public RecordingHintSetting()
    {
        super(AppSettings.SETTING.RECORDING_HINT);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performWrite(Camera.Parameters param, int cameraId)
            {
                // Unboxes the value, so it must not be null when written.
                param.setRecordingHint(getValue().booleanValue());
            };
        });
    }

    @Override
    public Boolean getDefaultValue()
    {
        return false;
    }
}
