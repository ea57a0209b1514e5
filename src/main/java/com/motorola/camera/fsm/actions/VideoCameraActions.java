/*
 * Drives video recording through the camera state machine by attaching an entry or exit callback
 * to each video state, each finishing its work and then sending the event that moves the machine
 * on. Setup picks a camcorder profile and matching preview size, fps range, high-rate and focus
 * parameters. Prepare builds the recorder data, file name, flip mode, size and duration limits and
 * MediaStore values. Start, pause, resume, snapshot and stop drive the recorder, then cleanup
 * restores photo parameters and the saved focus and metering areas. Callbacks share per-recording
 * state through the outer fields and hand data forward through each state's state data.
 */
package com.motorola.camera.fsm.actions;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Event;
import com.motorola.camera.MediaFileInfo;
import com.motorola.camera.Notifier;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.PredicateFilter;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ProfileSelector;
import com.motorola.camera.R;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.RecordingTime;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.RecorderCallableData;
import com.motorola.camera.device.execption.DriveStateUnknownException;
import com.motorola.camera.device.execption.InitException;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.MediaPlayerStatusListener;
import com.motorola.camera.device.listeners.RecorderCallbackListener;
import com.motorola.camera.device.listeners.RecorderStatusListener;
import com.motorola.camera.env.SettingsGlobal;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.CaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecordDefault;
import com.motorola.camera.fsm.actions.callbacks.DtfeUnlockRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.MemoryAvailableOnEntry;
import com.motorola.camera.fsm.actions.callbacks.ModeSetupOnEntry;
import com.motorola.camera.fsm.actions.callbacks.NotifyOnEntry;
import com.motorola.camera.fsm.actions.callbacks.PreCaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.ReadParametersOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StartPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StopPreviewOnEntry;
import com.motorola.camera.saving.Storage;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.FocusModeSetting;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.settings.PictureSizeSetting;
import com.motorola.camera.settings.PreviewFpsRangeSetting;
import com.motorola.camera.settings.QcVideoTnrSetting;
import com.motorola.camera.settings.RingerModeSetting;
import com.motorola.camera.settings.ShutterToneSetting;
import com.motorola.camera.settings.VideoFlipSetting;
import com.motorola.camera.settings.VideoHfrSetting;
import com.motorola.camera.settings.VideoHsrSetting;
import com.motorola.camera.settings.ZoomSetting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The protected and private fields below are shared by the inner callback classes over one
 * recording, so their values carry from prepare through stop and review.
 */
public class VideoCameraActions extends CaptureActions {
    private static final String TAG = VideoCameraActions.class.getSimpleName();
    /**
     * Bundle key set to true in a stop state's data when storage was unmounted or stopping failed.
     */
    public static final String ERROR = "error";
    /**
     * Bundle key put into VID_POST_START_PREVIEW state data by unsetVideoParameters; true only on
     * Marshmallow or later when focus or metering areas were saved.
     */
    public static final String SETROI = "setroi";

    /**
     * Passed to Storage.createFileName as the extra name part when the HDR setting is "on";
     * otherwise null is passed.
     */
    private static final String EXT_HDR = "HDR";
    /**
     * Given to mRecordingTime when recording starts, whatever capture rate the recorder data was
     * given.
     */
    protected static final double CAPTURE_RATE = 30;
    /**
     * Played as the start and stop tone only if the file exists on the device.
     */
    protected static final String VIDEO_RECORDING_TONE = "/system/media/audio/ui/VideoRecord.ogg";

    private static final String PERM_RW = "rw";
    /**
     * Default for the "premode" bundle entry when MODE_SETUP state data is absent or lacks it.
     */
    private static final int NOT_SET = -1;

    // Set audio mode and focus
    private static final String ACTION_RINGER_CHANGE = "com.androidintents.PRE_RINGER_MODE_CHANGE";
    /**
     * Extra carrying this app's package name in the broadcast sent just before notifications are
     * muted.
     */
    private static final String EXTRA_SENDER = "com.androidintents.EXTRA_SENDER";

    private static final String RESOLUTION_SEPERATOR = "x";
    /**
     * Delay for the fallback RECORDER_START_TONE_FINSIHED message when the tone was not confirmed
     * finished on entry to the wait state.
     */
    private static final int START_TONE_WAIT_TIMEOUT = 500;

    /**
     * Set by setupCamcorderProfile and also written to the video profile setting, which is what
     * later steps read back.
     */
    protected CamcorderProfile mProfile;
    /**
     * Rebuilt on every prepare; the stop and review callbacks read its file name, so it must
     * outlive the recording.
     */
    protected RecorderCallableData mData;
    protected VideoFormat mVideoFormat;
    /**
     * Created fresh on each prepare; the start, pause, resume and stop callbacks fill in its
     * times.
     */
    protected RecordingTime mRecordingTime;
    protected String mMimeType;
    /**
     * Non-null only while an intent output Uri is open for writing; closeFileDescriptor closes it
     * and sets it back to null.
     */
    protected ParcelFileDescriptor mFileDescriptor;
    /**
     * Saved by unsetVideoParameters before the areas are cleared, and written back by
     * RestoreRoiOnEntry.
     */
    protected List<Camera.Area> mStoredFocusAreas;
    protected List<Camera.Area> mStoredMeteringAreas;
    /**
     * Built by setContentValues at prepare time; duration and size are added only when recording
     * stops.
     */
    protected ContentValues mVideoContentValues;
    /**
     * Cleared on each prepare and set from EXTRA_OUTPUT only in service mode; null means the
     * recorder writes to the mData file name.
     */
    protected Uri mExtraOutput;
    /**
     * Set from outside via setCurrentStorageUnmounted and read and cleared by the stop callback,
     * which then skips saving.
     */
    private boolean mCurrentStorageUnmounted;
    /**
     * Refreshed each time VID_SETUP_START is entered, from the capture intent setting.
     */
    private boolean mServiceMode;
    /**
     * Incremented per snapshot during recording, stored in the capture metadata at stop and reset
     * to 0 when stop completes or fails.
     */
    private int mSnapshotCount;
    /**
     * Sequence id of the video capture record created by PrepareCaptureOnEntry; used to find and
     * remove that record in the FSM data.
     */
    private int mCaptureSeqId;

    /**
     * Listener for the start tone played during prepare.
     */
    private MediaPlayerStatusListener mPlayerStatusListener = new MediaPlayerStatusListener() {

        @Override
        public void onStatusCallback(PlayerStatus status) {
            // Completion and error both end the wait, so a tone that fails to play does not hold
            // recording back. Setting the state data to true lets a later entry into
            // VID_WAIT_FOR_START_TONE advance at once.
            if (PlayerStatus.TYPE.COMPLETION == status.mType || PlayerStatus.TYPE.ERROR == status.mType) {
                States.VID_WAIT_FOR_START_TONE.setStateData(true);
                sendMessage(IState.EVENTS.RECORDER_START_TONE_FINSIHED);
            }
        }
    };

    public VideoCameraActions(CameraFSM fsm){
        super(fsm);
    }

