/*
 * Boolean setting for mirroring front camera snapshots through the snapshot-picture-flip
 * parameter. With the front camera selected, a read gives true unless the parameter is "off". A
 * write chooses a flip direction from the device rotation. For other cameras the value is read
 * from persisted storage and nothing is written. Both the supported and allowed values are the
 * boolean list.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Front Mirror menu Setting
 */
public class FrontMirrorSetting extends Setting<Boolean>
{
    /**
     * Parameter key and the string values written to it.
     */
    private static final String MIRROR_KEY = "snapshot-picture-flip";
    private static final String QCOM_FLIP_H = "flip-h";
    private static final String QCOM_FLIP_V = "flip-v";
    private static final String QCOM_FLIP_VH  = "flip-vh";

    public FrontMirrorSetting()
    {
        super(AppSettings.SETTING.FRONT_MIRROR);

         setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead( Camera.Parameters params , int cameraId) {
                setSupportedValues(sBooleanArray);
                readCameraValue(params);
            }

            @Override
            protected void performWrite( Camera.Parameters params, int cameraId ) {
                writeCameraValue(params);
            }

        });

        setAllowedValues(sBooleanArray);

        setPersistBehavior(new PersistBooleanBehavior());
    }


    @Override
    public Boolean getDefaultValue() {
        // use the resource pref value
        return CameraApp.getInstance().getResources().getBoolean(R.bool.pref_camera_front_mirror_default);
    }


    private void readCameraValue(Camera.Parameters params) {
        AppSettings settings = CameraApp.getInstance().getSettings();
        CameraFacingSetting facingSetting = settings.getCameraFacingSetting();

        if (CameraInfo.CAMERA_FACING_FRONT == facingSetting.getValue())
        {
            // Any value other than "off", such as flip-h or flip-v, reads as true.
            if (params.get(MIRROR_KEY).equals("off"))
                setValuePriv(false);
            else
                setValuePriv(true);
        }
        else {
            // For any camera other than the front one, the value comes from persisted storage
            // instead of the parameters.
            getPersistBehavior().performRead(this);
        }
    }


    private void writeCameraValue(Camera.Parameters params) {
        AppSettings settings = CameraApp.getInstance().getSettings();
        CameraFacingSetting facingSetting = settings.getCameraFacingSetting();

        // Nothing is written for other cameras or when the value is null, so the parameter keeps
        // what the camera had.
        if ( (CameraInfo.CAMERA_FACING_FRONT == facingSetting.getValue()) &&
             (getValue() != null) ) {
            if ( getValue() ) {

                // Vertical flip if device rotation is 90 or 270, horizontal flip otherwise
                RotationSetting rotSetting = CameraApp.getInstance().getSettings().getRotationSetting();
                int deviceRot = rotSetting.getValue();

                // Rotation 90 or 270 writes flip-v; 0, 180 or any other value writes flip-h.
                if ( (270 == deviceRot) || (90 == deviceRot) )
                    params.set(MIRROR_KEY, QCOM_FLIP_V);
                else
                    params.set(MIRROR_KEY, QCOM_FLIP_H);
            }
            else {
                params.set(MIRROR_KEY, "off");
            }
        }
    }
}
