/*
 * Mirrors the camera's focus mode parameter: a read copies the current mode and the supported
 * modes, and a write sets the stored mode. After each mode change it prefers continuous-picture
 * focus, falling back to the resource default only when the camera supports it.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 *  Camera Focus Mode parameter.
 */
public class FocusModeSetting extends Setting<String>
{
    /** Manual focus mode value */
    public static final String FOCUS_MODE_MANUAL = "manual";

    public FocusModeSetting()
    {
        super(AppSettings.SETTING.FOCUS);

        setCameraBehavior( new CameraParamBehavior() {

            @Override
            protected void performRead( Camera.Parameters params , int cameraId ) {
                setValuePriv( params.getFocusMode() );
                setSupportedValues( params.getSupportedFocusModes());
            }

            @Override
            protected void performWrite( Camera.Parameters params, int cameraId ) {
                params.setFocusMode( getValue() );
            }
        });
    }


    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getResources().getString(R.string.pref_camera_focus_mode_default);
    }


    @Override
    public void onPostModeChange( int newMode, int prevMode, int newCameraId )
    {
        // Supported [auto, continuous-picture] picks continuous-picture. Supported [auto, macro]
        // with a default of auto picks auto. If neither the continuous mode nor the default is
        // supported, the value is left unchanged.
        final String focusContinuous = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        if (getSupportedValues().contains(focusContinuous)) {
            setValueWithoutBehavior(focusContinuous);
        }
        else {
            String defaultValue = getDefaultValue();

            if( getSupportedValues().contains( defaultValue ) )
                setValueWithoutBehavior( getDefaultValue() );
        }
    }
}
