/*
 * Offers a choice between capturing by tapping anywhere and capturing with the shutter button,
 * persisted as a string. A single unmodifiable list of the two values serves as both the allowed
 * and the supported values. getAllowedSupportedSummaryStrings maps each value that is both allowed
 * and supported to its display string.
 */
package com.motorola.camera.settings;

import android.content.res.Resources;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CaptureActionSetting extends Setting<String>
{
    public static final String TAP_ANYWHERE_VALUE = "tap_anywhere";
    public static final String SHUTTER_BUTTON_VALUE = "shutter_button";
    protected static final List<String> sSupportedList;

    static
    {
        List<String> list = new ArrayList<String>();
        list.add(TAP_ANYWHERE_VALUE);
        list.add(SHUTTER_BUTTON_VALUE);
        sSupportedList = Collections.unmodifiableList(list);
    }

    public CaptureActionSetting()
    {
        super(AppSettings.SETTING.CAPTURE_ACTION);
        setPersistBehavior(new PersistStringBehavior());
        setAllowedValues(sSupportedList);
        setSupportedValues(sSupportedList);
    }

    @Override
    public String getDefaultValue()
    {
        return CameraApp.getInstance().getResources().getString(R.string.pref_camera_capture_action_default);
    }

    @Override
    public List<String> getAllowedSupportedSummaryStrings()
    {
        final List<String> result = new ArrayList<String>();
        final Resources res = CameraApp.getInstance().getResources();
        // The output follows the order of getAllowedSupportedValues. A value other than the two
        // constants adds no entry, so the result can be shorter than the input.
        for (String value : getAllowedSupportedValues())
        {
            if (value.equals(TAP_ANYWHERE_VALUE))
            {
                result.add(res.getString(R.string.main_setting_sub_item_tap_anywhere));
            }
            else if (value.equals(SHUTTER_BUTTON_VALUE))
            {
                result.add(res.getString(R.string.main_setting_sub_item_shutter_button));
            }
        }
        return result;
    }

    public boolean isTapAnywhere()
    {
        // Calling equals on the constant makes a null value return false instead of throwing.
        return TAP_ANYWHERE_VALUE.equals(getValue());
    }
}
