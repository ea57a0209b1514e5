package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * White balance of the pro wheel: auto and four presets, in the order the wheel shows them.
 */
public class WhiteBalanceSetting extends Setting<String> {
    private static final String WB_AUTO = Camera.Parameters.WHITE_BALANCE_AUTO;
    private static final String WB_INCANDESCENT = Camera.Parameters.WHITE_BALANCE_INCANDESCENT;
    private static final String WB_FLUORESCENT = Camera.Parameters.WHITE_BALANCE_FLUORESCENT;
    private static final String WB_DAYLIGHT = Camera.Parameters.WHITE_BALANCE_DAYLIGHT;
    private static final String WB_CLOUDY = Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT;

    /**
     * The fixed list the UI may offer. Which of these the camera supports is read at initial
     * setup.
     */
    private static final List<String> mAllowedList;

    /**
     * Flag image, wheel mark (a bitmap) and GL icon index of each allowed value.
     */
    private static final Map<String, SettingMedia> sMediaMap;

    static {
        List<String> allowedList = new ArrayList<String>();

        allowedList.add(WB_AUTO);
        allowedList.add(WB_INCANDESCENT);
        allowedList.add(WB_FLUORESCENT);
        allowedList.add(WB_DAYLIGHT);
        allowedList.add(WB_CLOUDY);

        mAllowedList = Collections.unmodifiableList(allowedList);

        Map<String, SettingMedia> mediaMap = new HashMap<String, SettingMedia>();
        mediaMap.put(WB_AUTO, new SettingMedia(R.drawable.camera_pro_setting_flag_auto,
                R.drawable.camera_prosetting__auto_floag, 91));
        mediaMap.put(WB_INCANDESCENT, new SettingMedia(R.drawable.camera_prosetting_wb_incandescent,
                R.drawable.camera_setting_big_wheel_incandescent, 93));
        mediaMap.put(WB_FLUORESCENT, new SettingMedia(R.drawable.camera_prosetting_wb_fluorescent,
                R.drawable.camera_setting_big_wheel_fluorescent, 94));
        mediaMap.put(WB_DAYLIGHT, new SettingMedia(R.drawable.camera_prosetting_wb_daylight,
                R.drawable.camera_setting_big_wheel_daylight, 95));
        mediaMap.put(WB_CLOUDY, new SettingMedia(R.drawable.camera_prosetting_wb_cloudy,
                R.drawable.camera_setting_big_wheel_cloudy, 92));

        sMediaMap = Collections.unmodifiableMap(mediaMap);
    }

    public WhiteBalanceSetting() {
        super(AppSettings.SETTING.WHITE_BALANCE);

        setAllowedValues(mAllowedList);

        setPersistBehavior(new PersistStringBehavior());

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                // Supported values are read only at initial setup, while the value itself is
                // refreshed on every read. A camera without white balance gives an empty list.
                setSupportedValues(params.getSupportedWhiteBalance());
            }

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Null when the camera parameters have no white balance.
                setValueWithoutBehavior(params.getWhiteBalance());
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // A null value leaves the camera's white balance unchanged.
                if (getValue() != null) {
                    params.setWhiteBalance(getValue());
                }
            }
        });

        setDefaultIcon(91);
    }

    /**
     * @param value one of the allowed values
     * @return the images and icon of that value, or null for any other value
     */
    public static SettingMedia getSettingMedia(String value) {
        return sMediaMap.get(value);
    }

    @Override
    public String getDefaultValue() {
        return WB_AUTO;
    }

    @Override
    public UpdateType getUpdateType() {
        // White balance goes out as a plain parameter change, with no restart or callback.
        return UpdateType.PARAM;
    }

    // reset to the default value on mode change, except when entering mode 4 with no previous mode
    @Override
    public void onPostModeChange(final int newModeIndex, final int prevModeIndex, final int cameraId) {
        if ((ModeSetting.MODE_PRO == newModeIndex) && (prevModeIndex == -1)) {
            return;
        }
        // The reset to auto happens only if the camera lists auto; otherwise the current white
        // balance stays.
        final List<String> supported = getSupportedValues();
        if (supported.contains(getDefaultValue())) {
            setValue(getDefaultValue());
        }
    }
}
