/*
 * Exposes a manual focus position as a string setting, persisted as a string. Each camera read
 * records the camera's min and max focus position ratios. The default value is that min, so the
 * default depends on the last read. A write sets the position type to 2 and then the position to
 * the current value. Mode changes reset to the default in the same way as the exposure-time
 * setting.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

public class QcManualFocusSetting extends Setting<String>
{
    private static final String PARAM_MAX_FOCUS_POS  = "max-focus-pos-ratio";
    private static final String PARAM_MIN_FOCUS_POS  = "min-focus-pos-ratio";
    private static final String PARAM_MF_POS_TYPE    = "manual-focus-pos-type";
    private static final String PARAM_MF_POSITION    = "manual-focus-position";

    public QcManualFocusSetting()
    {
        super(AppSettings.SETTING.MANUAL_FOCUS);

        setPersistBehavior(new PersistStringBehavior());

        setCameraBehavior(new CameraParamBehavior()
        {

            @Override
            protected void performRead(Camera.Parameters param, int cameraId)
            {
                // Either bound is null if the camera lacks the key; both are stored unparsed.
                setMinValue(param.get(PARAM_MIN_FOCUS_POS));
                setMaxValue(param.get(PARAM_MAX_FOCUS_POS));
                if (Util.DEBUG)
                {
                    Log.d(TAG, "MF min = " + param.get(PARAM_MIN_FOCUS_POS) + ", max = " + param.get(PARAM_MAX_FOCUS_POS));
                }
            }

            @Override
            protected void performWrite(Camera.Parameters param, int cameraId)
            {
                if (getValue() != null)
                {
                    // On every write with a non-null value, the type key is set before the
                    // position.
                    param.set(PARAM_MF_POS_TYPE, 2);
                    param.set(PARAM_MF_POSITION, getValue());
                }
            }
        });
    }

    @Override
    public String getDefaultValue()
    {
        // Depends on the last camera read, because it returns the min stored then.
        return getMinValue();
    }

    @Override
    public void onPostModeChange(int newMode, int oldMode, int cameraId)
    {
        // Reset to default unless entering mode 4 with no previous mode
        if (ModeSetting.MODE_PRO != newMode || oldMode != -1)
        {
            // The current min becomes the new value.
            setValue(getDefaultValue());
        }
    }
}
