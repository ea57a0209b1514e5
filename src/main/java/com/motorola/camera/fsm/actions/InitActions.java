/*
 * Drives the camera start-up part of a state machine: loadActions attaches an on-entry callback to
 * each initialization state, and those callbacks open the camera, read and write device parameters
 * and start preview, then signal the machine with INIT_OPEN_COMPLETE, PREVIEW_COMPLETE,
 * LOADING_COMPLETE or ERROR. After persisted settings are read, postReadPersistedSettingsInit uses
 * the static size and frame-rate helpers to pick preview, thumbnail, fps and focus values from the
 * device's supported lists. Device environment events go through the EventParse table into
 * Notifier notifications. When KPI logging is on, a continuous-autofocus listener times the first
 * focus sweep.
 */
package com.motorola.camera.fsm.actions;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Notifier;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.StatusBarManager;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.execption.CameraExceptionWrapper;
import com.motorola.camera.device.execption.CameraHardwareException;
import com.motorola.camera.device.execption.InitException;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.EnvCallbackListener;
import com.motorola.camera.device.listeners.ErrorCallbackListener;
import com.motorola.camera.device.listeners.ReadParametersListener;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.BgProcessConnectOnEntry;
import com.motorola.camera.fsm.actions.callbacks.FaceDetectionOnEntry;
import com.motorola.camera.fsm.actions.callbacks.SetDisplayOrientation;
import com.motorola.camera.fsm.actions.callbacks.SetRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StopPreviewOnEntry;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FocusModeSetting;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.settings.MotAfPreSnapModeSetting;
import com.motorola.camera.settings.MotEnvModeSetting;
import com.motorola.camera.settings.PictureSizeSetting;
import com.motorola.camera.settings.PreviewFpsRangeSetting;
import com.motorola.camera.settings.PreviewSizeSetting;
import com.motorola.camera.settings.QcManualFocusSetting;
import com.motorola.camera.settings.RecordingHintSetting;
import com.motorola.camera.settings.ThumbnailSizeSetting;
import com.motorola.camera.settings.VisionFwSetting;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Actions for the camera initialization states.
 */
public class InitActions extends BaseActions {

    private static final String TAG = InitActions.class.getSimpleName();

    /**
     * How EventParse turns a raw integer into a notification value: BOOLEAN_CMP gives true only
     * for 1, NOT_ZERO gives true for any non-zero value, and PASS_CMP passes the Integer through
     * unchanged.
     */
    private static final int BOOLEAN_CMP = 0;
    private static final int NOT_ZERO = 1;
    private static final int PASS_CMP = 2;

    /**
     * Largest gap allowed between a preview size's aspect ratio and the picture's before
     * getOptimalPreviewSize skips that size in its first pass.
     */
    private static final Double ASPECT_TOLERANCE = 0.05;
    /**
     * Milliseconds a continuous-autofocus movement must last before the sweep counts as the
     * start-up sweep that ends the KPI record and removes the listener.
     */
    private static final int SWEEP_TIME = 150;

    /**
     * Table that maps environment event codes from the device to a Notifier type and a conversion
     * rule; an entry with a null type, such as CAF_STATUS, is recognised but never notified.
     */
    private enum EventParse {
        LOW_LIGHT(0,Notifier.TYPE.ENV_LOW_LIGHT,BOOLEAN_CMP),HANDSHAKE(1,Notifier.TYPE.ENV_HANDSHAKE,NOT_ZERO),CAF_STATUS(2,null,BOOLEAN_CMP),HDR(3,Notifier.TYPE.ENV_HDR,BOOLEAN_CMP),
        IS(4,Notifier.TYPE.ENV_IS,BOOLEAN_CMP),ALTM(5,Notifier.TYPE.ENV_ALTM,BOOLEAN_CMP),FLASH_NEEDED(8,Notifier.TYPE.ENV_FLASH_NEEDED,BOOLEAN_CMP),
        CAL_STATUS(11,Notifier.TYPE.ENV_FLASH_NEEDED,BOOLEAN_CMP),LUX_INT(12,Notifier.TYPE.ENV_LUX_INTPART,PASS_CMP),LUX_FR(13,Notifier.TYPE.ENV_LUX_FRPART,PASS_CMP),
        THERMAL(14,Notifier.TYPE.ENV_THERMAL_LEVEL,PASS_CMP),NIGHT_MODE_LUX(15,Notifier.TYPE.ENV_NIGHT_MODE_THLD,PASS_CMP);
        int mEvent,mCompare;
        Notifier.TYPE mType;

