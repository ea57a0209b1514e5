/*
 * Holds a persisted integer ringer choice whose possible values depend on whether zen mode can be
 * used, decided once when the class loads. When it can, the choices are -1 plus the three
 * SettingsGlobal zen modes; otherwise they are -1 plus the three AudioManager ringer modes. The
 * same read-only list serves as both the supported and the allowed values, and -1 is the default.
 */
package com.motorola.camera.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.motorola.camera.CameraApp;
import com.motorola.camera.env.SettingsGlobal;
import com.motorola.camera.settings.behavior.PersistIntegerBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RingerModeSetting extends Setting<Integer>
{
    /**
     * Placed first in the supported list in both branches.
     */
    public static final Integer DEFAULT_VALUE = -1;

    public static final boolean ZEN_MODE_AVAILABLE;

    private static final List<Integer> sSupportedValues;

    static {
        // All four must hold: Lollipop or later, both settings-write permissions granted, and
        // SettingsGlobal reporting zen mode available. It is evaluated once at class load, so
        // later permission changes are not seen.
        ZEN_MODE_AVAILABLE = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                && (CameraApp.getInstance().checkCallingOrSelfPermission(
                        Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED)
                && (CameraApp.getInstance().checkCallingOrSelfPermission(
                        Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED)
                && SettingsGlobal.zenModeAvailable;

        // Local array holding possible value combinations
        final List<Integer> supportedValues = new ArrayList<Integer>();

        // Adding values to supportedValues
        supportedValues.add(DEFAULT_VALUE);
        if (ZEN_MODE_AVAILABLE) {
            supportedValues.add(SettingsGlobal.ZEN_MODE_OFF);
            supportedValues.add(SettingsGlobal.ZEN_MODE_IMPORTANT_INTERRUPTIONS);
            supportedValues.add(SettingsGlobal.ZEN_MODE_NO_INTERRUPTIONS);
        } else {
            supportedValues.add(AudioManager.RINGER_MODE_NORMAL);
            supportedValues.add(AudioManager.RINGER_MODE_VIBRATE);
            supportedValues.add(AudioManager.RINGER_MODE_SILENT);
        }

        // Storing final values of local array to Global one
        sSupportedValues = Collections.unmodifiableList(supportedValues);
    }

    public RingerModeSetting()
    {
        super(AppSettings.SETTING.RINGER_MODE);

        setPersistBehavior(new PersistIntegerBehavior());

        // Supported and allowed values share one static list, so nothing outside the supported
        // values is allowed.
        setSupportedValues(sSupportedValues);
        setAllowedValues(sSupportedValues);
    }

    @Override
    public Integer getDefaultValue()
    {
        return DEFAULT_VALUE;
    }
}
