/*
 * Offers "auto", "manual" and "off" face beauty through the "mot-beauty" parameter, persisted as a
 * string. It is supported only when the camera's "mot-beauty-values" list includes both "auto" and
 * "manual". onPostModeChange turns beauty off when entering pro mode, saving an active choice in
 * mLastValue, and restores that choice when leaving pro mode on the front camera.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceBeautySetting extends Setting<String> {
    public static final String BEAUTY_MANUAL = "manual";

    // Face Beauty
    public static final List<String> sBeautyList;

    private String mLastValue = "off";
    private static final String PARAM_KEY = "mot-beauty";
    private static final String PARAM_VALUES = "mot-beauty-values";


    static
    {
        List<String> list = new ArrayList<String>();
        list.add("auto");
        list.add(BEAUTY_MANUAL);
        list.add("off");
        sBeautyList = Collections.unmodifiableList(list);
    }

    public FaceBeautySetting() {
        super(AppSettings.SETTING.FACE_BEAUTY);
        setPersistBehavior(new PersistStringBehavior());
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                List<String> values = parseParameters(params, PARAM_VALUES);
                // "off" need not appear in the camera's list; "auto" together with "manual"
                // enables all three values.
                if (values.contains("auto") && values.contains(BEAUTY_MANUAL)) {
                    setSupportedValues(sBeautyList);
                } else {
                    setSupportedValues(null);
                }
            }

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValueWithoutBehavior(params.get(PARAM_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });

        // Face beauty icons and labels
        setAllowedValues(sBeautyList);
        // The default icon is the same number mapped to "off", matching getDefaultValue.
        setDefaultIcon(51);
        addValueToResourceEntry("auto", R.string.setting_face_beauty_auto);
        addValueToResourceEntry(BEAUTY_MANUAL, R.string.setting_face_beauty_manual);
        addValueToResourceEntry("off", R.string.setting_off);
        addValueToIconEntry("auto", 49);
        addValueToIconEntry(BEAUTY_MANUAL, 50);
        addValueToIconEntry("off", 51);
    }

    @Override
    public String getDefaultValue() {
        return "off";
    }

    @Override
    public void onPostModeChange(int cameraMode, int previousMode, int cameraId) {
        // The previous-mode check comes first, so leaving pro mode never reaches the entering
        // branch. Leaving on the back camera restores nothing and keeps mLastValue.
        if (ModeSetting.MODE_PRO == previousMode)
        {
            if (cameraId == CameraApp.getInstance().getFrontCameraId()) {

                String lastValue = getLastValue();
                // mLastValue is not cleared after a restore, so a later exit from pro mode on the
                // front camera can restore the same value again.
                if ("auto".equals(lastValue) || BEAUTY_MANUAL.equals(lastValue))
                {
                    setValueWithoutBehavior(lastValue);
                }
            }
        }
        else if (ModeSetting.MODE_PRO == cameraMode)
        {
            String value = getValue();
            if ("auto".equals(value) || BEAUTY_MANUAL.equals(value))
            {
                // Example: the front camera at "manual" enters pro mode; the value becomes "off"
                // and "manual" is saved, then leaving pro mode sets "manual" again.
                setLastValue(value);
                setValueWithoutBehavior("off");
            }
        }
    }

    public String getLastValue() {
        return mLastValue;
    }

    public void setLastValue(String value) {
        mLastValue = value;
    }
}
