package com.motorola.camera.fragments;

import android.preference.PreferenceFragment;

/**
 * Abstract parent class for all SettingsFragment classes
 */

public abstract class SettingsFragment extends PreferenceFragment {

    /**
     * Each subclass defines how its settings are reloaded.
     */
    public abstract void reloadSettings();
}
