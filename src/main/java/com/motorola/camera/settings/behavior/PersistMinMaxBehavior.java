/*
 * Saves an integer setting that is limited by a min/max range instead of a list of supported
 * values; reads check the range, and writes check that a range is set.
 */
package com.motorola.camera.settings.behavior;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ISetting;

public class PersistMinMaxBehavior extends PersistBehavior<Integer> {
    @Override
    public void performRead(ISetting<Integer> zSetting) {
        SharedPreferences prefs = CameraApp.getInstance().getPreferences();
        int defaultValue = zSetting.getDefaultValue();
        mPersistedValue = prefs.getInt(getKey(zSetting), defaultValue);
        // Both bounds are inclusive: with a minimum of -2 and a maximum of 2, a stored 2 is
        // applied but a stored 3 is not.
        if(zSetting.getMinValue() <= mPersistedValue &&
            mPersistedValue <= zSetting.getMaxValue()) {
            zSetting.setValueFromPersist(mPersistedValue);
        } 
    }

    @Override
    public void performWrite(ISetting<Integer> zSetting, Integer zValue) {
        // A range of 0..0 counts as unset, so in that case nothing is stored and mPersistedValue
        // is left unchanged.
        if((zSetting.getMinValue() != 0) || (zSetting.getMaxValue() != 0)) {
            mPersistedValue = zValue;
    
            SharedPreferences prefs = CameraApp.getInstance().getPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            
            editor.putInt(getKey(zSetting), zValue);
            editor.apply();            
        }
    }
}
