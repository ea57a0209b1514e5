package com.motorola.camera.settings.behavior;

import com.motorola.camera.settings.ISetting;

/**
 * A hook that loads a setting's value from somewhere (performRead) and stores a new value there
 * (performWrite). The key names the setting's entry in that store.
 *
 * @param <T> The type of the settings' values
 */
public interface ISettingBehavior<T> {
    /**
     * Loads the stored value into the setting.
     *
     * @param setting the setting to load into
     */
    void performRead(ISetting<T> setting);

    /**
     * Stores the given value of the setting.
     *
     * @param setting the setting the value belongs to
     * @param value the value to store
     */
    void performWrite(ISetting<T> setting, T value);

    /**
     * Returns the key under which the setting's value is stored.
     *
     * @param setting the setting to name
     * @return the storage key
     */
    String getKey(ISetting<T> setting);
}
