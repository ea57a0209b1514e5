/*
 * Tracks the camera's auto-exposure lock as a boolean. Each read records whether the lock is
 * supported. When it is, the read copies the lock state; when it is not, the value is forced to
 * false and no supported list is set. Writes and the offered choices both depend on that flag, and
 * every mode change resets the value to false.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Collections;
import java.util.List;

/**
 * Provide access to the state of AEL.
 */
public class AutoExposureLockSetting extends Setting<Boolean>
{
    /**
     * Result of the latest read; false until the first read, so writes are skipped and no choices
     * are offered before then.
     */
    private boolean mIsSupported;

    /**
     * Constructor for this setting
     */
    public AutoExposureLockSetting()
    {
        super(AppSettings.SETTING.AUTO_EXPOSURE_LOCK);
        this.setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters cameraParams, int cameraId)
            {
                // Support is checked on every read, not once, so switching to a camera without the
                // lock updates the flag.
                mIsSupported = cameraParams.isAutoExposureLockSupported();

                if(mIsSupported)
                {
                    AutoExposureLockSetting.this.setValuePriv(
                            cameraParams.getAutoExposureLock());
                    AutoExposureLockSetting.this.setSupportedValues(sBooleanArray);
                }
                else
                {
                    AutoExposureLockSetting.this.setValuePriv(false);
                    // Clearing the supported list together with the false value leaves nothing to
                    // select.
                    AutoExposureLockSetting.this.setSupportedValues(null);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters cameraParams, int cameraId)
            {
                // Writes need both support and a value; an unsupported camera is never told to
                // lock.
                if (mIsSupported && AutoExposureLockSetting.this.getValue() != null)
                {
                    cameraParams.setAutoExposureLock(getValue());
                }
            }

        });

        this.setAllowedValues(sBooleanArray);
        this.addValueToResourceEntry(true, R.string.setting_true);
        this.addValueToResourceEntry(false,R.string.setting_false);
    }

    @Override
    public Boolean getDefaultValue()
    {
        return false;
    }

    @Override
    public List<Integer> getAllowedSupportedStrings()
    {
        // An empty list hides the true/false choices whenever the lock is unsupported.
        return mIsSupported ? super.getAllowedSupportedStrings() : Collections.<Integer>emptyList();
    }

    @Override
    public void onPostModeChange(int newMode, int prevMode, int cameraId)
    {
        // Reset to false after every mode change
        setValueWithoutBehavior(false);
    }

    public boolean isSupported()
    {
        // Reflects only the latest read, not the current camera until a read has run.
        return mIsSupported;
    }
}
