package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Collections;
import java.util.List;

/**
 * Zoom index into the camera's zoom ratios, from 0 up to the maximum zoom. It is not persisted.
 */
public class ZoomSetting extends Setting<Integer>
{
    private boolean mZoomSupported;
    private boolean mSmoothZoomSupported;
    private List<Integer> mZoomRatios = Collections.emptyList();

    public ZoomSetting()
    {
        super(AppSettings.SETTING.ZOOM);

        // Until the camera is read there is no zoom range.
        setMaxValue(0);

        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId)
            {
                mZoomSupported = params.isZoomSupported();
                mSmoothZoomSupported = params.isSmoothZoomSupported();
                if (mZoomSupported)
                {
                    setMaxValue(params.getMaxZoom());
                    List<Integer> ratios = params.getZoomRatios();
                    mZoomRatios = ratios != null ? ratios : Collections.<Integer>emptyList();
                    setValueWithoutBehavior(params.getZoom());
                }
                else
                {
                    // Without zoom the only index is 0 and there are no ratios.
                    setMaxValue(0);
                    mZoomRatios = Collections.emptyList();
                    setValueWithoutBehavior(0);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId)
            {
                // Written only while the camera supports zoom and the index is in its range.
                if (mZoomSupported && getValue() != null && getValue() >= 0
                        && getValue() <= getMaxValue())
                {
                    params.setZoom(getValue());
                }
            }
        });
    }

    @Override
    public Integer getDefaultValue()
    {
        return CameraApp.getInstance().getResources().getInteger(R.integer.pref_camera_zoom_default);
    }

    /**
     * @return true if the camera can zoom
     */
    public boolean isZoomSupported()
    {
        return mZoomSupported;
    }

    /**
     * @return true if the camera can zoom smoothly
     */
    public boolean isSmoothZoomSupported()
    {
        return mSmoothZoomSupported;
    }

    /**
     * The ratios times 100 for each index, e.g. 100 for no zoom; empty when zoom is unsupported.
     *
     * @return the zoom ratios read from the camera
     */
    public List<Integer> getZoomRatios()
    {
        return mZoomRatios;
    }

    @Override
    public String toString()
    {
        return super.toString() + " max:" + getMaxValue()
            + " supported:" + mZoomSupported
            + " smooth:" + mSmoothZoomSupported;
    }
}