        /**
         * Index from event code to entry, so a lookup does not scan values(); codes with no entry
         * return null.
         */
        private static final SparseArray<EventParse> mLookup = new SparseArray<EventParse>(13);
        static{
            // The static block runs after every constant is built, so all entries are present
            // before getEventParse is first used.
            for(EventParse e:EventParse.values()){
                mLookup.append(e.mEvent,e);
            }
        }

        EventParse(int event,Notifier.TYPE type,int compare){
            mEvent=event;
            mType=type;
            mCompare=compare;
        }

        /**
         * Example: HANDSHAKE with data 3 gives true (NOT_ZERO), LOW_LIGHT with data 2 gives false
         * (only 1 is true under BOOLEAN_CMP), and THERMAL with data 3 gives the Integer 3.
         */
        Object dataCompare(Integer data){
            Object result = data;
            if(mCompare==BOOLEAN_CMP)
                result = data==1?true:false;
            else if(mCompare==NOT_ZERO)
                result = data==0?false:true;
            return result;
        }
        static EventParse getEventParse(int i){
            return mLookup.get(i);
        }

        @Override
        public String toString(){
            return "EventParse{"
                    +"mCompare="+mCompare
                    +", mEvent="+mEvent
                    +", mType="+mType
                    +"}";
        }
    }

