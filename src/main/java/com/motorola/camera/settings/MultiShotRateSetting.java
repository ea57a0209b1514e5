/*
 * Holds the burst capture rate as an integer limited to 10 through 100 in steps of 5. The first
 * camera parameter read takes the camera's suggested burst maximum, and that suggestion becomes
 * the value only when no preference is stored. A value stored in shared preferences wins over the
 * suggestion, as long as it lies on the 5-step grid. If there is neither, the built-in default is
 * used: 30 in debug builds, 50 otherwise.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistIntegerBehavior;

import java.util.Arrays;

/**
 * Setting which is related to camera parameter: "burst-max-fps"
 *
 * @see Setting
 */
public class MultiShotRateSetting extends Setting<Integer> {

    private static final String PARAM_MAX_MULTI_SHOT_RATE = "burst-max-fps";

    /** Default debug value to be used if none otherwise persisted */
    private static final Integer PARAM_DEBUG_DEFAULT = 30;

    /** Default user value to be used if none otherwise persisted */
    private static final Integer PARAM_USER_DEFAULT = 50;

    /** Allowed values */
    private static final Integer[] ALLOWED_VALUES = new Integer[19];

    static {
        for (int i = 0; i < ALLOWED_VALUES.length; i++) {
            // Fills 19 steps: i=0 gives 10 and i=18 gives 10+18*5=100.
            ALLOWED_VALUES[i] = 10 + i * 5;
        }
    }

    /** HAL suggested value */
    private Integer mHalSuggestedValue;

    /**
     * Constructor
     */
    public MultiShotRateSetting() {
        super(AppSettings.SETTING.MULTI_SHOT_RATE);

        // initial allowed values are the same as supported values
        setAllowedValues(Arrays.asList(ALLOWED_VALUES));
        // Supported and allowed lists start out identical, so a stored rate is accepted in
        // performRead only if it is one of these 19 steps.
        setSupportedValues(Arrays.asList(ALLOWED_VALUES));

        // persist behavior
        setPersistBehavior(new PersistIntegerBehavior() {
            @Override
            public void performRead(ISetting<Integer> setting) {
                SharedPreferences prefs =
                        CameraApp.getInstance().getPreferences();

                // Fallback used when no key is stored: the camera's suggestion if one has been
                // read, otherwise the build default.
                Integer value = (mHalSuggestedValue != null) ? mHalSuggestedValue :
                          setting.getDefaultValue();
                String key = getKey(setting);

                if (prefs.contains(key)) {

                    value = prefs.getInt(key, value);
                    // Records whether the user has a stored rate (null below when absent), so the
                    // camera read can tell whether to apply its suggestion.
                    mPersistedValue = value;
                } else {
                    mPersistedValue = null;
                }

                // A value off the grid, for example 37, is ignored and the current value stays
                // unchanged.
                if (setting.getSupportedValues().contains(value)) {
                    setting.setValueFromPersist(value);
                }
            }
        });

        // Camera behavior
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // The suggestion is parsed only once, and later parameter reads keep the first
                // one.
                if (mHalSuggestedValue == null) {
                    try {
                        // A missing parameter yields null, and Integer.valueOf rejects null with a
                        // NumberFormatException, which is caught below.
                        mHalSuggestedValue = Integer.valueOf(params.get(PARAM_MAX_MULTI_SHOT_RATE));
                        if (getPersistBehavior().getPersistedValue() == null
                                && mHalSuggestedValue != null) {
                            // Applied only when no stored preference exists, so a user's saved
                            // rate is not replaced by the camera's suggestion.
                            setValueWithoutBehavior(mHalSuggestedValue);
                        }
                        if (Util.DEBUG) {
                            Log.d(TAG, "set from camera param: " + MultiShotRateSetting.this.toString());
                        }
                    } catch (NumberFormatException e) {
                        if (Util.DEBUG) {
                            Log.d(TAG, "Multi shot rate not specified");
                        }
                    }
                }
            }
        });
    }

    /**
     * @see Setting#getDefaultValue()
     */
    @Override
    public Integer getDefaultValue() {
        return Util.DEBUG ? PARAM_DEBUG_DEFAULT : PARAM_USER_DEFAULT;
    }

    /**
     * String to print value class
     */
    @Override
    public String toString() {
        return super.toString() + " HAL suggested:" + mHalSuggestedValue
                + " persisted: " + getPersistBehavior().getPersistedValue();
    }

}
