package com.motorola.camera.settings;

import android.hardware.Camera;
import android.util.SparseArray;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A setting for the camera hardware flash value.  Uses CameraParamBehavior to
 * read/write the setting value via the Camera.Parameters
 */
public class FlashHwSetting extends Setting<String>
{
    /**
     * Fixed order used in place of the hardware list whenever the hardware reports everything in
     * sAutoOffArray and also "torch".
     */
    public static final List<String> sTorchAutoOnOff = Arrays.asList("torch","auto","on","off");

    /* Stores the supported flash modes of each camera, keyed by camera id */
    protected static final SparseArray<List<String>> mCachedSupportedValues = new SparseArray<List<String>>(2);

    public FlashHwSetting()
    {
        super(AppSettings.SETTING.FLASH_HW);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setValuePriv(params.getFlashMode());
                readSupportedValues(params.getSupportedFlashModes(), cameraId);
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // A null value leaves the flash mode already in the parameters untouched.
                if ( getValue() != null ) {
                    params.setFlashMode(getValue());
                }
            }
        });

        setAllowedValues(sAutoOnOffArray);
    }


    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getResources().getString(R.string.pref_camera_flash_default);
    }


    @Override
    public boolean isSupportedByEitherCamera()
    {
        boolean result = false;
        // SparseArray.valueAt takes a position, so this visits every stored camera entry.
        for (int i = 0; i < mCachedSupportedValues.size(); i++) {
            List<String> supportedValues = mCachedSupportedValues.valueAt(i);

            /* A single supported value (e.g. only "off") doesn't count as supported,
             * so more than one value is required.
             */
            result = result || ((supportedValues != null) && (supportedValues.size() > 1));
        }
        return result;
    }


    /**
     * If the hardware reports all of sAutoOffArray, its list is replaced by a fixed order, with
     * "torch" first when reported. Otherwise the reported list is sorted in place. A null list
     * passes through unchanged. The result is then cached under cameraId.
     */
    private void readSupportedValues(List<String> supportedValues, int cameraId) {
        if (supportedValues != null)
        {
            boolean hasTorch = supportedValues.contains("torch");

            if( supportedValues.containsAll( sAutoOffArray ) )
            {
                // Torch support
                if ( hasTorch )
                    supportedValues = sTorchAutoOnOff;
                else
                    supportedValues = sAutoOnOffArray;
            }
            else
            {
                // Sorts the very list returned by getSupportedFlashModes.
                Collections.sort(supportedValues, sOnOffAutoComparator);
            }
        }
        setSupportedValues(supportedValues);
        // Caches the list as stored by setSupportedValues rather than the raw argument, so
        // isSupportedByEitherCamera sees what this setting exposes.
        mCachedSupportedValues.append(cameraId, getSupportedValues());
    }
}