    /** {@inheritDoc} */
    @Override
    public void loadActions() {

        /*
         * VID_SETUP_START
         */
        mCameraFSM.addStateCallbacks(States.VID_SETUP_START,
                new SetupStartOnEntry(mCameraFSM, States.VID_SETUP_START, this), null);

        /*
         * VID_PRE_UNLOCK_ROI
         */
        mCameraFSM.addStateCallbacks(States.VID_PRE_UNLOCK_ROI,
                new VidRoiUnlockOnEntry(mCameraFSM, States.VID_PRE_UNLOCK_ROI, this), null);

        /*
         * VID_PRE_STOP_PREVIEW
         */
        mCameraFSM.addStateCallbacks(States.VID_PRE_STOP_PREVIEW,
                new StopPreviewOnEntry(mCameraFSM, States.VID_PRE_STOP_PREVIEW, this, true), null);

        /*
         * VID_PRECAPTURE_SETUP
         */
        mCameraFSM.addStateCallbacks(States.VID_PRECAPTURE_SETUP,
                new SetParametersOnEntry(mCameraFSM, States.VID_PRECAPTURE_SETUP), null);

        /*
         * VID_PRE_START_PREVIEW
         */
        mCameraFSM.addStateCallbacks(States.VID_PRE_START_PREVIEW,
                new StartPreviewOnEntry(mCameraFSM, States.VID_PRE_START_PREVIEW, this), null);

        /*
         * VID_IDLE
         */
        mCameraFSM.addStateCallbacks(States.VID_IDLE, new CameraStateOnEntryCallback(mCameraFSM,
                States.VID_IDLE), null);

        /*
         * VID_WAIT_FOR_MEMORY
         */
        mCameraFSM.addStateCallbacks(States.VID_WAIT_FOR_MEMORY, new MemoryAvailableOnEntry(
                mCameraFSM, States.VID_WAIT_FOR_MEMORY, this), null);

        /*
         * VID_PREPARE_CAPTURE
         */
        mCameraFSM.addStateCallbacks(States.VID_PREPARE_CAPTURE, new PrepareCaptureOnEntry(
                mCameraFSM, States.VID_PREPARE_CAPTURE), null);

        /*
         * VID_WAIT_FOR_START_TONE
         */
        mCameraFSM.addStateCallbacks(States.VID_WAIT_FOR_START_TONE, new WaitForStartToneOnEntry(
                mCameraFSM, States.VID_WAIT_FOR_START_TONE),
                new WaitForStartToneOnExit(mCameraFSM, States.VID_WAIT_FOR_START_TONE));

        /*
         * VID_START_CAPTURE
         */
        mCameraFSM.addStateCallbacks(States.VID_START_CAPTURE, new StartCaptureOnEntry(mCameraFSM,
                States.VID_START_CAPTURE), null);

        /*
         * VID_START_CAPTURE_READ_PARAMETERS
         */
        mCameraFSM.addStateCallbacks(States.VID_START_CAPTURE_READ_PARAMS,
                new ReadParametersOnEntry(mCameraFSM, States.VID_START_CAPTURE_READ_PARAMS, this),
                null);

        /*
         * VID_CAPTURING
         */
        mCameraFSM.addStateCallbacks(States.VID_CAPTURING, new CameraStateOnEntryCallback(
                mCameraFSM, States.VID_CAPTURING), null);

        /*
         * VID_SNAPSHOT
         */
        mCameraFSM.addStateCallbacks(States.VID_SNAPSHOT, new SnapshotOnEntry(mCameraFSM,
                States.VID_SNAPSHOT), null);

        /*
         * VID_PAUSE_CAPTURE
         */
        mCameraFSM.addStateCallbacks(States.VID_PAUSE_CAPTURE, new PauseCaptureOnEntry(mCameraFSM,
                States.VID_PAUSE_CAPTURE), null);

        /*
         * VID_PAUSED_SETUP
         */
        mCameraFSM.addStateCallbacks(States.VID_PAUSED_SETUP, new PostPauseSetupOnEntry(mCameraFSM,
                States.VID_PAUSED_SETUP), null);

        /*
         * VID_PAUSED
         */
        mCameraFSM.addStateCallbacks(States.VID_PAUSED, null, null);

        /*
         * VID_PAUSED_SNAPSHOT
         */
        mCameraFSM.addStateCallbacks(States.VID_PAUSED_SNAPSHOT, new SnapshotOnEntry(mCameraFSM,
                States.VID_PAUSED_SNAPSHOT), null);

        /*
         * VID_PAUSED_CLEANUP
         */
        mCameraFSM.addStateCallbacks(States.VID_PAUSED_CLEANUP, new PreResumeCleanupOnEntry(
                mCameraFSM, States.VID_PAUSED_CLEANUP), null);

        /*
         * VID_RESUME_CAPTURE
         */
        mCameraFSM.addStateCallbacks(States.VID_RESUME_CAPTURE, new ResumeOnEntry(mCameraFSM,
                States.VID_RESUME_CAPTURE), null);

        /*
         * VID_STOP_CAPTURE
         */
        mCameraFSM.addStateCallbacks(States.VID_STOP_CAPTURE, new StopCaptureOnEntry(mCameraFSM,
                States.VID_STOP_CAPTURE), new StopCaptureOnExit(mCameraFSM, States.VID_STOP_CAPTURE));

        /*
         * VID_STOP_CAPTURE_READ_PARAMETERS
         */
        mCameraFSM.addStateCallbacks(States.VID_STOP_CAPTURE_READ_PARAMS,
                new ReadParametersOnEntry(mCameraFSM, States.VID_STOP_CAPTURE_READ_PARAMS, this),
                null);

        /*
         * VID_REVIEW
         */
        mCameraFSM.addStateCallbacks(States.VID_REVIEW, null, null);

        /*
         * VID_REVIEW_CANCELED
         */
        mCameraFSM.addStateCallbacks(States.VID_REVIEW_CANCELED,
                new SvcVideoReviewCanceledOnEntry(mCameraFSM, States.VID_REVIEW_CANCELED),
                null);

        /*
         * VID_REVIEW_APPROVED
         */
        mCameraFSM.addStateCallbacks(States.VID_REVIEW_APPROVED,
                new SvcVideoReviewApprovedOnEntry(mCameraFSM, States.VID_REVIEW_APPROVED),
                null);

        /*
         * VID_RESTORE_ROI
         */
        mCameraFSM.addStateCallbacks(States.VID_RESTORE_ROI,
                new RestoreRoiOnEntry(mCameraFSM, States.VID_RESTORE_ROI), null);

        /*
         * VID_POST_UNLOCK_ROI
         */
        mCameraFSM.addStateCallbacks(States.VID_POST_UNLOCK_ROI,
                new DtfeUnlockRoiOnEntry(mCameraFSM, States.VID_POST_UNLOCK_ROI, this), null);

        /*
         * VID_POST_STOP_PREVIEW
         */
        mCameraFSM.addStateCallbacks(States.VID_POST_STOP_PREVIEW,
                new StopPreviewOnEntry(mCameraFSM, States.VID_POST_STOP_PREVIEW, this), null);

        /*
         * VID_POSTCAPTURE_CLEANUP
         */
        mCameraFSM.addStateCallbacks(States.VID_POSTCAPTURE_CLEANUP,
                new ClearParametersOnEntry(mCameraFSM, States.VID_POSTCAPTURE_CLEANUP), null);

        /*
         * VID_POST_START_PREVIEW
         */
        mCameraFSM.addStateCallbacks(States.VID_POST_START_PREVIEW,
                new StartPreviewOnEntry(mCameraFSM, States.VID_POST_START_PREVIEW, this), null);

        /*
         * VID_LOW_BATTERY
         */
        mCameraFSM.addStateCallbacks(States.VID_LOW_BATTERY, new NotifyOnEntry(mCameraFSM,
                States.VID_LOW_BATTERY, Notifier.TYPE.SHOW_TOAST, R.string.dialog_battery_drop,
                this), null);

        /*
         * VID_SAVE_AND_EXIT
         */
        mCameraFSM.addStateCallbacks(States.VID_SAVE_AND_EXIT, new StopCaptureOnEntry(mCameraFSM,
                States.VID_SAVE_AND_EXIT), null);

    }

    /** {@inheritDoc} */
    @Override
    public String getTag() {
        return TAG;
    }

    /** {@inheritDoc} */
    @Override
    public ShotType getShotType() {
        // Slow-motion mode maps to VIDEO_SLOW_MOTION; every other mode maps to VIDEO.
        int mode = CameraApp.getInstance().getSettings().getModeSetting().getValue();

        return (ModeSetting.MODE_SLOW_MOTION == mode) ? ShotType.VIDEO_SLOW_MOTION
                : ShotType.VIDEO;
    }

    protected PointF getTouchLocation() {
        // Expects VID_PRE_UNLOCK_ROI state data to be a non-null Bundle holding the touch point
        // under "location".
        Bundle bun = (Bundle) States.VID_PRE_UNLOCK_ROI.getStateData();
        return bun.getParcelable("location");
    }

    protected long getTouchDuration() {
        Bundle bun = (Bundle) States.VID_PRE_UNLOCK_ROI.getStateData();
        // Returns 0 when the bundle has no "on_down" entry.
        return bun.getLong("on_down", 0);
    }

    protected CaptureRecord getCaptureRecord() throws NoSuchElementException {
        // Throws NoSuchElementException when no record matches mCaptureSeqId; callers catch it and
        // send ERROR.
        return mCameraFSM.getFsmData().getCaptureRecord(mCaptureSeqId);
    }

    protected MeteringAreasSetting getMeteringAreasSetting() {
        return CameraApp.getInstance().getSettings().getMeteringAreasSetting();
    }

    protected FocusAreasSetting getFocusAreasSetting() {
        return CameraApp.getInstance().getSettings().getFocusAreasSetting();
    }

    protected Event.TriggerType getCaptureTrigger() {
        // Reads the trigger stored under "capture_trigger" in VID_PREPARE_CAPTURE state data,
        // which must be a Bundle.
        Bundle data = (Bundle) States.VID_PREPARE_CAPTURE.getStateData();
        return (Event.TriggerType) data.getSerializable("capture_trigger");
    }

    protected int getKeyCode() {
        Bundle data = (Bundle) States.VID_PREPARE_CAPTURE.getStateData();
        // Bundle.getInt returns 0 when "key_code" is absent.
        return data.getInt("key_code");
    }

    /**
     * Record that the current storage has been unmounted.
     */
    public void setCurrentStorageUnmounted() {
        mCurrentStorageUnmounted = true;
    }

