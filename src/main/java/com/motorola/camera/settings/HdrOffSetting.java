/*
 * An HDR setting fixed at "off": its allowed and supported lists hold only "off", a persist read
 * restores the default while a persist write stores nothing, and every value assignment is forced
 * to "off". After each assignment, scene mode recomputes its value and the iHDR setting is
 * switched off where it supports "off".
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.PersistBehavior;

import java.util.Collections;
import java.util.List;

/**
 * HDR setting that is always off.
 */
public class HdrOffSetting extends HdrSetting {

    public HdrOffSetting() {
        super();
        final List<String> supported = Collections.singletonList("off");
        setAllowedValues(supported);
        setSupportedValues(supported);
        setPersistBehavior(new PersistBehavior<String>() {
            @Override
            public void performRead(ISetting<String> setting) {
                // Any stored preference is ignored; the default "off" is always restored.
                HdrOffSetting.this.setValueFromPersist(HdrOffSetting.this.getDefaultValue());
            }

            @Override
            public void performWrite(ISetting<String> setting, String value) {
                // nothing to persist, the value is always off
            }
        });
    }

    @Override
    public String getDefaultValue() {
       return "off";
    }

    @Override
    void setValuePriv(String value) {
        // Whatever is passed in is replaced, so setValue("on") still stores "off".
        super.setValuePriv("off");

        final AppSettings settings = CameraApp.getInstance().getSettings();
        settings.getSceneModeSetting().updateValue();
        MotIHdrSetting iHdrSetting = settings.getMotIHdrSetting();
        // The iHDR setting is only changed when "off" is one of its supported values.
        if (iHdrSetting.getSupportedValues().contains("off")) {
            iHdrSetting.setValue("off");
        }
    }
}
