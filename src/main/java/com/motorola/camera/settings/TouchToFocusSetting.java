package com.motorola.camera.settings;

import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Build;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;

/**
 * Touch-to-focus setting. Turning it on from the UI centers the focus and metering areas;
 * turning it off clears them.
 */
public class TouchToFocusSetting extends Setting<Boolean> {

    public static final boolean RESTORE_ROI_AFTER_CAPTURE = true;

    public TouchToFocusSetting() {
        super(AppSettings.SETTING.TOUCH_TO_FOCUS);

        /* For M and later, TTF is restored to default after launch. */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M the value is persisted. From M on it has no persist behavior, so it starts
            // from getDefaultValue() each launch.
            setPersistBehavior(new PersistBooleanBehavior());
        }

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                // ROIs are only supported if the params under them are non-zero.
                setSupportedValues(params.getMaxNumMeteringAreas() > 0
                        || params.getMaxNumFocusAreas() > 0 ? sBooleanArray : null);
            }
        });

        // Update the focus and metering areas when the value is changed from the UI.
        setUiInteractionBehavior(new UiInteractionBehavior<Boolean>() {
            @Override
            public void performWrite(ISetting<Boolean> setting, Boolean value) {
                if (value) {
                    /*
                     * focus-areas/metering-areas are set to the center of the preview area.
                     */
                    Point displaysize = CameraApp.getInstance().getRawSize();
                    // Integer division before widening. For example, a raw size of 1080x1920 gives
                    // the point (540, 960).
                    PointF centerpoint = new PointF(displaysize.x / 2, displaysize.y / 2);
                    getMeterAreasSetting().setAreaFromTouch(centerpoint);
                    getFocusAreasSetting().setAreaFromTouch(centerpoint);
                    /*
                     * HDR "on" without DTFE support falls back to "auto" when available.
                     */
                    HdrSetting hdr = CameraApp.getInstance()
                            .getSettings().getHdrSetting();
                    // HDR "on" stays on if "auto" is not supported.
                    if ("on".equals(hdr.getValue()) && !hdr.supportsDtfe()) {
                        if (hdr.getSupportedValues().contains("auto"))
                            hdr.setValue("auto");
                    }
                } else {
                    // Cleared without running their own behaviors, so only the stored areas are
                    // emptied.
                    getFocusAreasSetting().setValueWithoutBehavior(null);
                    getMeterAreasSetting().setValueWithoutBehavior(null);
                }
            }
        });

        setSupportedValues(sBooleanArray);

        // STRINGS: map mode values to title string
        addValueToResourceEntry(true, R.string.setting_focus_tap);
        addValueToResourceEntry(false, R.string.setting_focus_automatic);

        // ICONS: map mode values to settings panel summary icon
        addValueToIconEntry(true, 62);
        // Both states share one icon.
        addValueToIconEntry(false, 62);

        setDefaultIcon(62);

        setAllowedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue() {
        // The default resource differs by platform level, matching the persist split in the
        // constructor.
        return CameraApp.getInstance().getResources().getBoolean(
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? R.bool.pref_camera_touch_to_focus_default
                : R.bool.pref_camera_touch_to_focus_m_default);
    }

    @Override
    public boolean isSupportedByEitherCamera() {
        // Always reported as supported, whatever the per-camera area counts.
        return true;
    }

    @Override
    public ISetting.UpdateType getUpdateType() {
        // A change must update both parameters and regions of interest.
        return ISetting.UpdateType.PARAM_AND_ROI;
    }

    // helpers to centralize dependent setting access.
    private MeteringAreasSetting getMeterAreasSetting() {
        return CameraApp.getInstance().getSettings().getMeteringAreasSetting();
    }

    private FocusAreasSetting getFocusAreasSetting() {
        return CameraApp.getInstance().getSettings().getFocusAreasSetting();
    }

}
