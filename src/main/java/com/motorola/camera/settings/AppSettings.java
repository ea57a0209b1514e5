/*
 * Keeps one registry of the app's camera setting objects, keyed by the SETTING enum, and runs them
 * as a group in registration order: it loads their persisted values, reads them from
 * Camera.Parameters, writes them back, and runs per-camera setup. Construction registers the
 * initial instances and then brings the stored preferences up to CURRENT_PREFS_VERSION. The three
 * Camera.Parameters methods run only on the thread named CameraHandlerThread.TAG. A mode change
 * swaps which HDR, flash, flash hardware and timer instances sit under their keys, so callers
 * going through get() or the map-backed getters see the instance for the current mode and camera
 * facing. pullSettingsForCheck and checkSettings work as a pair: the first records each setting's
 * check value, and the second later reports every key whose value no longer matches.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Each public field holds one long-lived setting instance. Only the instances placed in mSettings
 * take part in the bulk loops, so a variant that sits outside the map is reached only through its
 * own field until setupForMode puts it in.
 */
public class AppSettings {
    /**
     * Stored under KEY_PREFS_VERSION once validatePrefsVersion runs. Each migration block there is
     * guarded by prefVersion < N, and equal versions skip migration entirely. A new step therefore
     * needs a block with the next N and this constant raised to match; otherwise devices already
     * at this version never run it.
     */
    public static final int CURRENT_PREFS_VERSION = 5;
    /**
     * Key in the app's SharedPreferences for the int that validatePrefsVersion compares against
     * CURRENT_PREFS_VERSION.
     */
    public static final String KEY_PREFS_VERSION = "com.motorola.camera.settings.version";

    private static final String TAG = AppSettings.class.getSimpleName();

    /**
     * Holds the active instance for each key. As a LinkedHashMap it iterates in insertion order,
     * so every bulk loop visits settings in the order the constructor put them. A later put on a
     * key that is already present, as setupForMode does, replaces the instance but keeps the key's
     * original position. get() returns null for keys with no entry.
     */
    private final Map<SETTING, ISetting> mSettings = new LinkedHashMap<SETTING, ISetting>();

