package com.motorola.camera.fsm.actions;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ExposureCompSetting;

import java.util.List;

/**
 * Base of the actions that capture media (single shot, multi shot, video, panorama). The capture
 * callbacks use it to learn which kind of shot they serve.
 */
public abstract class CaptureActions extends BaseActions {

    public CaptureActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * @return the kind of shot these actions capture
     */
    public abstract ShotType getShotType();

    /**
     * A region of interest is in force when a focus or metering area has been set, as a touch
     * does; with no area the camera chooses its own.
     */
    protected boolean hasRoiBeenSet() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        return hasAreas(settings.getFocusAreasSetting().getValue())
                || hasAreas(settings.getMeteringAreasSetting().getValue());
    }

    /**
     * Exposure compensation is set when its value differs from the default (no compensation).
     */
    protected boolean hasExposureCompensationBeenSet() {
        ExposureCompSetting setting = CameraApp.getInstance().getSettings().getExposureCompSetting();
        Integer value = setting.getValue();
        return value != null && !value.equals(setting.getDefaultValue());
    }

    private static boolean hasAreas(List<Camera.Area> areas) {
        return areas != null && !areas.isEmpty();
    }
}