    /**
     * Builds the MediaStore row for the new video from mData, so mData must already hold its
     * profile, file name and location. For a 1920 by 1080 profile the "resolution" value is
     * "1920x1080". Title and display name are both the last path segment of the file name. The 6
     * is only an initial capacity; more keys are added here and at stop.
     */
    protected void setContentValues(long date) {
        CamcorderProfile profile = mData.getProfile();
        Location location = mData.getGpsLocation();

        String resolution = profile.videoFrameWidth + RESOLUTION_SEPERATOR + profile.videoFrameHeight;

        mVideoContentValues = new ContentValues(6);
        mVideoContentValues.put(Video.Media.TITLE, mData.getFilename().getLastPathSegment());
        mVideoContentValues.put(Video.Media.DISPLAY_NAME, mData.getFilename().getLastPathSegment());
        mVideoContentValues.put(Video.Media.DATE_TAKEN, date);
        mVideoContentValues.put(Video.Media.MIME_TYPE, ProfileSelector.getMimeType(profile));
        mVideoContentValues.put(Video.Media.DATA, mData.getFilename().getPath());
        mVideoContentValues.put("resolution", resolution);

        // Latitude and longitude are written only when the capture carried a GPS location.
        if (null != location) {
            mVideoContentValues.put(Video.Media.LATITUDE, location.getLatitude());
            mVideoContentValues.put(Video.Media.LONGITUDE, location.getLongitude());
        }
    }

    /**
     * Chooses the recording profile. A profile named by the intent's EXTRA_VIDEO_QUALITY wins when
     * the current camera has it. Otherwise the format comes from the slow-motion or normal video
     * size UI setting and a matching profile is looked up. The profile's frame size is then forced
     * to the format's size and its audio changed for high capture rates.
     */
    private void setupCamcorderProfile() {
        CameraApp app = CameraApp.getInstance();
        AppSettings settings = app.getSettings();

        // check intent profile extra
        int camId = getCurrentCameraId();
        int mode = settings.getModeSetting().getValue();
        CamcorderProfile profile = null;
        Bundle bundle = settings.getCaptureIntentSetting().getExtras();
        // A quality extra this camera cannot record is ignored, and the UI video size setting is
        // used as if no extra were given.
        if (bundle.containsKey(MediaStore.EXTRA_VIDEO_QUALITY)) {
            int videoQuality = bundle.getInt(MediaStore.EXTRA_VIDEO_QUALITY);
            if (CamcorderProfile.hasProfile(camId, videoQuality)) {
                profile = CamcorderProfile.get(camId, videoQuality);
            }
        }

        VideoFormat videoFormat;
        if (null != profile) {
            // With an intent profile, the format is derived from that profile, so the UI size
            // settings are not consulted.
            videoFormat = new VideoFormat(profile);
        } else {
            if (ModeSetting.MODE_SLOW_MOTION == mode) {
                videoFormat = (VideoFormat) settings.get(AppSettings.SETTING.SLOW_MOTION_UI_SIZE).getValue();
            } else {
                videoFormat = (VideoFormat) settings.get(AppSettings.SETTING.VIDEO_SIZE_UI).getValue();
            }
        }

        // store the selected video size in the video size setting
        settings.getVideoSizeSetting().setValue(videoFormat.videoSize);
        if (Util.DEBUG) {
            Log.d(TAG, "using video size: " + videoFormat);
        }

        // Only the UI-setting path reaches this, since an intent profile is already set.
        if (null == profile) {
            profile = ProfileSelector.getMatchingProfile(videoFormat, camId);
        }

        // Overwrites the matched profile's frame size, so the recorder uses the format's size even
        // if the looked-up profile differed.
        profile.videoFrameWidth = videoFormat.videoSize.width;
        profile.videoFrameHeight = videoFormat.videoSize.height;

        modifyAudio(profile, videoFormat);

        mVideoFormat = videoFormat;
        mProfile = profile;

        // setupCameraParameters and PrepareCaptureOnEntry read the profile from this setting, so
        // it must be stored before they run.
        settings.getVideoProfileSetting().setValue(mProfile);

        if (Util.DEBUG) {
            Log.d(TAG, "using profile: " + ProfileSelector.convertProfileToString(mProfile));
        }
    }

    /**
     * Changes only profiles whose format capture rate is 100 or more: 120 gets zero audio channels
     * and a 24000 sample rate, while 60 or 30 leaves the audio as it is.
     */
    private void modifyAudio(CamcorderProfile profile, VideoFormat format) {
        if (format.videoCaptureRate >= 100) {
            profile.audioChannels = 0; // mute audio
            profile.audioSampleRate = 24000;
        }
    }

