/*
 * Models a flash choice that can only be "off". On a camera read it offers the single value only
 * when the hardware flash setting lists "off"; if that list is null or lacks "off", this setting
 * is left untouched. It is never persisted: a persist read restores the default "off" and writes
 * are dropped. Setting any value stores "off" and also pushes "off" into the hardware and software
 * flash settings, each only when its own supported list contains "off".
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBehavior;

import java.util.Collections;
import java.util.List;

/**
 * FlashOffSetting
 * Allows setting flash to 'off'
 */
public class FlashOffSetting extends FlashSetting
{
    private static final List<String> OFF_LIST = Collections.singletonList("off");

    public FlashOffSetting()
    {
        setAllowedValues(OFF_LIST);
        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Check if the underlying camera hardware supports
                // the 'off' flash setting
                List<String> supportedHwFlashValues = getHwSetting().getSupportedValues();
                // When the hardware list is null or lacks "off", both the supported values and the
                // value stay as they were.
                if ( supportedHwFlashValues != null && supportedHwFlashValues.contains("off")) {
                    setSupportedValues(FlashOffSetting.OFF_LIST);
                    setValueWithoutBehavior("off");
                }
            }
        });
        // flash off is not persistent
        setPersistBehavior(new PersistBehavior<String>() {
            @Override
            public void performRead(ISetting<String> setting) {
                // Each persist read resets to "off", so an earlier choice never survives a reload.
                setValueFromPersist(getDefaultValue());
            }
            @Override
            public void performWrite(ISetting<String> setting, String value) {
                // do nothing
            }
        });
    }



    @Override
    public String getDefaultValue() {
        return "off";
    }


    /*
     * FlashOff does nothing with any flash setting other than off
     */
    @Override
    void setValuePriv(String value) {
        // Whatever value is passed, "off" is stored; setValuePriv("on") still stores "off".
        super.setValuePriv("off");

        // The hardware and software settings are changed without running their behaviors, each
        // only if its supported list contains "off".
        List<String> values = getHwSetting().getSupportedValues();
        if ( values != null && values.contains("off") ) {
            getHwSetting().setValueWithoutBehavior("off");
        }

        values = getSwSetting().getSupportedValues();
        if ( values != null && values.contains("off") ) {
            getSwSetting().setValueWithoutBehavior("off");
        }
    }
}
