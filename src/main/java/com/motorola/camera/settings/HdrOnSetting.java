package com.motorola.camera.settings;

import android.hardware.Camera;
import android.util.SparseArray;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;

import java.util.List;

/**
 * Base class to represent HDR on setting for Photo, Video cameras, respectively.
 */
public abstract class HdrOnSetting extends HdrSetting {

    protected enum Method {
        NONE,       // HDR not supported
        SCENE_MODE, // HDR through the scene mode setting
        MOT_IHDR    // HDR through the MotIHdrSetting
    }

    /**
     * Static, so the photo and video subclasses share one cache. It is keyed by camera ID and
     * filled by readSupportedValues.
     */
    protected final static SparseArray<List<String>> mCachedSupportedValues =
            new SparseArray<List<String>>(2);

    protected Method mMethod = Method.NONE;

    public HdrOnSetting() {
        super();
        // Supported values must be read first. readSupportedValues picks mMethod, and
        // readCameraValue switches on it.
        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                readSupportedValues(cameraId);
                readCameraValue();
            }
        });

        setPersistBehavior(new PersistStringBehavior());

        setUiInteractionBehavior(new UiInteractionBehavior<String>() {
            @Override
            public void performWrite(ISetting<String> setting, String value) {
                final AppSettings settings = CameraApp.getInstance().getSettings();
                FlashSetting flashSetting = settings.getFlashSetting();
                final boolean hdrOn = "on".equals(HdrOnSetting.this.getValue());

                // HDR on without flash support: move manual flash on to auto or off

                if (hdrOn && !HdrOnSetting.this.supportsFlash()) {
                    // Flash counts as on if it is on now or only in preferences. It moves to
                    // "auto" when that is allowed and supported, otherwise to "off".
                    if ("on".equals(flashSetting.getValue()) ||
                            "on".equals(flashSetting.getPersistBehavior().getPersistedValue())) {
                        if (flashSetting.getAllowedSupportedValues().contains("auto")) {
                            flashSetting.setValue("auto");
                        } else {
                            flashSetting.setValue("off");
                        }
                    }
                }

                // HDR on without DTFE support: turn touch to focus off
                final TouchToFocusSetting tapSetting = settings.getTouchToFocusSetting();
                if (hdrOn && !HdrOnSetting.this.supportsDtfe() && tapSetting.getValue()) {
                    tapSetting.setValue(false);
                }
            }
        });

        /* allowed values are auto, on and off; the supported values depend on the camera */
        setAllowedValues(sAutoOnOffArray);
    }

    @Override
    void setValuePriv(String value) {
        // The new value is stored before propagateValue runs, because the subclasses read it back
        // with getValue().
        super.setValuePriv(value);
        propagateValue();
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getResources().getString(R.string.pref_camera_hdr_default);
    }

    @Override
    public String toString() {
        return super.toString() + " Method: " + mMethod;
    }


    /**
     * Check if either camera supports HDR.
     * <p>
     * @return true HDR support either camera
     */
    @Override
    public boolean isSupportedByEitherCamera() {
        // relies on the supported values cached per camera in readSupportedValues
        boolean supportedByEitherCamera = false;

        for (int i = 0; i < mCachedSupportedValues.size(); i++) {
            List<String> values = mCachedSupportedValues.valueAt(i);
            // A camera counts as supporting HDR when its cached list is non-null and non-empty.
            supportedByEitherCamera |= values != null && values.size() > 0;
        }

        return supportedByEitherCamera;
    }


    @Override
    public UpdateType getUpdateType() {
        // MotIHdr changes need a camera restart. Scene-mode HDR goes out as a parameter change
        // with a callback.
        if (mMethod == Method.MOT_IHDR) {
            return UpdateType.PARAM_AND_RESTART;
        } else if (mMethod == Method.SCENE_MODE) {
            return UpdateType.PARAM_AND_ROI;
        } else {
            return super.getUpdateType();
        }
    }


    @Override
    public boolean supportsFlash() {
        return false;
    }

    @Override
    public boolean supportsDtfe() {
        return true;
    }

    @Override
    public boolean supportsExposureComp() {
        return true;
    }

    @Override
    public void onPostModeChange(int modeIndex, int prevModeIndex, int cameraId) {
        // switching between modes 0 and 4 may leave HDR on together with flash on
        if ((ModeSetting.MODE_PRO == modeIndex && prevModeIndex == ModeSetting.MODE_NORMAL) ||
                (ModeSetting.MODE_PRO == prevModeIndex && modeIndex == ModeSetting.MODE_NORMAL)) {
                reconcileHdrFlashSetting();
        }
    }

    /**
     * Figure out which HDR-type is supported and populate the supported values accordingly
     *
     * @param cameraId Camera ID for which to read the supported HDR values
     */
    protected abstract void readSupportedValues(int cameraId);

    /**
     * Perform action specific to the HDR type after the value changes
     * <p>
     * action may vary depending on the HDR capture type/method
     */
    protected abstract void propagateValue();

    private void readCameraValue() {
        switch (mMethod) {
            case SCENE_MODE:
                final SceneModeSetting sceneSetting =
                        CameraApp.getInstance().getSettings().getSceneModeSetting();
                String modeValue = sceneSetting.getValue();
                // A night scene mode leaves the HDR value untouched. Otherwise "hdr" maps to on,
                // "auto_hdr" to auto, and any other scene to off.
                if (!"night".equals(modeValue)) {
                    modeValue =
                            modeValue.equals("hdr") ?
                                    "on" :
                                    modeValue.equals("auto_hdr") ?
                                            "auto" : "off";
                     setValuePriv(modeValue);
                }
                break;
            case MOT_IHDR:
                final MotIHdrSetting iHdrSetting =
                        CameraApp.getInstance().getSettings().getMotIHdrSetting();
                final String iHdrValue = iHdrSetting.getValue();
                // HDR takes MotIHdr's value unchanged.
                setValuePriv(iHdrValue);
                break;
            case NONE:
            default:
                // With no HDR method, the value is forced off.
                setValuePriv("off");
        }
    }

    private void reconcileHdrFlashSetting() {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        final FlashSetting flashSetting = settings.getFlashSetting();

        // When HDR and flash are both on, HDR gives way and flash keeps its value. HDR moves to
        // auto if that is allowed and supported, otherwise to off.
        if ("on".equals(getValue()) && "on".equals(flashSetting.getValue())) {
            if( getAllowedSupportedValues().contains("auto")) {
                setValue("auto");
            } else {
                setValue("off");
            }
        }
    }
}
