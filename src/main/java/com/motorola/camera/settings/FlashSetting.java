/*
 * Shared base for the user-facing flash settings. It registers display strings, toast strings and
 * icon ids for the auto, off, on and torch values. It records in mType whether the hardware or the
 * software flash setting backs the value. Subclasses reach those two backing settings through the
 * app-wide settings on every call instead of holding references to them.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;

/**
 * FlashSetting
 * Base class for flash settings.
 */
public abstract class FlashSetting extends Setting<String>
{
    public static final String PARAM_TORCH_VALUE = "torch";
    /**
     * mType holds one of these two constants; toString labels any value other than SW_TYPE as
     * HW_TYPE.
     */
    public static final int HW_TYPE = 0;
    public static final int SW_TYPE = 1;

    /*
     * The mType defines which setting backs this one:
     *
     * HW_TYPE - the FlashHwSetting supplies the camera value.
     *
     * SW_TYPE - the FlashSwSetting supplies the camera value.
     */
    public int mType = HW_TYPE;

    public FlashSetting()
    {
        super(AppSettings.SETTING.FLASH);

        setSettingName(R.string.setting_auto_flash);
        setSettingDialogTitle(R.string.setting_flash_dialog_title);

        addValueToResourceEntry("auto", R.string.setting_auto);
        addValueToToastResourceEntry("auto", R.string.setting_auto_flash_on);
        addValueToIconEntry("auto", 57);

        addValueToResourceEntry("off", R.string.setting_off);
        addValueToToastResourceEntry("off", R.string.setting_auto_flash_off);
        addValueToIconEntry("off", 59);

        addValueToResourceEntry("on", R.string.setting_on);
        addValueToToastResourceEntry("on", R.string.setting_flash_on);
        addValueToIconEntry("on", 60);

        addValueToResourceEntry(PARAM_TORCH_VALUE, R.string.setting_torch);
        addValueToToastResourceEntry(PARAM_TORCH_VALUE, R.string.setting_flash_torch);
        // Torch reuses the icon id registered for on.
        addValueToIconEntry(PARAM_TORCH_VALUE, 60);

        // The default icon is the same id registered for off.
        setDefaultIcon(59);
    }


    public int getType() {
        return mType;
    }


    @Override
    public String toString() {
       return super.toString() + " Type: " + (mType == SW_TYPE ? "SW_TYPE" : "HW_TYPE");
    }


    /**
     * Looked up again on each call from the application's settings, so callers always get whatever
     * instance those settings currently hold.
     */
    protected FlashHwSetting getHwSetting() {
        return CameraApp.getInstance().getSettings().getFlashHwSetting();
    }


    protected FlashSwSetting getSwSetting() {
        return CameraApp.getInstance().getSettings().getFlashSwSetting();
    }
}
