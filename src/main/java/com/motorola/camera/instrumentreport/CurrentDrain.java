/*
 * Measures battery current drain across camera use cases by listening to camera state-machine
 * transitions, starting a measurement when a use case begins and ending it when the use case ends.
 * Each finished measurement reports back through onFinishMeasurement, which inserts its result
 * into the instrument report database together with the capture settings last read by getSettings.
 * A static stop flag, read from the debug report preferences in the constructor and again when
 * DEBUG_UI exits, turns all handling off except CLOSE/ERROR cleanup and the DEBUG_UI refresh
 * itself.
 */
package com.motorola.camera.instrumentreport;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fragments.CurrentReportFragment;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class CurrentDrain implements CameraStateListener,
        CurrentMeasurementClass.CurrentMeasurementListener {

    private static final String TAG = CurrentDrain.class.getSimpleName();
    /**
     * Static, so every instance shares one flag; true means measurement is suspended.
     */
    private static boolean mStopCurrentDrain;

    /**
     * Holds all five measurement objects so reset can stop each one and shut down its executor.
     */
    private ArrayList<CurrentMeasurementClass> mCurrentMeasurementClassList =
            new ArrayList<CurrentMeasurementClass>();
    private CurrentMeasurementClass mPreviewCurrentMeasurementClass;
    private CurrentMeasurementClass mSSCapCurrentMeasurementClass;
    private CurrentMeasurementClass mMSCapCurrentMeasurementClass;
    private CurrentMeasurementClass mPanCapCurrentMeasurementClass;
    private CurrentMeasurementClass mHalOpenCurrMeasClass;
    private String mHdrSetting;
    private String mFlashSetting;
    private boolean mTtfSetting;
    private boolean mFrontCamera;
    private String mSlowMotion;

    private static final String START_TO_STOP_PREVIEW = "Viewfinder";

    private static boolean isStopCurrentDrain() {
        return mStopCurrentDrain;
    }

    private static void setStopCurrentDrain(boolean value) {
        mStopCurrentDrain = value;
    }

    public CurrentDrain() {
        Context context = CameraApp.getInstance();
        mPreviewCurrentMeasurementClass = new CurrentMeasurementClass(
                context.getString(R.string.viewfinder), this);
        mSSCapCurrentMeasurementClass = new CurrentMeasurementClass(
                context.getString(R.string.singleshot_capture_report), this);
        mMSCapCurrentMeasurementClass = new CurrentMeasurementClass(
                context.getString(R.string.multishot_capture_report), this);
        mPanCapCurrentMeasurementClass = new CurrentMeasurementClass(
                context.getString(R.string.panorama_capture_report), this);
        mHalOpenCurrMeasClass = new CurrentMeasurementClass(
                context.getString(R.string.hal_open_report), this);
        mCurrentMeasurementClassList.add(mPreviewCurrentMeasurementClass);
        mCurrentMeasurementClassList.add(mSSCapCurrentMeasurementClass);
        mCurrentMeasurementClassList.add(mMSCapCurrentMeasurementClass);
        mCurrentMeasurementClassList.add(mPanCapCurrentMeasurementClass);
        mCurrentMeasurementClassList.add(mHalOpenCurrMeasClass);
        // Get current setting.
        SharedPreferences pref = CameraApp.getInstance().getDebugReportPreferences();
        // The preference key is the report fragment's simple name and the default is true, so
        // measurement stays off until that preference is stored as false.
        setStopCurrentDrain(pref.getBoolean(CurrentReportFragment.class.getSimpleName(), true));
    }

    /**
     * Copies the current capture settings into fields that writeToDB later puts in each row, so a
     * row carries whatever settings were last read here.
     */
    private void getSettings() {
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        // HDR Setting
        mHdrSetting = appSettings.getHdrSetting().getValue();
        // Flash Setting
        mFlashSetting = appSettings.getFlashSetting().getValue();
        // Touch to focus setting
        mTtfSetting = appSettings.getTouchToFocusSetting().getValue();
        // slow motion
        if (appSettings.getSlowMotionUiSetting() != null) {
            // When there is no slow-motion UI setting, mSlowMotion keeps its earlier value, which
            // is null before the first successful read.
            mSlowMotion = appSettings.getVideoHfrSetting().getValue();
        }
        // camera id
        mFrontCamera = appSettings.getCameraFacingSetting().getValue() == CameraApp.getInstance()
                .getFrontCameraId();
    }

    @Override
    public void onCameraStateEntry(States state) {
        // When stopped, only close and error are still handled to release resources.
        if (isStopCurrentDrain() && state != States.CLOSE && state != States.ERROR) {
            return;
        }
        // Capture use cases pair a start state with an end state, for example a single shot starts
        // on entry to SS_PRECAPTURE_SETUP and stops on entry to SS_POSTCAPTURE_CLEANUP. Settings
        // are read just before each stop.
        switch (state) {
            case CLOSE:
            case ERROR:
                // CLOSE and ERROR pass the stop-flag check, so measurements are always released
                // when the camera closes or fails.
                reset();
                break;
            case IDLE:
                mPreviewCurrentMeasurementClass.measureCurrent(true);
                break;
            case INIT_OPEN_CAMERA:
                mHalOpenCurrMeasClass.measureCurrent(true);
                break;
            case MS_PRECAPTURE_SETUP:
                mMSCapCurrentMeasurementClass.measureCurrent(true);
                break;
            case MS_CAPTURE_COMPLETE:
                getSettings();
                mMSCapCurrentMeasurementClass.measureCurrent(false);
                break;
            case PANO_INIT:
                mPanCapCurrentMeasurementClass.measureCurrent(true);
                break;
            case PANO_CLEANUP:
                getSettings();
                mPanCapCurrentMeasurementClass.measureCurrent(false);
                break;
            case SS_PRECAPTURE_SETUP:
                mSSCapCurrentMeasurementClass.measureCurrent(true);
                break;
            case SS_POSTCAPTURE_CLEANUP:
                getSettings();
                mSSCapCurrentMeasurementClass.measureCurrent(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        // When stopped, only the debug UI state is handled so the setting can be refreshed.
        if (isStopCurrentDrain() && state != States.DEBUG_UI) {
            return;
        }
        // The viewfinder measurement starts on IDLE entry and stops on IDLE exit; HAL open
        // likewise spans the time spent in INIT_OPEN_CAMERA.
        switch (state) {
            case IDLE:
                getSettings();
                mPreviewCurrentMeasurementClass.measureCurrent(false);
                break;
            case INIT_OPEN_CAMERA:
                mHalOpenCurrMeasClass.measureCurrent(false);
                break;
            case DEBUG_UI:
                // At this state, refresh with current setting.
                SharedPreferences pref = CameraApp.getInstance().getDebugReportPreferences();
                // Re-reading here lets a change made in the debug UI take effect as soon as that
                // state is left, whichever way the flag was set.
                setStopCurrentDrain(pref.getBoolean(CurrentReportFragment.class.getSimpleName(),
                        true));
                break;
            default:
                break;
        }
    }

    /**
     * Stops every measurement, then shuts down its executor; shutdown accepts no new tasks but
     * lets already submitted ones run. A null executor is skipped.
     */
    private void reset() {
        ExecutorService executor = null;
        for (CurrentMeasurementClass measureObject : mCurrentMeasurementClassList) {
            measureObject.stop();
            executor = measureObject.getExecutor();
            if (executor != null) {
                try {
                    executor.shutdown();
                } catch (SecurityException e) {
                    // A SecurityException is only logged, so the loop still goes on to the
                    // remaining measurement objects.
                    Log.e(TAG, "security exeception:" + e);
                }
            }
        }
    }

    /**
     * Builds one row per finished measurement: the tag and drain value from the stats, a fixed
     * "Current Drain" type, cold start false and tag level 0, plus the cached settings.
     */
    private void writeToDB(CurrentMeasurementClass.CurrentBatteryCpuStats currBattCpuStats) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("keytag", currBattCpuStats.mMeasureTag);
        contentValues.put("keyvalue", currBattCpuStats.mCurrentdrain);
        contentValues.put("keytype", "Current Drain");
        // The drain duration is boxed as a Long for ContentValues.
        contentValues.put("usecaseduration", Long.valueOf(currBattCpuStats.mDrainDuration));
        contentValues.put("coldstart", false);
        contentValues.put("taglevel", 0);
        contentValues.put("hdr", mHdrSetting);
        contentValues.put("flash", mFlashSetting);
        contentValues.put("focus", mTtfSetting);
        contentValues.put("frontcamera", mFrontCamera);
        contentValues.put("videomode", mSlowMotion);
        InstrumentReportDBAccessor.getInstance().insertData(contentValues);
    }

    @Override
    public void onFinishMeasurement(CurrentMeasurementClass.CurrentBatteryCpuStats currBattCpuStats) {
        if (Util.VERBOSE)
            Log.v(TAG, "onFinishMeasurement in CURRENTDRAIN:" + currBattCpuStats.mMeasureTag);
        // Each finished measurement is written at once; the verbose log only records which tag
        // finished.
        writeToDB(currBattCpuStats);
    }
}
