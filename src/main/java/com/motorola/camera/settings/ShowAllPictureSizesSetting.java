/*
 * An on/off string setting, off by default and persisted as a string. A change made from the UI
 * clears the cached values held by the picture size and video size settings.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.PersistStringBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;

/**
 * Show all picture sizes setting
 */
public class ShowAllPictureSizesSetting extends Setting<String> {
    /**
     * Constructor. Sets values, supported values, persist and UI interaction behavior
     */
    public ShowAllPictureSizesSetting() {
        super(AppSettings.SETTING.SHOW_ALL_PICTURE_SIZES);
        setAllowedValues(sOnOffArray);
        setSupportedValues(sOnOffArray);
        setPersistBehavior(new PersistStringBehavior());
        setUiInteractionBehavior(new UiInteractionBehavior<String>() {
            
            // Runs only through setValueFromUI; setValue and values loaded from storage leave the
            // caches alone.
            public void performWrite(ISetting<String> setting, String value) {
                PictureSizeSetting pictureSizeSetting = CameraApp.getInstance().getSettings().getPictureSizeSetting();
                pictureSizeSetting.clearCachedValues();
                VideoSizeUiSetting videoSizeUiSetting = CameraApp.getInstance().getSettings().getVideoSizeUiSetting();
                videoSizeUiSetting.clearCachedValues();
            }
        });
    }

    @Override
    public String getDefaultValue() {
        return PARAM_OFF_VALUE;
    }
}
