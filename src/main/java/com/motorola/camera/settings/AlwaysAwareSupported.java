/*
 * Works out which AlwaysAware detectors the current camera can run and keeps the answer as a bit
 * mask, using bits 1 and 2, stored separately for each camera facing. At initial setup the stored
 * mask for the current facing is read first. Only when nothing is stored, which leaves NOT_LOADED,
 * is the mask computed from the camera parameters, core count, API level and JsonConfig.
 * AlwaysAwareSetting queries the result through isSupported.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistIntegerBehavior;

import java.util.List;

/**
 * A setting that represents which AlwaysAware detectors are supported by the current camera,
 * stored as a bit mask.
 */
public class AlwaysAwareSupported extends Setting<Integer>
{
    /**
     * The default value, which also marks that no mask has been stored yet for the current facing.
     */
    public static final int NOT_LOADED = -2;

    /**
     * Compared against the largest picture size, e.g. 4000x3000 = 12,000,000 just qualifies.
     */
    private static final int MIN_SENSOR_RESOLUTION_FOR_QR = 12000000;
    private static final int MIN_CORES_FOR_QR = 4;
    private static final String PERIOD = ".";

    /**
     * Constructor for this setting
     */
    public AlwaysAwareSupported()
    {
        super(AppSettings.SETTING.ALWAYS_AWARE_SUPPORTED);

        this.setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performInitialSetup(Camera.Parameters cameraParams, int cameraId)
            {
                //Get last known supported AlwaysAware options, persisted per camera facing
                AlwaysAwareSupported.this.getPersistBehavior().performRead(
                        AlwaysAwareSupported.this);

                int newDetectors = getValue();
                // Any stored mask, including 0, skips the computation, so each facing is evaluated
                // at most once until its key is removed.
                if(newDetectors == NOT_LOADED)
                {
                    int val = getDetectorList(cameraParams);
                    AlwaysAwareSupported.this.setValue(val);
                }
            }
        });

        this.setPersistBehavior(new PersistIntegerBehavior()
                                {
                                    @Override
                                    //make the key based on cameraFacing
                                    public String getKey(ISetting<Integer> setting)
                                    {
                                        // The facing is read each time the key is built, so one
                                        // setting object resolves to a different preference key
                                        // for each camera facing.
                                        int cameraFacing = CameraApp.getInstance().getSettings()
                                                .getCameraFacingSetting().getValue();
                                        return super.getKey(setting) + PERIOD + cameraFacing;
                                    }

                                    @Override
                                    public void performRead(ISetting<Integer> setting)
                                    {
                                        SharedPreferences prefs =
                                                CameraApp.getInstance().getPreferences();
                                        int def = setting.getDefaultValue();
                                        // Returns NOT_LOADED when this facing has no stored key.
                                        mPersistedValue = prefs.getInt(getKey(setting), def);
                                        // Unlike the string settings, the read value is applied
                                        // without a supported-list check, including NOT_LOADED.
                                        setting.setValueFromPersist(mPersistedValue);
                                    }
                                }
        );
    }

    @Override
    public Integer getDefaultValue()
    {
        return NOT_LOADED;
    }

    public boolean isSupported(int check)
    {
        // Every bit in check must be set: value 3 with check 2 gives 2 == 2, true; value 1 with
        // check 2 gives 0, false.
        return (getValue() & check) == check;
    }

    private int getDetectorList(Camera.Parameters params)
    {
        int newDetectors = 0;
        CameraApp app = CameraApp.getInstance();
        List<String> focusModes = params.getSupportedFocusModes();
        PreviewSize maxSize = getMaxResolution(params.getSupportedPictureSizes());
        int cameraFacing = app.getSettings().getCameraFacingSetting().getValue();
        int cores = Runtime.getRuntime().availableProcessors();

        // Focus counts as available unless "fixed" is the only mode: ["fixed"] gives false,
        // ["auto", "fixed"] gives true.
        boolean supportsFocus = !(focusModes.size() == 1 && focusModes.contains(
                Camera.Parameters.FOCUS_MODE_FIXED));

        // Bit 1 needs all five conditions: back camera, API level of LOLLIPOP_MR1 or higher, at
        // least 4 cores, a picture size of at least 12,000,000, and focus support.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                cores >= MIN_CORES_FOR_QR &&
                maxSize.getSize() >= MIN_SENSOR_RESOLUTION_FOR_QR &&
                supportsFocus)
        {
            newDetectors |= 1;
        }
        if(Util.DEBUG)
        {
            Log.d(TAG, "facing: " + cameraFacing + ", api: " + Build.VERSION.SDK_INT +
                    ", cores: " + cores + ", max sensor resolution: " + maxSize.toString() +
                    ", canFocus: " + supportsFocus);
        }
        // Bit 2 is decided independently of bit 1, so a back camera can report 2 alone, 1 alone,
        // both (3) or neither (0).
        if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK &&
                JsonConfig.supportsAlwaysAwareBcr())
        {
            newDetectors |= 2;
        }

        return newDetectors;
    }

    private static PreviewSize getMaxResolution(List<Camera.Size> sizes)
    {
        //return the largest supported size, or an empty size when none are listed
        PreviewSize result;
        if(sizes == null)
        {
            result = new PreviewSize();
        }
        else
        {
            result = new PreviewSize(sizes.get(0));
            for(Camera.Size size: sizes)
            {
                // Uses strictly greater, so when two sizes tie, the earlier entry is kept.
                if(size.width * size.height > result.getSize())
                {
                    result = new PreviewSize(size.width, size.height);
                }
            }
        }
        return result;
    }
}
