package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.ShallowPersistBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Values are CameraInfo facing constants, not camera ids.
 */
public class CameraFacingSetting extends Setting<Integer>
{
    public CameraFacingSetting()
    {
        super(AppSettings.SETTING.CAMERA_FACING);
        setPersistBehavior(new ShallowPersistBehavior<Integer>());

        // Supported values of camera settings depend on the camera hardware
        List<Integer> values = new ArrayList<Integer>();
        // An id of -1 means that camera is absent. With neither camera present, the supported list
        // is empty.
        if (CameraApp.getInstance().getBackCameraId() != -1)
        {
            values.add(Integer.valueOf(Camera.CameraInfo.CAMERA_FACING_BACK));
        }
        if (CameraApp.getInstance().getFrontCameraId() != -1)
        {
            values.add(Integer.valueOf(Camera.CameraInfo.CAMERA_FACING_FRONT));
        }
        setSupportedValues(values);
    }

    @Override
    public Integer getDefaultValue()
    {
        // Returns -1 when no camera exists, a value that is never in the supported list.
        if (CameraApp.getInstance().getBackCameraId() != -1)
        {
            // Back camera first
            return Integer.valueOf(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        else if (CameraApp.getInstance().getFrontCameraId() != -1)
        {
            // Default to front facing camera if available
            return Integer.valueOf(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        // No camera available
        return Integer.valueOf(-1);
    }

    /**
     * Toggles the facing camera of this setting to the other camera id if it is supported.
     * 
     * @return - true if the toggle succeeded, false if the current camera facing is the only
     *         supported camera facing
     */
    public boolean toggle()
    {
        // With fewer than two supported facings, the value stays unchanged and the method returns
        // false.
        boolean result = (getSupportedValues().size() > 1);
        if (result)
        {
            // Toggle between front and back camera if both are available
            setValue((getValue().intValue() == Camera.CameraInfo.CAMERA_FACING_BACK)
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        return result;
    }

    public void reset()
    {
        setValue(getDefaultValue());
    }

    public boolean isBackCamera()
    {
        return getValue().intValue() == Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
