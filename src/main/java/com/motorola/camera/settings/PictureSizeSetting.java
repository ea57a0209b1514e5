package com.motorola.camera.settings;

import android.content.res.Resources;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.device.execption.InitException;
import com.motorola.camera.fsm.actions.InitActions;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistPreviewSizeBehavior;
import com.motorola.camera.settings.behavior.ReplaceBehavior;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Setting which is related to camera parameter: "picture-size"
 *
 * @see ISetting
 * @see Setting
 * @see CameraParamBehavior
 * @see PersistPreviewSizeBehavior
 */
public class PictureSizeSetting extends Setting<PreviewSize> {

    // text pattern
    private static final String PATTERN_DECIMAL_TENTHS = "#.#";
    private static final String PATTERN_INTEGER = "#";
    private static final String LANG_CODE_CHINESE = "zh";

    // constants
    private static final PreviewSize.AspectRatio DEFAULT_BACK_ASPECT_RATIO =
            PreviewSize.AspectRatio.HD_WIDESCREEN;
    private static final PreviewSize.AspectRatio DEFAULT_FRONT_ASPECT_RATIO =
            PreviewSize.AspectRatio.STANDARD;
    private static final int DEFAULT_BACK_SCALING_DENOMINATOR = 1;
    private static final int DEFAULT_FRONT_SCALING_DENOMINATOR = 1;
    /**
     * Compared against getSize(), which getResolutionString divides by 1E6 to show mega pixels, so
     * this is 8 mega pixels.
     */
    private static final int THRESHOLD_SIZE = 8000000;

    // picture size used in video mode
    private PreviewSize mVideoPictureSize;

    // current camera id;
    private int mCurrentCameraId;

    /**
     * CLOSEST picks the smallest absolute difference. GREATER_THAN_OR_EQUAL picks the smallest
     * size not below the target.
     */
    public enum ComparisonType {
        CLOSEST,
        GREATER_THAN_OR_EQUAL
    }

    // persist camera owned values per camera
    private Map<Integer, List<PreviewSize>> mPictureSizeMap =
            new HashMap<Integer, List<PreviewSize>>();

    // persist allowed camera owned values per camera
    private Map<Integer, List<PreviewSize>> mCachedAllowedMap =
            new HashMap<Integer, List<PreviewSize>>();

    // video cached allowed map
    private Map<Integer, List<PreviewSize>> mVideoCachedAllowedMap =
            new HashMap<Integer, List<PreviewSize>>();

