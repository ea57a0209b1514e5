/*
 * Base for behaviors that keep a setting's value in the app's shared preferences; subclasses fill
 * mPersistedValue on each read or write, so it holds the last value seen.
 */
package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ISetting;

public abstract class PersistBehavior<T> implements ISettingBehavior<T> {
    private String mKey;
    protected T mPersistedValue;

    @Override
    public String getKey(ISetting<T> zSetting) {
        // The key comes from the first setting passed in and is reused for every later call,
        // whatever setting is given then.
        if (mKey == null) {
            mKey = zSetting.getClass().getCanonicalName();
        }

        return mKey;
    }

    public T getPersistedValue() {
        return mPersistedValue;
    }

    public void clearValue(ISetting<T> zSetting) {
        SharedPreferences prefs = CameraApp.getInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // Goes through the setting's own persist behavior, so subclass key overrides decide which
        // entry is removed.
        editor.remove(zSetting.getPersistBehavior().getKey(zSetting));
        editor.apply();
    }
}
