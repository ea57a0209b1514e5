package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;

import java.util.List;

/**
 * This setting controls HDR options in Video camera
 */
public class HdrVideoSetting extends HdrOnSetting {

    @Override
    protected void propagateValue() {
        final AppSettings settings = CameraApp.getInstance().getSettings();

        // put scene mode back to auto, HDR goes through the MotIHdrSetting
        final SceneModeSetting sceneModeSetting = settings.getSceneModeSetting();
        // Scene mode goes back to auto on every change, whatever the HDR value.
        sceneModeSetting.setValue("auto");

        final MotIHdrSetting iHdrSetting = settings.getMotIHdrSetting();
        // The value is passed to MotIHdr only when MotIHdr lists it.
        if (iHdrSetting.getSupportedValues().contains(getValue())){
            iHdrSetting.setValue(getValue());
        }
    }

    @Override
    protected void readSupportedValues(int cameraId) {
        List<String> sup = null;
        boolean supOn;
        boolean supAuto;

        final AppSettings settings = CameraApp.getInstance().getSettings();

        // check for HDR under the covers:
        final MotIHdrSetting iHdrSetting =
                settings.getMotIHdrSetting();
        List<String> iHdrSup = iHdrSetting.getSupportedValues();
        supOn = iHdrSup.contains("on");
        supAuto = iHdrSup.contains("auto");
        // Video HDR can only use MotIHdr, so scene mode is never checked.
        mMethod = supOn || supAuto ? Method.MOT_IHDR : Method.NONE;

        if (mMethod != Method.NONE) {
            if (supOn && supAuto) {
                sup = sAutoOnOffArray;
            } else if (supOn) {
                sup = sOnOffArray;
            }
        }
        setSupportedValues(sup);

        // update the cached value
        mCachedSupportedValues.append(cameraId, getSupportedValues());
    }

    /**
     * This allows to enable/disable this setting by setting the allowed
     * values to auto/on/off or to null.
     *
     * @param isToEnableHdrVideo flag indicating whether or not to enable this Setting.
     */
    public void toggle(boolean isToEnableHdrVideo) {
        // Null allowed values disable the setting. Enabling restores auto/on/off, the same list
        // HdrOnSetting sets at construction.
        if (isToEnableHdrVideo) {
            setAllowedValues(sAutoOnOffArray);
        } else {
            setAllowedValues(null);
        }
    }


    @Override
    public boolean supportsFlash() {
        // Flash is allowed only while HDR goes through MotIHdr.
        return mMethod == Method.MOT_IHDR;
    }
}
