/*
 * Tracks the camera's JPEG thumbnail size: each read takes the current size from the camera
 * parameters and rebuilds the supported list, and each write pushes the held size back. The parsed
 * and sorted size list is cached per camera id in a map, so parsing and sorting happen once per
 * camera. A filtered copy without zero-sized entries is then rebuilt on every read. The default
 * value is an empty PreviewSize.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailSizeSetting extends Setting<PreviewSize> {
    /**
     * Keyed by camera id; nothing removes entries, and each holds the sorted but unfiltered list.
     */
    private Map<Integer, List<PreviewSize>> mThumbnailSizeMap = new HashMap<Integer, List<PreviewSize>>();
    private int mCurrentCameraId;

    public ThumbnailSizeSetting() {
        super(AppSettings.SETTING.THUMBNAIL_SIZE);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Stored first so the cache lookup and insert below use this read's camera.
                mCurrentCameraId = cameraId;
                setValuePriv(new PreviewSize(params.getJpegThumbnailSize()));

                List<PreviewSize> supportedSizes;
                if (!mThumbnailSizeMap.containsKey(mCurrentCameraId)) {
                    supportedSizes = PreviewSize.transformFrom(params
                            .getSupportedJpegThumbnailSizes());
                    // Sorted in the reverse of SIZE_COMPARATOR's order before caching, so cache
                    // hits come back already ordered.
                    Collections.sort(supportedSizes,
                            Collections.reverseOrder(PreviewSize.SIZE_COMPARATOR));

                    // Cache the found thumb sizes
                    mThumbnailSizeMap.put(mCurrentCameraId, supportedSizes);
                } else {
                    supportedSizes = mThumbnailSizeMap.get(mCurrentCameraId);
                }

                // Filter out 0x0 thumbnail sizes and make new list.
                List<PreviewSize> newSizes = new ArrayList<PreviewSize>(supportedSizes.size());
                // The cached list keeps any zero-sized entries; only this fresh copy drops them,
                // e.g. 0x0 or 320x0 are skipped while 160x120 is kept.
                for (int i = 0, count = supportedSizes.size(); i < count; i++) {
                    PreviewSize size = supportedSizes.get(i);
                    if (size.width > 0 && size.height > 0) {
                        newSizes.add(size);
                    }
                }
                setSupportedValues(newSizes);
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                params.setJpegThumbnailSize(getValue().width, getValue().height);
            }
        });
    }

    @Override
    public PreviewSize getDefaultValue() {
        return new PreviewSize();
    }

}