    /**
     * Derives the camera parameters from the profile stored in the video profile setting, so it
     * must run after setupCamcorderProfile, as onSetupSettings does.
     */
    protected void setupCameraParameters() {
        CameraApp app = CameraApp.getInstance();
        AppSettings settings = app.getSettings();

        CamcorderProfile profile = settings.getVideoProfileSetting().getValue();
        VideoFormat videoFormat = new VideoFormat(profile);

        // find preview size that is supported by default profile and is not
        // larger than
        // video size
        final PreviewSize finalVideoSize = videoFormat.videoSize;
        // Keeps only preview sizes no larger than the video size, then picks the best fit for the
        // surface at the video's aspect ratio. setValueWithoutBehavior stores the size without
        // running the setting's behavior.
        Collection<PreviewSize> result = PredicateFilter.filter(
                settings.getPreviewSizeSetting().getSupportedValues(),
                new PredicateFilter.Predicate<PreviewSize>() {
                    @Override
                    public boolean apply(PreviewSize size) {
                        return size.getSize() <= finalVideoSize.getSize();
                    }
                });
        PreviewSize previewSize = InitActions.getOptimalPreviewSize(settings
                .getSurfaceSizeSetting().getValue(), new ArrayList<PreviewSize>(result),
                videoFormat.videoSize.getAspectRatio());
        settings.getPreviewSizeSetting().setValueWithoutBehavior(previewSize);

        // Camera fps ranges are scaled by 1000, so a 30 fps profile looks up 30000 in getFPSRange
        // below.
        int targetPreviewFps = profile.videoFrameRate;
        if (Util.VERBOSE) {
            Log.v(TAG, "max fps: " + targetPreviewFps);
        }

        // find closest fps range going above and below the default recording
        // frame rate
        int[] fpsRange = getFPSRange(targetPreviewFps * 1000);
        settings.getPreviewFpsRangeSetting().setValue(fpsRange);

        // The capture rate comes from mVideoFormat, the format chosen in setupCamcorderProfile,
        // not from the format rebuilt from the profile above.
        VideoHfrSetting videoHfr = settings.getVideoHfrSetting();
        int captureRate = mVideoFormat.videoCaptureRate;
        // A rate of 120 turns HFR on as "120" only if that string is an allowed value; any other
        // rate, or an unlisted one, sets "off".
        if (captureRate >= 100
                && videoHfr.getAllowedSupportedValues().contains(Integer.toString(captureRate))) {
            // enable HFR if capture rate is >= 100
            videoHfr.setValue(Integer.toString(captureRate));
        } else {
            // make sure HFR is disabled for all other capture rates
            videoHfr.setValue("off");
        }

        VideoHsrSetting videoHsr = settings.getVideoHsrSetting();
        // HSR covers 60 to 99, so 60 sets "60" when allowed while 120 leaves HSR "off" because HFR
        // handles it.
        if (captureRate >= 60
                && captureRate < 100
                && videoHsr.getAllowedSupportedValues().contains(Integer.toString(captureRate))) {
            // enable HSR if capture rate is between 60 and 100
            videoHsr.setValue(Integer.toString(captureRate));
        } else {
            // make sure HSR is disabled for all other capture rates
            videoHsr.setValue("off");
        }

        FocusModeSetting focusModeSetting = settings.getFocusModeSetting();
        if (focusModeSetting.getSupportedValues().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            // Continuous video focus is applied only when the camera lists it; otherwise the
            // current focus mode is kept.
            focusModeSetting.setValueWithoutBehavior(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        ISetting<Boolean> vStab = settings.getVideoStabilizationSetting();
        // Reloads the stabilization value from its persisted store rather than keeping whatever
        // was set in memory.
        vStab.getPersistBehavior().performRead(vStab);

        // remove touch areas for auto exposure/focus in video mode (before marshmallow)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // On Marshmallow and later the touch areas are kept during recording.
            settings.getFocusAreasSetting().setAreaFromTouch(null);
            settings.getMeteringAreasSetting().setAreaFromTouch(null);
        }

        //video tnr
        QcVideoTnrSetting tnrSetting = settings.getQcVideoTnrSetting();
        // TNR is switched on only when its on value is among the supported values.
        if (tnrSetting.getSupportedValues().contains(tnrSetting.getOnValue())) {
            tnrSetting.setValue(tnrSetting.getOnValue());
        }
    }

    /**
     * Sets zoom to 0 except when zoom is supported and already 0; when zoom is not supported the
     * value is still set to 0.
     */
    private void resetZoom() {
        CameraApp app = CameraApp.getInstance();
        AppSettings settings = app.getSettings();

        ZoomSetting zoomSetting = settings.getZoomSetting();
        // check if parameter is changed
        if (zoomSetting.isZoomSupported() && zoomSetting.getValue() == 0) {
            return;
        }
        zoomSetting.setValue(0);
    }

    /**
     * The back camera id is used when the facing setting is CAMERA_FACING_BACK; any other value
     * gives the front camera id.
     */
    private int getCurrentCameraId() {
        CameraApp app = CameraApp.getInstance();
        AppSettings settings = app.getSettings();
        return (settings.getCameraFacingSetting().getValue() == Camera.CameraInfo.CAMERA_FACING_BACK)
                ? app.getBackCameraId() : app.getFrontCameraId();
    }

    /**
     * Restores only the preview fps range, keyed by the setting key's enum name, then removes that
     * key so a second call on the same bundle returns false. Returns true only when a value was
     * restored, telling the caller to push parameters; a null or empty bundle returns false.
     */
    protected boolean restoreParameters(Bundle bundle) {
        boolean paramsModified = false;

        if (null != bundle && !bundle.isEmpty()) {
            AppSettings settings = CameraApp.getInstance().getSettings();
            PreviewFpsRangeSetting fpsSetting = settings.getPreviewFpsRangeSetting();
            String key = fpsSetting.getKey().name();
            if (bundle.containsKey(key)) {
                fpsSetting.setValueWithoutBehavior(bundle.getIntArray(key));
                bundle.remove(key);
                paramsModified = true;
            }
        }
        return paramsModified;
    }

    /**
     * Returns the camera to still-picture settings after recording: picture size reread from
     * storage, HFR off, InitActions' persisted-settings init rerun, stabilization false, flip and
     * TNR off where supported, and recording hint false. InitException from InitActions is passed
     * to the caller.
     */
    private void unsetVideoParameters() throws InitException {
        AppSettings settings = CameraApp.getInstance().getSettings();

        PictureSizeSetting pictureSizeSetting = settings.getPictureSizeSetting();
        pictureSizeSetting.getPersistBehavior().performRead(pictureSizeSetting);
        settings.getVideoHfrSetting().setValue("off");

        // reset settings to previous values
        ((InitActions) mCameraFSM.getActions(InitActions.class)).postReadPersistedSettingsInit();

        ISetting<Boolean> vStab = settings.getVideoStabilizationSetting();
        vStab.setValueWithoutBehavior(Boolean.FALSE);
        VideoFlipSetting flipSetting = settings.getVideoFlipSetting();
        if (flipSetting.supports("off")) {
            flipSetting.setValue("off");
        }

        QcVideoTnrSetting tnrSetting = settings.getQcVideoTnrSetting();
        if (tnrSetting.getSupportedValues().contains(tnrSetting.getOffValue())) {
            tnrSetting.setValue(tnrSetting.getOffValue());
        }

        // The areas are saved before they are cleared below, so RestoreRoiOnEntry can write them
        // back afterwards.
        mStoredFocusAreas = getFocusAreasSetting().getValue();
        mStoredMeteringAreas = getMeteringAreasSetting().getValue();

        getFocusAreasSetting().setAreaFromTouch(null);
        getMeteringAreasSetting().setAreaFromTouch(null);

        // Tells the post-capture preview start whether areas need restoring; with both saved areas
        // null, or before Marshmallow, the flag is false.
        Bundle bun = new Bundle(1);
        bun.putBoolean(
                SETROI,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (mStoredFocusAreas != null || mStoredMeteringAreas != null));
        States.VID_POST_START_PREVIEW.setStateData(bun);

        CameraApp.getInstance().getSettings().getRecordingHintSetting().setValue(false);
    }

    /**
     * Picks the preview fps range for a scaled rate, in order of preference: the narrowest range
     * whose maximum equals the rate and whose width is not zero, then the fixed range [rate,
     * rate], then the narrowest range containing the rate. If none matches, the setting's current
     * value is returned.
     */
    private int[] getFPSRange(int rate) {
        PreviewFpsRangeSetting previewFpsRangeSetting = CameraApp.getInstance().getSettings()
                .getPreviewFpsRangeSetting();
        List<int[]> supportedFPSRange = previewFpsRangeSetting.getSupportedValues();
        int[] selectedRange = previewFpsRangeSetting.getValue();

        if (Util.VERBOSE) {
            for (int[] aSupportedFPSRange : supportedFPSRange) {
                Log.v(TAG, "supported fps range: " + Arrays.toString(aSupportedFPSRange));
            }
        }

        // Indexes stay -1 until a candidate of that kind is found.
        int fixedFpsIndex = -1;
        int minRangeForRateIndex = -1;
        int minRangeContainingRateIndex = -1;

        int minRangeForRate = Integer.MAX_VALUE;
        int minRangeContainingRate = Integer.MAX_VALUE;
        for (int i = 0; i < supportedFPSRange.size(); i++) {
            int[] range = supportedFPSRange.get(i);
            int delta = range[1] - range[0];
            // Ranges whose maximum equals the rate go only to the first two kinds, never the
            // containing kind. Example with rate 30000 and ranges [15000,30000], [30000,30000],
            // [7500,30000], [24000,60000]: width 15000 wins the first kind, [7500,30000] is wider
            // and skipped, [30000,30000] is the fixed one, and [24000,60000] is the containing
            // one. The result is [15000,30000].
            if (range[1] == rate) {
                if (delta == 0) {
                    fixedFpsIndex = i;
                } else if (delta < minRangeForRate) {
                    minRangeForRate = delta;
                    minRangeForRateIndex = i;
                }
            } else if (rate <= range[1] && rate >= range[0] && delta < minRangeContainingRate) {
                minRangeContainingRate = delta;
                minRangeContainingRateIndex = i;
            }

        }
        // A variable range ending at the rate is preferred over the fixed range, even when both
        // exist.
        if (minRangeForRateIndex != -1) {
            selectedRange = supportedFPSRange.get(minRangeForRateIndex);
        } else if (fixedFpsIndex != -1) {
            selectedRange = supportedFPSRange.get(fixedFpsIndex);
        } else if (minRangeContainingRateIndex != -1) {
            selectedRange = supportedFPSRange.get(minRangeContainingRateIndex);
        }

        if (Util.VERBOSE) {
            Log.v(TAG, "fixed rate "
                    + (fixedFpsIndex == -1 ? null : Arrays.toString(supportedFPSRange
                            .get(fixedFpsIndex))));
            Log.v(TAG, "min range for rate "
                    + (minRangeForRateIndex == -1 ? null : Arrays.toString(supportedFPSRange
                            .get(minRangeForRateIndex))));
            Log.v(TAG, "min range containing rate "
                    + (minRangeContainingRateIndex == -1 ? null : Arrays
                            .toString(supportedFPSRange.get(minRangeContainingRateIndex))));
            Log.v(TAG, "selecting fps range: " + Arrays.toString(selectedRange));
        }

        return selectedRange;
    }

    /**
     * true requests full music-stream audio focus with no change listener; false abandons it.
     * Start capture requests focus and the stop exit callback abandons it.
     */
    protected static void requestAudioFocus(boolean request) {
        AudioManager am = (AudioManager) CameraApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (request) {
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Muting broadcasts ACTION_RINGER_CHANGE, saves the current zen mode or ringer mode in the
     * ringer mode setting, then sets no interruptions or silent. Unmuting acts only when the saved
     * value differs from the setting's default; it restores that value and resets the setting to
     * default, so a repeated unmute changes nothing. Start and resume mute, and pause and stop
     * unmute.
     */
    protected static void muteNotifications(boolean mute) {

        RingerModeSetting setting = CameraApp.getInstance().getSettings().getRingerModeSetting();
        Context context = CameraApp.getInstance().getApplicationContext();

        if (mute) {
            Intent ringerIntent = new Intent(ACTION_RINGER_CHANGE);
            ringerIntent.putExtra(EXTRA_SENDER, context.getPackageName());
            context.sendBroadcast(ringerIntent);

            // The zen mode path is used when RingerModeSetting reports zen mode as available;
            // otherwise the AudioManager ringer mode is used.
            if (RingerModeSetting.ZEN_MODE_AVAILABLE) {
                // backup mode
                setting.setValue(SettingsGlobal.getZenMode(context));
                if (Util.DEBUG)
                    Log.d(TAG, "Setting zen_mode ON");
                SettingsGlobal.setZenMode(context, SettingsGlobal.ZEN_MODE_NO_INTERRUPTIONS, TAG);
            } else {
                AudioManager am = (AudioManager) CameraApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
                //backup mode
                setting.setValue(am.getRingerMode());
                if (Util.DEBUG)
                    Log.d(TAG, "Setting RingerMode to Silent");
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } else {
            if (!setting.getValue().equals(setting.getDefaultValue())) {
                if (RingerModeSetting.ZEN_MODE_AVAILABLE) {
                    if (Util.DEBUG)
                        Log.d(TAG, "Setting zen_mode OFF");
                    SettingsGlobal.setZenMode(context, setting.getValue(), TAG);
                } else {
                    if (Util.DEBUG)
                        Log.d(TAG, "Restoring RingerMode");
                    ((AudioManager) CameraApp.getInstance().getSystemService(Context.AUDIO_SERVICE))
                            .setRingerMode(setting.getValue());
                }
                setting.setValue(setting.getDefaultValue());
            }
        }
    }

    /**
     * Closes and clears mFileDescriptor; a close failure is only logged in debug builds, and the
     * field is nulled either way. When the field is already null, calling it does nothing.
     */
    private void closeFileDescriptor() {
        if (null != mFileDescriptor) {
            try {
                mFileDescriptor.close();
            } catch (IOException ex) {
                if (Util.DEBUG) {
                    Log.e(TAG, "Fail to close fd", ex);
                }
            }
            mFileDescriptor = null;
        }
    }

    /**
     * Stores the snapshot count in the record's metadata before building the analytics data from
     * the record, mData and mRecordingTime.
     */
    private void logPostCapture(CaptureRecord captureRecord) {
        captureRecord.mMetaData.putInt(CaptureRecord.SNAPSHOT_COUNT, mSnapshotCount);
        CameraApp.getInstance().getAnalytics().logPostCapture(
                new CapturedVideoData(captureRecord, mData, mRecordingTime));
    }

    // ********************************
    // Action classes START HERE
    // ********************************

    protected class PrepareCaptureOnEntry extends PreCaptureOnEntry implements
            RecorderCallbackListener {
        /**
         * super(...) receives the outer actions, so base-class hooks such as getNewCaptureRecord
         * below create this recording's record.
         */
        public PrepareCaptureOnEntry(CameraFSM fsm, States state) {
            super(fsm, state, VideoCameraActions.this);
        }

        /**
         * Runs the base pre-capture step, then builds this recording's data: tone,
         * RecorderCallableData, file name, flip mode, size and duration limits, content values and
         * optional output descriptor. It finishes by asking CameraService to prepare the recorder,
         * with this object as listener. Any early return leaves the recorder unprepared.
         */
        @Override
        public void performAction() {
            super.performAction();

            if (Util.DEBUG) {
                Log.d(VideoCameraActions.TAG, "prepare");
            }

            boolean needParamsUpdate = false;

            AppSettings settings = CameraApp.getInstance().getSettings();
            VideoFlipSetting flipSetting = settings.getVideoFlipSetting();

            CamcorderProfile profile = settings.getVideoProfileSetting().getValue();

            // play the shutter sound
            boolean playTone = settings.getShutterToneSetting().getValue().booleanValue();
            // prepare wait for tone state data
            States.VID_WAIT_FOR_START_TONE.setStateData(!playTone);
            // With the tone on but the tone file missing, the wait state data stays false and no
            // player callback comes, so VID_WAIT_FOR_START_TONE falls back to its delayed message.
            if (playTone) {
                File f = new File(VIDEO_RECORDING_TONE);
                if (f.exists()) {
                    CameraService.playTone(Uri.fromFile(f), mPlayerStatusListener, null);
                }
            }

            // Create and setup the recording data used by the BG process.
            mData = new RecorderCallableData();
            // Cleared on each prepare so an output Uri from an earlier recording is not reused.
            mExtraOutput = null;
            mRecordingTime = new RecordingTime();
            mMimeType = ProfileSelector.getMimeType(profile);

            mData.setProfile(profile);
            // Only slow-motion mode sets a capture rate, taken from the slow-motion UI format;
            // other modes leave the recorder data's default.
            if (ModeSetting.MODE_SLOW_MOTION == settings.getModeSetting().getValue()) {
                mData.setCaptureRate(((VideoFormat) settings.getSlowMotionUiSetting().getValue()).videoCaptureRate);
            }

            CaptureRecord captureRecord;
            try {
                // The record is looked up by mCaptureSeqId, which getNewCaptureRecord set; if it
                // is missing, ERROR is sent for this state and preparing stops.
                captureRecord = VideoCameraActions.this.getCaptureRecord();
            } catch (NoSuchElementException nse) {
                Log.e(VideoCameraActions.TAG, nse.getMessage());
                sendMessage(IState.EVENTS.ERROR, mState);
                return;
            }

            // The file name is built from the record's storage type, location and capture time,
            // with the HDR part added when HDR is on.
            boolean hdrOn = "on".equals(settings.getHdrSetting().getValue());
            captureRecord.mFileLocation = Storage.createFileName(
                    captureRecord.mShotType.getStorageType(), captureRecord.mStorageLocation,
                    captureRecord.mCaptureTime, hdrOn ? EXT_HDR : null);

            // Prepare the data filename
            mData.setFilename(captureRecord.mFileLocation);
            // Location and orientation go into the recorder data; orientation also decides the
            // flip mode below.
            mData.setGpsLocation(captureRecord.mGpsLocation);
            mData.setOrientation(captureRecord.mOrientation);

            // check flip-vh mode if needed
            String prevValue = flipSetting.getValue();

            // flip upside-down recordings when not ultra high definition and supported
            if (captureRecord.mOrientation == 180 && !ProfileSelector.isUltraHighDefCapture(profile) && flipSetting.supports("flip-vh")) {
                // Upside-down recordings at orientation 180 get "flip-vh" when the profile is not
                // ultra high definition and flip-vh is supported, and mark the recorder data as
                // flipped. Every other case sets "off".
                flipSetting.setValue("flip-vh");
                mData.setVideoFlip(true);
            } else {
                flipSetting.setValue("off");
            }

            // Parameters are pushed only when the flip value actually changed: "off" to "flip-vh"
            // sets the flag, "off" to "off" does not, and a null previous value never does.
            needParamsUpdate |= (prevValue != null && !prevValue.equals(flipSetting.getValue()));

            // Outside service mode this maximum is the file size limit and duration stays 0.
            long fileSize = CameraApp.getInstance().getSaveHelper().getMaxVideoFileSize();
            int duration = 0;

            // In service mode the intent's limits apply. EXTRA_SIZE_LIMIT defaults to the maximum
            // and is capped by it, so a requested 50 MB against a 4 GB maximum gives 50 MB.
            // EXTRA_DURATION_LIMIT reads 0 when absent.
            if (mServiceMode) {
                Bundle extras = settings.getCaptureIntentSetting().getExtras();
                mExtraOutput = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                long maxFileSize = fileSize;
                fileSize = extras.getLong(MediaStore.EXTRA_SIZE_LIMIT, maxFileSize);
                fileSize = Math.min(fileSize, maxFileSize);
                duration = extras.getInt(MediaStore.EXTRA_DURATION_LIMIT);
            }

            // Prepare data for video recorder: video settings and file descriptor
            mData.getProfile().duration = duration;
            // build() runs after every setter, so it sees the final profile duration, file size
            // and flip state.
            mData.setMaxFileSize(fileSize);
            mData.build();

            captureRecord.populateExtendedInfo();

            // prepare content values
            setContentValues(captureRecord.mCaptureTime);

            // The output Uri is opened read-write; if it cannot be opened, the descriptor stays
            // null and the recorder writes to the mData file name instead.
            if (null != mExtraOutput) {
                try {
                    mFileDescriptor = CameraApp
                            .getInstance()
                            .getContentResolver()
                            .openFileDescriptor(mExtraOutput, PERM_RW);
                } catch (FileNotFoundException e) {
                    //we do not want to fail recording here, just use regular mode
                    closeFileDescriptor();
                }
            }

            // Passing null sends the new flip value to the camera with no completion listener,
            // before the recorder is prepared.
            if (needParamsUpdate) {
                // push active flip mode
                CameraService.updateParameters(null);
            }

            // Preparing runs asynchronously; the result comes back through onComplete or onError
            // below.
            CameraService.prepareRecording(mData, mFileDescriptor, mCameraFSM.getFsmData()
                    .getSurfaceHolder(), PrepareCaptureOnEntry.this);
        }

        /** RecorderCallbackListener implementation */
        @Override
        public void onComplete(Long result) {
            // Tells the FSM the recorder is ready so it can move on to the start tone wait.
            sendMessage(IState.EVENTS.RECORDER_PREPARED);
        }

        /** RecorderCallbackListener implementation */
        @Override
        public void onError(Exception e) {
            // A drive-state failure gets the SD access toast; any other error gets the generic
            // prepare failure toast.
            if(e instanceof DriveStateUnknownException) {
                sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_access_sd_fail);
            } else {
                sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_video_prepare_failure);
            }

            // Both failure kinds send RECORDING_ERROR with VID_START_CAPTURE as its data.
            sendMessage(IState.EVENTS.RECORDING_ERROR, States.VID_START_CAPTURE);
        }

        @Override
        protected CaptureRecord getNewCaptureRecord(int sessionId) {
            // Remembers the new record's sequence id so the outer getCaptureRecord and the stop
            // callbacks find this record.
            CaptureRecord record = new CaptureRecordVideo(sessionId);
            mCaptureSeqId = record.mSeqId;
            return record;
        }
    }

    /**
     * Video capture record created with the base flag set to true. Capture trigger and key code
     * come from VID_PREPARE_CAPTURE state data through the outer class.
     */
    private class CaptureRecordVideo extends CaptureRecordDefault {

        public CaptureRecordVideo(int sessionId) {
            super(sessionId, true, mCameraFSM, VideoCameraActions.this);
        }

        @Override
        protected void onBgCancelCapture() {
            // A background cancel drops this record from the FSM data by its own sequence id.
            mCameraFSM.getFsmData().removeCaptureRecord(mSeqId);
        }

        @Override
        protected Event.TriggerType getCaptureTrigger() {
            return VideoCameraActions.this.getCaptureTrigger();
        }

        @Override
        protected int getKeyCode() {
            return VideoCameraActions.this.getKeyCode();
        }
    }

    protected class SetupStartOnEntry extends AutoAdvanceOnEntry {
        public SetupStartOnEntry(CameraFSM fsm, States state, BaseActions actions) {
            super(fsm, state, actions);
        }

        @Override
        public void performAction() {
            // Service mode is refreshed here so prepare and stop use the current intent.
            mServiceMode = CameraApp.getInstance().getSettings().getCaptureIntentSetting().isVideoServiceMode();

            // Without RECORD_AUDIO permission, PERMISSION_REQUIRED is sent with a back- or
            // front-camera request code, and super.performAction is skipped so the state does not
            // advance on its own.
            if(!PermissionsManager.getInstance().getPermission(Manifest.permission.RECORD_AUDIO)) {
                Bundle b = new Bundle();
                b.putInt(PermissionsManager.PERM_REQUEST_CODE,
                        CameraApp.getInstance().getSettings().getCameraFacingSetting().getValue() == Camera.CameraInfo.CAMERA_FACING_BACK
                                ? PermissionsManager.PERM_REQ_AUDIO_ONLY_BACK : PermissionsManager.PERM_REQ_AUDIO_ONLY_FRONT);
                sendMessage(IState.EVENTS.PERMISSION_REQUIRED, b);
            } else {
                super.performAction();
            }
        }
    }

    protected class VidRoiUnlockOnEntry extends DtfeUnlockRoiOnEntry {

        public VidRoiUnlockOnEntry(CameraFSM fsm, States state, BaseActions actions) {
            super(fsm, state, actions);
        }

        @Override
        protected boolean preAutoExposureUnlock() {
            // Sets the recording hint to true before the base class unlocks auto exposure, and
            // returns true to it.
            CameraApp.getInstance().getSettings().getRecordingHintSetting().setValue(true);
            return true;
        }

        @Override
        protected boolean writeParamsOnly() {
            return false;
        }
    }

    protected class SetParametersOnEntry extends ModeSetupOnEntry {

        public SetParametersOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            // Starts the shot-to-shot KPI timer at the start of video setup.
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_O);

            AppSettings settings = CameraApp.getInstance().getSettings();

            // The earlier mode comes from MODE_SETUP state data; without it, NOT_SET is passed to
            // setModes.
            int preMode = NOT_SET;
            Bundle bundle = (Bundle) States.MODE_SETUP.getStateData();
            if (bundle != null) {
                preMode = bundle.getInt("premode", NOT_SET);
            }
            int mode = settings.getModeSetting().getValue();

            // setModes runs before super.performAction, so the base setup knows both the current
            // and the earlier mode.
            setModes(mode, preMode);
            super.performAction();
        }

        @Override
        protected void onSetupSettings() {
            // Order matters: setupCameraParameters reads the profile that setupCamcorderProfile
            // stores, and zoom is reset last.
            setupCamcorderProfile();
            setupCameraParameters();
            resetZoom();
        }

        @Override
        protected void onSetupComplete() {
            sendMessage(IState.EVENTS.PRECAPTURE_SETUP_COMPLETE);
        }

        @Override
        protected void onSetupError() {
            sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    protected class WaitForStartToneOnEntry extends CameraStateOnEntryCallback {
        public WaitForStartToneOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            // State data true means the tone already finished, failed or was not wanted, so the
            // event is sent at once. Otherwise a delayed copy acts as a timeout in case the player
            // never reports back.
            if ((Boolean) mState.getStateData()) {
                sendMessage(IState.EVENTS.RECORDER_START_TONE_FINSIHED);
            } else {
                if (Util.DEBUG) {
                    Log.w(VideoCameraActions.TAG, "Start video recording without ring tone played! Set waiting timeout");
                }
                // If the player reports first, its event moves the FSM on and the exit callback
                // drops this delayed message.
                sendMessageDelayed(IState.EVENTS.RECORDER_START_TONE_FINSIHED, null, START_TONE_WAIT_TIMEOUT);
            }
        }
    }

    protected class WaitForStartToneOnExit extends CameraStateOnExitCallback {
        public WaitForStartToneOnExit(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            // Removes any pending delayed RECORDER_START_TONE_FINSIHED so it cannot arrive after
            // the FSM has left this state.
            removeMessages(IState.EVENTS.RECORDER_START_TONE_FINSIHED);
        }
    }

    protected class StartCaptureOnEntry extends CameraStateOnEntryCallback
            implements RecorderCallbackListener, RecorderStatusListener {

        public StartCaptureOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            // Audio focus is requested before recording starts, and the stop exit callback gives
            // it back.
            requestAudioFocus(true);

            // This object receives both the start result and later recorder status events.
            CameraService.startRecording(StartCaptureOnEntry.this, StartCaptureOnEntry.this);

            // Notifications are muted right after the start request, without waiting for the start
            // result.
            muteNotifications(true);
        }

        /** RecorderCallbackListener implementation */
        @Override
        public void onComplete(Long time) {
            // The start time from the recorder sets the base of the duration; the capture rate is
            // always CAPTURE_RATE.
            mRecordingTime.setStartTime(time);
            mRecordingTime.setCaptureRate(CAPTURE_RATE);

            // The UI gets a new RecordingTime built from the current one, and RECORDING_STARTED
            // moves the FSM into capturing.
            sendNotify(Notifier.TYPE.VID_CAPTURING_TIME, new RecordingTime(mRecordingTime));
            sendMessage(IState.EVENTS.RECORDING_STARTED);
        }

        /** RecorderCallbackListener implementation */
        @Override
        public void onError(Exception e) {
            sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_video_start_failure);
            // A start failure sends RECORDING_ERROR with VID_START_CAPTURE as data, as a prepare
            // failure does.
            sendMessage(IState.EVENTS.RECORDING_ERROR, States.VID_START_CAPTURE);
        }

