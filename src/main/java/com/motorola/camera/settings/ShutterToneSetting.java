/*
 * Boolean shutter sound setting that is pinned to true when the device forces the camera sound.
 * When forced, the value lists are empty and no persist behavior is installed, so the choice is
 * neither offered nor stored. Otherwise true and false are offered and persisted as a boolean.
 */
package com.motorola.camera.settings;

import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.DeviceProperties;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Shutter tone setting
 */
public class ShutterToneSetting extends Setting<Boolean> {
    // values
    private final boolean mSoundForced;

    /**
     * Constructor. Sets values, resource and persist behavior
     */
    public ShutterToneSetting() {
        super(AppSettings.SETTING.SHUTTER_TONE);

        // Decided once here, after the super constructor has already read getDefaultValue while
        // this field was still false. The value is therefore reset below once the field is known.
        mSoundForced = isCameraSoundForced();
        if (mSoundForced) {
            setSupportedValues(null);
            setAllowedValues(null);
        } else {
            setSupportedValues(sBooleanArray);
            setAllowedValues(sBooleanArray);
            setPersistBehavior(new PersistBooleanBehavior());
        }

        // set initial value
        setValuePriv(getDefaultValue());

        setSettingName(R.string.setting_shutter_tone);

        // resource strings
        addValueToResourceEntry(true, R.string.setting_true);
        addValueToResourceEntry(false, R.string.setting_false);

        // icons
        addValueToIconEntry(true, 78);
        addValueToIconEntry(false, 78);
        setDefaultIcon(78);
    }

    @Override
    public void setValue(Boolean value) {
        // A forced sound overrides the request; e.g. setValue(false) stores true when forced.
        super.setValue(mSoundForced || value);
    }

    public Boolean getDefaultValue() {
        // Short-circuits to true when forced, without reading the resource default.
        return mSoundForced || CameraApp.getInstance().getResources()
                .getBoolean(R.bool.pref_camera_shutter_tone_default);
    }

    private boolean isCameraSoundForced() {
        // A camera sound is considered forced if
        // 1) The SOUND_FORCED build property is set
        //
        // OR
        // 2) Neither of the CameraInfo objects (cameras 0 and 1)
        // has its canDisableShutterSound field set
        boolean canDisableSound;
        // Forced when the build property reads exactly 1; any other value leaves the decision to
        // the camera check.
        boolean soundForcedBuildProp = (DeviceProperties
                .getInt(DeviceProperties.DEV_PROP_INT.SOUND_FORCED) == 1) ? true : false;

        if (Util.DEBUG && soundForcedBuildProp) {
            Log.d(TAG, "camera sound forced ON through build property");
        }

        CameraApp app = CameraApp.getInstance();

        // Cameras 0 and 1 are checked; if either allows disabling the shutter sound, camera info
        // does not force it.
        canDisableSound = app.getCameraInfo(0).canDisableShutterSound
                || app.getCameraInfo(1).canDisableShutterSound;

        if (Util.DEBUG && !canDisableSound) {
            Log.d(TAG, "camera sound forced ON through CameraInfo");
        }

        return soundForcedBuildProp || !canDisableSound;
    }
}
