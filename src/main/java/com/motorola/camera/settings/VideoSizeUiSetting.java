/*
 * User-facing video resolution list, built at initial setup from the camera's supported video
 * sizes plus HFR size and rate pairs below 100 fps, then sorted in reverse of
 * VideoFormat.SIZE_COMPARATOR. setupAllowedValues trims this to the leading size groups plus VGA
 * unless show-all is on, and the persisted value is then read so picture size setup can see it.
 * The default is the first allowed format no larger than FHD and below 60 fps. clearCachedValues
 * resets the persisted value, the value and the allowed list in that order.
 */
package com.motorola.camera.settings;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistVideoSizeBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user facing Video Resolution Setting.
 * The value of this may not match supported video size.
 */
public class VideoSizeUiSetting extends Setting<VideoFormat> {

    /**
     * Same keys VideoHfrSetting reads, so the HFR formats here line up with its rate choices.
     */
    private static final String HFR_VALUES = "video-hfr-values";
    private static final String HFR_SIZES = "hfr-size-values";

    public VideoSizeUiSetting() {
        super(AppSettings.SETTING.VIDEO_SIZE_UI);

        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                /*
                 * Transform into List<VideoFormat>
                 */
                List<PreviewSize> sizes = PreviewSize.transformFrom(params
                        .getSupportedVideoSizes());
                List<VideoFormat> supportedSizes = new ArrayList<VideoFormat>(sizes.size());
                for (PreviewSize size : sizes) {
                    supportedSizes.add(new VideoFormat(size));
                }

                List<String> hfrRates = parseParameters(params, HFR_VALUES);
                List<String> hfrSizes = parseParameters(params, HFR_SIZES);
                // Pairs are used only when there is exactly one fewer size than rate, and the last
                // rate then has no size; e.g. rates 60,90,120 with sizes 1280x720,640x480 pair 60
                // with 1280x720 and 90 with 640x480. Any other count adds no HFR formats.
                if (hfrSizes.size() == hfrRates.size() - 1) {
                    for (int i = 0; i < hfrSizes.size(); i++) {
                        // Integer.valueOf throws NumberFormatException if a rate entry is not
                        // numeric.
                        int captureRate = Integer.valueOf(hfrRates.get(i));
                        // Rates of 100 fps or more are skipped, e.g. 60 and 90 are added but 120
                        // is not.
                        if (captureRate < VideoHfrSetting.FPS_SLOW_MOTION_MIN)
                            supportedSizes.add(new VideoFormat(
                                    new PreviewSize(hfrSizes.get(i)), captureRate));
                    }
                }

                // Must precede setupAllowedValues, which takes index 0 as the first size group and
                // groups consecutive entries of equal size.
                Collections.sort(supportedSizes,
                        Collections.reverseOrder(VideoFormat.SIZE_COMPARATOR));

                setSupportedValues(supportedSizes);
                // Builds allowed from the list just stored, so it has to follow
                // setSupportedValues.
                setupAllowedValues();
                // PictureSizeSetting, set up next in video mode, reads this value.
                getPersistBehavior().performRead(VideoSizeUiSetting.this);
            }
        });

        // performInitialSetup and clearCachedValues both use this persistence behavior.
        setPersistBehavior(new PersistVideoSizeBehavior());
    }

    /**
     * Keeps formats below 60 fps, e.g. 1920x1080 at 30 is kept and at 60 is dropped.
     */
    private List<VideoFormat> filterOutHfrSizes(List<VideoFormat> formats) {
        List<VideoFormat> ret = new ArrayList<VideoFormat>();
        for (VideoFormat format : formats) {
            if (format.videoCaptureRate < VideoHsrSetting.FPS_HFR_MIN) {
                ret.add(format);
            }
        }
        return ret;
    }

    @Override
    public VideoFormat getDefaultValue() {
        // Fallback is the first allowed format, or an empty VideoFormat when none are allowed; the
        // loop below replaces it when a candidate fits.
        VideoFormat videoFormat = getAllowedSupportedValues().size() > 0 ? getAllowedSupportedValues()
                .get(0) : new VideoFormat();
        // Find the largest size <= 1080p.
        List<VideoFormat> candidates = filterOutHfrSizes(getAllowedSupportedValues());
        for (VideoFormat format : candidates) {
            // The first match wins, so the result depends on the setup sort order; e.g. with
            // 3840x2160, 1920x1080 and 1280x720 at 30 fps, 1920x1080 is picked.
            if (format.getSize() <= VideoFormat.FHD.getSize()) {
                videoFormat = format;
                break;
            }
        }
        return videoFormat;
    }

    @Override
    public List<String> getAllowedSupportedSummaryStrings() {
        List<String> result = new ArrayList<String>();
        for (VideoFormat size : getAllowedSupportedValues()) {
            result.add(getResolutionString(CameraApp.getInstance(), size));
        }
        return result;
    }

    @Override
    public ISetting.UpdateType getUpdateType() {
        // Only update service if in Video mode.
        return (CameraApp.getInstance()
                .getSettings().getModeSetting().isVideoMode() ? ISetting.UpdateType.VID_SETUP
                : ISetting.UpdateType.NONE);
    }

    /**
     * Drops the persisted value, sets the default computed from the allowed list as it is before
     * the rebuild, then rebuilds allowed values, e.g. after the show-all choice changes.
     */
    void clearCachedValues() {
        getPersistBehavior().clearValue(this);
        setValue(getDefaultValue());
        setupAllowedValues();
    }

    /**
     * Get the string used to represent a resolution. Typically consists of
     * resolution name and fps.
     */
    static String getResolutionString(Context ctx, VideoFormat size) {
        Resources res = ctx.getResources();
        // The size is compared against UHD_4K, FHD, HD, QHD and VGA in that order. A 4K match
        // formats only the rate, the others format height and rate, and any other size uses the SD
        // string, e.g. a size equal to HD gives the HD string with its height and fps.
        return size.videoSize.equals(VideoFormat.UHD_4K) ? String.format(
                res.getString(R.string.video_res_UHD_4K),
                Integer.toString(size.videoCaptureRate)) : size.videoSize
                .equals(VideoFormat.FHD) ? String.format(
                res.getString(R.string.video_res_FHD),
                Integer.toString(size.videoSize.height),
                Integer.toString(size.videoCaptureRate)) : size.videoSize
                .equals(VideoFormat.HD) ? String.format(
                res.getString(R.string.video_res_HD),
                Integer.toString(size.videoSize.height),
                Integer.toString(size.videoCaptureRate)) : size.videoSize
                .equals(VideoFormat.QHD) ? String.format(
                res.getString(R.string.video_res_QHD),
                Integer.toString(size.videoSize.height),
                Integer.toString(size.videoCaptureRate)) : size.videoSize
                .equals(VideoFormat.VGA) ? String.format(
                res.getString(R.string.video_res_VGA),
                Integer.toString(size.videoSize.height),
                Integer.toString(size.videoCaptureRate))

                // All that are left are SD resolutions.
                : String.format(res.getString(R.string.video_res_SD),
                        Integer.toString(size.videoSize.height),
                        Integer.toString(size.videoCaptureRate));
    }

    /**
     * Rebuilds the allowed list from the supported list; it depends on the descending sort done at
     * setup.
     */
    private void setupAllowedValues() {
        List<VideoFormat> allowed = new ArrayList<VideoFormat>();

        List<VideoFormat> supported = getSupportedValues();
        // With no supported formats the allowed list becomes null rather than empty.
        if (supported.size() < 1) {
            setAllowedValues(null);
            return;
        }

        ShowAllPictureSizesSetting showAll_setting = CameraApp
                .getInstance().getSettings().getShowAllPictureSizesSetting();
        // Loads the stored show-all value first so the check below sees the user's saved choice.
        showAll_setting.getPersistBehavior().performRead(showAll_setting);

        if ("on".equals(showAll_setting.getValue())) {
            allowed.addAll(getSupportedValues());
        } else {
            PreviewSize lastSize = supported.get(0).videoSize;
            float vgaSize = VideoFormat.VGA.getSize();
            allowed.add(supported.get(0));
            // One more size group is allowed when the largest size exceeds FHD.
            int numDups = (lastSize.getSize() > VideoFormat.FHD.getSize()) ? 2 : 1;
            // Trace with sizes 4K, FHD, FHD, HD, QHD, VGA: numDups starts at 2 and drops at each
            // new size, to 1 at FHD, 0 at HD and -1 at QHD. That keeps 4K, both FHD, HD and VGA;
            // if FHD were largest, only the FHD and HD groups plus VGA would stay.
            for (int index = 1; index < supported.size(); index++) {
                VideoFormat format = supported.get(index);
                float size = format.videoSize.getSize();
                // Groups are split on area, so formats of equal size, such as an HFR entry at a
                // normal size, share one group.
                if (lastSize.getSize() != size) {
                    lastSize = format.videoSize;
                    numDups--;
                }
                // Allow the largest sizes; always allow VGA.
                if (numDups >= 0 || vgaSize == size) {
                    allowed.add(format);
                }
            }
        }

        setAllowedValues(allowed);
    }
}
