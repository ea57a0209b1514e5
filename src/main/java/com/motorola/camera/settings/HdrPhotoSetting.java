/*
 * Photo-camera HDR that picks one of two mechanisms per camera. If scene mode offers "hdr" or
 * "auto_hdr" it uses scene mode, otherwise it uses the iHDR setting when that offers "on" or
 * "auto". readSupportedValues records the choice in mMethod, builds the supported list and caches
 * it by camera id in the shared static map that isSupportedByEitherCamera scans. propagateValue
 * runs after each value change and pushes the new value to scene mode and iHDR.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;

import java.util.List;

/**
 * This setting controls HDR options in Photo camera
 */
public class HdrPhotoSetting extends HdrOnSetting {

    @Override
    protected void propagateValue() {
        final AppSettings settings = CameraApp.getInstance().getSettings();

        // let scene mode update its value from the HDR value
        final SceneModeSetting sceneSetting = settings.getSceneModeSetting();
        sceneSetting.updateValue();

        // update the MotIHdrSetting if HDR uses it, otherwise set its value to off
        final MotIHdrSetting iHdrSetting = settings.getMotIHdrSetting();
        // Only on the iHDR path is the HDR value forwarded, and only if iHDR supports it. On any
        // other path iHDR is set to "off" without running its behaviors.
        if (HdrOnSetting.Method.MOT_IHDR == mMethod) {
            if (iHdrSetting.getSupportedValues().contains(getValue())) {
                iHdrSetting.setValue(getValue());
            }
        } else {
            iHdrSetting.setValueWithoutBehavior("off");
        }
    }

    @Override
    protected void readSupportedValues(int cameraId) {
        Method method = Method.NONE;
        List<String> sup = null;
        boolean supOn;
        boolean supAuto;

        final SceneModeSetting sceneModeSetting =
                CameraApp.getInstance().getSettings().getSceneModeSetting();
        List<String> sceneSup = sceneModeSetting.getSupportedValues();
        supOn = sceneSup.contains("hdr");
        supAuto = sceneSup.contains("auto_hdr");
        // Scene mode is checked first, so it wins when both scene mode and iHDR offer HDR.
        if (supOn || supAuto) {
            method = Method.SCENE_MODE;
        } else {
            // check for HDR under the covers:
            final MotIHdrSetting iHdrSetting =
                    CameraApp.getInstance().getSettings().getMotIHdrSetting();
            List<String> iHdrSup = iHdrSetting.getSupportedValues();
            supOn = iHdrSup.contains("on");
            supAuto = iHdrSup.contains("auto");
            if (supOn || supAuto) {
                method = Method.MOT_IHDR;
            }
        }

        mMethod = method;
        if (mMethod != Method.NONE) {
            // Traced: "on" and "auto" both offered gives auto/on/off; "on" alone gives on/off;
            // "auto" alone leaves sup null even though mMethod is not NONE.
            if (supOn && supAuto) {
                sup = sAutoOnOffArray;
            } else if (supOn) {
                sup = sOnOffArray;
            }
        }
        // A null list here is what the cache below stores for this camera id.
        setSupportedValues(sup);

        // update the cached value
        mCachedSupportedValues.append(cameraId, getSupportedValues());
    }

}
