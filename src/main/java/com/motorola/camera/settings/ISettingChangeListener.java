package com.motorola.camera.settings;

/**
 * Told each time a setting's value is set, on the thread that set it.
 *
 * @param <T> The type of the settings' values
 */
public interface ISettingChangeListener<T> {
    /**
     * Called after the setting's value was set.
     *
     * @param setting the setting whose value was set
     */
    void onChange(ISetting<T> setting);
}
