/*
 * Holds a CamcorderProfile with no camera behavior; the default is the high quality profile of the
 * first back-facing camera.
 */
package com.motorola.camera.settings;

import android.media.CamcorderProfile;

public class VideoProfileSetting extends Setting<CamcorderProfile> {

    public VideoProfileSetting() {
        super(AppSettings.SETTING.VIDEO_PROFILE);
    }

    @Override
    public CamcorderProfile getDefaultValue() {
        return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
    }
}