    /**
     * Field initializers run before the constructor body, so every instance already exists when
     * the constructor registers them.
     */
    public final CameraFacingSetting mCameraFacingSetting = new CameraFacingSetting();
    public final CaptureIntentSetting mCaptureIntentSetting = new CaptureIntentSetting();
    public final CompositionGuideSetting mCompositionGuideSetting = new CompositionGuideSetting();
    public final DcOffsetAutoSetting mDcOffsetAutoSetting = new DcOffsetAutoSetting();
    public final DcOffsetManualSetting mDcOffsetManualSetting = new DcOffsetManualSetting();
    /**
     * mFlashOffSetting is the FLASH entry at construction. The photo front, photo back, video back
     * (class FlashVideoSetting) and video front instances stay outside the map until setupForMode
     * puts one of them under FLASH for the current mode and facing.
     */
    public final FlashOffSetting mFlashOffSetting = new FlashOffSetting();
    public final FlashPhotoFrontSetting mFlashPhotoFrontSetting = new FlashPhotoFrontSetting();
    public final FlashPhotoBackSetting mFlashPhotoBackSetting = new FlashPhotoBackSetting();
    public final FlashVideoSetting mFlashVideoBackSetting = new FlashVideoSetting();
    public final FlashVideoFrontSetting mFlashVideoFrontSetting = new FlashVideoFrontSetting();
    public final FocusModeSetting mFocusModeSetting = new FocusModeSetting();
    public final FolioSetting mFolioSetting = new FolioSetting();
    public final LocationSetting mLocationSetting = new LocationSetting();
    public final LocationEulaSetting mLocationEulaSetting = new LocationEulaSetting();
    public final LumaAdaptationSetting mLumaAdaptationSetting = new LumaAdaptationSetting();
    /**
     * mHdrOffSetting is the HDR entry at construction and in panorama, slow motion and pro modes.
     * mHdrPhotoSetting and mHdrVideoSetting are swapped in for normal and video modes.
     */
    public final HdrOffSetting mHdrOffSetting = new HdrOffSetting();
    public final HdrPhotoSetting mHdrPhotoSetting = new HdrPhotoSetting();
    public final HdrVideoSetting mHdrVideoSetting = new HdrVideoSetting();
    public final ShutterToneSetting mShutterToneSetting = new ShutterToneSetting();
    public final SlowMotionUiSetting mSlowMotionUiSetting = new SlowMotionUiSetting();
    public final StorageSetting mStorageSetting = new StorageSetting();
    public final TemporalNoiseSetting mTemporalNoiseSetting = new TemporalNoiseSetting();
    public final ZoomSetting mZoomSetting = new ZoomSetting();
    public final RotationSetting mRotationSetting = new RotationSetting();
    public final VideoProfileSetting mVideoProfileSetting = new VideoProfileSetting();
    public final PictureSizeSetting mPictureSizeSetting = new PictureSizeSetting();
    public final PreviewSizeSetting mPreviewSizeSetting = new PreviewSizeSetting();
    public final ThumbnailSizeSetting mThumbnailSizeSetting = new ThumbnailSizeSetting();
    public final VideoSnapshotSetting mVideoSnapshotSetting = new VideoSnapshotSetting();
    public final RecordingHintSetting mRecordingHintSetting = new RecordingHintSetting();
    public final PreviewFpsRangeSetting mPreviewFpsRangeSetting = new PreviewFpsRangeSetting();
    public final ZslMarkerSetting mZslMarkerSetting = new ZslMarkerSetting();
    public final AutoWhiteBalanceLockSetting mAutoWhiteBalanceLockSetting = new AutoWhiteBalanceLockSetting();
    public final AutoExposureLockSetting mAutoExposureLockSetting = new AutoExposureLockSetting();
    public final Mot3ASetting mMot3ASetting = new Mot3ASetting();
    public final MotEnvModeSetting mMotEnvModeSetting = new MotEnvModeSetting();
    public final FirstTimeUseSetting mFirstTimeUseSetting = new FirstTimeUseSetting();
    public final FirstTimeUseTapAnywhereSetting mFirstTimeUseTapAnywhereSetting = new FirstTimeUseTapAnywhereSetting();
    public final InstantOnSetting mInstantOnSetting = new InstantOnSetting();
    public final PreviewFormatSetting mPreviewFormatSetting = new PreviewFormatSetting();
    public final HorizViewAngleSetting mHorizViewAngleSetting = new HorizViewAngleSetting();
    public final VertViewAngleSetting mVertViewAngleSetting = new VertViewAngleSetting();
    public final TouchToFocusSetting mTouchToFocusSetting = new TouchToFocusSetting();
    public final MaxFaceDetectionSetting mMaxFaceDetectionSetting = new MaxFaceDetectionSetting();
    public final FocusAreasSetting mFocusAreasSetting = new FocusAreasSetting();
    public final MeteringAreasSetting mMeteringAreasSetting = new MeteringAreasSetting();
    public final QuickDrawDialogSetting mQuickDrawDialogSetting = new QuickDrawDialogSetting();
    public final QuickDrawSetting mQuickDrawSetting = new QuickDrawSetting();
    public final VideoStabilizationSetting mVideoStabilizationSetting = new VideoStabilizationSetting();
    public final WnrSetting mWnrSetting = new WnrSetting();
    public final PreviewHistSetting mPreviewHistSetting = new PreviewHistSetting();
    public final MotAfPreSnapModeSetting mMotAfPreSnapModeSetting = new MotAfPreSnapModeSetting();
    public final LogAecSetting mLogAecSetting = new LogAecSetting();
    public final LogAfSetting mLogAfSetting = new LogAfSetting();
    public final LogAwbSetting mLogAwbSetting = new LogAwbSetting();
    public final QcZslSetting mQcZslSetting = new QcZslSetting();
    public final RecMultiShotModeSetting mRecMultiShotModeSetting = new RecMultiShotModeSetting();
    public final SceneModeSetting mSceneModeSetting = new SceneModeSetting();
    public final MotIHdrSetting mMotIHdrSetting = new MotIHdrSetting();
    public final MotIHdrSizeSetting mMotIHdrSizeSetting = new MotIHdrSizeSetting();
    public final MorphoDenoiseSetting mMorphoDenoiseSetting = new MorphoDenoiseSetting();
    public final QcTintlessSetting mQcTintlessSetting = new QcTintlessSetting();
    public final ExposureCompSetting mExposureCompSetting = new ExposureCompSetting();
    public final WhiteBalanceSetting mWhiteBalanceSetting = new WhiteBalanceSetting();
    public final AltmSetting mAltmSetting = new AltmSetting();
    public final AltmStrengthSetting mAltmStrengthSetting = new AltmStrengthSetting();
    public final VideoFlipSetting mVideoFlipSetting = new VideoFlipSetting();
    public final VideoHfrSetting mVideoHfrSetting = new VideoHfrSetting();
    public final VideoHsrSetting mVideoHsrSetting = new VideoHsrSetting();
    public final VideoSizeSetting mVideoSizeSetting = new VideoSizeSetting();
    public final VideoSizeUiSetting mVideoSizeUiSetting = new VideoSizeUiSetting();
    public final VideoUhdDialogSetting mVideoUhdDialogSetting = new VideoUhdDialogSetting();
    public final VisionFwSetting mVisionFwSetting = new VisionFwSetting();
    public final BurstStatusSetting mBurstStatusSetting = new BurstStatusSetting();
    public final BackgroundProcessingSetting mBgProcessSetting = new BackgroundProcessingSetting();
    public final MultiShotRateSetting mMultiShotRateSetting = new MultiShotRateSetting();
    public final AlwaysAwareSupported mAwareSupported = new AlwaysAwareSupported();
    public final AlwaysAwareSetting mAlwaysAwareSetting = new AlwaysAwareSetting();
    public final ExposureWeightSetting mExposureWeightSetting = new ExposureWeightSetting();
    public final MceSetting mMceSetting = new MceSetting();
    public final JustShootReplaceSetting mJSReplaceSetting = new JustShootReplaceSetting();
    public final JustShootVideoSetting mJSVideoSetting = new JustShootVideoSetting();
    public final JustShootAudioSetting mJSAudioSetting = new JustShootAudioSetting();
    public final AuTagSetting mAuTagSetting = new AuTagSetting();
    public final AwbSetting mAwbSetting = new AwbSetting();
    public final AfSetting mAfSetting = new AfSetting();
    public final LensShading mLensShading = new LensShading();
    public final ActionsQdTutorialSetting mActionsQdTutorialSetting = new ActionsQdTutorialSetting();
    public final ResetRoiSetting mResetRoiSetting = new ResetRoiSetting();
    /**
     * These are two separate TimerSetting instances, one for each facing. The back one is
     * registered under TIMER at construction, and setupForMode switches to the front one for
     * normal and pro modes on the front camera; clearCachedSettings sets both to 0.
     */
    public final TimerSetting mTimerBackSetting = new TimerSetting();
    public final TimerSetting mTimerFrontSetting = new TimerSetting();
    public final RingerModeSetting mRingerModeSetting = new RingerModeSetting();
    /**
     * mFlashHwSetting is the FLASH_HW entry at construction. mFlashHwFrontSetting replaces it when
     * setupForMode runs for the front camera in normal, video, slow motion or pro mode.
     */
    public final FlashHwSetting mFlashHwSetting = new FlashHwSetting();
    public final FlashHwFrontSetting mFlashHwFrontSetting = new FlashHwFrontSetting();
    public final FlashSwSetting mFlashSwSetting = new FlashSwSetting();
    public final VfwConfigSetting mVfwConfigSetting = new VfwConfigSetting();
    public final FirstTimeDtfeSetting mFirstTimeDtfeSetting = new FirstTimeDtfeSetting();
    public final HdrFramesSetting mHdrFramesSetting = new HdrFramesSetting();
    public final QCCDSModeSetting mQCCDSModeSetting = new QCCDSModeSetting();
    public final MotSwFlashSetting mMotSwFlashSetting = new MotSwFlashSetting();
    public final MemoryStatsSetting mMemoryStatsSetting = new MemoryStatsSetting();
    public final QcTnrSetting mQcTnrSetting = new QcTnrSetting();
    public final QcVideoTnrSetting mQcVideoTnrSetting = new QcVideoTnrSetting();
    public final SurfaceSizeSetting mSurfaceSizeSetting = new SurfaceSizeSetting();
    public final BrightnessAllowedSetting mBrightnessAllowedSetting = new BrightnessAllowedSetting();
    public final FaceBeautySetting mFaceBeautySetting = new FaceBeautySetting();
    public final FaceBeautyLevelSetting mFaceBeautyLevelSetting = new FaceBeautyLevelSetting();
    public final FaceDetectSetting mFaceDetectSetting = new FaceDetectSetting();
    public final IsoSetting mIsoSetting = new IsoSetting();
    public final RoiLockSetting mRoiLockSetting = new RoiLockSetting();
    public final LuxValueSetting mLuxValueSetting = new LuxValueSetting();
    public final FrontMirrorSetting mFrontMirrorSetting = new FrontMirrorSetting();
    public final CaptureActionSetting mCaptureActionSetting = new CaptureActionSetting();
    public final FirstTimePanoramaUseSetting mFirstTimePanoramaUseSetting = new FirstTimePanoramaUseSetting();
    public final MaxStillFpsSetting mMaxStillFpsSetting = new MaxStillFpsSetting();
    public final ModeSetting mModeSetting = new ModeSetting();
    public final QcManualFocusSetting mQcManualFocusSetting = new QcManualFocusSetting();
    public final QcExposureTimeSetting mQcExposureTimeSetting = new QcExposureTimeSetting();
    public final ShowAllPictureSizesSetting mShowAllPictureSizesSetting = new ShowAllPictureSizesSetting();
    public final AntibandingSetting mAntibandingSetting = new AntibandingSetting();

