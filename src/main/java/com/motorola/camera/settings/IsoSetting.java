/*
 * Binds the "iso" camera parameter to a setting whose allowed list is fixed at auto plus ISO100 to
 * ISO3200. The supported list comes from the camera's "iso-values" during initial setup. Reads
 * copy the driver's current value without behaviors, writes push a non-null value back, and the
 * choice is persisted as a string preference. After a mode change the value resets to auto when
 * supported, except when entering MODE_PRO with no previous mode.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IsoSetting extends Setting<String> {
    private static final String PARAM_KEY = "iso";
    private static final String PARAM_VALUES = PARAM_KEY + "-values";

    public static final String ISO_AUTO = "auto";
    public static final String ISO_100 = "ISO100";
    public static final String ISO_200 = "ISO200";
    public static final String ISO_400 = "ISO400";
    public static final String ISO_800 = "ISO800";
    public static final String ISO_1600= "ISO1600";
    public static final String ISO_3200= "ISO3200";

    /**
     * Wrapped as unmodifiable because this one static list is shared by every instance.
     */
    private static final List<String> mAllowedList;

    // note SupportedList is set at init for cameras
    static {
        List<String> allowedList = new ArrayList<String>();

        allowedList.add(ISO_AUTO);
        allowedList.add(ISO_100);
        allowedList.add(ISO_200);
        allowedList.add(ISO_400);
        allowedList.add(ISO_800);
        allowedList.add(ISO_1600);
        allowedList.add(ISO_3200);


        mAllowedList = Collections.unmodifiableList(allowedList);
    }

    public IsoSetting() {
        super(AppSettings.SETTING.ISO);

        // Allowed values are the fixed list the UI knows; supported values come from the camera,
        // and the two are kept separately.
        setAllowedValues(mAllowedList);

        setPersistBehavior(new PersistStringBehavior());

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                // Runs at setup, so the supported list reflects the camera opened then and is not
                // refreshed on later reads.
                List<String> supportedList = parseParameters(params, PARAM_VALUES);
                setSupportedValues(supportedList);
            }

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                final String isoValue = params.get(PARAM_KEY);
                // Parameters.get returns null if the driver has no "iso" key, and that null is
                // stored as is.
                setValueWithoutBehavior(isoValue);
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // The null guard keeps a missing driver value from being written back as a null
                // parameter.
                if (getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });

        // UI components
        setSettingDialogTitle(R.string.setting_iso_dialog_title);
        // Auto reuses a pro side-bar string while the numeric ISO values have their own labels.
        addValueToResourceEntry(ISO_AUTO, R.string.pro_side_bar_auto);
        addValueToResourceEntry(ISO_100, R.string.setting_ISO_100);
        addValueToResourceEntry(ISO_200, R.string.setting_ISO_200);
        addValueToResourceEntry(ISO_400, R.string.setting_ISO_400);
        addValueToResourceEntry(ISO_800, R.string.setting_ISO_800);
        addValueToResourceEntry(ISO_1600, R.string.setting_ISO_1600);
        addValueToResourceEntry(ISO_3200, R.string.setting_ISO_3200);
        setDefaultIcon(68);
    }

    @Override
    public String getDefaultValue() {
        return ISO_AUTO;
    }

    @Override
    public UpdateType getUpdateType() {
        // PARAM means the change goes out as a parameter update with no camera restart and no
        // callback.
        return UpdateType.PARAM;
    }

    // reset to the default value on mode change, except when entering mode 4 with no previous mode
    @Override
    public void onPostModeChange(final int newModeIndex, final int prevModeIndex, final int cameraId) {
        // Traced: new MODE_PRO with prev -1 returns and keeps the restored value; new MODE_PRO
        // with prev MODE_NORMAL continues and resets to "auto".
        if ((ModeSetting.MODE_PRO == newModeIndex) && (prevModeIndex == -1)){
            return;
        }
        final List<String> supported = getSupportedValues();
        // If the camera's supported list lacks "auto", the current value is left unchanged.
        if(supported.contains(getDefaultValue())){
            setValue(getDefaultValue());
        }
    }
}
