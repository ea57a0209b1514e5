/*
 * Holds the Intent that started capture. Whenever a non-null Intent is set, it derives the action,
 * extras and service-mode flags from it, so callers read cached fields instead of parsing the
 * Intent again.
 */
package com.motorola.camera.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

public class CaptureIntentSetting extends Setting<Intent>
{
    private Bundle mExtras;
    private String mAction;
    private Boolean mImageServiceMode;
    private Boolean mVideoServiceMode;
    private Boolean mServiceMode;
    private Boolean mLowQualityVideo;

    public CaptureIntentSetting()
    {
        super(AppSettings.SETTING.CAPTURE_INTENT);
    }

    @Override
    public Intent getDefaultValue()
    {
        return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    }

    @Override
    public void setValue(Intent value)
    {
        super.setValue(value);

        // A null value leaves the derived fields as they were; until the first non-null value they
        // are all null.
        if (value != null)
        {
            mAction = value.getAction();
            // Substituting an empty Bundle keeps mExtras non-null, both for the getInt lookup
            // below and for callers of getExtras.
            mExtras = (value.getExtras() == null) ? new Bundle() : value.getExtras();

            mImageServiceMode =
                    MediaStore.ACTION_IMAGE_CAPTURE.equals(mAction) ||
                            MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(mAction);
            mVideoServiceMode = MediaStore.ACTION_VIDEO_CAPTURE.equals(mAction);
            // Quality 0 means low quality, the default of 1 means high quality
            mLowQualityVideo = mVideoServiceMode ?
                (mExtras.getInt(MediaStore.EXTRA_VIDEO_QUALITY, 1) == 0) : Boolean.FALSE;

            // Image capture, including the secure variant, and video capture both count as service
            // mode. For example, ACTION_VIDEO_CAPTURE with EXTRA_VIDEO_QUALITY 0 makes video mode,
            // service mode and low quality all true.
            mServiceMode = mImageServiceMode || mVideoServiceMode;
        }
    }

    public String getAction()
    {
        return mAction;
    }

    public Bundle getExtras()
    {
        return mExtras;
    }

    public Boolean isImageServiceMode()
    {
        return mImageServiceMode;
    }

    public Boolean isServiceMode()
    {
        return mServiceMode;
    }

    public Boolean isVideoServiceMode()
    {
        return mVideoServiceMode;
    }

    public Boolean hasLowQualityVideo()
    {
        return mLowQualityVideo;
    }
}