        /** RecorderStatusListener implementation */
        @Override
        public void onEventCallback(int what, RecorderStatus data) {
            // Any recorder status event ends in RECORDER_STOPPED. Only max duration and max file
            // size show a toast, keyed on data.mWhat rather than the what argument.
            ShotType shotType = VideoCameraActions.this.getShotType();
            switch (data.mWhat) {
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED: {
                    sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_video_max_duration);
                    break;
                }

                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED: {
                    // Reaching the file size limit is reported as storage full when the free space
                    // is not enough for this shot type, and as the size limit otherwise.
                    long space = CameraApp.getInstance().getSettings().getStorageSetting().getAvailableStorage();
                    if (Storage.hasSufficientSpace(space, shotType)) {
                        sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_video_max_file_size);
                    } else {
                        sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_storage_full);
                    }
                    break;
                }
            }
            sendMessage(IState.EVENTS.RECORDER_STOPPED);
        }
    }

    protected class PauseCaptureOnEntry extends CameraStateOnEntryCallback implements
            RecorderCallbackListener {
        public PauseCaptureOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            // true asks CameraService to pause; ResumeOnEntry calls the same method with false.
            CameraService.pauseRecording(true, PauseCaptureOnEntry.this);
        }

        @Override
        public void onComplete(Long time) {
            // The pause time is recorded so the video duration can leave out the paused span.
            mRecordingTime.setPauseTime(time);
            sendMessage(IState.EVENTS.VIDEO_PAUSE_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.VIDEO_PAUSE_FAILED);
        }
    }

    protected class PostPauseSetupOnEntry extends CameraStateOnEntryCallback implements
            CameraListener, MediaPlayerStatusListener {

        /**
         * Set when the parameter write is done or not needed; WRITE_PARAMS_COMPLETE is sent only
         * once this and mToneFinished are both true.
         */
        private boolean mParamsSetFinished;
        /**
         * True when the shutter tone is off; otherwise set only by the tone player's status
         * callback.
         */
        private boolean mToneFinished;

        public PostPauseSetupOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            Bundle param = new Bundle();
            CameraApp app = CameraApp.getInstance();
            AppSettings settings = app.getSettings();

            // Notifications are unmuted while recording is paused; ResumeOnEntry mutes them again.
            muteNotifications(false);

            // With the tone on, completion waits for the player callback; when the tone file does
            // not exist no tone is played.
            mToneFinished = !settings.getShutterToneSetting().getValue().booleanValue();
            if (!mToneFinished) {
                File f = new File(VIDEO_RECORDING_TONE);
                if (f.exists()) {
                    CameraService.playTone(Uri.fromFile(f), PostPauseSetupOnEntry.this, null);
                }
            }
            // The bundle is stored as VID_PAUSED_CLEANUP state data; PreResumeCleanupOnEntry hands
            // it to restoreParameters before resuming.
            States.VID_PAUSED_CLEANUP.setStateData(param);

            // An empty bundle means no parameters to write, so completion then depends only on the
            // tone.
            mParamsSetFinished = param.isEmpty();
            if (!mParamsSetFinished) {
                CameraService.updateParameters(PostPauseSetupOnEntry.this);
            } else if (mToneFinished){
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        /** CameraListener implementation */
        @Override
        public void onComplete(Void result) {
            // The parameter write finished; the event is sent here only if the tone has also
            // finished.
            mParamsSetFinished = true;
            if (mToneFinished) {
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        /** CameraListener implementation */
        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }

        @Override
        public void onStatusCallback(PlayerStatus status) {
            // Any player status counts as the tone finishing; the event is sent here only if
            // parameters are already written.
            if (mParamsSetFinished) {
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }
    }

    protected class PreResumeCleanupOnEntry extends CameraStateOnEntryCallback implements
            CameraListener, MediaPlayerStatusListener {

        /**
         * true when restoreParameters had nothing to restore, or after updateParameters reports
         * completion.
         */
        private boolean mSetParamsFinished;
        private boolean mToneFinished;

        public PreResumeCleanupOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            CameraApp app = CameraApp.getInstance();
            AppSettings settings = app.getSettings();

            mToneFinished = !settings.getShutterToneSetting().getValue().booleanValue();
            if (!mToneFinished) {
                File f = new File(VIDEO_RECORDING_TONE);
                if (f.exists()) {
                    CameraService.playTone(Uri.fromFile(f), PreResumeCleanupOnEntry.this, null);
                }
            }

            Bundle bundle = (Bundle) States.VID_PAUSED_CLEANUP.getStateData();
            // restoreParameters returns true when it restored the preview fps range, which means
            // the camera parameters must be pushed before resuming.
            mSetParamsFinished = !restoreParameters(bundle);
            if (!mSetParamsFinished) {
                CameraService.updateParameters(PreResumeCleanupOnEntry.this);
            } else if (mToneFinished) {
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        /** CameraListener implementation */
        @Override
        public void onComplete(Void result) {
            mSetParamsFinished = true;
            if (mToneFinished) {
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }

        /** CameraListener implementation */
        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, mState);
        }

        /** MediaPlayerStatusListener implementation */
        @Override
        public void onStatusCallback(PlayerStatus status) {
            if (mSetParamsFinished) {
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
        }
    }

    protected class ResumeOnEntry extends CameraStateOnEntryCallback implements
            RecorderCallbackListener {

        public ResumeOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            CameraService.pauseRecording(false, ResumeOnEntry.this);
        }

        @Override
        public void onComplete(Long time) {
            // Notifications are muted again once recording has resumed.
            muteNotifications(true);
            mRecordingTime.setResumeTime(time);
            // The resume time goes into mRecordingTime before the UI gets an updated
            // RecordingTime.
            sendNotify(Notifier.TYPE.VID_CAPTURING_TIME, new RecordingTime(mRecordingTime));
            sendMessage(IState.EVENTS.VIDEO_RESUME_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            // A resume failure still sends VIDEO_RESUME_COMPLETE, so the FSM leaves the resume
            // state either way.
            sendMessage(IState.EVENTS.VIDEO_RESUME_COMPLETE);
        }
    }

    protected class StopCaptureOnEntry extends CameraStateOnEntryCallback implements
            RecorderCallbackListener {
        /**
         * Time when the stop request was issued; onComplete stores the elapsed time as the
         * record's save time.
         */
        private long mStartTime;

        public StopCaptureOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            // The video completion KPI starts only outside service mode.
            if (Util.KPI && !mServiceMode) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.VIDEO_COMPLETION);
            }

            super.performAction();
            mStartTime = SystemClock.elapsedRealtime() ;
            // Stopping runs asynchronously; the unmute and stop tone below run without waiting for
            // the result.
            CameraService.stopRecording(StopCaptureOnEntry.this);
            muteNotifications(false);

            ShutterToneSetting toneSetting = CameraApp.getInstance().getSettings().getShutterToneSetting();
            // The stop tone plays only when the tone setting is on and the setting has at least
            // one supported value.
            boolean playTone = toneSetting.getValue().booleanValue() && toneSetting.getSupportedValues().size() > 0;

            if (playTone) {
                File f = new File(VIDEO_RECORDING_TONE);
                if (f.exists()) {
                    CameraService.playTone(Uri.fromFile(f), null, null);
                }
            }
        }

        /** RecorderCallbackListener implementation */
        @Override
        public void onComplete(Long time) {
            // The end time completes mRecordingTime, so the duration read next covers the whole
            // recording.
            mRecordingTime.setEndTime(time);
            Long videoDuration = mRecordingTime.getVideoDuration();

            postVideoAnalysis();
            CaptureRecord captureRecord;
            try {
                // If the record is gone, the output descriptor is closed and ERROR is sent for
                // this state, skipping the save and the record removal below.
                captureRecord = VideoCameraActions.this.getCaptureRecord();
            } catch (NoSuchElementException nse) {
                Log.e(VideoCameraActions.TAG, nse.getMessage());
                closeFileDescriptor();
                sendMessage(IState.EVENTS.ERROR, mState);
                return;
            }

            // Save time is measured from the stop request: a stop at 10000 ms completing at 10350
            // ms stores 350.
            captureRecord.mMetaData.putLong(CaptureRecord.SAVE_TIME, SystemClock.elapsedRealtime() - mStartTime);
            captureRecord.mMetaData.putLong(CaptureRecord.DURATION, videoDuration);

            if (!mCurrentStorageUnmounted) {
                // In service mode nothing is written to MediaStore here. The descriptor is closed
                // and VID_REVIEW state data gets the intent output Uri, or the recorded file's
                // name when there is none, with the MIME type.
                if (mServiceMode) {
                    mVideoContentValues.put(Video.Media.DURATION, videoDuration);
                    closeFileDescriptor();
                    States.VID_REVIEW.setStateData(new MediaFileInfo(
                            mExtraOutput == null ? mData.getFilename() : mExtraOutput, mMimeType));
                } else {
                    File file = new File(mData.getFilename().getPath());
                    // A file that exists and has a positive duration gets size and duration and is
                    // added to MediaStore asynchronously; otherwise it is deleted on a background
                    // thread.
                    if (file.exists() && videoDuration > 0) {
                        mVideoContentValues.put(Video.Media.SIZE, file.length());
                        mVideoContentValues.put(Video.Media.DURATION, videoDuration);
                        CameraApp.getInstance().getSaveHelper()
                                .updateMediaStoreAsync(mCaptureSeqId, captureRecord.mFileLocation,
                                        mVideoContentValues);
                    } else {
                        new removeVideoFileTask(mData.getFilename().getPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                }

                // Analytics are logged only when storage was still mounted.
                logPostCapture(captureRecord);
            } else {
                // With storage unmounted nothing is saved: a toast is shown, the flag is cleared
                // for the next recording, and ERROR is added to the existing state data.
                sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_access_sd_fail);
                closeFileDescriptor();
                mCurrentStorageUnmounted = false;

                Bundle data = (Bundle) mState.getStateData();
                if (null == data) {
                    data = new Bundle();
                }
                data.putBoolean(ERROR, true);
                mState.setStateData(data);
            }

            // The video record is removed and the snapshot count reset in both storage cases
            // before RECORDING_STOPPED is sent.
            mCameraFSM.getFsmData().removeCaptureRecord(mCaptureSeqId);

            mSnapshotCount = 0;

            sendMessage(IState.EVENTS.RECORDING_STOPPED);
        }

        /** RecorderCallbackListener implementation */
        @Override
        public void onError(Exception e) {
            // On a failed stop the descriptor is closed, the record removed, the state marked with
            // ERROR and the partial file deleted in the background.
            closeFileDescriptor();

            mCameraFSM.getFsmData().removeCaptureRecord(mCaptureSeqId);
            mSnapshotCount = 0;

            Bundle data = new Bundle();
            data.putBoolean(ERROR, true);
            mState.setStateData(data);

            sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_cant_capture_generic);
            new removeVideoFileTask(mData.getFilename().getPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // A RuntimeException sends RECORDING_ERROR; any other exception sends ERROR with this
            // state.
            if (e instanceof RuntimeException) {
                sendMessage(IState.EVENTS.RECORDING_ERROR);
            } else {
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        }

        /**
         * Adds the recorded file's name and duration to this state's existing data, creating a
         * bundle if there is none.
         */
        private void postVideoAnalysis() {
            Bundle stateData = (Bundle) mState.getStateData();
            if (stateData == null) {
                stateData = new Bundle();
            }
            stateData
                    .putString("Recent Video File",
                            new File(mData.getFilename().toString()).getName());
            stateData.putLong("Recent Video File Duration",
                    mRecordingTime.getVideoDuration());
            mState.setStateData(stateData);
        }
    }

    protected static class StopCaptureOnExit extends CameraStateOnExitCallback {
        public StopCaptureOnExit(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            // Gives back the audio focus that StartCaptureOnEntry requested.
            requestAudioFocus(false);

            // The video completion KPI record is ended whenever KPI is on.
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.VIDEO_COMPLETION);
            }
        }
    }

    protected class ClearParametersOnEntry extends ModeSetupOnEntry {
        public ClearParametersOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            int preMode = NOT_SET;
            Bundle bundle = (Bundle) States.MODE_SETUP.getStateData();
            if (bundle != null) {
                preMode = bundle.getInt("premode", NOT_SET);
            }
            int mode = CameraApp.getInstance().getSettings().getModeSetting().getValue();

            // As in SetParametersOnEntry, modes are set before the base setup runs.
            setModes(mode, preMode);
            super.performAction();
        }

        @Override
        protected void onSetupSettings() {
            try {
                // An InitException sends ERROR for this state.
                unsetVideoParameters();
            } catch (InitException e) {
                sendMessage(IState.EVENTS.ERROR, mState);
            }
        }

        @Override
        protected void onSetupComplete() {
            sendMessage(IState.EVENTS.POSTCAPTURE_CLEANUP_COMPLETE);
        }

        @Override
        protected void onSetupError() {
            sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    protected class SnapshotOnEntry extends CaptureOnEntry {

        /**
         * Record for the snapshot now being taken, returned to the base class through
         * getCaptureRecord.
         */
        private CaptureRecord mCaptureRecord;

        public SnapshotOnEntry(CameraFSM fsm, States state) {
            super(fsm, state, VideoCameraActions.this);
        }

        @Override
        public boolean isSetParamsNeeded() {
            // Always true, so the base capture writes parameters before each snapshot.
            return true;
        }

        @Override
        protected CaptureRecord getCaptureRecord() {
            return mCaptureRecord;
        }

        @Override
        public void performAction() {
            // A new record with session id 1 is filled in and added to the FSM data before the
            // base capture starts, so the JPEG callback can find and remove it.
            mCaptureRecord = getNewCaptureRecord(1);
            mCaptureRecord.populateCaptureRecord();
            mCameraFSM.getFsmData().addCaptureRecord(mCaptureRecord);

            mSnapshotCount++;
            super.performAction();
        }

        protected CaptureRecord getNewCaptureRecord(int sessionId) {
            // Snapshot record created with the base flag false, reporting VIDEO_SNAPSHOT as its
            // shot type.
            return new CaptureRecordDefault(sessionId, false, mCameraFSM, VideoCameraActions.this) {

                @Override
                protected ShotType getShotType() {
                    return ShotType.VIDEO_SNAPSHOT;
                }

                /** Saves the snapshot JPEG data. */
                @Override
                protected void onJpegCallback(ByteBuffer data) {
                    if (Util.DEBUG) {
                        Log.d(VideoCameraActions.TAG, "JPEG callback data: " + data);
                        Log.d(VideoCameraActions.TAG, this.toString());
                    }

                    try {
                        // The record is removed first; if it was never queued, ERROR is sent and
                        // the image is not saved.
                        mCameraFsm.getFsmData().removeCaptureRecord(mSeqId);
                    } catch (NoSuchElementException nse) {
                        Log.w(VideoCameraActions.TAG, "Received JPEG capture without capture record in queue!");
                        mActions.sendMessage(IState.EVENTS.ERROR);
                        return;
                    }

                    boolean hdr = "on".equals(CameraApp.getInstance().getSettings().getHdrSetting().getValue());
                    // A buffer array of length 0 or 1 counts as empty and is only logged; anything
                    // longer is saved with the VIDEO_HDR snap type when HDR is on.
                    if (data.array().length > 1) {
                        mAnalyticsLog = true;
                        CapturedImageMediaData mediaData = new CapturedImageMediaData(
                                data, this, null, hdr ? BgProcessCallbackListener.SnapType.VIDEO_HDR : BgProcessCallbackListener.SnapType.UNKNOWN);
                        CameraApp.getInstance().getSaveHelper().saveImage(mediaData, true);
                    } else {
                        Log.w(VideoCameraActions.TAG, "Capture JPEG is empty!");
                    }
                    // JPEG_COMPLETE is sent whether the image was saved or was empty.
                    mActions.sendMessage(IState.EVENTS.JPEG_COMPLETE);
                }
            };
        }

        @Override
        protected boolean isFastCaptureEnabled() {
            // Fast capture is always turned off for snapshots taken during video.
            return false;
        }
    }

    /**
     * Deletes a recorded file on a background thread; a failed delete is only logged.
     */
    private static class removeVideoFileTask extends AsyncTask<Void, Void, Void> {
        private final String mFile;

        private removeVideoFileTask(String fileName) {
            mFile = fileName;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File file = new File(mFile);
            if (Util.DEBUG) {
                Log.d(TAG, "deleting file: " + mFile);
            }
            if (!file.delete()) {
                Log.w(TAG, "Failed deleting: " + mFile);
            }
            return null;
        }
    }

    protected class RestoreRoiOnEntry extends CameraStateOnEntryCallback implements CameraListener {

        public RestoreRoiOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();

            // If either saved list is non-null both are written back, so a null list sets that
            // setting to null. With no saved areas WRITE_PARAMS_COMPLETE is sent at once without
            // touching the camera.
            if (mStoredMeteringAreas != null || mStoredFocusAreas != null) {

                getMeteringAreasSetting().setValue(mStoredMeteringAreas);
                getFocusAreasSetting().setValue(mStoredFocusAreas);

                // The listener's onComplete or onError sends the FSM event once the parameters are
                // written.
                CameraService.updateParameters(RestoreRoiOnEntry.this, false);
            } else {
                sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
            }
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

    protected class SvcVideoReviewCanceledOnEntry extends CameraStateOnEntryCallback {
        public SvcVideoReviewCanceledOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            // Review data is cleared whether the video is kept or deleted.
            States.VID_REVIEW.setStateData(null);

            // Without an output URI, delete the recorded file
            if (null == mExtraOutput) {
                File file = new File(mData.getFilename().getPath());
                if (!file.delete()) {
                    Log.w(VideoCameraActions.TAG, "Failed to delete video file: " + file);
                }
            }

            // REVIEW_COMPLETE is sent even if deleting the file failed.
            sendMessage(IState.EVENTS.REVIEW_COMPLETE);
        }
    }

    protected class SvcVideoReviewApprovedOnEntry extends CameraStateOnEntryCallback {
        public SvcVideoReviewApprovedOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            // The result returned to the calling app is RESULT_OK in every case.
            Util.ReturnResult result = new Util.ReturnResult();
            States.VID_REVIEW.setStateData(null);

            // Without an output URI, register the recorded file with MediaStore and return its URI
            if (null == mExtraOutput) {
                // Without an output Uri the file is added to MediaStore synchronously, and its Uri
                // is returned with read permission granted; with an output Uri no result data is
                // set.
                Uri uri = CameraApp
                        .getInstance()
                        .getSaveHelper()
                        .updateMediaStoreSync(mCaptureSeqId, mData.getFilename(), mVideoContentValues);

                Intent resultIntent = new Intent();
                resultIntent.setData(uri);
                resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                result.setResultData(resultIntent);
            }
            result.setResult(Activity.RESULT_OK);

            // The return result is stored before REVIEW_COMPLETE is sent.
            CameraApp.getInstance().setReturnResult(result);
            sendMessage(IState.EVENTS.REVIEW_COMPLETE);
        }
    }

}