    /**
     * The order of these puts fixes the order of readPersistedSettings, the camera read, write and
     * setup loops, the check snapshot and both mode notifications. Moving a line changes when that
     * setting is processed relative to the others.
     */
    public AppSettings() {
        mSettings.put(SETTING.ALTM, mAltmSetting);
        mSettings.put(SETTING.ALTM_STRENGTH, mAltmStrengthSetting);
        mSettings.put(SETTING.CAMERA_FACING, mCameraFacingSetting);
        mSettings.put(SETTING.CAPTURE_INTENT, mCaptureIntentSetting);
        mSettings.put(SETTING.DC_OFFSET_AUTO, mDcOffsetAutoSetting);
        mSettings.put(SETTING.DC_OFFSET_MANUAL, mDcOffsetManualSetting);
        mSettings.put(SETTING.FLASH_HW, mFlashHwSetting);
        mSettings.put(SETTING.FLASH_SW, mFlashSwSetting);
        // FLASH starts with the off instance, as do HDR and TIMER with their construction-time
        // instances. They keep these until setupForMode runs, so getFlashSetting returns
        // mFlashOffSetting before any mode is set up.
        mSettings.put(SETTING.FLASH, mFlashOffSetting);
        mSettings.put(SETTING.FOCUS, mFocusModeSetting);
        mSettings.put(SETTING.FOLIO, mFolioSetting);
        mSettings.put(SETTING.GEO_LOCATION, mLocationSetting);
        mSettings.put(SETTING.GEO_LOCATION_EULA, mLocationEulaSetting);
        mSettings.put(SETTING.LUMA_ADAPTATION, mLumaAdaptationSetting);
        mSettings.put(SETTING.MORPHO_DENOISE, mMorphoDenoiseSetting);
        mSettings.put(SETTING.MCE, mMceSetting);
        mSettings.put(SETTING.SHUTTER_TONE, mShutterToneSetting);
        mSettings.put(SETTING.SLOW_MOTION_UI_SIZE, mSlowMotionUiSetting);
        mSettings.put(SETTING.STORAGE, mStorageSetting);
        mSettings.put(SETTING.TEMPORAL_NOISE, mTemporalNoiseSetting);
        mSettings.put(SETTING.ZOOM, mZoomSetting);
        mSettings.put(SETTING.ROTATION, mRotationSetting);
        mSettings.put(SETTING.VIDEO_FLIP, mVideoFlipSetting);
        mSettings.put(SETTING.VIDEO_HFR, mVideoHfrSetting);
        mSettings.put(SETTING.VIDEO_HSR, mVideoHsrSetting);
        mSettings.put(SETTING.VIDEO_PROFILE, mVideoProfileSetting);
        mSettings.put(SETTING.VIDEO_SIZE, mVideoSizeSetting);
        mSettings.put(SETTING.VIDEO_SIZE_UI, mVideoSizeUiSetting);
        mSettings.put(SETTING.VIDEO_SNAPSHOT, mVideoSnapshotSetting);
        mSettings.put(SETTING.MOT_IHDR_SIZES, mMotIHdrSizeSetting);
        mSettings.put(SETTING.VIDEO_UHD_DIALOG, mVideoUhdDialogSetting);
        mSettings.put(SETTING.PICTURE_SIZE, mPictureSizeSetting);
        mSettings.put(SETTING.THUMBNAIL_SIZE, mThumbnailSizeSetting);
        mSettings.put(SETTING.PREVIEW_SIZE, mPreviewSizeSetting);
        mSettings.put(SETTING.RECORDING_HINT, mRecordingHintSetting);
        mSettings.put(SETTING.PREVIEW_FPS_RANGE, mPreviewFpsRangeSetting);
        mSettings.put(SETTING.ZSL_MARKER, mZslMarkerSetting);
        mSettings.put(SETTING.AUTO_WHITE_BALANCE_LOCK, mAutoWhiteBalanceLockSetting);
        mSettings.put(SETTING.AUTO_EXPOSURE_LOCK, mAutoExposureLockSetting);
        mSettings.put(SETTING.MOT_ENV_MODE, mMotEnvModeSetting);
        mSettings.put(SETTING.FIRST_TIME_USE, mFirstTimeUseSetting);
        mSettings.put(SETTING.FIRST_TIME_USE_ANYWHERE, mFirstTimeUseTapAnywhereSetting);
        mSettings.put(SETTING.ALWAYS_AWARE_SUPPORTED, mAwareSupported);
        mSettings.put(SETTING.ALWAYS_AWARE, mAlwaysAwareSetting);
        mSettings.put(SETTING.INSTANT_ON, mInstantOnSetting);
        mSettings.put(SETTING.PREVIEW_FORMAT, mPreviewFormatSetting);
        mSettings.put(SETTING.HORIZ_VIEW_ANGLE, mHorizViewAngleSetting);
        mSettings.put(SETTING.VERT_VIEW_ANGLE, mVertViewAngleSetting);
        mSettings.put(SETTING.MOT_3A, mMot3ASetting);
        mSettings.put(SETTING.TOUCH_TO_FOCUS, mTouchToFocusSetting);
        mSettings.put(SETTING.MAX_FACE_DETECTION, mMaxFaceDetectionSetting);
        mSettings.put(SETTING.FOCUS_AREAS, mFocusAreasSetting);
        mSettings.put(SETTING.METERING_AREAS, mMeteringAreasSetting);
        mSettings.put(SETTING.QUICK_DRAW_DIALOG,mQuickDrawDialogSetting);
        mSettings.put(SETTING.QUICK_DRAW,mQuickDrawSetting);
        mSettings.put(SETTING.VIDEO_STABILIZATION,mVideoStabilizationSetting);
        mSettings.put(SETTING.WNR, mWnrSetting);
        mSettings.put(SETTING.PREVIEW_HIST, mPreviewHistSetting);
        mSettings.put(SETTING.MOT_AF_PRESNAP_MODE, mMotAfPreSnapModeSetting);
        mSettings.put(SETTING.DBG_LOG_AEC, mLogAecSetting);
        mSettings.put(SETTING.DBG_LOG_AF, mLogAfSetting);
        mSettings.put(SETTING.DBG_LOG_AWB, mLogAwbSetting);
        mSettings.put(SETTING.QC_ZSL, mQcZslSetting);
        mSettings.put(SETTING.REC_MULTI_SHOT_MODE, mRecMultiShotModeSetting);
        mSettings.put(SETTING.SCENE_MODE, mSceneModeSetting);
        mSettings.put(SETTING.MOT_IHDR, mMotIHdrSetting);
        mSettings.put(SETTING.QC_TINTLESS, mQcTintlessSetting);
        mSettings.put(SETTING.VISIONFW, mVisionFwSetting);
        mSettings.put(SETTING.BURST_STATUS, mBurstStatusSetting);
        mSettings.put(SETTING.BACKGROUND_PROCESSING, mBgProcessSetting);
        mSettings.put(SETTING.MULTI_SHOT_RATE, mMultiShotRateSetting);
        mSettings.put(SETTING.EXPOSURE_WEIGHT, mExposureWeightSetting);
        mSettings.put(SETTING.JUST_SHOOT_REPLACE, mJSReplaceSetting);
        mSettings.put(SETTING.JUST_SHOOT_VIDEO, mJSVideoSetting);
        mSettings.put(SETTING.JUST_SHOOT_AUDIO, mJSAudioSetting);
        mSettings.put(SETTING.RESET_ROI_SETTING, mResetRoiSetting);
        mSettings.put(SETTING.QC_TNR, mQcTnrSetting);
        mSettings.put(SETTING.QC_VIDEO_TNR, mQcVideoTnrSetting);
        mSettings.put(SETTING.COMPOSITION_GUIDE, mCompositionGuideSetting);

        mSettings.put(SETTING.LUX, mLuxValueSetting);
        mSettings.put(SETTING.FRONT_MIRROR, mFrontMirrorSetting);
        mSettings.put(SETTING.CAPTURE_ACTION, mCaptureActionSetting);
        mSettings.put(SETTING.FIRST_TIME_PANORAMA_USE, mFirstTimePanoramaUseSetting);
        mSettings.put(SETTING.ISO, mIsoSetting);
        mSettings.put(SETTING.WHITE_BALANCE, mWhiteBalanceSetting);
        mSettings.put(SETTING.EXPOSURE_COMPENSATION, mExposureCompSetting);
        mSettings.put(SETTING.ACTIONS_QD_TUTORIAL, mActionsQdTutorialSetting);
        // HDR starts with mHdrOffSetting, so before any setupForMode call getHdrSetting returns
        // the off instance.
        mSettings.put(SETTING.HDR, mHdrOffSetting);
        mSettings.put(SETTING.AU_TAG, mAuTagSetting);
        mSettings.put(SETTING.AWB_SETTING, mAwbSetting);
        mSettings.put(SETTING.AF_SETTING, mAfSetting);
        mSettings.put(SETTING.LENS_SHADING, mLensShading);
        mSettings.put(SETTING.TIMER, mTimerBackSetting);
        mSettings.put(SETTING.RINGER_MODE, mRingerModeSetting);
        mSettings.put(SETTING.VFW_CONFIG, mVfwConfigSetting);
        mSettings.put(SETTING.FIRST_TIME_DTFE_USE, mFirstTimeDtfeSetting);
        mSettings.put(SETTING.HDR_FRAMES, mHdrFramesSetting);
        mSettings.put(SETTING.QC_CDS, mQCCDSModeSetting);
        mSettings.put(SETTING.MOT_SW_FLASH, mMotSwFlashSetting);
        mSettings.put(SETTING.MEMORY_STATS, mMemoryStatsSetting);
        // QC_TNR and QC_VIDEO_TNR were already put with these same instances above. Putting them
        // again leaves both the map contents and the iteration order unchanged.
        mSettings.put(SETTING.QC_TNR, mQcTnrSetting);
        mSettings.put(SETTING.QC_VIDEO_TNR, mQcVideoTnrSetting);
        mSettings.put(SETTING.SURFACE_SIZE, mSurfaceSizeSetting);
        mSettings.put(SETTING.BRIGHTNESS_ALLOWED, mBrightnessAllowedSetting);
        mSettings.put(SETTING.FACE_BEAUTY, mFaceBeautySetting);
        mSettings.put(SETTING.FACE_BEAUTY_LEVEL, mFaceBeautyLevelSetting);
        mSettings.put(SETTING.FACE_DETECT, mFaceDetectSetting);
        mSettings.put(SETTING.DTFE_ROI_LOCK, mRoiLockSetting);
        mSettings.put(SETTING.MODE, mModeSetting);
        mSettings.put(SETTING.MANUAL_FOCUS, mQcManualFocusSetting);
        mSettings.put(SETTING.EXPOSURE_TIME, mQcExposureTimeSetting);
        mSettings.put(SETTING.MAX_STILL_FPS, mMaxStillFpsSetting);
        mSettings.put(SETTING.SHOW_ALL_PICTURE_SIZES, mShowAllPictureSizesSetting);
        mSettings.put(SETTING.ANTIBANDING, mAntibandingSetting);

        // This runs last, after every put. It reads the app preferences through
        // CameraApp.getInstance(), so the application instance must exist before AppSettings is
        // constructed. It only removes keys and rewrites the version; values reach the settings
        // only when readPersistedSettings is called.
        validatePrefsVersion();
    }

