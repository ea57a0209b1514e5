/*
 * Holds the camera preview size as a PreviewSize, read from and written to Camera.Parameters
 * through a camera behavior. Each read stores the current size and sets the supported sizes from a
 * per-camera-id cache. That cache is filled on the first read for an id with the platform list,
 * converted and sorted in reverse of SIZE_COMPARATOR.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewSizeSetting extends Setting<PreviewSize>
{
    private int mCurrentCameraId;
    /**
     * Supported sizes per camera id, already sorted; each id is filled once and then reused.
     */
    private Map<Integer, List<PreviewSize>> mPreviewSizeMap = new HashMap<Integer, List<PreviewSize>>();

    public PreviewSizeSetting()
    {
        super(AppSettings.SETTING.PREVIEW_SIZE);
        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters param, int cameraId)
            {
                mCurrentCameraId = cameraId;

                Camera.Size previewSize = param.getPreviewSize();
                if (previewSize == null)
                    Log.e(TAG, "Camera.Parameters returned a NULL preview size");
                setValuePriv(new PreviewSize(previewSize));

                List<PreviewSize> supportedPreviewSize;

                if (!mPreviewSizeMap.containsKey(mCurrentCameraId))
                {
                    supportedPreviewSize = PreviewSize.transformFrom(param.getSupportedPreviewSizes());
                    // Sorted once before caching, so every later read for this camera gets the
                    // same ordered list without sorting again.
                    Collections.sort(supportedPreviewSize, Collections.reverseOrder(PreviewSize.SIZE_COMPARATOR));
                    mPreviewSizeMap.put(mCurrentCameraId, supportedPreviewSize);
                }
                else
                {
                    supportedPreviewSize = mPreviewSizeMap.get(mCurrentCameraId);
                }

                setSupportedValues(supportedPreviewSize);
            }



            @Override
            protected void performWrite(Camera.Parameters param, int cameraId)
            {
                // Writes the current value's width and height, so the value must be non-null.
                param.setPreviewSize(getValue().width, getValue().height);
            }
        });
    }



    @Override
    public PreviewSize getDefaultValue()
    {
        return new PreviewSize();
    }
}
