package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the Instant On state; "disabled," "single press," or "press and hold."
 * <p>
 * This is not associated to a Camera parameter, and is only associated to the preferences.
 */
public class InstantOnSetting extends Setting<String> {
    public static final String PARAM_DISABLED_VALUE = "disabled";
    public static final String PARAM_SINGLE_PRESS_VALUE = "single_press";
    public static final String PARAM_PRESS_HOLD_VALUE = "press_hold";

    /**
     * One unmodifiable list is used as both the supported and the allowed values, so neither can
     * be changed through these getters.
     */
    protected final static List<String> sSupportedList;

    // note AllowedValues is set to same list
    static {
        List<String> supportedList = new ArrayList<String>();

        supportedList.add(PARAM_DISABLED_VALUE);
        supportedList.add(PARAM_SINGLE_PRESS_VALUE);
        supportedList.add(PARAM_PRESS_HOLD_VALUE);

        sSupportedList = Collections.unmodifiableList(supportedList);
    }

    /**
     * Only preferences back this setting. No camera behavior is installed, so no camera parameter
     * is read or written.
     */
    public InstantOnSetting() {
        super(AppSettings.SETTING.INSTANT_ON);

        setPersistBehavior(new PersistStringBehavior());

        setSupportedValues(sSupportedList);
        setAllowedValues(sSupportedList);
    }

    /**
     * Get the default instant on value
     */
    @Override
    public String getDefaultValue() {
        // The default comes from a resource, not from the list above; it should be one of the
        // three values.
        return CameraApp.getInstance().getResources()
                .getString(R.string.pref_camera_instant_on_default);
    }

}