    /**
     * Get the settings instance for the given setting.
     *
     * @param setting to get
     * @return the ISetting instance corresponding to the given key.
     */
    public synchronized ISetting get(SETTING setting) {
        // This takes the same lock as the bulk loops. It returns null for any key with no
        // registered instance. For FLASH, FLASH_HW, HDR and TIMER the result depends on the last
        // setupForMode call.
        return mSettings.get(setting);
    }

    /**
     * Lets each registered setting's persist behaviour load its stored value. Only instances
     * currently in mSettings are visited, so flash, HDR and timer variants that are swapped out
     * are skipped here; setupForMode reads the flash and HDR instances it swaps in.
     */
    public synchronized void readPersistedSettings() {
        if (Util.DEBUG) Log.d(TAG, "readPersistedSettings start");
        for (ISetting setting : mSettings.values()) {
            setting.getPersistBehavior().performRead(setting);
        }
        if (Util.DEBUG) Log.d(TAG, "readPersistedSettings stop");
    }

    public synchronized void readParametersIntoSettings(Camera.Parameters params, int cameraId) throws IllegalAccessException {
        // Compares the current thread's name with CameraHandlerThread.TAG. A thread carrying that
        // name passes; any other thread gets an IllegalAccessException before any setting is
        // touched, and that exception reaches the caller.
        if (!CameraHandlerThread.TAG.equals(Thread.currentThread().getName())) {
            throw new IllegalAccessException("Invalid thread access of Camera Parameters");
        }
        if (Util.DEBUG) Log.d(TAG, "readParametersIntoSettings start");
        // The try wraps the whole loop. An IllegalAccessException from one setting stops the loop,
        // so the remaining settings are not read; the error is only logged and the method returns
        // normally.
        try {
            for (ISetting setting : mSettings.values()) {
                setting.getCameraBehavior().performCameraRead(params, cameraId);
            }

            // This debug dump walks every enum constant by ordinal, not just the registered keys.
            // Constants without an instance therefore log "UNDEFINED SETTING"; for example, i = 0
            // resolves to ACTIONS_QD_TUTORIAL through SETTING.getSetting.
            if (Util.DEBUG) {
                SETTING s;
                for (int i = 0; i < SETTING.values().length; i++) {
                    s = SETTING.getSetting(i);
                    // get() is synchronized on the same object, but Java monitors are reentrant,
                    // so calling it while this method holds the lock does not block.
                    ISetting set = get(s);
                    Log.d(TAG, set == null ? s + " -> UNDEFINED SETTING" : set.toString());
                }
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Unable to read camera parameters", e);
        }
        if (Util.DEBUG) Log.d(TAG, "readParametersIntoSettings stop");
    }

    /**
     * Hands params and cameraId to each registered setting's camera write, in registration order.
     * It follows the same thread rule as readParametersIntoSettings, and an IllegalAccessException
     * from one setting likewise skips all later ones and is only logged.
     */
    public synchronized void writeSettingsIntoParameters(Camera.Parameters params, int cameraId) throws IllegalAccessException {
        if (!CameraHandlerThread.TAG.equals(Thread.currentThread().getName())) {
            throw new IllegalAccessException("Invalid thread access of Camera Parameters");
        }
        if (Util.DEBUG) Log.d(TAG, "writeSettingsIntoParameters start");
        try {
            for (ISetting setting : mSettings.values()) {
                setting.getCameraBehavior().performCameraWrite(params, cameraId);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Unable to write camera parameters", e);
        }
        if (Util.DEBUG) Log.d(TAG, "writeSettingsIntoParameters stop");
    }

    /**
     * Runs each registered setting's camera setup against params for cameraId. The thread check
     * and the behaviour of stopping at the first setting exception are the same as in the read and
     * write methods.
     */
    public synchronized void setupForCamera(Camera.Parameters params, int cameraId) throws IllegalAccessException {
        if (!CameraHandlerThread.TAG.equals(Thread.currentThread().getName())) {
            throw new IllegalAccessException("Invalid thread access of Camera Parameters");
        }
        if (Util.DEBUG) Log.d(TAG, "setupForCamera start");
        try {
        for (ISetting setting : mSettings.values()) {
            setting.getCameraBehavior().performCameraSetup(params, cameraId);
        }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Unable to setup camera parameters", e);
        }
        if (Util.DEBUG) Log.d(TAG, "setupForCamera stop");
    }

    /**
     * Records each registered setting's check value, keyed by setting.getKey() rather than by the
     * map key. Take this snapshot before a parameter write and pass it to checkSettings
     * afterwards. HashMap accepts null values, so a null check value is stored as null.
     */
    public synchronized Map<SETTING, String> pullSettingsForCheck() {
        if (Util.VERBOSE) Log.v(TAG, "storeSettingsForCheck start");
        Map<SETTING, String> map = new HashMap<SETTING, String>();
        for (ISetting setting : mSettings.values()) {
            SETTING key = setting.getKey();
            String value = setting.getCheckValue();
            // If two registered instances returned the same getKey(), the later one in
            // registration order would overwrite the earlier one's value in this map.
            map.put(key, value);
            if (Util.VERBOSE) Log.v(TAG, key + " : " + value);
        }
        if (Util.VERBOSE) Log.v(TAG, "storeSettingsForCheck stop");
        return map;
    }

    /**
     * Compares each registered setting's current check value with origMap and returns the keys
     * that differ. Each mismatch is logged at warn level whatever the debug flags are, and an
     * empty set means every value matched.
     */
    public synchronized Set<SETTING> checkSettings(Map<SETTING, String> origMap) {
        Set<SETTING> failedSet = new HashSet<SETTING>();
        for (ISetting setting : mSettings.values()) {
            SETTING key = setting.getKey();
            // origMap.get returns null both for a key that is absent and for one recorded with a
            // null value, so the two cases are handled the same way.
            String before = origMap.get(key);
            String after = setting.getCheckValue();
            // Together these clauses mean "not equal, with two nulls counted as equal". For
            // example, before "auto" and after "off" fails; null and null passes; null and "on"
            // fails, as does "on" and null.
            if ((before == null && after != null) || (before != null && after == null) ||
                    (before != null && !before.equals(after))) {
                failedSet.add(key);
                Log.w(TAG, "Setting failed to set: " + key);
                Log.w(TAG, "Before write: " + before + ", after: " + after);
            } else {
                if (Util.VERBOSE) Log.v(TAG, "Setting checked: " + key + " = " + after);
            }
        }
        return failedSet;
    }

    /**
     * Called once, from the constructor. It compares the stored version with CURRENT_PREFS_VERSION
     * and, when they differ, removes keys written by older versions.
     */
    private synchronized void validatePrefsVersion() {
        SharedPreferences pref = CameraApp.getInstance().getPreferences();

        int prefVersion;
        // SharedPreferences.getInt throws ClassCastException when the key holds a non-int value.
        // Any exception is treated like a missing key, giving -1, so every migration block runs.
        try {
            prefVersion = pref.getInt(AppSettings.KEY_PREFS_VERSION, -1);
        } catch (Exception ex) {
            if (Util.DEBUG) Log.e(TAG, "unable to acquire local preference version" + ex);
            prefVersion = -1;
        }

        if (Util.DEBUG) Log.d(TAG, "preference version: " + prefVersion);

        // A stored version above CURRENT_PREFS_VERSION fails every < test below, so nothing is
        // removed, yet the stored version is still rewritten down to CURRENT_PREFS_VERSION.
        if (prefVersion != CURRENT_PREFS_VERSION) {
            // migrate settings or clear out invalid data
            SharedPreferences.Editor editor = pref.edit();
            // The blocks are cumulative rather than else-if. A stored version of 2 runs the <3, <4
            // and <5 blocks, while -1 (missing or unreadable) runs all six.
            if (prefVersion < 0) {
                // These keys are built from the class's canonical name plus a suffix. Renaming or
                // moving the class changes the strings, and these removals would then target
                // different keys.
                editor.remove(PictureSizeSetting.class.getCanonicalName() + ".0.standard");
                editor.remove(PictureSizeSetting.class.getCanonicalName() + ".0.widescreen");
                editor.remove(PictureSizeSetting.class.getCanonicalName() + ".1.standard");
                editor.remove(PictureSizeSetting.class.getCanonicalName() + ".1.widescreen");
                editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".0.standard");
                editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".0.widescreen");
                editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".1.standard");
                editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".1.widescreen");
            }
            if (prefVersion < 1) {
                // This uses a literal key string rather than a class's canonical name, so it stays
                // the same whatever classes exist.
                editor.remove("com.motorola.camera.settings.AwareSetting");
            }
            if (prefVersion < 2) {
                // The int is appended by string concatenation, giving keys that end in ".0" and
                // ".1".
                editor.remove("com.motorola.camera.settings.AlwaysAwareSupported." + 0);
                editor.remove("com.motorola.camera.settings.AlwaysAwareSupported." + 1);
            }
            if (prefVersion < 3) {
                // These are the same preview-size keys as in the <0 block. A stored version of 0,
                // 1 or 2 reaches only this block, while -1 removes them twice, which has no
                // further effect.
                editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".0.standard");
                editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".0.widescreen");
                editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".1.standard");
                editor.remove(PreviewSizeSetting.class.getCanonicalName() + ".1.widescreen");
            }
            if (prefVersion < 4) {
                editor.remove(CaptureActionSetting.class.getCanonicalName());
                editor.remove(FrontMirrorSetting.class.getCanonicalName());
            }
            if (prefVersion < 5) {
                editor.remove(FaceBeautySetting.class.getCanonicalName());
            }

            // write new version
            editor.putInt(AppSettings.KEY_PREFS_VERSION, CURRENT_PREFS_VERSION);
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            // Reads of the same SharedPreferences made right after this therefore already see the
            // removals and the new version.
            editor.apply();
        }
    }

    /**
     * Swaps in the per-mode instances, loads the current flash and HDR values, and then sends
     * onPreModeChange to every registered setting. Its counterpart postModeChange sends
     * onPostModeChange with the same arguments.
     */
    public void setupForMode(int mode, int preMode) {
        if (Util.DEBUG) Log.d(TAG, "setupForMode mode:" + mode + " preMode:" + preMode);

        CameraApp app = CameraApp.getInstance();
        // The id comes from the facing at call time. The same facing drives the choices in the
        // switch, and this id is passed to every onPreModeChange call.
        int cameraId = getCameraFacingSetting().isBackCamera() ?
            app.getBackCameraId() : app.getFrontCameraId();

        // Swap in the HDR, flash and timer instances that belong to the new mode
        switch (mode) {
            // Normal mode uses the photo HDR together with the flash, flash hardware and timer
            // instances for the current facing. For example, on the front camera FLASH becomes
            // mFlashPhotoFrontSetting, FLASH_HW becomes mFlashHwFrontSetting and TIMER becomes
            // mTimerFrontSetting.
            case ModeSetting.MODE_NORMAL:
                mSettings.put(SETTING.HDR, mHdrPhotoSetting);
                if (getCameraFacingSetting().isBackCamera()) {
                    mSettings.put(SETTING.FLASH, mFlashPhotoBackSetting);
                    mSettings.put(SETTING.FLASH_HW, mFlashHwSetting);
                    mSettings.put(SETTING.TIMER, mTimerBackSetting);
                } else {
                    mSettings.put(SETTING.FLASH, mFlashPhotoFrontSetting);
                    mSettings.put(SETTING.FLASH_HW, mFlashHwFrontSetting);
                    mSettings.put(SETTING.TIMER, mTimerFrontSetting);
                }
                break;
            // Video mode swaps HDR, FLASH and FLASH_HW but leaves TIMER as the previous mode
            // registered it.
            case ModeSetting.MODE_VIDEO:
                mSettings.put(SETTING.HDR, mHdrVideoSetting);
                if (getCameraFacingSetting().isBackCamera()) {
                    mSettings.put(SETTING.FLASH, mFlashVideoBackSetting);
                    mSettings.put(SETTING.FLASH_HW, mFlashHwSetting);
                } else {
                    mSettings.put(SETTING.FLASH, mFlashVideoFrontSetting);
                    mSettings.put(SETTING.FLASH_HW, mFlashHwFrontSetting);
                }
                break;
            // Panorama uses the off instances for HDR and FLASH and leaves FLASH_HW and TIMER
            // untouched. A mode value matching no case changes nothing, and the reads below then
            // run on whatever is already registered.
            case ModeSetting.MODE_PANORAMA:
                mSettings.put(SETTING.HDR, mHdrOffSetting);
                mSettings.put(SETTING.FLASH, mFlashOffSetting);
                break;
            // Slow motion pairs HDR off with the same video flash and flash hardware instances as
            // video mode, and it also leaves TIMER unchanged.
            case ModeSetting.MODE_SLOW_MOTION:
                mSettings.put(SETTING.HDR, mHdrOffSetting);
                if (getCameraFacingSetting().isBackCamera()) {
                    mSettings.put(SETTING.FLASH, mFlashVideoBackSetting);
                    mSettings.put(SETTING.FLASH_HW, mFlashHwSetting);
                } else {
                    mSettings.put(SETTING.FLASH, mFlashVideoFrontSetting);
                    mSettings.put(SETTING.FLASH_HW, mFlashHwFrontSetting);
                }
                break;
            // Pro mode registers the same flash, flash hardware and timer instances as normal
            // mode, but with HDR off.
            case ModeSetting.MODE_PRO:
                mSettings.put(SETTING.HDR, mHdrOffSetting);
                if (getCameraFacingSetting().isBackCamera()) {
                    mSettings.put(SETTING.FLASH, mFlashPhotoBackSetting);
                    mSettings.put(SETTING.FLASH_HW, mFlashHwSetting);
                    mSettings.put(SETTING.TIMER, mTimerBackSetting);
                } else {
                    mSettings.put(SETTING.FLASH, mFlashPhotoFrontSetting);
                    mSettings.put(SETTING.FLASH_HW, mFlashHwFrontSetting);
                    mSettings.put(SETTING.TIMER, mTimerFrontSetting);
                }
                break;
        }

        //Read the current value from the camera hardware and load the correct settings
        ISetting[] settingToUpdate = {getFlashSetting(), getHdrSetting()};
        for (ISetting s : settingToUpdate) {
            // The try sits inside the loop, so an IllegalAccessException from the flash instance
            // still lets the HDR instance be read. It does, however, skip that instance's
            // persisted read, and the exception is dropped without logging.
            try {
                // Passes null in place of Camera.Parameters, so how this read behaves without
                // parameters is up to each setting. The camera id is the same one computed into
                // cameraId above.
                s.getCameraBehavior().performCameraRead(null,
                        getCameraFacingSetting().isBackCamera()
                                ? CameraApp.getInstance().getBackCameraId() :
                                CameraApp.getInstance().getFrontCameraId());
                s.getPersistBehavior().performRead(s);
            } catch (IllegalAccessException e) {
                // ignored
            }
        }

        //Finish by notifying all settings of the mode change
        for (ISetting setting : mSettings.values()) {
            // Every instance registered at this point is notified, in registration order,
            // including instances the switch left alone. Instances that were swapped out receive
            // no call.
            setting.onPreModeChange(mode, preMode, cameraId);
        }
    }

    /**
     * Sends onPostModeChange to every instance registered at call time, with the same mode and
     * preMode values setupForMode takes. It swaps nothing, so the instances notified are the ones
     * the last setupForMode left in place.
     */
    public void postModeChange(int mode, int preMode) {
        if (Util.DEBUG) Log.d(TAG, "postModeChange mode:" + mode + " preMode:" + preMode);

        CameraApp app = CameraApp.getInstance();
        // Recomputed from the current facing, so a facing change made after setupForMode gives a
        // different id here.
        int cameraId = getCameraFacingSetting().isBackCamera() ?
            app.getBackCameraId() : app.getFrontCameraId();

        //Finish by notifying all settings of the mode change
        for (ISetting setting : mSettings.values()) {
            setting.onPostModeChange(mode, preMode, cameraId);
        }
    }

    /**
     * Clear the cached value for some settings that need to be set on all starts and not restored
     */
    public void clearCachedSettings() {
        // MODE_NORMAL is the mode for which setupForMode selects the photo HDR, flash and timer
        // instances.
        mModeSetting.setValue(ModeSetting.MODE_NORMAL);
        // Setting the mode value and resetting the facing do not run setupForMode here. The
        // instances registered in mSettings stay as the last setupForMode chose them until it is
        // called again.
        mCameraFacingSetting.reset();
        // Both timers are zeroed whichever one is currently registered under TIMER.
        mTimerBackSetting.setValue(0);
        mTimerFrontSetting.setValue(0);
        // Only the two video flash instances return to their defaults; the photo and off flash
        // instances keep their values.
        mFlashVideoBackSetting.setValue(mFlashVideoBackSetting.getDefaultValue());
        mFlashVideoFrontSetting.setValue(mFlashVideoFrontSetting.getDefaultValue());
    }

    /**
     * Represents all available settings.
     */
    public enum SETTING {
        /**
         * Ordinals follow declaration order, which is not entirely alphabetical. getSetting(int)
         * and the debug dump depend on ordinals, so inserting or moving a constant shifts the id
         * of every constant after it.
         */
        ACTIONS_QD_TUTORIAL,
        AF_SETTING,
        ALTM,
        ALTM_STRENGTH,
        ALWAYS_AWARE,
        ALWAYS_AWARE_SUPPORTED,
        ANTIBANDING,
        AUTO_EXPOSURE_LOCK,
        AUTO_WHITE_BALANCE_LOCK,
        AU_TAG,
        AWB_SETTING,
        BACKGROUND_PROCESSING,
        BRIGHTNESS_ALLOWED,
        BURST_STATUS,
        CAMERA_FACING,
        CAPTURE_INTENT,
        COMPOSITION_GUIDE,
        DBG_LOG_AEC,
        DBG_LOG_AF,
        DBG_LOG_AWB,
        DC_OFFSET_AUTO,
        DC_OFFSET_MANUAL,
        DTFE_ROI_LOCK,
        EXPOSURE_COMPENSATION,
        EXPOSURE_WEIGHT,
        FACE_BEAUTY,
        FACE_BEAUTY_LEVEL,
        FACE_DETECT,
        FIRST_TIME_DTFE_USE,
        FIRST_TIME_PANORAMA_USE,
        FIRST_TIME_USE,
        FIRST_TIME_USE_ANYWHERE,
        FLASH,
        FLASH_HW,
        FLASH_SW,
        FOCUS,
        FOCUS_AREAS,
        FOLIO,
        FRONT_MIRROR,
        GEO_LOCATION,
        GEO_LOCATION_EULA,
        HDR,
        HDR_FRAMES,
        HORIZ_VIEW_ANGLE,
        INSTANT_ON,
        ISO,
        JUST_SHOOT_AUDIO,
        JUST_SHOOT_REPLACE,
        JUST_SHOOT_VIDEO,
        LENS_SHADING,
        LUMA_ADAPTATION,
        LUX,
        MAX_FACE_DETECTION,
        MAX_STILL_FPS,
        MCE,
        MEMORY_STATS,
        METERING_AREAS,
        MODE,
        MORPHO_DENOISE,
        MOT_3A,
        MOT_AF_PRESNAP_MODE,
        MOT_ENV_MODE,
        MOT_IHDR,
        MOT_IHDR_SIZES,
        MOT_SW_FLASH,
        MULTI_SHOT_RATE,
        PICTURE_SIZE,
        PREVIEW_FORMAT,
        PREVIEW_FPS_RANGE,
        PREVIEW_HIST,
        PREVIEW_SIZE,
        SHOW_ALL_PICTURE_SIZES,
        QC_CDS,
        QC_TINTLESS,
        QC_TNR,
        QC_VIDEO_TNR,
        QC_ZSL,
        QUICK_DRAW,
        QUICK_DRAW_DIALOG,
        RECORDING_HINT,
        REC_MULTI_SHOT_MODE,
        RESET_ROI_SETTING,
        RINGER_MODE,
        ROTATION,
        SCENE_MODE,
        SHUTTER_TONE,
        SLOW_MOTION_UI_SIZE,
        STORAGE,
        SURFACE_SIZE,
        CAPTURE_ACTION,
        TEMPORAL_NOISE,
        THUMBNAIL_SIZE,
        TIMER,
        TOUCH_TO_FOCUS,
        VERT_VIEW_ANGLE,
        VIDEO_FLIP,
        VIDEO_HFR,
        VIDEO_HSR,
        VIDEO_PROFILE,
        VIDEO_SIZE,
        VIDEO_SIZE_UI,
        VIDEO_SNAPSHOT,
        VIDEO_STABILIZATION,
        VIDEO_UHD_DIALOG,
        VISIONFW,
        VFW_CONFIG,
        WHITE_BALANCE,
        WNR,
        ZOOM,
        MANUAL_FOCUS,
        EXPOSURE_TIME,
        ZSL_MARKER;

        /**
         * Both maps are filled once in the static block below, after every constant exists.
         * mLookup maps ordinal to constant, and mStringLookup is keyed by toString(), which for
         * this enum is the constant's declared name because it does not override toString.
         */
        private static final Map<Integer, SETTING> mLookup = new HashMap<Integer, SETTING>();
        private static final Map<String, SETTING> mStringLookup = new HashMap<String, SETTING>();
        static {
            for (SETTING s : SETTING.values()) {
                mLookup.put(s.ordinal(), s);
                mStringLookup.put(s.toString(), s);
            }
        }
        /**
         * Returns null rather than throwing for an id outside 0 to values().length - 1; for
         * example, -1 gives null.
         */
        public static SETTING getSetting(int settingId) {
            return mLookup.get(settingId);
        }
        /**
         * Matches the declared name exactly and is case-sensitive: "FLASH" gives FLASH, while
         * "flash" or null gives null.
         */
        public static SETTING getSetting(String value) {
            return mStringLookup.get(value);
        }
    }

    /**
     * From here on each getter returns its field directly, except getFlashSetting,
     * getFlashHwSetting, getHdrSetting and getTimerSetting, which return the current map entry and
     * so depend on setupForMode.
     */
    public AutoExposureLockSetting getAutoExposureLockSetting() {
        return mAutoExposureLockSetting;
    }

    public AutoWhiteBalanceLockSetting getAutoWhiteBalanceLockSetting() {
        return mAutoWhiteBalanceLockSetting;
    }

    public ActionsQdTutorialSetting getActionsQdTutorialSetting() {
        return mActionsQdTutorialSetting;
    }

    public AltmSetting getAltmSetting() {
        return mAltmSetting;
    }

    public AltmStrengthSetting getAltmStrengthSetting() {
        return mAltmStrengthSetting;
    }

    /**
     * setupForMode, postModeChange and the mode switch read this instance's isBackCamera() to
     * choose both the camera id and the front or back variants.
     */
    public CameraFacingSetting getCameraFacingSetting() {
        return mCameraFacingSetting;
    }

    public CaptureIntentSetting getCaptureIntentSetting() {
        return mCaptureIntentSetting;
    }

    public CompositionGuideSetting getCompositionGuideSetting() {
        return mCompositionGuideSetting;
    }

    public DcOffsetAutoSetting getDcOffsetAutoSetting() {
        return mDcOffsetAutoSetting;
    }

    public DcOffsetManualSetting getDcOffsetManualSetting() {
        return mDcOffsetManualSetting;
    }

    /**
     * Returns the instance last registered under FLASH: mFlashOffSetting until setupForMode runs,
     * then the variant for the mode and facing. The cast throws ClassCastException if the
     * registered instance is not a FlashSetting.
     */
    public FlashSetting getFlashSetting() {
        return (FlashSetting) get(SETTING.FLASH);
    }

    /**
     * Package-private. Returns the current FLASH_HW entry, which is either mFlashHwSetting or
     * mFlashHwFrontSetting depending on the last setupForMode call.
     */
    FlashHwSetting getFlashHwSetting() {
        return (FlashHwSetting) get(SETTING.FLASH_HW);
    }

    /**
     * Package-private. Unlike the flash and flash hardware getters it returns the field, because
     * nothing swaps the FLASH_SW entry.
     */
    FlashSwSetting getFlashSwSetting() {
        return mFlashSwSetting;
    }

    public FolioSetting getFolioSetting() {
        return mFolioSetting;
    }

    public FocusModeSetting getFocusModeSetting() {
        return mFocusModeSetting;
    }

    /**
     * Returns the current HDR entry, which is mHdrOffSetting, mHdrPhotoSetting or mHdrVideoSetting
     * depending on the last setupForMode call.
     */
    public HdrSetting getHdrSetting() {
        return (HdrSetting) get(SETTING.HDR);
    }

    public LocationSetting getLocationSetting() {
        return mLocationSetting;
    }

    public LocationEulaSetting getLocationEulaSetting() {
        return mLocationEulaSetting;
    }

    public LumaAdaptationSetting getLumaAdaptationSetting() {
        return mLumaAdaptationSetting;
    }

    public MceSetting getMceSetting() {
        return mMceSetting;
    }

    public MorphoDenoiseSetting getMorphoDenoiseSetting() {
        return mMorphoDenoiseSetting;
    }

    public AlwaysAwareSetting getAlwaysAwareSetting() {
        return mAlwaysAwareSetting;
    }

    /**
     * Returns mAwareSupported, the instance registered under ALWAYS_AWARE_SUPPORTED.
     */
    public AlwaysAwareSupported getAlwaysAwareSupported() {
        return mAwareSupported;
    }

    public PictureSizeSetting getPictureSizeSetting() {
        return mPictureSizeSetting;
    }

    public PreviewFpsRangeSetting getPreviewFpsRangeSetting() {
        return mPreviewFpsRangeSetting;
    }

    public PreviewSizeSetting getPreviewSizeSetting() {
        return mPreviewSizeSetting;
    }

    public QuickDrawDialogSetting getQuickDrawDialogSetting() {
        return mQuickDrawDialogSetting;
    }

    public QuickDrawSetting getQuickDrawSetting() {
        return mQuickDrawSetting;
    }

    public RecordingHintSetting getRecordingHintSetting() {
        return mRecordingHintSetting;
    }

    public RotationSetting getRotationSetting() {
        return mRotationSetting;
    }

    public ShutterToneSetting getShutterToneSetting() {
        return mShutterToneSetting;
    }

    public SlowMotionUiSetting getSlowMotionUiSetting() { return mSlowMotionUiSetting; }

    public StorageSetting getStorageSetting() {
        return mStorageSetting;
    }

    public TemporalNoiseSetting getTemporalNoiseSetting() {
        return mTemporalNoiseSetting;
    }

    public VideoFlipSetting getVideoFlipSetting() {
        return mVideoFlipSetting;
    }

    public MotIHdrSetting getMotIHdrSetting() {
        return mMotIHdrSetting;
    }

    /**
     * Returns mMotIHdrSizeSetting, the instance registered under MOT_IHDR_SIZES.
     */
    public MotIHdrSizeSetting getVideoHdrSizesSetting() {
        return mMotIHdrSizeSetting;
    }

    public VideoHfrSetting getVideoHfrSetting() {
        return mVideoHfrSetting;
    }

    public VideoHsrSetting getVideoHsrSetting() {
        return mVideoHsrSetting;
    }

    public VideoProfileSetting getVideoProfileSetting() {
        return mVideoProfileSetting;
    }

    public VideoSizeSetting getVideoSizeSetting() {
        return mVideoSizeSetting;
    }

    public VideoSizeUiSetting getVideoSizeUiSetting() {
        return mVideoSizeUiSetting;
    }

    public VideoSnapshotSetting getVideoSnapshotSetting() {
        return mVideoSnapshotSetting;
    }

    public VideoUhdDialogSetting getVideoUhdDialogSetting() {
        return mVideoUhdDialogSetting;
    }

    public ZoomSetting getZoomSetting() {
        return mZoomSetting;
    }

    public ZslMarkerSetting getZslMarkerSetting() {
        return mZslMarkerSetting;
    }

    public Mot3ASetting getMot3ASetting() { return mMot3ASetting; }

    public MotEnvModeSetting getMotEnvModeSetting() { return mMotEnvModeSetting; }

    public FirstTimeUseSetting getFirstTimeUseSetting() { return mFirstTimeUseSetting; }

    public FirstTimeUseTapAnywhereSetting getFirstTimeUseTapAnywhereSetting() {
        return mFirstTimeUseTapAnywhereSetting;
    }

    public InstantOnSetting getInstantOnSetting() { return mInstantOnSetting; }

    public PreviewFormatSetting getPreviewFormatSetting() { return mPreviewFormatSetting; }

    public HorizViewAngleSetting getHorizViewAngleSetting() { return mHorizViewAngleSetting; }

    public VertViewAngleSetting getVertViewAngleSetting() { return mVertViewAngleSetting; }

    public TouchToFocusSetting getTouchToFocusSetting() { return mTouchToFocusSetting; }

    public MaxFaceDetectionSetting getMaxFaceDetectionSetting() {
        return mMaxFaceDetectionSetting;
    }

    public FocusAreasSetting getFocusAreasSetting() { return mFocusAreasSetting; }

    public MeteringAreasSetting getMeteringAreasSetting() { return mMeteringAreasSetting; }

    public VideoStabilizationSetting getVideoStabilizationSetting() {
        return mVideoStabilizationSetting;
    }

    public WnrSetting getWnrSetting() {
        return mWnrSetting;
    }

    public PreviewHistSetting getPreviewHistSetting() { return mPreviewHistSetting; }

    public MotAfPreSnapModeSetting getMotAfPreSnapModeSetting() { return mMotAfPreSnapModeSetting; }

    public LogAecSetting getLogAecSetting() { return mLogAecSetting; }

    public LogAfSetting getLogAfSetting() { return mLogAfSetting; }

    public LogAwbSetting getLogAwbSetting() { return mLogAwbSetting; }

    public QcZslSetting getQcZslSetting() { return mQcZslSetting; }

    public RecMultiShotModeSetting getRecMultiShotModeSetting() { return mRecMultiShotModeSetting; }

    public SceneModeSetting getSceneModeSetting() { return mSceneModeSetting; }

    public QcTintlessSetting getQcTintlessSetting() { return mQcTintlessSetting; }

    public ExposureCompSetting getExposureCompSetting() { return mExposureCompSetting; }

    public VisionFwSetting getVisionFwSetting() { return mVisionFwSetting; }

    public BurstStatusSetting getBurstStatusSetting() { return mBurstStatusSetting; }

    public WhiteBalanceSetting getWhiteBalanceSetting() { return mWhiteBalanceSetting; }

    public BackgroundProcessingSetting getBackgroundProcessingSetting() { return mBgProcessSetting; }

    public MultiShotRateSetting getMultiShotRateSetting() { return mMultiShotRateSetting; }

    public ExposureWeightSetting getExposureWeightSetting() { return mExposureWeightSetting; }

    public JustShootReplaceSetting getJustShootReplaceSetting() { return mJSReplaceSetting; }

    public JustShootVideoSetting getJustShootVideoSetting() { return mJSVideoSetting; }

    public JustShootAudioSetting getJustShootAudioSetting() { return mJSAudioSetting; }

    public AuTagSetting getAuTagSetting() { return mAuTagSetting; }

    public AwbSetting getAwbSetting() { return mAwbSetting; }

    public AfSetting getAfSetting() { return mAfSetting; }

    public LensShading getLensShadingSetting() { return mLensShading; }

    public ResetRoiSetting getResetRoiSetting() { return mResetRoiSetting; }

    /**
     * Returns the current TIMER entry. That is mTimerBackSetting until setupForMode runs normal or
     * pro mode on the front camera; video, panorama and slow motion keep whichever timer was
     * registered before.
     */
    public TimerSetting getTimerSetting() { return (TimerSetting) get(SETTING.TIMER); }

    public ThumbnailSizeSetting getThumbnailSizeSetting() { return mThumbnailSizeSetting; }

    public RingerModeSetting getRingerModeSetting() { return mRingerModeSetting; }

    public VfwConfigSetting getVfwConfigSetting() { return mVfwConfigSetting; }

    public FirstTimeDtfeSetting getFirstTimeDtfeSetting() { return mFirstTimeDtfeSetting; }

    public HdrFramesSetting getHdrFramesSetting() { return mHdrFramesSetting; }

    public QCCDSModeSetting getQCCDSModeSetting() { return mQCCDSModeSetting; }

    public MotSwFlashSetting getMotSwFlashSetting() { return mMotSwFlashSetting; }

    public MemoryStatsSetting getMemoryStatsSetting() { return mMemoryStatsSetting; }

    public QcTnrSetting getQcTnrSetting() { return mQcTnrSetting; }

    public QcVideoTnrSetting getQcVideoTnrSetting() { return mQcVideoTnrSetting; }

    public SurfaceSizeSetting getSurfaceSizeSetting() { return mSurfaceSizeSetting; }

    public BrightnessAllowedSetting getBrightnessAllowedSetting() { return mBrightnessAllowedSetting; }

    public FaceBeautySetting getFaceBeautySetting() { return mFaceBeautySetting; }

    /**
     * Returns mFaceBeautyLevelSetting, the instance registered under FACE_BEAUTY_LEVEL.
     */
    public FaceBeautyLevelSetting getBeautyLevelSetting() { return mFaceBeautyLevelSetting; }

    public FaceDetectSetting getFaceDetectSetting() { return mFaceDetectSetting; }

    /**
     * ModeSetting holds the MODE_NORMAL, MODE_VIDEO, MODE_PANORAMA, MODE_SLOW_MOTION and MODE_PRO
     * constants that setupForMode switches on.
     */
    public ModeSetting getModeSetting() { return mModeSetting; }

    public IsoSetting getIsoSetting() { return mIsoSetting; }

    public RoiLockSetting getRoiLockSetting() { return mRoiLockSetting; }

    public LuxValueSetting getLuxValueSetting() { return mLuxValueSetting; }

    public FrontMirrorSetting getFrontMirrorSetting() { return mFrontMirrorSetting; }

    public CaptureActionSetting getCaptureActionSetting() { return mCaptureActionSetting; }

    public FirstTimePanoramaUseSetting getFirstTimePanoramaUseSetting() {
        return mFirstTimePanoramaUseSetting;
    }

    public MaxStillFpsSetting getMaxStillFpsSetting() {
        return mMaxStillFpsSetting;
    }

    public QcManualFocusSetting getQcManualFocusSetting() {
        return mQcManualFocusSetting;
    }

    public QcExposureTimeSetting getQcExposureTimeSetting() {
        return mQcExposureTimeSetting;
    }

    /**
     * Returns the instance registered under SHOW_ALL_PICTURE_SIZES.
     */
    public  ShowAllPictureSizesSetting getShowAllPictureSizesSetting() {
        return mShowAllPictureSizesSetting;
    }

    /**
     * ANTIBANDING is the constructor's last put, so this instance comes last in every bulk loop
     * and in every mode notification.
     */
    public AntibandingSetting getAntibandingSetting() {
        return mAntibandingSetting;
    }
}
