/*
 * Registers the panorama flow's entry and exit callbacks on the camera state machine and supplies
 * the work for each step. The flow waits for memory, then reconfigures the camera: infinity focus,
 * zero zoom, a preview size chosen to fit memory, and the vision framework off. It then
 * initialises PanoramaService, optionally locks exposure, captures, fetches a preview bitmap,
 * saves, cleans up and restores the saved settings. Each callback starts an asynchronous camera or
 * PanoramaService call and turns the listener's result into an FSM event. Instance state ties the
 * steps together: the capture record's sequence id, the settings saved before reconfiguration, the
 * capture tone player and the total memory read once in the constructor.
 */
package com.motorola.camera.fsm.actions;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Event;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.OrientationEvent;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecordDefault;
import com.motorola.camera.fsm.actions.callbacks.LockExposureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.MemoryAvailableOnEntry;
import com.motorola.camera.fsm.actions.callbacks.PreCaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StartPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StopPreviewOnEntry;
import com.motorola.camera.panorama.PanoCaptureListener;
import com.motorola.camera.panorama.PanoGetPreviewListener;
import com.motorola.camera.panorama.PanoListener;
import com.motorola.camera.panorama.PanoSaveListener;
import com.motorola.camera.panorama.PanoramaService;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.PreviewSizeSetting;
import com.motorola.camera.settings.VisionFwSetting;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PanoramaActions extends CaptureActions {

    private static final String TAG = PanoramaActions.class.getSimpleName();

    /**
     * Keys of boolean flags in a saving state's Bundle. PanoramaSavingOnExit reads them and then
     * resets both to false.
     */
    public static final String PANO_CANCEL = "cancel";
    public static final String PANO_ERROR = "error";
    /**
     * Bundle keys for notifications: the preview bitmap and its orientation go with PANO_PREVIEW,
     * and the progress angles and panning rates go with PANO_PROGRESS.
     */
    public static final String CAPTURE_PREVIEW_EXTRA = "preview";
    public static final String CAPTURE_ORIENTATION_EXTRA = "orientation";
    public static final String PROGRESS_X_EXTRA = "progressX";
    public static final String PROGRESS_Y_EXTRA = "progressY";
    public static final String PANNING_RATE_X_EXTRA = "panningRateX";
    public static final String PANNING_RATE_Y_EXTRA = "panningRateY";

    private static final String PROC_MEMINFO = "/proc/meminfo";
    /**
     * Scale applied to a preview size's getSize() before it is compared with the MemoryLimit
     * budget in getOptimalPreviewSize.
     */
    private static final float PREVIEW_SIZE_MULTIPLIER = 0.3f;

    /**
     * Sequence id of the capture record built in PanoramaSetupOnEntry. Later states look the
     * record up by this id, and PanoramaCleanupOnEntry removes it.
     */
    private int mCaptureSeqId;
    /**
     * Values saved by PanoramaInitCameraOnEntry before it overrides them, and written back by
     * PanoramaResetCameraOnEntry.
     */
    private PreviewSize mStoredPreviewSize;
    private String mStoredFocusMode;
    private String mStoredJustShoot;
    /**
     * Created and loaded on camera init, played on capture entry and exit when the shutter tone is
     * on, and released in cleanup. PANO_INIT_CAMERA must therefore run before PANO_CAPTURE and
     * PANO_CLEANUP.
     */
    private MediaActionSound mCaptureTone;
    /**
     * MemTotal in kB. It stays 0 if /proc/meminfo can't be read or has no MemTotal line, and 0
     * selects the MEM_1G tier.
     */
    private int mMemoryTotal;

    public PanoramaActions(CameraFSM fsm) {
        super(fsm);
        readProcMeminfo();
    }

    /**
     * Binds each PANO state to its entry callback; null means the state has no exit callback. The
     * same PanoramaSavingOnExit class is the exit of both PANO_GET_PREVIEW and PANO_SAVING, and
     * each instance reads its own state's data. Only the init stop-preview passes true to
     * StopPreviewOnEntry.
     */
    @Override
    public void loadActions() {
        mCameraFSM.addStateCallbacks(States.PANO_WAIT_FOR_MEMORY, new MemoryAvailableOnEntry(
                mCameraFSM, States.PANO_WAIT_FOR_MEMORY, this), null);

        mCameraFSM.addStateCallbacks(States.PANO_INIT_STOP_PREVIEW, new StopPreviewOnEntry(
                mCameraFSM, States.PANO_INIT_STOP_PREVIEW, this, true), null);
        mCameraFSM.addStateCallbacks(States.PANO_INIT_CAMERA, new PanoramaInitCameraOnEntry(
                mCameraFSM, States.PANO_INIT_CAMERA), null);
        mCameraFSM.addStateCallbacks(States.PANO_INIT_START_PREVIEW, new StartPreviewOnEntry(
                mCameraFSM, States.PANO_INIT_START_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.PANO_INIT, new PanoramaSetupOnEntry(mCameraFSM,
                States.PANO_INIT), null);
        mCameraFSM.addStateCallbacks(States.PANO_LOCK_EXPOSURE, new PanoLockExposureOnEntry(
                mCameraFSM, States.PANO_LOCK_EXPOSURE, true, this), null);
        mCameraFSM.addStateCallbacks(States.PANO_CAPTURE, new PanoramaCaptureOnEntry(mCameraFSM,
                States.PANO_CAPTURE), new PanoramaCaptureOnExit(
                mCameraFSM, States.PANO_CAPTURE));
        mCameraFSM.addStateCallbacks(States.PANO_STOP_PREVIEW, new StopPreviewOnEntry(mCameraFSM,
                States.PANO_STOP_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.PANO_GET_PREVIEW, new PanoramaGetPreviewOnEntry(
                mCameraFSM, States.PANO_GET_PREVIEW), new PanoramaSavingOnExit(
                mCameraFSM, States.PANO_GET_PREVIEW));
        mCameraFSM.addStateCallbacks(States.PANO_SAVING, new PanoramaSavingOnEntry(mCameraFSM,
                States.PANO_SAVING), new PanoramaSavingOnExit(mCameraFSM,
                States.PANO_SAVING));
        mCameraFSM.addStateCallbacks(States.PANO_CLEANUP, new PanoramaCleanupOnEntry(mCameraFSM,
                States.PANO_CLEANUP), null);
        mCameraFSM.addStateCallbacks(States.PANO_RESET_CAMERA, new PanoramaResetCameraOnEntry(
                mCameraFSM, States.PANO_RESET_CAMERA), null);
        mCameraFSM.addStateCallbacks(States.PANO_START_PREVIEW, new StartPreviewOnEntry(mCameraFSM,
                States.PANO_START_PREVIEW, this), null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public ShotType getShotType() {
        return ShotType.PANORAMA;
    }

    /**
     * The four touch getters read the Bundle stored as PANO_WAIT_FOR_MEMORY's state data, so that
     * state must have been entered with a Bundle. Missing keys get Bundle defaults: null for
     * location and trigger, 0 for duration and key code.
     */
    protected PointF getTouchLocation() {
        Bundle args = (Bundle) States.PANO_WAIT_FOR_MEMORY.getStateData();
        return (PointF) args.getParcelable("location");
    }

    protected long getTouchDuration() {
        Bundle args = (Bundle) States.PANO_WAIT_FOR_MEMORY.getStateData();
        return args.getLong("touch_duration", 0L);
    }

    protected Event.TriggerType getCaptureTrigger() {
        Bundle args = (Bundle) States.PANO_WAIT_FOR_MEMORY.getStateData();
        return (Event.TriggerType) args.getSerializable("capture_trigger");
    }

    protected int getKeyCode() {
        Bundle args = (Bundle) States.PANO_WAIT_FOR_MEMORY.getStateData();
        return args.getInt("key_code");
    }

    /**
     * Sensor orientation of the camera selected by the current facing setting.
     */
    private int getCameraOrientation() {
        CameraApp app = CameraApp.getInstance();
        AppSettings settings = app.getSettings();
        int facing = settings.getCameraFacingSetting().getValue();
        return app.getCameraInfo(facing).orientation;
    }

    private void readProcMeminfo() {
        BufferedReader bufferedReader = null;

        try {
            // Captures the decimal digits between "MemTotal:" and " kB"; matcher.reset reuses one
            // Matcher for every line.
            Pattern pattern = Pattern.compile("MemTotal:\\s+(\\d+) kB");
            Matcher matcher = pattern.matcher("");
            boolean found = false;
            String line;

            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    PROC_MEMINFO), StandardCharsets.UTF_8));
            // The loop ends after the first match or at end of file. found is tested after
            // readLine, so one more line is read after a match before the loop exits.
            while (((line = bufferedReader.readLine()) != null) && (!found)) {
                matcher.reset(line);
                if (matcher.find()) {
                    found = true;
                    mMemoryTotal = Integer.parseInt(matcher.group(1));
                    if (Util.DEBUG) {
                        Log.d(TAG, String.format("Memory total: %s KB", mMemoryTotal));
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Unable to find " + PROC_MEMINFO);
        } catch (IOException e) {
            Log.w(TAG, "Exception reading " + PROC_MEMINFO, e);
        } finally {
            // The reader is closed in every outcome. A failing close is ignored because any value
            // found is already stored.
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // Nothing to do...
                }
            }
        }
    }

    /**
     * Throws NoSuchElementException when no record has mCaptureSeqId. Every caller in this class
     * catches it and logs it; most also send ERROR.
     */
    private CaptureRecord getCaptureRecord() throws NoSuchElementException {
        return mCameraFSM.getFsmData().getCaptureRecord(mCaptureSeqId);
    }

    /**
     * Maps total memory in kB to a preview budget. Below 1,000,000 is MEM_1G, below 2,000,000 is
     * MEM_2G, and anything else is MEM_3G. limit() multiplies the tier's threshold, not the
     * device's own total, by the tier's fraction, giving 120,000, 300,000 and 510,000. For
     * 1,500,000 kB the tier is MEM_2G and the limit is 300,000.
     */
    private static enum MemoryLimit {

        MEM_1G(1_000_000, 0.12f),
        MEM_2G(2_000_000, 0.15f),
        MEM_3G(3_000_000, 0.17f);

        private int mMemoryTotal;
        private float mLimit;

        MemoryLimit(int memoryTotal, float limit) {
            mMemoryTotal = memoryTotal;
            mLimit = limit;
        }

        public static MemoryLimit getMemoryLimit(int memoryTotal) {
            return (memoryTotal < MEM_1G.mMemoryTotal) ? MEM_1G
                : (memoryTotal < MEM_2G.mMemoryTotal) ? MEM_2G
                : MEM_3G;
        }

        public int limit() {
            return (int) (mMemoryTotal * mLimit);
        }
    }

    /**
     * Capture record whose touch, trigger and key data come from the PanoramaActions getters, with
     * true passed to the default record's constructor.
     */
    private final class PanoCaptureRecord extends CaptureRecordDefault {

        public PanoCaptureRecord(int sessionId) {
            super(sessionId, true, PanoramaActions.this.mCameraFSM, PanoramaActions.this);
        }

        @Override
        protected PointF getTouchLocation() {
            return PanoramaActions.this.getTouchLocation();
        }

        @Override
        protected long getTouchDuration() {
            return PanoramaActions.this.getTouchDuration();
        }

        @Override
        protected Event.TriggerType getCaptureTrigger() {
            return PanoramaActions.this.getCaptureTrigger();
        }

        @Override
        protected int getKeyCode() {
            return PanoramaActions.this.getKeyCode();
        }

        /**
         * Device orientation corrected for the current facing and that camera's sensor
         * orientation; PanoramaGetPreviewOnEntry later subtracts the sensor orientation from it.
         */
        @Override
        protected int getOrientation() {
            return Util.correctOrientationRelativeToSensor(
                    OrientationEvent.getOrientation(),
                    CameraApp.getInstance().getSettings()
                            .getCameraFacingSetting().getValue(),
                    PanoramaActions.this.getCameraOrientation());
        }
    }

    private class PanoramaInitCameraOnEntry extends CameraStateOnEntryCallback
            implements CameraListener {

        public PanoramaInitCameraOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        /**
         * The stored preview size must be read before getOptimalPreviewSize runs, because that
         * method falls back to it. The overrides skip their behaviors and are written together by
         * one updateParameters call. The result arrives in onComplete or onError as
         * WRITE_PARAMS_COMPLETE or ERROR.
         */
        @Override
        public void performAction() {
            super.performAction();
            AppSettings settings = CameraApp.getInstance().getSettings();

            // Save existing settings to be restored later...
            mStoredFocusMode = settings.getFocusModeSetting().getValue();
            settings.getFocusModeSetting().setValueWithoutBehavior("infinity");
            settings.getZoomSetting().setValue(0);
            mStoredPreviewSize = settings.getPreviewSizeSetting().getValue();
            settings.getPreviewSizeSetting().setValueWithoutBehavior(getOptimalPreviewSize());
            VisionFwSetting visionFwSetting = settings.getVisionFwSetting();
            mStoredJustShoot = visionFwSetting.getValue();
            visionFwSetting.setValueWithoutBehavior(visionFwSetting.getOffValue());

            CameraService.updateParameters(this);
            // A new player is created for each panorama session and both tones are preloaded here,
            // so the capture callbacks only call play.
            mCaptureTone = new MediaActionSound();
            mCaptureTone.load(MediaActionSound.START_VIDEO_RECORDING);
            mCaptureTone.load(MediaActionSound.STOP_VIDEO_RECORDING);
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }

        /**
         * Keeps only standard-aspect-ratio sizes, in supported-list order, and returns the first
         * one whose scaled size is below the budget. If getSize() returns 900,000 and the budget
         * is 300,000, then 270,000 < 300,000 and that size wins, whereas 1,000,000 gives 300,000,
         * which is not below the budget. If no size fits or the list is empty, the stored preview
         * size is returned.
         */
        private PreviewSize getOptimalPreviewSize() {
            AppSettings settings = CameraApp.getInstance().getSettings();
            PreviewSizeSetting previewSizeSetting = settings.getPreviewSizeSetting();
            List<PreviewSize> previewSizes = previewSizeSetting.getSupportedValues();
            List<PreviewSize> standardAspectRatios = new ArrayList<>();

            for (PreviewSize previewSize : previewSizes) {
                if (PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.STANDARD)) {
                    standardAspectRatios.add(previewSize);
                }
            }

            PreviewSize previewSize = mStoredPreviewSize;
            int memoryLimit = MemoryLimit.getMemoryLimit(mMemoryTotal).limit();

            // Pick the first standard size whose estimated footprint fits the memory limit.
            for (PreviewSize size : standardAspectRatios) {
                if ((size.getSize() * PREVIEW_SIZE_MULTIPLIER) < memoryLimit) {
                    previewSize = size;
                    break;
                }
            }

            if (Util.DEBUG) {
                Log.d(TAG, "getOptimalPreviewSize: " + previewSize);
            }
            return previewSize;
        }
    }

    /**
     * Undoes PanoramaInitCameraOnEntry. It also clears the AE and AWB locks that
     * PANO_LOCK_EXPOSURE may have set. Focus and vision framework are restored through setValue,
     * while the preview size is restored without its behavior; all are written by one
     * updateParameters call.
     */
    private class PanoramaResetCameraOnEntry extends CameraStateOnEntryCallback
            implements CameraListener {

        public PanoramaResetCameraOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            AppSettings settings = CameraApp.getInstance().getSettings();
            // Restore the stored settings...
            settings.getFocusModeSetting().setValue(mStoredFocusMode);
            settings.getZoomSetting().setValue(0);
            settings.getPreviewSizeSetting().setValueWithoutBehavior(mStoredPreviewSize);
            settings.getAutoWhiteBalanceLockSetting().setValue(false);
            settings.getAutoExposureLockSetting().setValue(false);
            settings.getVisionFwSetting().setValue(mStoredJustShoot);
            CameraService.updateParameters(this);
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    private static class PanoLockExposureOnEntry extends LockExposureOnEntry {

        public PanoLockExposureOnEntry(CameraFSM fsm, States state, boolean enable,
                BaseActions baseActions) {
            super(fsm, state, enable, baseActions);
        }

        /**
         * When the panorama AE-lock feature flag is off, exposure is left unlocked and
         * LOCK_EXPOSURE_COMPLETE is sent at once, so the FSM still advances.
         */
        @Override
        public void performAction() {
            boolean enabled = FeatureConfig.getBoolean(R.string.feature_panorama_ae_lock_support,
                    R.bool.pref_camera_feature_panorama_lock_ae_default);
            if (enabled) {
                super.performAction();
            } else {
                mBaseActions.sendMessage(IState.EVENTS.LOCK_EXPOSURE_COMPLETE);
            }
        }
    }

    private class PanoramaSetupOnEntry extends PreCaptureOnEntry implements PanoListener {

        public PanoramaSetupOnEntry(CameraFSM fsm, States state) {
            super(fsm, state, PanoramaActions.this);
        }

        /**
         * PanoramaService is set up with the current preview size and format. The size was set in
         * PANO_INIT_CAMERA, so PANO_INIT must follow that state.
         */
        @Override
        public void performAction() {
            super.performAction();
            PanoramaService.init(
                    CameraApp.getInstance().getSettings().getPreviewSizeSetting().getValue(),
                    CameraApp.getInstance().getSettings().getPreviewFormatSetting().getValue(),
                    this);
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.PANO_INIT_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }

        /**
         * Stores the new record's sequence id in mCaptureSeqId; getCaptureRecord and cleanup
         * depend on it. The record has analytics logging enabled.
         */
        @Override
        protected CaptureRecord getNewCaptureRecord(int sessionId) {
            CaptureRecord captureRecord = new PanoCaptureRecord(sessionId);
            captureRecord.populateCaptureRecord();
            captureRecord.populateExtendedInfo();
            captureRecord.mAnalyticsLog = true;
            mCaptureSeqId = captureRecord.mSeqId;
            return captureRecord;
        }
    }

    private class PanoramaCaptureOnEntry extends CameraStateOnEntryCallback
            implements PanoCaptureListener {

        public PanoramaCaptureOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        /**
         * Plays the start tone if enabled, then starts capture with the preview size and format,
         * the horizontal and vertical view angles and the facing. The result arrives through the
         * listener.
         */
        @Override
        public void performAction() {
            super.performAction();
            AppSettings settings = CameraApp.getInstance().getSettings();

            if (settings.getShutterToneSetting().getValue()) {
                mCaptureTone.play(MediaActionSound.START_VIDEO_RECORDING);
            }

            PanoramaService.capture(settings.getPreviewSizeSetting().getValue(), settings
                    .getPreviewFormatSetting().getValue(), settings
                    .getHorizViewAngleSetting().getValue(), settings.getVertViewAngleSetting()
                    .getValue(), settings.getCameraFacingSetting().getValue(), this);
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.PANO_CAPTURE_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }

        /**
         * Forwards the four progress and panning-rate values to the UI as one PANO_PROGRESS
         * notification; nothing here changes state.
         */
        @Override
        public void onProgress(float progressAngleInDegreeX, float progressAngleInDegreeY,
                float panningRateXInDegree, float panningRateYInDegree) {
            Bundle data = new Bundle();
            data.putFloat(PROGRESS_X_EXTRA, progressAngleInDegreeX);
            data.putFloat(PROGRESS_Y_EXTRA, progressAngleInDegreeY);
            data.putFloat(PANNING_RATE_X_EXTRA, panningRateXInDegree);
            data.putFloat(PANNING_RATE_Y_EXTRA, panningRateYInDegree);
            sendNotify(Notifier.TYPE.PANO_PROGRESS, data);
        }
    }

    private class PanoramaCaptureOnExit extends CameraStateOnExitCallback {

        public PanoramaCaptureOnExit(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        /**
         * Plays the stop tone on every exit from PANO_CAPTURE, whatever event caused the exit.
         */
        @Override
        public void performAction() {
            AppSettings settings = CameraApp.getInstance().getSettings();

            if (settings.getShutterToneSetting().getValue()) {
                mCaptureTone.play(MediaActionSound.STOP_VIDEO_RECORDING);
            }
        }
    }

    private class PanoramaGetPreviewOnEntry extends CameraStateOnEntryCallback
            implements PanoGetPreviewListener {

        public PanoramaGetPreviewOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            PanoramaService.getPreview(this);
        }

        /**
         * The notified orientation is the record's orientation minus the sensor orientation: 90
         * minus 90 gives 0, and 0 minus 270 gives -270. It is not normalised. If the record is
         * gone, ERROR is sent and no preview is notified.
         */
        @Override
        public void onComplete(Bitmap bitmap) {
            try {
                Bundle args = new Bundle();
                args.putInt(CAPTURE_ORIENTATION_EXTRA, getCaptureRecord().mOrientation
                        - getCameraOrientation());
                args.putParcelable(CAPTURE_PREVIEW_EXTRA, bitmap);
                sendNotify(Notifier.TYPE.PANO_PREVIEW, args);
                sendMessage(IState.EVENTS.PANO_PREVIEW_COMPLETE);
            } catch (NoSuchElementException e) {
                Log.e(TAG, e.getMessage());
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        }

        /**
         * A failed preview fetch is reported as a saving error, not as the generic ERROR.
         */
        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.PANO_SAVING_ERROR);
        }

        /**
         * No event is sent here.
         */
        @Override
        public void onCancelled() {
            // Nothing to do.
        }
    }

    private class PanoramaSavingOnEntry extends CameraStateOnEntryCallback
            implements PanoSaveListener {

        public PanoramaSavingOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        /**
         * The KPI record starts before the save and ends only in onComplete, so errors and cancels
         * leave it unended.
         */
        @Override
        public void performAction() {
            super.performAction();
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.PANORAMA_SAVE);
            }
            try {
                PanoramaService.saveImage(getCaptureRecord(), this);
            } catch (NoSuchElementException e) {
                Log.e(TAG, e.getMessage());
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        }

        @Override
        public void onComplete(Void result) {
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.PANORAMA_SAVE);
            }
            sendMessage(IState.EVENTS.PANO_SAVING_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.PANO_SAVING_ERROR);
        }

        /**
         * A cancelled save sends the same event as a completed one.
         */
        @Override
        public void onCanceled() {
            sendMessage(IState.EVENTS.PANO_SAVING_COMPLETE);
        }

        /**
         * Forwards the save percentage as a PANO_SAVING_PROGRESS notification.
         */
        @Override
        public void onProgress(int percentage) {
            sendNotify(Notifier.TYPE.PANO_SAVING_PROGRESS, percentage);
        }
    }

    private class PanoramaSavingOnExit extends CameraStateOnExitCallback {

        public PanoramaSavingOnExit(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        /**
         * Reads the cancel and error flags from this state's Bundle, which may be null, and resets
         * them to false so a later exit doesn't handle them again. If either flag was set, it
         * marks the capture record, shows a toast on error, cancels the service on cancel, and
         * logs analytics for the aborted capture.
         */
        @Override
        public void performAction() {
            super.performAction();
            try {
                Bundle args = (Bundle) mState.getStateData();
                boolean cancel = false;
                boolean error = false;

                if ((null != args) && args.getBoolean(PANO_CANCEL, false)) {
                    cancel = true;
                }
                if ((null != args) && args.getBoolean(PANO_ERROR, false)) {
                    error = true;
                }
                if (Util.DEBUG) {
                    Log.d(TAG, "PanoramaSavingOnExit bundle: " + args);
                }

                if (null != args) {
                    args.putBoolean(PANO_CANCEL, false);
                    args.putBoolean(PANO_ERROR, false);
                }

                if (cancel || error) {
                    CaptureRecord captureRecord = getCaptureRecord();

                    if (error) {
                        captureRecord.mMetaData.putBoolean(CaptureRecord.PANO_FAILURE, true);
                        sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dailog_panorama_failed);
                    }
                    if (cancel) {
                        captureRecord.mMetaData.putBoolean(CaptureRecord.PANO_CANCELED, true);
                        PanoramaService.cancel();
                    }

                    // Log analytics for the aborted capture.
                    CapturedImageMediaData image =
                        new CapturedImageMediaData(null, captureRecord, null);
                    CameraApp.getInstance().getAnalytics().logPostCapture(image);
                }
            } catch (NoSuchElementException e) {
                Log.e(TAG, e.getMessage());
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        }
    }

    private class PanoramaCleanupOnEntry extends CameraStateOnEntryCallback
            implements PanoListener {

        public PanoramaCleanupOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        /**
         * A missing capture record is only logged, so service cleanup and the tone release still
         * run. PANO_CLEANUP_COMPLETE is sent only after PanoramaService reports completion.
         */
        @Override
        public void performAction() {
            super.performAction();
            try {
                mCameraFSM.getFsmData().removeCaptureRecord(mCaptureSeqId);
            } catch (NoSuchElementException e) {
                Log.e(TAG, e.getMessage());
            }
            PanoramaService.cleanup(this);
            mCaptureTone.release();
        }

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.PANO_CLEANUP_COMPLETE);
        }

        /**
         * No PANO_CLEANUP_COMPLETE is sent when cleanup fails; ERROR is sent instead.
         */
        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }
    }
}