    /**
     * Constructor
     */
    public PictureSizeSetting() {
        super(AppSettings.SETTING.PICTURE_SIZE);

        // Camera behavior
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                List<PreviewSize> supported;

                // The supported list is captured once per camera id and reused on later setups.
                if (!mPictureSizeMap.containsKey(mCurrentCameraId)) {
                    // Capture & store supported picture sizes in descending order for this camera
                    supported =
                            PreviewSize.transformFrom(params.getSupportedPictureSizes());

                    // Sorted largest first; isMaxStdRatio reads element 0 as the largest size.
                    Collections.sort(supported, Collections.reverseOrder(
                            PreviewSize.SIZE_COMPARATOR));

                    // store value by camera id
                    mPictureSizeMap.put(mCurrentCameraId, supported);
                } else {

                    supported = mPictureSizeMap.get(mCurrentCameraId);
                }

                // set supported values
                setSupportedValues(supported);

                // set allowed values
                setupAllowedValues(cameraId);

                // Runs after setupAllowedValues, which builds the video cache that setVideoValue
                // reads for this camera id.
                if (isVideoMode()) {
                    setVideoValue(cameraId);
                }
            }

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Other methods such as getDefaultAspectRatio and the cache lookups read this id.
                mCurrentCameraId = cameraId;
                // get picture size from camera param
                if(isVideoMode()) {
                    mVideoPictureSize = new PreviewSize(params.getPictureSize());
                } else {
                    setValuePriv(new PreviewSize(params.getPictureSize()));
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if(isVideoMode()) {
                    params.setPictureSize(mVideoPictureSize.width,mVideoPictureSize.height);
                } else {
                    params.setPictureSize(getValue().width, getValue().height);
                }
            }
        });

        // replace behavior
        setReplaceBehavior(new ReplaceBehavior<PreviewSize>() {
            // After a picture size change, the preview size is re-read from its stored value and
            // both sizes are pushed again.
            @Override
            public void performWrite(
                    ISetting<PreviewSize> setting, PreviewSize newValue) {
                CameraApp app = CameraApp.getInstance();
                AppSettings settings = app.getSettings();

                // Skip this reset in video mode
                if (!settings.getModeSetting().isVideoMode()) {
                     // Reset preview size to persisted value.
                     PreviewSizeSetting previewSettings = settings.getPreviewSizeSetting();
                     previewSettings.getPersistBehavior().performRead(previewSettings);

                     // set up the picture and preview sizes in hal
                     try {
                         // A failure is only logged; the new picture size stays in place.
                         InitActions.setupPicturePreviewSize();
                     } catch (InitException e) {
                         Log.e(TAG, "Error setting up picture & preview size", e);
                     }
                }
            }
        });

        // persist behavior
        setPersistBehavior(new PersistPreviewSizeBehavior());
    }

    /**
     * Get default picture size dependent on characteristics of current camera and list of
     * allowed values.
     *
     * @return Default picture size
     */
    @Override
    public PreviewSize getDefaultValue() {
        PreviewSize selected;

        // With no allowed sizes, an empty PreviewSize is returned.
        if (getAllowedSupportedValues().size() > 0) {

            int scalingDenominator = getDefaultScalingDenominator();
            PreviewSize.AspectRatio ratio = getDefaultAspectRatio();

            if (scalingDenominator != 1) {

                // Get maximum picture size for this ratio
                selected = getPictureSize(this, ratio, Integer.MAX_VALUE,
                        ComparisonType.CLOSEST);

                // Choose version scaled down by scaling denominator (use greater or equal
                // size).
                int targetSize = (int) (selected.getSize() / scalingDenominator);
                selected = getPictureSize(this, ratio, targetSize,
                        ComparisonType.GREATER_THAN_OR_EQUAL);
            } else {

                // Get picture size as close as possible to maximum picture size for this ratio
                selected = getPictureSize(this, ratio, Integer.MAX_VALUE, ComparisonType.CLOSEST);
            }
        } else {
            selected = new PreviewSize();
        }
        return (selected);
    }

    /**
     * Get list of allowed value summary strings
     *
     * @see Setting#getAllowedSupportedSummaryStrings()
     */
    @Override
    public List<String> getAllowedSupportedSummaryStrings() {
        List<String> result = new ArrayList<String>();

        // Computed once, so every summary string uses the same rule for whole versus tenths mega
        // pixels.
        boolean isMaxStdRes = isMaxStdRatio();
        for (PreviewSize size : getAllowedSupportedValues()) {

            result.add(getResolutionString(size, isMaxStdRes));
        }

        return (result);
    }

    /**
     * Get update type; no update is done in video mode
     *
     * @see ISetting#getUpdateType()
     *
     * @return NONE in video mode, PARAM_AND_RESTART otherwise
     */
    @Override
    public UpdateType getUpdateType() {
        // Returns NONE in video mode, so picture size changes there trigger no parameter write or
        // restart.
        return isVideoMode()?
                UpdateType.NONE :
                UpdateType.PARAM_AND_RESTART;
    }

    /**
     * Handle action on changing mode
     *
     * @see ISetting#onPostModeChange(int, int, int)
     *
     * @param newMode
     * @param oldMode
     * @param cameraId
     */
    @Override
    public void onPostModeChange(int newMode, int oldMode, int cameraId) {
        if(isVideoMode()) {
            setVideoValue(cameraId);
        }
    }

    /**
     * Get video size value if mode is video
     *
     * @see ISetting#getCheckValue()
     *
     * @return Video Value
     */
    @Override
    public String getCheckValue() {
        // In video mode the check value follows mVideoPictureSize and is null when none has been
        // chosen.
        return (isVideoMode() ? (mVideoPictureSize == null ? null : mVideoPictureSize.toString()) : super.getCheckValue());
    }

    /**
     * String to print value class
     */
    @Override
    public String toString() {
        return super.toString() + " videoSize:" + mVideoPictureSize + " videoAllowedValues:"
                + ((mVideoCachedAllowedMap.get(mCurrentCameraId) != null)?
                        Arrays.toString(mVideoCachedAllowedMap.get(mCurrentCameraId).toArray()) : "null");
    }

    /**
     * Get default aspect ratio for the current camera.
     *
     * @return PreviewSize.AspectRatio The default aspect ratio.
     */
    public PreviewSize.AspectRatio getDefaultAspectRatio() {
        // Any camera whose id differs from the back camera id gets the front defaults.
        return (CameraApp.getInstance().getBackCameraId() == mCurrentCameraId ?
                DEFAULT_BACK_ASPECT_RATIO : DEFAULT_FRONT_ASPECT_RATIO);
    }

    /**
     * Get default scaling denominator dependent on characteristics of current camera.
     *
     * @return Default scaling denominator.
     */
    public int getDefaultScalingDenominator() {
        return ((CameraApp.getInstance().getBackCameraId() == mCurrentCameraId ?
                DEFAULT_BACK_SCALING_DENOMINATOR : DEFAULT_FRONT_SCALING_DENOMINATOR));
    }

    /**
     * Is maximum standard aspect ratio also the maximum supported aspect ratio
     *
     * @return TRUE If maximum standard aspect ratio is maximum supported aspect ratio
     */
    public boolean isMaxStdRatio() {
        // Relies on the supported list being non-empty and sorted largest first; on an empty list,
        // get(0) throws.
        return ((getSupportedValues().get(0).isSameAspectRatio(PreviewSize.STANDARD_PREVIEW_SIZE)));
    }

    /**
     * Get picture size closest to expected value
     *
     * @param setting
     * @param ratio
     * @param targetSize
     * @param comparisonType
     * @return picture size
     */
    public static PreviewSize getPictureSize(
            Setting<PreviewSize> setting, PreviewSize.AspectRatio ratio,
            int targetSize, ComparisonType comparisonType) {

        // targetSize is compared with getSize().
        PreviewSize selected = null;
        int closestDiff = Integer.MAX_VALUE;

        for (PreviewSize size : setting.getSupportedValues()) {

            int dimensionDiff;

            if (ComparisonType.GREATER_THAN_OR_EQUAL == comparisonType) {

                if (targetSize <= (int) size.getSize()) {
                    dimensionDiff = ((int) size.getSize() - targetSize);
                } else {
                    // Picture size is smaller than expected so cannot be part of solution set
                    dimensionDiff = Integer.MAX_VALUE;
                }
            } else {
                // With a target of Integer.MAX_VALUE no overflow occurs, because the size is
                // subtracted from it.
                dimensionDiff = Math.abs(targetSize - (int) size.getSize());
            }

            // The strict comparison keeps the first size in the list on a tie. For example, with
            // sizes of 12,000,000, 8,000,000 and 3,000,000 and a target of 6,000,000, CLOSEST
            // gives 8,000,000 and GREATER_THAN_OR_EQUAL also gives 8,000,000.
            if (PreviewSize.isAspectRatio(size, ratio) && dimensionDiff < closestDiff) {
                closestDiff = dimensionDiff;
                selected = size;
            }
        }

        // An empty PreviewSize is returned when no size matches the ratio, or when none reaches
        // the target. A size with difference Integer.MAX_VALUE can never beat the initial value.
        if (selected == null) {
            selected = new PreviewSize();
        }

        return (selected);
    }

    /**
     * Method for clearing cached allowed values
     */
    void clearCachedValues() {

        // clear cache
        mCachedAllowedMap.clear();

        // clear persisted values
        getPersistBehavior().clearValue(this);

        // reset default
        setValue(getDefaultValue());

        // initialize values
        setupAllowedValues(mCurrentCameraId);
    }

    /**
     * Method which initializes the allowed value list
     */
    private void setupAllowedValues(int cameraId) {
        List<PreviewSize> cached;

        // On a cache hit both caches are kept, and the video cache is rebuilt only on a photo
        // cache miss.
        if (mCachedAllowedMap.containsKey(cameraId)) {
            cached = mCachedAllowedMap.get(cameraId);
        } else {

            // get allowed values for this camera
            cached = getAllowedPictureValues();

            // cache allowed values for this camera id
            mCachedAllowedMap.put(cameraId, cached);

            // cache video allowed values
            mVideoCachedAllowedMap.put(cameraId, getAllowedVideoPictureValues());
        }

        // set allowed values
        setAllowedValues(cached);
    }

    /**
     * Get maximum allowed resolutions for widescreen and standard aspect ratios
     *
     * @return List of preview sizes
     */
    private List<PreviewSize> getAllowedPictureValues() {
        List<PreviewSize> result = new ArrayList<PreviewSize>();

        // show all picture sizes if necessary
        ShowAllPictureSizesSetting showAllSetting =
                CameraApp.getInstance().getSettings().getShowAllPictureSizesSetting();
        // Re-reads the stored show-all value first, so the list follows the stored preference.
        showAllSetting.getPersistBehavior().performRead(showAllSetting);

        if ("on".equals(showAllSetting.getValue())) {

            // Show-all lists every supported size, largest first.
            result.addAll(getSupportedValues());

        } else {

            // get max resolutions
            PreviewSize maxWideScreen = getPictureSize(this,
                    PreviewSize.AspectRatio.HD_WIDESCREEN, Integer.MAX_VALUE,
                    ComparisonType.CLOSEST);

            PreviewSize maxStandard = getPictureSize(this,
                    PreviewSize.AspectRatio.STANDARD, Integer.MAX_VALUE,
                    ComparisonType.CLOSEST);

            // add max resolutions to list
            result.add(maxWideScreen);
            // Order matters: widescreen maximum, then standard maximum. An empty PreviewSize is
            // added for a ratio with no supported size.
            result.add(maxStandard);

            // if maximum picture size is larger than threshold, include option to capture
            // at lower resolution
            if (Math.max(maxWideScreen.getSize(), maxStandard.getSize()) > THRESHOLD_SIZE) {

                // get half max resolution
                PreviewSize lessThanOrEqualWideScreen = getPictureSize(this,
                        PreviewSize.AspectRatio.HD_WIDESCREEN, (int) (maxWideScreen.getSize() / 2),
                        ComparisonType.GREATER_THAN_OR_EQUAL);

                // Picks the smallest size at least half the maximum; for example, a maximum of
                // 13,000,000 gives a target of 6,500,000.
                PreviewSize lessThanOrEqualStandard = getPictureSize(this,
                        PreviewSize.AspectRatio.STANDARD, (int) (maxStandard.getSize() / 2),
                        ComparisonType.GREATER_THAN_OR_EQUAL);

                // add half max resolutions to list
                result.add(lessThanOrEqualWideScreen);
                result.add(lessThanOrEqualStandard);
            }
        }
        return (result);
    }

    /**
     * Get maximum allowed video resolutions for widescreen and standard aspect ratios
     *
     * @return {@link List} video picture sizes.
     */
    private List<PreviewSize> getAllowedVideoPictureValues() {
        List<PreviewSize> result = new ArrayList<PreviewSize>();

        // get max resolutions
        PreviewSize maxWideScreen = getPictureSize(
                this, PreviewSize.AspectRatio.HD_WIDESCREEN, Integer.MAX_VALUE,
                ComparisonType.CLOSEST);

        PreviewSize maxStandard = getPictureSize(
                this, PreviewSize.AspectRatio.STANDARD, Integer.MAX_VALUE,
                ComparisonType.CLOSEST);

        // add max resolutions to list
        result.add(maxWideScreen);
        // Always two entries, widescreen maximum first; setVideoValue takes the first one whose
        // ratio matches.
        result.add(maxStandard);

        return result;
    }

    /**
     * Build the summary string (aspect ratio and mega pixels) for a picture size.
     *
     * @param size picture size
     * @param stdIsMaxRatio whether the standard ratio holds the maximum size
     * @return summary string
     */
    private String getResolutionString(PreviewSize size, boolean stdIsMaxRatio) {
        Resources res = CameraApp.getInstance().getResources();

        float mpSize = size.getSize();

        String mpSizeText;

        // The ratio that holds the largest supported size shows whole mega pixels, and the other
        // ratio shows tenths.
        if (PreviewSize.isAspectRatio(size, PreviewSize.AspectRatio.STANDARD)) {

            if (stdIsMaxRatio) {

                mpSizeText = retrieveSensorResolutionInteger(mpSize);

            } else {

                mpSizeText = retrieveSensorResolutionToTenths(mpSize);
            }
        } else {

            if (stdIsMaxRatio) {

                mpSizeText = retrieveSensorResolutionToTenths(mpSize);

            } else {

                mpSizeText = retrieveSensorResolutionInteger(mpSize);
            }
        }

        // Show mega pixels as percentage of numbers for CN
        String currentlanguage = Locale.getDefault().getLanguage();
        if (LANG_CODE_CHINESE.equals(currentlanguage)) {
            try {
                // In Chinese locales the mega pixel value is multiplied by 100, for example "12"
                // becomes "1200" and "8.3" becomes "830". Unparsable text is kept as is.
                float twoDigit = Float.valueOf(mpSizeText) * 100;
                DecimalFormat df = new DecimalFormat(PATTERN_INTEGER);
                mpSizeText = df.format(twoDigit);
            } catch (NumberFormatException e) {
                // keep mpSizeText if unable to convert 2 digit to float
            }
        }

        mpSizeText += res.getString(R.string.mega_pixels);

        // Every ratio other than widescreen is labelled with the standard preview ratio.
        PreviewSize expectedPreviewRatio = size.isSameAspectRatio(PreviewSize
                .HD_WIDESCREEN_PREVIEW_SIZE) ?
                PreviewSize.HD_WIDESCREEN_PREVIEW_SIZE :
                PreviewSize.STANDARD_PREVIEW_SIZE;

        return (String.format(res.getString(R.string.image_ratio_res_summary),
                expectedPreviewRatio.width, expectedPreviewRatio.height, mpSizeText));
    }

    /**
     * Format a pixel count as whole mega pixels.
     *
     * @param sensorResolution pixel count
     * @return formatted mega pixels
     */
    private String retrieveSensorResolutionInteger(float sensorResolution) {
        DecimalFormat df = new DecimalFormat(PATTERN_DECIMAL_TENTHS);
        df.setRoundingMode(RoundingMode.FLOOR);
        // Floors to tenths first, then rounds half down. For example, 12,979,200 becomes 12.9 and
        // then 13, while 12,500,000 becomes 12.5 and then 12. Parsing with the same formatter
        // keeps the locale's decimal separator consistent.
        Number trimmedRes = df.parse(
                df.format(
                        sensorResolution /
                                (1E06F)), new ParsePosition(0));

        df.applyLocalizedPattern(PATTERN_INTEGER);
        df.setRoundingMode(RoundingMode.HALF_DOWN);
        return (df.format(trimmedRes));
    }

    /**
     * Format a pixel count as mega pixels to tenths.
     *
     * @param sensorResolution pixel count
     * @return formatted mega pixels
     */
    private String retrieveSensorResolutionToTenths(float sensorResolution) {
        DecimalFormat df = new DecimalFormat(PATTERN_DECIMAL_TENTHS);
        // Uses DecimalFormat's default HALF_EVEN rounding and drops a trailing zero: 8,294,400
        // gives "8.3" and 8,000,000 gives "8".
        return (df.format(
                sensorResolution /
                        (1E06F)));
    }

    /**
     * Checks if the current mode is video mode.
     * @return True if the current mode is video mode, false otherwise.
     */
    private boolean isVideoMode() {
        return (CameraApp.getInstance().getSettings().getModeSetting().isVideoMode());
    }

    private boolean isSlowMotionVideo() {
        // MODE_SLOW_MOTION chooses the slow motion format source in setVideoValue.
        return (CameraApp.getInstance().getSettings().getModeSetting().getValue().intValue()
                == ModeSetting.MODE_SLOW_MOTION);
    }

    private void setVideoValue(int cameraId) {
        // get video format specified in settings
        VideoFormat videoFormat =
                (isSlowMotionVideo())?
                    CameraApp.getInstance().getSettings().getSlowMotionUiSetting().getValue() :
                    CameraApp.getInstance().getSettings().getVideoSizeUiSetting().getValue();

        // match aspect ratio of video size to allowed picture sizes
        boolean hasMatch = false;
        // Requires setupAllowedValues to have run for this camera id; the first allowed size
        // matching the video's aspect ratio wins.
        for (PreviewSize pictureSize : mVideoCachedAllowedMap.get(cameraId)) {
            if(videoFormat.videoSize.isSameAspectRatio(pictureSize)) {
                mVideoPictureSize = pictureSize;
                hasMatch = true;
                break;
            }
        }

        // Without a match, falls back to the first cached entry, the widescreen maximum.
        if (!hasMatch) {
            // Default value is set to first item in list
            mVideoPictureSize = (mVideoCachedAllowedMap.get(cameraId).size() > 1 ?
                    mVideoCachedAllowedMap.get(cameraId).get(0) : null);
        }
    }
}
