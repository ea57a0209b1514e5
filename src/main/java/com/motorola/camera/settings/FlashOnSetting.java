package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;

import java.util.List;

/**
 * FlashOnSetting
 * Base class for flash settings that can turn the flash on.
 *
 */
public abstract class FlashOnSetting extends FlashSetting
{
    /**
     * Set during UI interaction when the HDR change needs a restart. It is cleared by the next
     * getUpdateType call.
     */
    private boolean mUiInteractionNeedsRestart;

    public FlashOnSetting() {
        setCameraBehavior(new CameraParamBehavior() {

            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                readSupportedValues();
                readCameraValue();
            }
        });

        setUiInteractionBehavior(new UiInteractionBehavior<String>() {
            @Override
            public void performWrite(ISetting<String> setting, String prefValue) {
                HdrSetting hdrSetting =
                        CameraApp.getInstance().getSettings().getHdrSetting();

                    /*
                     * If the hdrSetting value is already set to 'on' and flash is
                     * being set to 'on', or to 'auto' while Hdr does not support 'auto',
                     * then hdr is set to 'auto' if supported, 'off' otherwise.
                     */
                boolean hdrSupportsAutoFlash = hdrSetting.getAllowedSupportedValues().contains( "auto" );

                // Only acts when HDR cannot work with flash.
                if ( !hdrSetting.supportsFlash() &&
                        ( "on".equals( getValue() ) || ( "auto".equals( getValue() ) && !hdrSupportsAutoFlash ) ) &&
                        "on".equals( hdrSetting.getValue() ) ) {

                    if ( hdrSupportsAutoFlash )
                        hdrSetting.setValue("auto");
                    else
                        hdrSetting.setValue("off");

                    // The restart need belongs to HDR, but callers ask this setting's
                    // getUpdateType, so it is carried over here.
                    mUiInteractionNeedsRestart = (hdrSetting.getUpdateType() == UpdateType.PARAM_AND_RESTART);
                }
            }
        });
        setPersistBehavior(new PersistStringBehavior());
    }


    @Override
    void setValuePriv(String value) {
        super.setValuePriv(value);
        // Runs after super so getValue already returns the new value.
        propagateValue();
    }


    @Override
    public boolean isSupportedByEitherCamera() {
        return getHwSetting().isSupportedByEitherCamera() || getSwSetting().isSupportedByEitherCamera();
    }

    /*
     * Forces a restart once after the UI interaction changed the HDR setting
     * in a way that requires one.
     */
    @Override
    public UpdateType getUpdateType() {

        // One-shot: only the first call after the HDR change reports PARAM_AND_RESTART.
        UpdateType updateType = mUiInteractionNeedsRestart ? UpdateType.PARAM_AND_RESTART : super.getUpdateType();
        mUiInteractionNeedsRestart = false;
        return updateType;
    }


    @Override
    public void onPostModeChange(int newMode, int oldMode, int newCameraId) {
        // Reconciles only when oldMode is -1.
        if ( oldMode == -1 ) {
            reconcileHdrFlashSetting();
        }
    }


    private void readCameraValue() {
        // Copies the backing setting's value. setValuePriv then propagates it back to both hw and
        // sw.
        if ( mType == HW_TYPE ) {
            setValuePriv(getHwSetting().getValue());
        }
        else if ( mType == SW_TYPE ) {
            setValuePriv(getSwSetting().getValue());
        }
    }


    /**
     * Both supported lists must be non-null. If a setting lists neither the value nor "off", its
     * value is kept.
     */
    private void propagateValue() {
        String value = getValue();

        FlashHwSetting hwFlashSetting = getHwSetting();
        FlashSwSetting swFlashSetting = getSwSetting();

        List<String> hwSupportedValues = hwFlashSetting.getSupportedValues();
        List<String> swSupportedValues = swFlashSetting.getSupportedValues();

        // Apply the value to both hw and sw settings, falling back to off if unsupported.
        if ( hwSupportedValues.contains( value ) ) {
            hwFlashSetting.setValue(value);
        }
        else if ( hwSupportedValues.contains( "off" ) ) {
            hwFlashSetting.setValue("off");
        }

        if ( swSupportedValues.contains( value ) ) {
            swFlashSetting.setValue(value);
        }
        else if ( swSupportedValues.contains( "off" ) ) {
            swFlashSetting.setValue("off");
        }
    }


    private void reconcileHdrFlashSetting () {
        AppSettings settings = CameraApp.getInstance().getSettings();
        HdrSetting hdrSetting = settings.getHdrSetting();
        /*
         * If both hdr and flash are set to on, turn flash to auto if supported, off if not
         */
        if ( "on".equals( getValue() ) &&
                "on".equals( hdrSetting.getValue() ) ) {

            List<String> supportedFlashValues = getAllowedSupportedValues();
            if ( supportedFlashValues.contains("auto") )
                setValue("auto");
            else
                setValue("off");
        }
    }


    /**
     * Implementations set mType and the supported values. readCameraValue depends on mType being
     * set first.
     */
    protected abstract void readSupportedValues();
}
