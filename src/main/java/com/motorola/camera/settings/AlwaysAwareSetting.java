/*
 * Holds the chosen AlwaysAware detector as an integer: AUTO_VALUE, NONE_VALUE, detector 1 or
 * detector 2. The choices are built at initial setup from the bits that AlwaysAwareSupported
 * reports, and each choice maps to a string resource for display. The preference is written only
 * once a key already exists or the value differs from the default.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistIntegerBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the current AlwaysAware value for use by the Camera.
 */
public class AlwaysAwareSetting extends Setting<Integer>
{
    public static final int NONE_VALUE = 0;
    /**
     * Negative, so it cannot clash with NONE_VALUE 0 or the detector numbers 1 and 2.
     */
    public static final int AUTO_VALUE = -2;

    /**
     * Constructor for this setting
     */
    public AlwaysAwareSetting()
    {
        super(AppSettings.SETTING.ALWAYS_AWARE);

        this.setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performInitialSetup(Camera.Parameters cameraParams, int cameraId)
            {
                AlwaysAwareSupported supported =
                        CameraApp.getInstance().getSettings().getAlwaysAwareSupported();
                // AUTO and NONE come first and are present for every camera; detectors follow only
                // when their bit is set. Example: a mask of 3 gives [-2, 0, 1, 2], and a mask of 0
                // gives [-2, 0].
                List<Integer> list = new ArrayList<>();
                list.add(AUTO_VALUE);
                list.add(NONE_VALUE);

                if(supported.isSupported(1))
                {
                    list.add(1);
                }

                if(supported.isSupported(2))
                {
                    list.add(2);
                }

                AlwaysAwareSetting.this.setSupportedValues(list);
                // The same list serves as both the supported and the allowed values, so every
                // detector the camera can run is selectable.
                AlwaysAwareSetting.this.setAllowedValues(list);
            }
        });

        // Persist only once the key exists or the value differs from the default
        this.setPersistBehavior(new PersistIntegerBehavior()
        {
            @Override
            public void performWrite(ISetting<Integer> setting, Integer value)
            {
                // The in-memory copy is updated even when nothing is written to preferences.
                mPersistedValue = value;

                SharedPreferences prefs = CameraApp.getInstance().getPreferences();
                // Example: choosing AUTO with no stored key writes nothing; choosing 1 stores 1;
                // going back to AUTO is then stored too, because the key now exists.
                if(prefs.contains(getKey(setting)) ||
                        !value.equals(AlwaysAwareSetting.this.getDefaultValue()))
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(getKey(setting), value);
                    editor.apply();
                }
            }
        });
        // One display string for each value that performInitialSetup can place in the list.
        addValueToResourceEntry(AUTO_VALUE, R.string.pref_aa_auto);
        addValueToResourceEntry(NONE_VALUE,R.string.pref_aa_none);
        addValueToResourceEntry(1, R.string.pref_aa_qr_bar_zxing);
        addValueToResourceEntry(2, R.string.pref_aa_bcr_mitavik);
    }

    @Override
    public Integer getDefaultValue()
    {
        return AUTO_VALUE;
    }

    @Override
    public ISetting.UpdateType getUpdateType()
    {
        return ISetting.UpdateType.PARAM_AND_RESTART;
    }
}
