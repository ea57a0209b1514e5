/*
 * Records whether the camera can take snapshots while recording: initial setup sets the value to
 * that flag and offers both booleans only when it is supported, null otherwise. The constructor
 * allows both booleans, and the default is false.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class VideoSnapshotSetting extends Setting<Boolean> {

    public VideoSnapshotSetting() {
        super(AppSettings.SETTING.VIDEO_SNAPSHOT);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                boolean isSupported = params.isVideoSnapshotSupported();
                setValuePriv(isSupported);
                setSupportedValues(isSupported ? sBooleanArray : null);
            }
        });

        setAllowedValues(sBooleanArray);
    }

    @Override
    public Boolean getDefaultValue() {
        return false;
    }

}
