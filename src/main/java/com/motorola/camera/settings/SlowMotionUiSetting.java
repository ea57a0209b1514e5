/*
 * Builds the list of slow motion formats from camera parameters during initial camera setup, each
 * one a frame size paired with a frame rate. The same list is used as both the supported and the
 * allowed values. The default is the last format in the list, and summaries are resolution strings
 * rather than entries from the resource maps.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistVideoSizeBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting for slow motion frame size and FPS
 */
public class SlowMotionUiSetting extends Setting<VideoFormat> {
    private static final String PARAM_VALUES = "video-hfr-values";
    private static final String PARAM_SIZES = "hfr-size-values";

    public SlowMotionUiSetting() {
        super(AppSettings.SETTING.SLOW_MOTION_UI_SIZE);

        // supported sizes are determined and set
        // in the camera behavior handler below
        setCameraBehavior(new CameraParamBehavior() {
            
            protected void performInitialSetup(Camera.Parameters parameters, int cameraId) {
                List<VideoFormat> videoFormats = new ArrayList<VideoFormat>();
                List<String> videoHfrValues = parseParameters(parameters, PARAM_VALUES);
                List<String> hrfSizeValues = parseParameters(parameters, PARAM_SIZES);
                // Sizes pair with rates by index, and the size list must be exactly one shorter,
                // so the last rate is left unpaired. E.g. three rates and two sizes give pairs 0
                // and 1, while any other count mismatch leaves the list empty.
                if (hrfSizeValues.size() == (videoHfrValues.size() - 1)) {
                    for (int i = 0; i < hrfSizeValues.size(); i++) {
                        // A rate that is not a decimal integer makes Integer.valueOf throw
                        // NumberFormatException.
                        int frameRate = Integer.valueOf(videoHfrValues.get(i));
                        // Rates below the slow motion minimum are dropped, so there can be fewer
                        // formats than sizes.
                        if (frameRate >= VideoHfrSetting.FPS_SLOW_MOTION_MIN) {
                            videoFormats.add(new VideoFormat(
                                    new PreviewSize(hrfSizeValues.get(i)),
                                    frameRate));
                        }
                    }
                }
                setSupportedValues(videoFormats);
                setAllowedValues(videoFormats);
            }
        });

        setPersistBehavior(new PersistVideoSizeBehavior());
    }

    @Override
    public VideoFormat getDefaultValue() {
        // During the super constructor the lists are still empty, so the initial value is an empty
        // VideoFormat.
        int len = getAllowedSupportedValues().size();
        if (len > 0) {
            return getAllowedSupportedValues().get(len - 1);
        } else {
            return new VideoFormat();
        }
    }

    @Override
    public List<String> getAllowedSupportedSummaryStrings() {
        List<String> summaryStrings = new ArrayList<String>();
        CameraApp instance = CameraApp.getInstance();
        List<VideoFormat> valueList = getAllowedSupportedValues();
        for (VideoFormat value : valueList) {
            summaryStrings.add(VideoSizeUiSetting.getResolutionString(instance, value));
        }

        return summaryStrings;
    }
}
