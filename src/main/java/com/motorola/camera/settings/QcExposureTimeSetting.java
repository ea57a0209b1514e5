/*
 * Provides a manual exposure-time setting whose values are fixed strings from a static list; it is
 * persisted as a string and written to the camera's exposure-time parameter. Initial camera setup
 * reads the camera's min and max strings and sets the allowed values to the whole list. It then
 * narrows the supported values to entries not above the max, falling back to only "0" when the
 * bounds are absent or unparseable. Each list value is mapped to a display string resource. A mode
 * change resets the value to "0" in all but one case.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.text.TextUtils;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QcExposureTimeSetting extends Setting<String>
{
    private static final String PARAM_EXPOSURE_TIME  = "exposure-time";
    private static final String PARAM_MIN_EXPOSURE_TIME = "min-exposure-time";
    private static final String PARAM_MAX_EXPOSURE_TIME = "max-exposure-time";
    /**
     * Fixed candidate values in ascending numeric order; the max computed in initial setup relies
     * on this order.
     */
    private static final List<String> mAllowedList;

    public static final String EXPOSURE_TIME_0 = "0";
    public static final String EXPOSURE_TIME_3200_1 = "0.3125";
    public static final String EXPOSURE_TIME_1600_1 = "0.625";
    public static final String EXPOSURE_TIME_800_1 = "1.25";
    public static final String EXPOSURE_TIME_400_1 = "2.5";
    public static final String EXPOSURE_TIME_125_1 = "8";
    public static final String EXPOSURE_TIME_60_1 = "16.666668";
    public static final String EXPOSURE_TIME_30_1 = "33.333336";
    public static final String EXPOSURE_TIME_15_1 = "66.66667";
    public static final String EXPOSURE_TIME_5_1 = "200";
    public static final String EXPOSURE_TIME_2_1 = "500";
    public static final String EXPOSURE_TIME_1 = "1000";

    static {
        List<String> slowshutterAllowedList = new ArrayList<String>();
        slowshutterAllowedList.add(EXPOSURE_TIME_0);
        slowshutterAllowedList.add(EXPOSURE_TIME_3200_1);
        slowshutterAllowedList.add(EXPOSURE_TIME_1600_1);
        slowshutterAllowedList.add(EXPOSURE_TIME_800_1);
        slowshutterAllowedList.add(EXPOSURE_TIME_400_1);
        slowshutterAllowedList.add(EXPOSURE_TIME_125_1);
        slowshutterAllowedList.add(EXPOSURE_TIME_60_1);
        slowshutterAllowedList.add(EXPOSURE_TIME_30_1);
        slowshutterAllowedList.add(EXPOSURE_TIME_15_1);
        slowshutterAllowedList.add(EXPOSURE_TIME_5_1);
        slowshutterAllowedList.add(EXPOSURE_TIME_2_1);
        slowshutterAllowedList.add(EXPOSURE_TIME_1);

        // Made read-only so the one shared list can be handed to every instance's
        // setAllowedValues.
        mAllowedList = Collections.unmodifiableList(slowshutterAllowedList);
    }

    public QcExposureTimeSetting()
    {
        super(AppSettings.SETTING.EXPOSURE_TIME);

        setPersistBehavior(new PersistStringBehavior());

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performInitialSetup(Camera.Parameters param, int cameraId)
            {
                String min = param.get(PARAM_MIN_EXPOSURE_TIME);
                String max = param.get(PARAM_MAX_EXPOSURE_TIME);

                // Allowed values are always the full list, whatever the camera reports.
                setAllowedValues(mAllowedList);

                // If either bound is missing or empty, only "0" is supported and both bounds
                // become "0".
                if (TextUtils.isEmpty(min) || TextUtils.isEmpty(max))
                {
                    setMinValue("0");
                    setMaxValue("0");
                    setSupportedValues(Arrays.asList(EXPOSURE_TIME_0));
                }
                else
                {
                    // min is stored as the camera gives it; it is not parsed or checked against
                    // the list.
                    setMinValue(min);

                    List<String> supportedList = new ArrayList<String>();
                    // Stays "0" if no candidate passes; with a negative max nothing passes, which
                    // leaves an empty supported list and a max of "0".
                    String tempMax = "0";
                    try
                    {
                        float currentMaxFloat = Float.parseFloat(max);
                        for (String filteredVaule : mAllowedList)
                        {
                            float filteredValueFloat = Float.parseFloat(filteredVaule);
                            // Keeps each candidate up to the max. With a max of "100", entries "0"
                            // through "66.66667" are kept, and tempMax ends as "66.66667" because
                            // the list ascends.
                            if (filteredValueFloat <= currentMaxFloat)
                            {
                                supportedList.add(filteredVaule);
                                tempMax = filteredVaule;
                            }
                        }
                        setSupportedValues(supportedList);
                        setMaxValue(tempMax);
                    }
                    catch (NumberFormatException ne)
                    {
                        // A max that is not a number, or a list entry that fails to parse,
                        // discards the partial list and supports only "0".
                        setSupportedValues(Arrays.asList(EXPOSURE_TIME_0));
                        setMaxValue("0");
                    }
                }
            }

            @Override
            protected void performWrite(Camera.Parameters param, int cameraId)
            {
                if (getValue() != null)
                {
                    // Sends the string unchanged; a null value writes nothing.
                    param.set(PARAM_EXPOSURE_TIME, getValue());
                }
            }
        });
        // Pairs each candidate value with its display label; "0" maps to the auto label.
        addValueToResourceEntry(EXPOSURE_TIME_0, R.string.pro_side_bar_auto);
        addValueToResourceEntry(EXPOSURE_TIME_3200_1, R.string.shutter_speed_1_3200);
        addValueToResourceEntry(EXPOSURE_TIME_1600_1, R.string.shutter_speed_1_1600);
        addValueToResourceEntry(EXPOSURE_TIME_800_1, R.string.shutter_speed_1_800);
        addValueToResourceEntry(EXPOSURE_TIME_400_1, R.string.shutter_speed_1_400);
        addValueToResourceEntry(EXPOSURE_TIME_125_1, R.string.shutter_speed_1_125);
        addValueToResourceEntry(EXPOSURE_TIME_60_1, R.string.shutter_speed_1_60);
        addValueToResourceEntry(EXPOSURE_TIME_30_1, R.string.shutter_speed_1_30);
        addValueToResourceEntry(EXPOSURE_TIME_15_1, R.string.shutter_speed_1_15);
        addValueToResourceEntry(EXPOSURE_TIME_5_1, R.string.shutter_speed_1_5);
        addValueToResourceEntry(EXPOSURE_TIME_2_1, R.string.shutter_speed_1_2);
        addValueToResourceEntry(EXPOSURE_TIME_1, R.string.setting_value_1);
    }

    @Override
    public String getDefaultValue()
    {
        return EXPOSURE_TIME_0;
    }

    /**
     * Runs after a mode switch. Every switch except a change into MODE_PRO from -1 clears a chosen
     * exposure time back to "0".
     */
    @Override
    public void onPostModeChange(int newMode, int oldMode, int cameraId)
    {
        // Reset to default unless entering mode 4 with no previous mode
        if (ModeSetting.MODE_PRO != newMode || oldMode != -1)
        {
            setValue(getDefaultValue());
        }
    }

    @Override
    public String toString()
    {
        // Appends the min and max strings from initial setup to the base text, for example " min:0
        // max:66.66667".
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" min:");
        sb.append(getMinValue());
        sb.append(" max:");
        sb.append(getMaxValue());

        return sb.toString();
    }
}
