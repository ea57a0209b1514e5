package com.motorola.camera.settings;

import android.hardware.Camera;
import android.support.annotation.NonNull;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sets the video/cam mode
 */
public class ModeSetting extends Setting<Integer> {
    /**
     * Camera will take pictures
     */
    public static final int MODE_NORMAL = 0;
    /**
     * Camera will take video.
     */
    public static final int MODE_VIDEO = 1;
    /**
     * Camera will use the panorama mode.
     */
    public static final int MODE_PANORAMA = 2;

    /**
     * Camera will take slow motion.
     */
    public static final int MODE_SLOW_MOTION = 3;
    /**
     * Camera will use the pro mode.
     */
    public static final int MODE_PRO = 4;

    /**
     * Every mode constant, whatever the camera or features. Supported values are a per-camera
     * subset of this.
     */
    private static final List<Integer> sAllowedList;
    /**
     * The rear list includes panorama and the front list never does. Both lists are edited in
     * place by checkSlowMotion.
     */
    private List<Integer> mRearModeList = new ArrayList<>();
    private List<Integer> mFrontModeList;

    static {
        final List<Integer> list = new ArrayList<Integer>();
        list.add(Integer.valueOf(MODE_NORMAL));
        list.add(Integer.valueOf(MODE_VIDEO));
        list.add(Integer.valueOf(MODE_PANORAMA));
        list.add(Integer.valueOf(MODE_SLOW_MOTION));
        list.add(Integer.valueOf(MODE_PRO));
        sAllowedList = Collections.unmodifiableList(list);
    }

    /**
     * Constructor
     */
    public ModeSetting() {
        super(AppSettings.SETTING.MODE);
        mRearModeList.add(Integer.valueOf(MODE_NORMAL));
        mRearModeList.add(Integer.valueOf(MODE_VIDEO));
        mRearModeList.add(Integer.valueOf(MODE_PANORAMA));
        mRearModeList.add(Integer.valueOf(MODE_SLOW_MOTION));

        // Pro mode is offered only when the app feature reports support.
        if (CameraApp.getInstance().getAppFeatures().supports(AppFeatures.Feature.PRO_MODE)) {
            mRearModeList.add(Integer.valueOf(MODE_PRO));
        }

        mFrontModeList = new ArrayList<Integer>();
        mFrontModeList.add(Integer.valueOf(MODE_NORMAL));
        mFrontModeList.add(Integer.valueOf(MODE_VIDEO));
        mFrontModeList.add(Integer.valueOf(MODE_SLOW_MOTION));

        if (CameraApp.getInstance().getAppFeatures().supports(AppFeatures.Feature.PRO_MODE)) {
            mFrontModeList.add(Integer.valueOf(MODE_PRO));
        }

        setAllowedValues(sAllowedList);
        // The rear list applies until initial setup picks a list by camera facing.
        setSupportedValues(mRearModeList);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(final Camera.Parameters params, final int newCameraId) {
                // Re-evaluated on each initial setup, so switching cameras swaps the list and
                // rechecks slow motion.
                updateSetting();
            }
        });
        addValueToResourceEntry(MODE_NORMAL, R.string.setting_mode_normal);
        addValueToResourceEntry(MODE_VIDEO, R.string.setting_mode_video);
        addValueToResourceEntry(MODE_PANORAMA, R.string.setting_mode_panorama);
        addValueToResourceEntry(MODE_SLOW_MOTION, R.string.setting_mode_slow_motion);
        addValueToResourceEntry(MODE_PRO, R.string.setting_mode_pro);

        addValueToIconEntry(MODE_NORMAL, 7);
        addValueToIconEntry(MODE_VIDEO, 33);
        addValueToIconEntry(MODE_PANORAMA, 17);
        addValueToIconEntry(MODE_SLOW_MOTION, 28);
        addValueToIconEntry(MODE_PRO, 22);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getDefaultValue() {
        return Integer.valueOf(MODE_NORMAL);
    }

    /**
     * Checks to see if this is the Photo Mode is active
     *
     * @return true if the Photo Mode is active, false otherwise
     */
    public boolean isPhotoMode() {
        return getValue().intValue() == ModeSetting.MODE_NORMAL;
    }

    /**
     * Checks to see if this is the Video Mode is active
     *
     * @return true if the Video Mode is active, false otherwise
     */
    public boolean isVideoMode() {
        // Slow motion counts as video mode.
        return (ModeSetting.MODE_VIDEO == getValue().intValue()) ||
                (ModeSetting.MODE_SLOW_MOTION == getValue().intValue());
    }

    /**
     * Checks to see if this is the Panorama Mode is active
     *
     * @return true if the Panorama Mode is active, false otherwise
     */
    public boolean isPanoramaMode() {
        return ModeSetting.MODE_PANORAMA == getValue().intValue();
    }

    /**
     * Checks to see if this is the Pro Mode is active
     */
    public boolean isProMode() {
        return ModeSetting.MODE_PRO == getValue().intValue();
    }

    public void updateSetting() {
        if (CameraApp.getInstance().getSettings().getCameraFacingSetting().isBackCamera()) {
            checkSlowMotion(mRearModeList);
            setSupportedValues(mRearModeList);
        } else {
            checkSlowMotion(mFrontModeList);
            setSupportedValues(mFrontModeList);
        }
    }

    /**
     * Edits the given list in place, so the result carries over to later calls. Slow motion is
     * removed when its UI setting has no allowed values, and appended at the end when it has some
     * again. For example, rear [0,1,2,3,4] becomes [0,1,2,4], then [0,1,2,4,3].
     */
    private static void checkSlowMotion(@NonNull final List<Integer> list) {
        boolean supportSlowMo = CameraApp.getInstance().getSettings().getSlowMotionUiSetting()
                .getAllowedSupportedValues().size() > 0;
        boolean containsSlowMo = list.contains(MODE_SLOW_MOTION);

        if (containsSlowMo && !supportSlowMo) {
            // Removes by index because list.remove(3) with an int would remove the fourth element,
            // not the value 3.
            list.remove(list.indexOf(Integer.valueOf(MODE_SLOW_MOTION)));
        } else if (!containsSlowMo && supportSlowMo) {
            list.add(Integer.valueOf(MODE_SLOW_MOTION));
        }
    }
}
