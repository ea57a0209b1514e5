/*
 * Tracks the camera's auto-white-balance lock as a boolean. The flow matches the exposure lock:
 * each read refreshes a support flag and either copies the lock state or forces false with no
 * supported list. Writes and the offered choices depend on the flag, and every mode change clears
 * the value to false.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Collections;
import java.util.List;

/**
 * Provide access to the state of AWB lock.
 */
public class AutoWhiteBalanceLockSetting extends Setting<Boolean>
{
    /**
     * Set only by performRead; false beforehand, which blocks writes and hides the choices.
     */
    private boolean mIsSupported;

    /**
     * Constructor for this setting
     */
    public AutoWhiteBalanceLockSetting()
    {
        super(AppSettings.SETTING.AUTO_WHITE_BALANCE_LOCK);
        this.setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performRead(Camera.Parameters cameraParams, int cameraId)
            {
                // Re-checked on each read, so the flag follows whichever camera's parameters were
                // read last.
                mIsSupported = cameraParams.isAutoWhiteBalanceLockSupported();

                if(mIsSupported)
                {
                    AutoWhiteBalanceLockSetting.this.setValuePriv(
                            cameraParams.getAutoWhiteBalanceLock());
                    AutoWhiteBalanceLockSetting.this.setSupportedValues(sBooleanArray);
                }
                else
                {
                    AutoWhiteBalanceLockSetting.this.setValuePriv(false);
                    // With no supported list and a false value, an unsupported camera has nothing
                    // to select.
                    AutoWhiteBalanceLockSetting.this.setSupportedValues(null);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters cameraParams, int cameraId)
            {
                // The lock is written only when the last read reported support and a value is
                // present.
                if (mIsSupported && AutoWhiteBalanceLockSetting.this.getValue() != null)
                {
                    cameraParams.setAutoWhiteBalanceLock(getValue());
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
        // Returns an empty list instead of the true/false strings when the lock is unsupported.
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
        // Reports the flag from the latest read.
        return mIsSupported;
    }
}
