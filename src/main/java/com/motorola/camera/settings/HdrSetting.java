package com.motorola.camera.settings;

import com.motorola.camera.R;

/**
 * Represents the Auto HDR feature.
 * <p>
 * Subclasses define how HDR is applied and may override the default HDR behavior below.
 */
public abstract class HdrSetting extends Setting<String> {

    /**
     * Each of auto, off and on maps to a label, a toast and an icon. The default icon is the same
     * one used for "off".
     */
    public HdrSetting() {
        super(AppSettings.SETTING.HDR);

        setSettingName(R.string.setting_auto_hdr);
        setSettingDialogTitle(R.string.setting_hdr_dialog_title);
        addValueToResourceEntry("auto", R.string.setting_auto);
        addValueToResourceEntry("off", R.string.setting_off);
        addValueToResourceEntry("on", R.string.setting_on);

        addValueToToastResourceEntry("auto", R.string.setting_auto_hdr_on);
        addValueToToastResourceEntry("off",  R.string.setting_auto_hdr_off);
        addValueToToastResourceEntry("on",   R.string.setting_hdr_on);

        addValueToIconEntry("auto", 64);
        addValueToIconEntry("on", 67);
        addValueToIconEntry("off", 66);

        setDefaultIcon(66);
    }


    /**
    * Check if flash is supported by current HDR mode.
    * <p>
    * @return true flash supported
    */
    public boolean supportsFlash(){
        // Base answers are no flash, with DTFE and exposure compensation allowed. HdrVideoSetting
        // allows flash only while it uses MotIHdr.
        return false;
    }

    /**
    * Check if DTFE is supported by current HDR mode.
    * <p>
    * @return true DTFE supported
    */
    public boolean supportsDtfe(){
        return true;
    }


    /**
    * Check if Exposure compensation is supported by current HDR mode.
    * <p>
    * @return true Exposure compensation supported
    */
    public boolean supportsExposureComp(){
        return true;
    }


}
