/*
 * Self-timer delay in seconds, chosen from a fixed list of 0, 3 and 10, each mapped to an icon id
 * and a label resource. A camera read changes only the allowed choices: null in video service
 * mode, the full list otherwise. The value defaults to 0, which is also set as the maximum, and
 * the update type is NONE.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimerSetting extends Setting<Integer> {
    /**
     * Wrapped as unmodifiable, so getTimerDurations can return it directly without callers
     * altering it.
     */
    private final static List<Integer> sTimerDurations;
    static {
        List<Integer> list = new ArrayList<Integer>();
        list.add(0);
        list.add(3);
        list.add(10);
        sTimerDurations = Collections.unmodifiableList(list);
    }

    public TimerSetting() {
        super(AppSettings.SETTING.TIMER);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {

                final AppSettings settings = CameraApp.getInstance().getSettings();
                boolean isServiceMode = settings.getCaptureIntentSetting()
                        .isVideoServiceMode();

                if (isServiceMode) {
                    // In video service mode the allowed list is replaced by null instead of the
                    // durations; any other mode restores all three.
                    setAllowedValues(null);
                } else {
                    setAllowedValues(sTimerDurations);
                }
            }
        });

        // getDefaultValue is 0, so the maximum set here is 0 seconds.
        setMaxValue(getDefaultValue());

        setSettingDialogTitle(R.string.setting_timer_dialog_title);
        setDefaultIcon(90);

        // VALUES: set time length in seconds
        setSupportedValues(sTimerDurations);
        setAllowedValues(sTimerDurations);

        // ICONS: map time length in seconds to icon
        addValueToIconEntry(0, 90);
        addValueToIconEntry(3, 89);
        addValueToIconEntry(10, 88);

        // STRINGS: map time length in seconds to string
        addValueToResourceEntry(0, R.string.setting_off);
        addValueToResourceEntry(3, R.string.second_3);
        addValueToResourceEntry(10, R.string.second_10);
    }

    @Override
    public Integer getDefaultValue() {
        return 0;
    }

    @Override
    public ISetting.UpdateType getUpdateType() {
        return ISetting.UpdateType.NONE;
    }

    /**
     * Returns the shared unmodifiable list of 0, 3 and 10.
     */
    public static List<Integer> getTimerDurations() {
        return sTimerDurations;
    }

}