    /**
     * Times the first autofocus sweep after preview starts; only changes of the reported value are
     * acted on, so repeated true or false callbacks are ignored.
     */
    protected CAFMovementCallbackListener mCAFMovementCallback = new CAFMovementCallbackListener() {
        boolean mLastValue = false;

        // Holds the start time while the lens is moving, then is overwritten with the elapsed
        // milliseconds when movement stops.
        long sweepTime;
        @Override
        public void onEventCallback(int event, Boolean payload) {
            if (mLastValue != payload) {
                mLastValue = payload;
                if(Util.VERBOSE)
                    Log.v(TAG, "CAF movement: " + payload);
                if (!payload) {
                    // Example: movement starts at 1000 ms and stops at 1200 ms, giving 200 ms;
                    // that exceeds SWEEP_TIME, so the KPI ends and the listener is removed. A 100
                    // ms sweep leaves the listener in place to time the next one.
                    sweepTime = System.currentTimeMillis() - sweepTime;
                    if(sweepTime > SWEEP_TIME){
                        // The removal is queued on mHandler instead of being made inside this
                        // callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CameraService.removeAutoFocusMoveListener(mCAFMovementCallback);
                            }
                        });

                        CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O);
                    }
                } else {
                    // The start of lens movement also closes the AWB/AE convergence KPI record.
                    sweepTime = System.currentTimeMillis();
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.AWB_AE_CONVERGENCE);
                }
            }
        }
    };

    /**
     * Device error callbacks carry only a code, so the wrapper is built with no state, exception
     * or app name.
     */
    protected ErrorCallbackListener mErrorCallbackListener = new ErrorCallbackListener() {
        @Override
        public void onEventCallback(int errorCode, Integer payload) {
            sendMessage(IState.EVENTS.ERROR, new CameraExceptionWrapper(null, null, null, errorCode));
        }
    };

    public InitActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * Registers an on-entry callback per initialization state, with no exit callbacks.
     * INIT_WAIT_FOR_SURFACE gets none, so entering it runs nothing here and the machine stays
     * there until an event moves it on.
     */
    @Override
    public void loadActions() {
        mCameraFSM.addStateCallbacks(States.INIT_OPEN_CAMERA,
                new OpenCameraOnEntryCallback(mCameraFSM, States.INIT_OPEN_CAMERA), null);
        mCameraFSM.addStateCallbacks(States.INIT_ENABLE_BG_PROC,
                new BgProcessConnectOnEntry(mCameraFSM, States.INIT_ENABLE_BG_PROC, true, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_WAIT_FOR_SURFACE, null, null);
        mCameraFSM.addStateCallbacks(States.INIT_START_PREVIEW,
                new InitStartPreviewOnEntry(mCameraFSM, States.INIT_START_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_WAIT_FOR_LOAD_COMPLETE,
                new WaitForLoadCompleteOnEntry(mCameraFSM, States.INIT_START_PREVIEW), null);
        mCameraFSM.addStateCallbacks(States.INIT_START_FACE_DETECTION,
                new FaceDetectionOnEntry(mCameraFSM, States.INIT_START_FACE_DETECTION, true, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_SET_ORIENTATION, new SetDisplayOrientation(mCameraFSM,
                States.INIT_SET_ORIENTATION, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_STOP_PREVIEW, new StopPreviewOnEntry(mCameraFSM, States.INIT_STOP_PREVIEW, this), null);
        mCameraFSM.addStateCallbacks(States.INIT_SET_ROI, new SetRoiOnEntry(mCameraFSM,
                States.INIT_SET_ROI, this, true), null);
        mCameraFSM.addStateCallbacks(States.INIT_END,
                new AutoAdvanceOnEntry(mCameraFSM, States.INIT_END, this), null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public void preReadPersistedSettingsInit() {
        // No actions at the moment
    }

    /**
     * Runs once the persisted settings have been read. The size setup comes first and can throw
     * InitException, which skips every later step; the caller in mReadParamsListener turns that
     * into an ERROR event.
     */
    public void postReadPersistedSettingsInit() throws InitException {
        AppSettings settings = CameraApp.getInstance().getSettings();
        FocusModeSetting focusModeSetting = settings.getFocusModeSetting();
        RecordingHintSetting recordingHintSetting = settings.getRecordingHintSetting();
        MotEnvModeSetting motEnvModeSetting = settings.getMotEnvModeSetting();
        MotAfPreSnapModeSetting motAfpresnapModeSetting = settings.getMotAfPreSnapModeSetting();
        PreviewFpsRangeSetting previewFpsRangeSetting = settings.getPreviewFpsRangeSetting();
        VisionFwSetting visionFwSetting = settings.getVisionFwSetting();
        ModeSetting modeSetting = settings.getModeSetting();
        settings.getFaceBeautySetting();

        setupPicturePreviewSize();

        // A null result means no usable fps range was found, so the existing value is kept.
        int[] fpsRange = getPreviewFpsRange(previewFpsRangeSetting.getSupportedValues());
        if (fpsRange != null) {
            previewFpsRangeSetting.setValue(fpsRange);
        }
        List<String> focusModes = focusModeSetting.getSupportedValues();
        // Continuous-picture focus is only chosen when the device lists it. In pro mode the
        // manual-focus setting decides instead.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            if (modeSetting.isProMode()) {
                updateProMFValue();
            } else {
                focusModeSetting.setValue(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        }

        if (motEnvModeSetting.getSupportedValues().contains("on")) {
            motEnvModeSetting.setValue("on");
        }

        settings.getBackgroundProcessingSetting().updateSetting();
        // Vision processing is switched off without running its behavior when JUST_SHOOT is
        // limited or the mode is not photo; otherwise the setting updates itself.
        if (FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.JUST_SHOOT) || !modeSetting.isPhotoMode()) {
            visionFwSetting.setValueWithoutBehavior(visionFwSetting.getOffValue());
        } else {
            visionFwSetting.updateSetting();
        }

        settings.getPreviewHistSetting().updateSetting();

        if (motAfpresnapModeSetting.getSupportedValues().contains("on")) {
            motAfpresnapModeSetting.setValue("on");
        }

        settings.getLogAecSetting().updateSetting();
        settings.getLogAfSetting().updateSetting();
        settings.getLogAwbSetting().updateSetting();
        settings.getMorphoDenoiseSetting().updateSetting();
        settings.getQcTintlessSetting().updateSetting();
        settings.getMot3ASetting().updateSetting();
        settings.getDcOffsetAutoSetting().updateSetting();
        settings.getLumaAdaptationSetting().updateSetting();
        settings.getMceSetting().updateSetting();
        settings.getTemporalNoiseSetting().updateSetting();
        recordingHintSetting.setValue(false);
    }

    /**
     * A manual focus value that differs from its default means the user set focus by hand, so
     * focus mode becomes "manual"; otherwise continuous-picture focus is used.
     */
    public void updateProMFValue() {
        AppSettings settings = CameraApp.getInstance().getSettings();

        QcManualFocusSetting qcManualFocusSetting = settings.getQcManualFocusSetting();
        FocusModeSetting focusModeSetting = settings.getFocusModeSetting();

        if (!(qcManualFocusSetting.getDefaultValue()).equals(qcManualFocusSetting.getValue())) {
            focusModeSetting.setValue("manual");
        } else {
            focusModeSetting.setValue(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    /**
     * Sets the preview and thumbnail sizes to match the aspect ratio of the picture size.
     *
     * @throws InitException if the supported picture or preview sizes are empty
     */
    public static void setupPicturePreviewSize() throws InitException {
        AppSettings settings = CameraApp.getInstance().getSettings();
        PreviewSizeSetting previewSizeSetting = settings.getPreviewSizeSetting();
        PictureSizeSetting pictureSizeSetting = settings.getPictureSizeSetting();
        ThumbnailSizeSetting thumbnailSizeSetting = settings.getThumbnailSizeSetting();
        // The current picture size drives both choices below: its aspect ratio filters the preview
        // sizes and selects the thumbnail size.
        PreviewSize currentOptimalPicSize = pictureSizeSetting.getValue();
        if (pictureSizeSetting.getAllowedSupportedValues().isEmpty()
                || previewSizeSetting.getSupportedValues().isEmpty()) {
            throw new InitException("Supported picture and/or preview sizes are empty");
        }
        // The surface size gives getOptimalPreviewSize the height to aim for.
        Point surfaceSize = settings.getSurfaceSizeSetting().getValue();
        PreviewSize optimalPreviewSize = getOptimalPreviewSize(surfaceSize,
                previewSizeSetting.getSupportedValues(), currentOptimalPicSize.getAspectRatio());
        previewSizeSetting.setValueWithoutBehavior(optimalPreviewSize);
        PreviewSize thumbnailSize = getOptimalThumbnailSize(thumbnailSizeSetting.
                getSupportedValues(), currentOptimalPicSize.getAspectRatio(), thumbnailSizeSetting.getValue());
        thumbnailSizeSetting.setValue(thumbnailSize);
    }

    /**
     * Picks the preview size whose height is closest to the target, first among sizes with a
     * matching aspect ratio, then among all sizes if none match. Returns null when previewSizes is
     * null or empty.
     */
    public static PreviewSize getOptimalPreviewSize(Point displaySize, List<PreviewSize> previewSizes, double picAspectRatio) {
        PreviewSize ret = null;
        double minDiff = Double.MAX_VALUE;
        PreviewSize viewSize = new PreviewSize(displaySize);

        if (Util.DEBUG) {
            Log.d(TAG, "target ratio: " + picAspectRatio + " " + viewSize.toString());
        }
        if (previewSizes == null) {
            return ret;
        }

        // If getMin() is not positive, the view height is used as the target.
        int targetHeight = viewSize.getMin();
        if (targetHeight <= 0) {
            targetHeight = viewSize.height;
        }

        // Try to find an size match aspect ratio and size
        for (PreviewSize size : previewSizes) {
            if (Util.DEBUG) {
                Log.d(TAG, "supported preview size: " + size.toString() + ", aspect ratio: " + size.getAspectRatio());
            }
            // Example: with picAspectRatio 1.78, target 1080 and candidates of ratio 1.78 at
            // height 720 and ratio 1.33 at height 1080, the second is skipped and the first wins
            // with a difference of 360, even though the other matches the height exactly.
            if (Math.abs(size.getAspectRatio() - picAspectRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // The strict comparison keeps the earlier of two sizes that are equally close.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                ret = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio.
        // Ignore the requirement.
        if (ret == null) {
            if (Util.DEBUG) {
                Log.d(TAG, "No preview size match the aspect ratio");
            }
            // Second pass over the same list, ignoring aspect ratio and matching on height alone.
            minDiff = Double.MAX_VALUE;
            for (PreviewSize size : previewSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    ret = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        if (Util.DEBUG){
            if (ret != null) {
                Log.d(TAG, String.format("Optimal preview size is %sx%s", ret.width, ret.height));
            } else {
                Log.w(TAG, "optimalSize == null");
            }
        }
        return ret;
    }

    /**
     * Returns the first size in list order whose aspect ratio is within 0.03 of the picture's, a
     * tighter limit than the preview's 0.05. If none match, defaultValue, the current setting
     * value, is returned unchanged.
     */
    public static PreviewSize getOptimalThumbnailSize(List<PreviewSize> thumbnailSizes, double picAspectRatio, PreviewSize defaultValue) {

        for (PreviewSize size : thumbnailSizes) {
            if (Math.abs((size.getAspectRatio()) - (picAspectRatio)) < 0.03f) {
                return size;
            }
        }

        return defaultValue;
    }

    /**
     * Chooses the widest supported fps range whose maximum does not exceed the max still-capture
     * fps. Returns null for an empty list or when no range qualifies. The returned array is the
     * same object held in frameRates.
     */
    public static int[] getPreviewFpsRange(List<int[]> frameRates) {
        int[] previewFps = null;
        if (frameRates.size() == 0) {
            Log.e(TAG, "No supported frame rates returned!");
        } else {
            int maxStillFps = CameraApp.getInstance().getSettings().getMaxStillFpsSetting().getValue();
            SortedSet<FpsRange> rangeSet = new TreeSet<>();
            for (int[] frameRate : frameRates) {
                /* Remove all frame rates with a maximum frame rate higher than what we want for capture */
                if (frameRate[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] <= (maxStillFps * 1000)) {
                    rangeSet.add(new FpsRange(frameRate));
                }
            }
            if (rangeSet.size() > 0) {
                /* The FPS range set is sorted so that the best range should be first */
                previewFps = rangeSet.first().mRange;
            } else {
                Log.e(TAG, "Can't find an appropriate frame rate range!");
            }
        }
        return previewFps;
    }

    /**
     * Class to help in finding the best fps range. The best range is the largest
     */
    static class FpsRange implements Comparable<FpsRange> {
        int[] mRange;

        FpsRange(int[] range) {
            mRange = range;
        }

        /**
         * Orders wider ranges (max minus min) first. Ranges of equal width compare as 0, so the
         * TreeSet keeps only the first of them that was added.
         */
        @Override
        public int compareTo(FpsRange obj) {
            int size1 = obj.mRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]
                    - obj.mRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int size2 = mRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]
                    - mRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            return size1 - size2;
        }
    }

    /**
     * On entering INIT_OPEN_CAMERA, opens the camera, reads and applies parameters and writes them
     * back, through a chain of listeners that reports completion or ERROR to the machine.
     */
    protected class OpenCameraOnEntryCallback extends CameraStateOnEntryCallback {
        private CameraListener mOpenCameraListener = new CameraListener() {
            @Override
            public void onComplete(Void payload) {
                // Opening only ends the HAL-open KPI record; the INIT_OPEN_COMPLETE event comes
                // from the write step.
                if (Util.KPI) CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.START_TO_HAL_OPEN);
            }

            @Override
            public void onError(Exception e) {
                // Only a CameraHardwareException carries an app name; other failures are reported
                // with a null name.
                String app = null;
                if (e instanceof CameraHardwareException) {
                    app = ((CameraHardwareException) e).getAppName();
                }
                sendMessage(IState.EVENTS.ERROR, new CameraExceptionWrapper(mState, e, app, ErrorActions.NON_HAL_CAMERA_ERROR));
            }
        };

        private CameraListener mSetEnvListener = new CameraListener() {
            @Override
            public void onComplete(Void payload) {
            }

            // Failures to register the environment callback are reported as ERROR with the current
            // state, like the other steps.
            @Override
            public void onError(Exception e) {
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        };

        private ReadParametersListener mReadParamsListener = new ReadParametersListener() {
            @Override
            public void onPreReadSettings() {
                preReadPersistedSettingsInit();
            }

            @Override
            public void onPostReadSettings() {
                // The mode change is applied with -1 before the post-read defaults so that they
                // work on the mode's settings. InitException is the only exception caught here.
                try {
                    AppSettings appSettings = CameraApp.getInstance().getSettings();
                    appSettings.postModeChange(appSettings.getModeSetting().getValue(), -1);
                    postReadPersistedSettingsInit();
                } catch (InitException e) {
                    sendMessage(IState.EVENTS.ERROR, mState);
                }
            }

            @Override
            public void onComplete(Void payload) {
            }

            @Override
            public void onError(Exception e) {
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        };

        private CameraListener mWriteParamsListener = new CameraListener() {
            @Override
            public void onComplete(Void payload) {
                // Finishing the parameter write is the point at which the machine is told that
                // opening is done.
                sendMessage(IState.EVENTS.INIT_OPEN_COMPLETE);
            }

            @Override
            public void onError(Exception e) {
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        };

        private EnvCallbackListener mEnvCallbackListener = new EnvCallbackListener(){
            @Override
            public void onEventCallback(int event, Integer data) {
                // Event codes without an entry, and entries without a Notifier type, are only
                // logged.
                EventParse ev = EventParse.getEventParse(event);
                if(ev!=null && ev.mType!=null){
                    // LUX_INT is also stored as the raw lux value before the notification is sent.
                    if(EventParse.LUX_INT == ev)
                        CameraApp.getInstance().getSettings().getLuxValueSetting().setValue(data);
                    Notifier.getInstance().notify(ev.mType,ev.dataCompare(data));
                }

                if(Util.VERBOSE)
                    Log.v(TAG,(ev!=null?"EventParse:"+ev:"Unknown event:"+event)+" data:"+data);
            }
        };

        public OpenCameraOnEntryCallback(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            PermissionsManager permissionsManager = PermissionsManager.getInstance();
            AppSettings settings = CameraApp.getInstance().getSettings();

            // An image or video capture intent forces normal or video mode before anything is
            // read.
            if(settings.getCaptureIntentSetting().isImageServiceMode()) {
                settings.getModeSetting().setValue(ModeSetting.MODE_NORMAL);
            } else if(settings.getCaptureIntentSetting().isVideoServiceMode()) {
                settings.getModeSetting().setValue(ModeSetting.MODE_VIDEO);
            }
            if (!permissionsManager.isMissingCriticalPermissions()
                    && !permissionsManager.shouldRequestOptionalPermissions()) {

                ModeSetting mode = settings.getModeSetting();
                // Persisted mode setting must be read to know which other persisted settings to read
                mode.getPersistBehavior().performRead(mode);

                // The -1 matches the second argument passed to postModeChange after settings are
                // read.
                settings.setupForMode(mode.getValue(), -1);

                // Requests are issued in this order: open, register the environment callback, read
                // parameters and apply settings, then write parameters. Each has its own listener,
                // and any failure sends ERROR.
                CameraService.openCamera(settings.getCameraFacingSetting().getValue(),
                        mErrorCallbackListener, mOpenCameraListener);

                CameraService.setEnvCallback(mEnvCallbackListener,mSetEnvListener);
                CameraService.readParametersApplySettings(mReadParamsListener, true);
                CameraService.writeParameters(mWriteParamsListener);
            } else {
                // Without the needed permissions the camera is not opened; the machine is sent
                // PERMISSION_REQUIRED instead.
                Bundle args = new Bundle();
                // PERM_REQ_START_UP identifies this permission request to whoever handles
                // PERMISSION_REQUIRED.
                args.putInt(PermissionsManager.PERM_REQUEST_CODE, PermissionsManager.PERM_REQ_START_UP);
                sendMessage(IState.EVENTS.PERMISSION_REQUIRED, args);
            }
        }
    }

    /**
     * On entering INIT_START_PREVIEW, starts preview on whichever surface the state machine holds,
     * and listens for the result to send PREVIEW_COMPLETE or ERROR.
     */
    protected class InitStartPreviewOnEntry extends CameraStateOnEntryCallback implements StartPreviewListener {

        protected final BaseActions mBaseActions;

        public InitStartPreviewOnEntry(CameraFSM cameraFSM, States state, BaseActions baseActions) {
            super(cameraFSM, state);
            mBaseActions = baseActions;
        }

        @Override
        public void performAction() {
            super.performAction();

            CameraFSM.FsmData fsmData = mCameraFSM.getFsmData();
            SurfaceHolder holder = fsmData.getSurfaceHolder();
            SurfaceTexture texture = fsmData.getSurfaceTexture();
            // The CAF listener is attached before preview starts, so it can time the first
            // autofocus sweep.
            if (Util.KPI) {
                CameraService
                        .addAutoFocusMoveListener(mCAFMovementCallback);
            }
            // A SurfaceTexture is preferred over a SurfaceHolder when both are present.
            if (texture != null ) {
                CameraService.startPreview(texture, this);
            } else if (holder != null) {
                CameraService.startPreview(holder, this);
            } else {
                Log.e(TAG, "Start preview called without surface");
                mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
                return;
            }
            // The flag is set once preview has been requested, before onComplete confirms it. The
            // no-surface path returns first and leaves the flag unset.
            mCameraFSM.getFsmData().setPreviewStarted(true);
        }

        @Override
        public void onComplete(StartPreviewData startPreviewResults) {
            AppSettings settings = CameraApp.getInstance().getSettings();
            // The navigation bar color is set only after first-time use is over, and only on API
            // level 18 or lower.
            if (!settings.getFirstTimeUseSetting().getValue()) {
                if (Build.VERSION.SDK_INT <= 18) {
                    StatusBarManager statusBarManager = new StatusBarManager();
                    statusBarManager.setNavBarBackgroundColor(CameraApp.getInstance(), CameraApp.getInstance().getResources()
                            .getColor(R.color.status_bar_color));
                }
            }
            // The display orientation reported by the preview start is stored before
            // PREVIEW_COMPLETE is sent.
            CameraApp.getInstance().setPreviewDisplayOrientation(startPreviewResults.mDisplayOrientation);
            mBaseActions.sendMessage(IState.EVENTS.PREVIEW_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    /**
     * Sends LOADING_COMPLETE at once if loading has already finished.
     */
    public class WaitForLoadCompleteOnEntry extends CameraStateOnEntryCallback {

        public WaitForLoadCompleteOnEntry(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {

            CameraFSM.FsmData fsmData = mCameraFSM.getFsmData();
            // If loading is not complete, nothing is sent here and the machine stays in this
            // state.
            if (fsmData.isLoadingComplete()) {
                sendMessage(IState.EVENTS.LOADING_COMPLETE);
            }
        }
    }
}
