/*
 * Registers the entry and exit callbacks that drive the camera state machine through touch
 * exposure, exposure compensation and DTFE region-of-interest (ROI) locking. The touch point and
 * its "enable" flag come from the EXPOSURE state's Bundle. Flash disabling saves the current flash
 * value in the EXPOSURE_COMP_DISABLE_FLASH state's Bundle, and the focus-ROI and restore-flash
 * steps read it back from there. Most callbacks change settings and then call
 * CameraService.updateParameters with themselves as listener. Their onComplete or onError then
 * sends the next event (WRITE_PARAMS_COMPLETE, EXPOSURE_COMPLETE or ERROR) back to the machine.
 */
package com.motorola.camera.fsm.actions;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.DtfeSingleTapRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.DtfeUnlockRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FocusOnEntry;
import com.motorola.camera.fsm.actions.callbacks.RoiAreasOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.AutoExposureLockSetting;
import com.motorola.camera.settings.FlashSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.MeteringAreasSetting;

public class DtfeActions extends BaseActions {

    private static final String TAG = DtfeActions.class.getSimpleName();
    /**
     * Tolerance for deciding whether a new touch lands on the stored touch rect's center, applied
     * to each axis separately. For example, center (0.5, 0.5) and touch (0.505, 0.5) differ by
     * 0.005, which counts as the same spot.
     */
    private static final float EPSILON = 0.01f;

    public DtfeActions(CameraFSM fsm) {
        super(fsm);
    }

    @Override
    public void loadActions() {
        // Each state gets an entry callback and an exit callback. Where the exit is null, that
        // state registers no exit action.
        mCameraFSM.addStateCallbacks(States.EXPOSURE_START,
                new AutoAdvanceOnEntry(mCameraFSM, States.EXPOSURE_START, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_START));

        // Passing true makes entering touch exposure also clear auto-exposure lock. The
        // compensation variant at EXPOSURE_COMP_DISABLE_FLASH passes false and leaves the lock as
        // it is.
        mCameraFSM.addStateCallbacks(States.EXPOSURE_DISABLE_FLASH,
                new DisableFlashOnEntry(mCameraFSM, States.EXPOSURE_DISABLE_FLASH, true),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_DISABLE_FLASH));

        mCameraFSM.addStateCallbacks(States.EXPOSURE_STOP_FACE_DETECT,
                new FaceDetectionOnEntry(mCameraFSM, States.EXPOSURE_STOP_FACE_DETECT, false, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_STOP_FACE_DETECT));

        mCameraFSM.addStateCallbacks(States.EXPOSURE_AUTO_FOCUS,
                new FocusOnEntry(mCameraFSM, States.EXPOSURE_AUTO_FOCUS, true, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_AUTO_FOCUS));

