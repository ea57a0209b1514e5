/*
 * Holds the camera's preview frame-rate range as a two-element int array, filled from and written
 * back to Camera.Parameters through a camera behavior. Each read records the camera id and takes
 * the current range. It also caches the supported range list per camera id, so later reads for the
 * same camera reuse the first list fetched. A write passes elements 0 and 1 as the minimum and
 * maximum. The string methods render the array and the range lists with Arrays.toString for checks
 * and logging.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PreviewFpsRangeSetting extends Setting<int[]>
{
    /**
     * Id of the camera last read; it is set at the start of each read and used as the cache key.
     */
    private int mCurrentCameraId;
    /**
     * Supported ranges cached per camera id; entries are added once and never replaced or cleared
     * here.
     */
    private Map<Integer, List<int[]>> mPreviewFpsRangeMap = new HashMap<Integer, List<int[]>>();

    public PreviewFpsRangeSetting()
    {
        super(AppSettings.SETTING.PREVIEW_FPS_RANGE);
        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters param, int cameraId)
            {
                mCurrentCameraId = cameraId;

                // getPreviewFpsRange fills the array in place, so it must already hold two slots.
                int[] fpsRangeArr = new int[2];
                param.getPreviewFpsRange(fpsRangeArr);
                setValuePriv(fpsRangeArr);

                // Store away the list of supported fps ranges per camera
                List<int[]> supportedFps;
                if (!mPreviewFpsRangeMap.containsKey(mCurrentCameraId))
                {
                    supportedFps = param.getSupportedPreviewFpsRange();
                    mPreviewFpsRangeMap.put(mCurrentCameraId, supportedFps);

                }
                else
                {
                    supportedFps = mPreviewFpsRangeMap.get(mCurrentCameraId);
                }

                setSupportedValues(supportedFps);
            }



            @Override
            protected void performWrite(Camera.Parameters param, int cameraId)
            {
                // Needs a non-null value of at least two elements; element 0 is sent as the
                // minimum and element 1 as the maximum.
                param.setPreviewFpsRange(getValue()[0], getValue()[1]);
            }
        });

    }



    @Override
    public int[] getDefaultValue()
    {
        // Zero range until a camera read replaces it.
        return new int[]
        { 0, 0 };
    }



    @Override
    public String getCheckValue()
    {
        // Returns the array's text form, for example "[0, 0]", so equal ranges compare equal as
        // strings, which array identity would not give.
        return ((getValue() != null) ? Arrays.toString(getValue()) : null);
    }



    @Override
    public String toString()
    {
        final List<int[]> supportedValues = getSupportedValues();
        final List<int[]> allowedValues = getAllowedValues();
        return String.format(Locale.US, "%-20s = %-15s supportedValues:%s allowedValues:%s", //
                        (getKey() == null ? "null" : getKey()), //
                        (getValue() == null ? "null" : Arrays.toString(getValue())), //
                        (supportedValues != null ? getListArrayString(supportedValues) : "null"), //
                        (allowedValues != null ? getListArrayString(allowedValues) : "null"));
    }



    /**
     * Joins each array's Arrays.toString output with commas inside brackets; a null list gives
     * "null" and an empty list gives "[]".
     */
    private String getListArrayString(final List<int[]> listArray)
    {
        String result = null;
        if (listArray == null)
        {
            result = "null";
        }
        else
        {
            final StringBuilder ssb = new StringBuilder(128);
            ssb.append("[");
            for (final int[] items : listArray)
            {
                // A length above 1 means something already follows the opening bracket, so a comma
                // is needed; two arrays give "[[1, 2],[3, 4]]".
                ssb.append((ssb.length() > 1 ? "," : "") + Arrays.toString(items));
            }
            ssb.append("]");
            result = ssb.toString();
        }
        return result;
    }

}