        // On entry, EXPOSURE applies the metering area from the touch and then rechecks the bundle
        // in ExposureOnEntry.onComplete.
        mCameraFSM.addStateCallbacks(States.EXPOSURE,
                new ExposureOnEntry(mCameraFSM, States.EXPOSURE),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE));

        mCameraFSM.addStateCallbacks(States.EXPOSURE_IDLE,
                new ExposureIdleOnEntry(mCameraFSM, States.EXPOSURE_IDLE),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_IDLE));

        mCameraFSM.addStateCallbacks(States.EXPOSURE_CANCEL_AUTO_FOCUS,
                new FocusOnEntry(mCameraFSM, States.EXPOSURE_CANCEL_AUTO_FOCUS, false, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_CANCEL_AUTO_FOCUS));

        mCameraFSM.addStateCallbacks(States.EXPOSURE_SET_FOCUS_ROI,
                new FocusRoiOnEntry(mCameraFSM, States.EXPOSURE_SET_FOCUS_ROI),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_SET_FOCUS_ROI));

        mCameraFSM.addStateCallbacks(States.EXPOSURE_END,
                new AutoAdvanceOnEntry(mCameraFSM, States.EXPOSURE_END, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_END));

        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_DISABLE_FLASH,
                new DisableFlashOnEntry(mCameraFSM, States.EXPOSURE_COMP_DISABLE_FLASH, false),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_DISABLE_FLASH));

        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_AUTO_FOCUS,
                new FocusOnEntry(mCameraFSM, States.EXPOSURE_COMP_AUTO_FOCUS, true, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_AUTO_FOCUS));

        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_SET,
                new UpdateParametersOnEntry(mCameraFSM, States.EXPOSURE_COMP_SET, this, true),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_SET));

        // The idle state of exposure compensation does nothing on entry, so it sends no event of
        // its own.
        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_IDLE,
                new NoNotifyOnEntry(mCameraFSM, States.EXPOSURE_COMP_IDLE),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_IDLE));

        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_CANCEL_AUTO_FOCUS,
                new FocusOnEntry(mCameraFSM, States.EXPOSURE_COMP_CANCEL_AUTO_FOCUS, false, this),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_CANCEL_AUTO_FOCUS));

        mCameraFSM.addStateCallbacks(States.EXPOSURE_COMP_RESTORE_FLASH,
                new RestoreFlashOnEntry(mCameraFSM, States.EXPOSURE_COMP_RESTORE_FLASH),
                new NoNotifyOnExit(mCameraFSM, States.EXPOSURE_COMP_RESTORE_FLASH));

        mCameraFSM.addStateCallbacks(States.DTFE_ENABLE_ROI_STOP_FACE_DETECT,
                new FaceDetectionOnEntry(mCameraFSM, States.DTFE_ENABLE_ROI_STOP_FACE_DETECT, false, this),
                new NoNotifyOnExit(mCameraFSM, States.DTFE_ENABLE_ROI_STOP_FACE_DETECT));

        // The ROI assign and clear states pass their own state for both state arguments and
        // register no exit callback.
        mCameraFSM.addStateCallbacks(States.DTFE_ENABLE_ROI_ASSIGN_AREAS,
                new RoiAreasOnEntry(mCameraFSM,
                        States.DTFE_ENABLE_ROI_ASSIGN_AREAS,
                        States.DTFE_ENABLE_ROI_ASSIGN_AREAS,
                        this),
                null);

        mCameraFSM.addStateCallbacks(States.DTFE_DISABLE_ROI_CLEAR_AREAS,
                new RoiAreasOnEntry(mCameraFSM,
                        States.DTFE_DISABLE_ROI_CLEAR_AREAS,
                        States.DTFE_DISABLE_ROI_CLEAR_AREAS,
                        this),
                null);

        mCameraFSM.addStateCallbacks(States.DTFE_DISABLE_ROI_START_FACE_DETECT,
                new FaceDetectionOnEntry(mCameraFSM, States.DTFE_DISABLE_ROI_START_FACE_DETECT, true, this),
                new NoNotifyOnExit(mCameraFSM, States.DTFE_DISABLE_ROI_START_FACE_DETECT));

        // The true argument makes ROI locking turn flash off around the focus step and restore it
        // afterwards.
        mCameraFSM.addStateCallbacks(States.DTFE_LOCK_ROI,
                new DtfeLockRoiOnEntry(mCameraFSM, States.DTFE_LOCK_ROI, this, true),
                null);

        mCameraFSM.addStateCallbacks(States.DTFE_UNLOCK_ROI,
                new DtfeUnlockRoiOnEntry(mCameraFSM, States.DTFE_UNLOCK_ROI, this),
                new NoNotifyOnExit(mCameraFSM, States.DTFE_UNLOCK_ROI));

        mCameraFSM.addStateCallbacks(States.SINGLE_TAP_FOCUS_START,
                new DtfeSingleTapRoiOnEntry(mCameraFSM, States.SINGLE_TAP_FOCUS_START, this),
                null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * May return null when the EXPOSURE state carries no data. Callers that go on to read the
     * touch point check for null first.
     */
    protected Bundle getExposureBundle() {
        return (Bundle) States.EXPOSURE.getStateData();
    }

    /**
     * Shared slot for the saved flash value. Both DisableFlashOnEntry instances write it, while
     * FocusRoiOnEntry and RestoreFlashOnEntry read it.
     */
    protected Bundle getFlashBundle() {
        return (Bundle) States.EXPOSURE_COMP_DISABLE_FLASH.getStateData();
    }

    protected void setFlashBundle(Bundle bundle) {
        States.EXPOSURE_COMP_DISABLE_FLASH.setStateData(bundle);
    }

    /**
     * Precondition: the exposure bundle must be non-null. Missing "x" or "y" keys read as 0f, per
     * Bundle.getFloat.
     */
    protected PointF getTouchLocation() {
        Bundle extras = getExposureBundle();
        return new PointF(extras.getFloat("x"), extras.getFloat("y"));
    }

    /**
     * Compares the latest touch event with the stored metering touch rect. A null bundle or no
     * stored rect gives EXIT, and a center moved more than EPSILON on either axis gives CHANGE.
     * For the same spot, "enable" false gives EXIT and true gives NO_CHANGE. For example, rect
     * center (0.3, 0.3) and touch (0.3, 0.4) differ by 0.1 in y, so the result is CHANGE.
     */
    protected ChangeType checkBundle() {
        ChangeType change = ChangeType.NO_CHANGE;
        Bundle extras = getExposureBundle();

        if (Util.VERBOSE) Log.v(TAG, "checkBundle exposure event: " + extras);

        if (extras != null) {
            PointF touchLocation = getTouchLocation();
            CameraApp app = CameraApp.getInstance();
            AppSettings settings = app.getSettings();
            MeteringAreasSetting areas = settings.getMeteringAreasSetting();
            RectF regionRect = areas.getTouchRect();

            if (regionRect == null) {
                // no touch area set previously
                change = ChangeType.EXIT;
            } else {
                if ((Math.abs(regionRect.centerX() - touchLocation.x) > EPSILON)
                        || (Math.abs(regionRect.centerY() - touchLocation.y) > EPSILON)){
                    change = ChangeType.CHANGE;
                } else {
                    boolean enabled = extras.getBoolean("enable");
                    if (!enabled) {
                        change = ChangeType.EXIT;
                    }
                }
            }
        } else {
            change = ChangeType.EXIT;
        }
        return change;
    }

    /**
     * FOCUS matches no case in setRoi, so it changes no area but still writes parameters.
     */
    protected enum RoiType {
        EXPOSURE,
        FOCUS,
        EXPOSURE_FOCUS,
    };

    protected enum ChangeType {
        NO_CHANGE,
        CHANGE,
        EXIT,
    }

    /**
     * Each area is set only when the camera reports at least one area of that kind.
     * updateParameters runs whichever branch is taken, so the listener's callback always drives
     * the next step.
     */
    protected void setRoi(RoiType type, CameraListener listener) {
        CameraApp app = CameraApp.getInstance();
        AppSettings settings = app.getSettings();
        FocusAreasSetting focusAreas = settings.getFocusAreasSetting();
        MeteringAreasSetting meteringAreas = settings.getMeteringAreasSetting();

        PointF touchLocation = getTouchLocation();

        if (Util.DEBUG) Log.d(TAG, "setRoi: " + touchLocation);

        switch (type) {
            case EXPOSURE:
                if (meteringAreas.getMaxMeteringAreas() > 0) {
                    meteringAreas.setAreaFromTouch(touchLocation);
                }
                break;
            case EXPOSURE_FOCUS:
                if (meteringAreas.getMaxMeteringAreas() > 0) {
                    meteringAreas.setAreaFromTouch(touchLocation);
                }
                if (focusAreas.getMaxFocusAreas() > 0) {
                    focusAreas.setAreaFromTouch(touchLocation);
                }
                break;
            default:
                break;
        }

        CameraService.updateParameters(listener, true);
    }

    /**
     * Repeats until the touch point settles: after each parameter write it rechecks the bundle. If
     * the touch moved meanwhile, it applies the new ROI and waits for another onComplete.
     */
    protected class ExposureOnEntry extends CameraStateOnEntryCallback implements CameraListener {

        public ExposureOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            setRoi(RoiType.EXPOSURE, this);
        }

        @Override
        public void onComplete(Void nothing) {
            ChangeType change =  checkBundle();

            switch (change) {
                // Only a CHANGE restarts the write. Both EXIT and NO_CHANGE end the exposure step
                // with the same event.
                case EXIT:
                    sendMessage(IState.EVENTS.EXPOSURE_COMPLETE);
                    break;
                case CHANGE:
                    setRoi(RoiType.EXPOSURE, this);
                    break;
                case NO_CHANGE:
                    sendMessage(IState.EVENTS.EXPOSURE_COMPLETE);
                    break;
            }
        }

        @Override
        public void onError(Exception error) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    /**
     * Sends events only when checkBundle finds an exit or a moved touch. NO_CHANGE leaves the
     * machine sitting in this state without any event.
     */
    protected class ExposureIdleOnEntry extends CameraStateOnEntryCallback {

        public ExposureIdleOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            ChangeType change =  checkBundle();

            switch (change) {
                case EXIT:
                    // The bundle is copied so the event carries a snapshot that later writes to
                    // the EXPOSURE state data cannot alter. A null bundle is passed as null
                    // because new Bundle(null) is not attempted.
                    sendMessage(IState.EVENTS.EXPOSURE_EXIT, getExposureBundle() == null
                            ? null : new Bundle(getExposureBundle()));
                    break;
                case CHANGE:
                    // CHANGE is only returned for a non-null bundle, so copying it without a null
                    // check is sound here.
                    sendMessage(IState.EVENTS.EXPOSURE_ROI, new Bundle(getExposureBundle()));
                    break;
                case NO_CHANGE:
                    break;
            }
        }
    }

    /**
     * Sets the focus area from the touch and puts back the flash value saved by
     * DisableFlashOnEntry. Both changes go out in one parameter write.
     */
    protected class FocusRoiOnEntry extends CameraStateOnEntryCallback implements CameraListener {
        public FocusRoiOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            CameraApp app = CameraApp.getInstance();
            AppSettings settings = app.getSettings();

            FocusAreasSetting focusAreas = settings.getFocusAreasSetting();

            // The touch point is read only when an exposure bundle exists, because
            // getTouchLocation would fail on null.
            if (focusAreas.getMaxFocusAreas() > 0 && getExposureBundle() != null) {
                PointF touchLocation = getTouchLocation();
                focusAreas.setAreaFromTouch(touchLocation);
            }

            Bundle extras = getFlashBundle();

            if (extras != null) {
                String flashValue = extras.getString(AppSettings.SETTING.FLASH.toString());
                if (flashValue != null) {
                    FlashSetting flashSetting = settings.getFlashSetting();
                    flashSetting.setValueWithoutBehavior(flashValue);
                }
            }

            CameraService.updateParameters(this, true);
        }

        @Override
        public void onComplete(Void nothing) {
            sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception error) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    /**
     * Saves the current flash value, then turns flash off unless it is already "off" or "torch".
     * When built with cancelExposureLock true, it also clears AE lock. Parameters are written only
     * if something changed. Otherwise WRITE_PARAMS_COMPLETE is sent at once, so the machine
     * advances either way.
     */
    protected class DisableFlashOnEntry extends CameraStateOnEntryCallback
            implements CameraListener {

        final boolean mCancelExposureLock;

        public DisableFlashOnEntry(CameraFSM fsm, States state, boolean cancelExposureLock) {
            super(fsm, state);
            mCancelExposureLock = cancelExposureLock;
        }

        @Override
        public void performAction() {
            super.performAction();

            boolean event = false;

            CameraApp app = CameraApp.getInstance();
            AppSettings settings = app.getSettings();
            FlashSetting flashSetting = settings.getFlashSetting();
            AutoExposureLockSetting exposureLockSetting = settings.getAutoExposureLockSetting();

            String flashValue = flashSetting.getValue();
            Bundle extras = getFlashBundle();
            // The existing bundle is reused so any other keys in it survive. A new one with
            // capacity 1 is made only when none exists.
            if (extras == null) {
                extras = new Bundle(1);
            }
            // The value is saved even when flash stays unchanged, so the restore step always finds
            // the latest value.
            extras.putString(AppSettings.SETTING.FLASH.toString(), flashValue);
            setFlashBundle(extras);

            if (mCancelExposureLock) {
                boolean aelValue = exposureLockSetting.getValue().booleanValue();

                if (aelValue) {
                    exposureLockSetting.setValue(Boolean.FALSE);
                    event = true;
                }
            }

            // Torch is left on, so the restore step skips both "off" and "torch" to mirror this
            // check.
            if (!"off".equals(flashValue) && !"torch".equals(flashValue)) {
                flashSetting.setValueWithoutBehavior("off");
                event = true;
            }

            if (event) {
                CameraService.updateParameters(this, true);
            } else {
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        @Override
        public void onComplete(Void nothing) {
            sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception error) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    /**
     * Reapplies the saved flash value unless it was "off" or "torch". DisableFlashOnEntry never
     * changed those two, so there is nothing to write back and completion is sent directly.
     */
    protected class RestoreFlashOnEntry extends CameraStateOnEntryCallback
            implements CameraListener {

        public RestoreFlashOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            CameraApp app = CameraApp.getInstance();
            AppSettings settings = app.getSettings();

            FlashSetting flashSetting = settings.getFlashSetting();

            Bundle extras = getFlashBundle();

            String flashValue = null;
            if (extras != null) {
                flashValue = extras.getString(AppSettings.SETTING.FLASH.toString());
            }

            if (!"off".equals(flashValue) && !"torch".equals(flashValue)) {
                flashSetting.setValueWithoutBehavior(flashValue);
                CameraService.updateParameters(this, true);
            } else {
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        @Override
        public void onComplete(Void nothing) {
            sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception error) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }

    }

    /**
     * Locks the ROI in a chain: optionally turn flash off and lock AE, then write parameters
     * through mLockListener. Next comes autofocus through mAutoFocus; when focus completes, the
     * ROI lock setting is set and flash is restored. WRITE_PARAMS_COMPLETE is sent only at the end
     * of the chain, or ERROR from any failed write. The class is static, so events go through
     * mBaseActions.
     */
    protected static class DtfeLockRoiOnEntry extends CameraStateOnEntryCallback {
        private final BaseActions mBaseActions;
        private AutoFocusOnEntry mAutoFocus;
        private final boolean mDisableFlash;
        /**
         * Flash value seen at entry, kept between performAction and performRestoreFlash on this
         * instance.
         */
        private String mStoredFlash;

        public DtfeLockRoiOnEntry(CameraFSM fsm, States state,
                BaseActions baseActions, boolean disableFlash) {
            super(fsm, state);
            mBaseActions = baseActions;
            // Built with this state and autofocus enabled. Its focus completion is routed back to
            // performRestoreFlash through the override below.
            mAutoFocus = new AutoFocusOnEntry(fsm, state, true, baseActions);
            mDisableFlash = disableFlash;
        }

        @Override
        public void performAction() {
            super.performAction();

            boolean lockExposure = false;

            if (Util.DEBUG) Log.d(TAG, "Lock exposure and disable flash");

            CameraApp app = CameraApp.getInstance();
            AppSettings settings = app.getSettings();

            if (mDisableFlash) {
                FlashSetting flashSetting = settings.getFlashSetting();
                mStoredFlash = flashSetting.getValue();

                // Unlike DisableFlashOnEntry, only "off" is skipped here, so torch is also
                // switched off and later restored.
                if (!"off".equals(mStoredFlash)) {
                    flashSetting.setValueWithoutBehavior("off");
                    lockExposure = true;
                }
            }

            // When the feature flag is on, AE lock is set on every entry. A parameter write is
            // then forced even if flash was already off.
            if (FeatureConfig.getBoolean(
                    R.string.feature_dtfe_exposure_lock_support,
                    R.bool.pref_camera_dtfe_exposure_lock_support_default)) {
                AutoExposureLockSetting aelSetting = settings.getAutoExposureLockSetting();
                aelSetting.setValue(Boolean.TRUE);
                lockExposure = true;
            }

            // With nothing changed, no write is needed and focusing starts at once instead of
            // waiting for mLockListener.
            if (lockExposure) {
                CameraService.updateParameters(mLockListener, true);
            } else {
                performAutoFocus();
            }
        }

        private void performAutoFocus() {
            if (Util.DEBUG) Log.d(TAG, "Lock focus");
            mAutoFocus.performAction();
        }

        private void performRestoreFlash() {
            if (Util.DEBUG) Log.d(TAG, "Restore flash");
            CameraApp app = CameraApp.getInstance();
            AppSettings settings = app.getSettings();
            FlashSetting flashSetting = settings.getFlashSetting();

            // Restores only when this instance turned flash off, matching the condition used in
            // performAction.
            if (mDisableFlash && !"off".equals(mStoredFlash)) {
                flashSetting.setValueWithoutBehavior(mStoredFlash);
                CameraService.updateParameters(mRestoreListener, true);
            } else {
                mBaseActions.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        private final class AutoFocusOnEntry extends FocusOnEntry {

            public AutoFocusOnEntry(CameraFSM fsm, States state, boolean enableAutoFocus,
                    BaseActions baseActions) {
                super(fsm, state, enableAutoFocus, baseActions);
            }

            /**
             * Replaces the parent's focus-complete message. The ROI is marked locked first, and
             * the chain then continues with flash restore instead of ending here.
             */
            @Override
            protected void sendFocusCompleteMessage() {
                CameraApp app = CameraApp.getInstance();
                AppSettings settings = app.getSettings();
                settings.getRoiLockSetting().setValue(Boolean.TRUE);

                performRestoreFlash();
            }
        }

        /**
         * Continues the chain to autofocus once the flash-off and AE-lock write completes.
         */
        private final CameraListener mLockListener = new CameraListener() {

            @Override
            public void onComplete(Void nothing) {
                performAutoFocus();
            }

            @Override
            public void onError(Exception error) {
                mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
            }
        };

        /**
         * Ends the lock chain after the restored flash value has been written.
         */
        private final CameraListener mRestoreListener = new CameraListener() {

            @Override
            public void onComplete(Void nothing) {
                mBaseActions.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }

            @Override
            public void onError(Exception error) {
                mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
            }
        };
    }

    /**
     * No-op entry callback for states that need a registered entry but no action or event.
     */
    protected static class NoNotifyOnEntry extends CameraStateOnEntryCallback {
        public NoNotifyOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            // Do nothing
        }
    }

    /**
     * No-op exit callback, registered for most states here in place of an exit action.
     */
    protected static class NoNotifyOnExit extends CameraStateOnExitCallback {

        public NoNotifyOnExit(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            // Do nothing
        }
    }
}
