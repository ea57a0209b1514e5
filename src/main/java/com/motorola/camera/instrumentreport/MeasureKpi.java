/*
 * Records each camera KPI timing update as a row in the events table, together with a snapshot of
 * the camera settings. onKpiUpdate wraps the KPI and its time in a measurement object and posts it
 * to a Handler. On the handler's thread, the current settings are copied into that object, which
 * is then given to a single-thread executor whose worker inserts the row through
 * InstrumentReportDBAccessor. Static tables give each KPI name a tag level and a parent tag, so
 * the stored rows form a tree. Camera state callbacks shut the executor down on CLOSE or ERROR,
 * and the next measurement creates a new one.
 */
package com.motorola.camera.instrumentreport;

import static com.motorola.camera.Util.DEBUG;
import static com.motorola.camera.Util.VERBOSE;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.COLUMN_NAME_COLD_START;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.COLUMN_NAME_FLASH;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.COLUMN_NAME_FOCUS;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.COLUMN_NAME_FRONT_CAMERA;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.COLUMN_NAME_HDR;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.COLUMN_NAME_KEY_TAG;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.COLUMN_NAME_KEY_TYPE;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.COLUMN_NAME_KEY_VALUE;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.COLUMN_NAME_PANORAMA;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.COLUMN_NAME_PARENT_TAG;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.COLUMN_NAME_TAG_LEVEL;
import static com.motorola.camera.instrumentreport.InstrumentReportDBHelper.KEY_TYPE_KPI;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.CameraKpi.KPI;
import com.motorola.camera.fragments.KpiReportFragment;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class MeasureKpi implements CameraStateListener, CameraKpi.CameraKpiListener {
    private static final String TAG = MeasureKpi.class.getSimpleName();

    //KPI name to tag level mapping table
    private static final HashMap<String, Integer> mKpiTagLevelMap = new HashMap<String, Integer>();

    //Kpi name to parent tag mapping table
    private static final HashMap<String, String> mKpiParentTagMap = new HashMap<String, String>();

    /**
     * Filled once in the static block below. It is not the same set as the map keys:
     * HAL_GET_PARAMS, HAL_SET_PARAMS and START_PREVIEW have map entries but are not in this list.
     */
    public static final ArrayList<CameraKpi.KPI> mKpiList = new ArrayList<CameraKpi.KPI>();
    /**
     * While true, onKpiUpdate drops every update. It is loaded from the debug report preferences
     * in the constructor and again after the DEBUG_UI state is left.
     */
    private boolean mStopKpi;

    static {
        /* These KPIs are used for report*/
        mKpiList.add(CameraKpi.KPI.HAL_FOCUS_CALLBACK);
        mKpiList.add(CameraKpi.KPI.HAL_SHUTTER_CALLBACK);
        mKpiList.add(CameraKpi.KPI.HAL_PICTURE_CALLBACK_JPEG);
        mKpiList.add(CameraKpi.KPI.PANORAMA_SAVE);
        mKpiList.add(CameraKpi.KPI.MR_STOP);
        mKpiList.add(CameraKpi.KPI.SHOT_TO_SHOT_O);
        mKpiList.add(CameraKpi.KPI.START_TO_HAL_OPEN);
        mKpiList.add(CameraKpi.KPI.STARTUP_PREVIEW_FRAME_O);
        mKpiList.add(CameraKpi.KPI.TOGGLE_CAMERA_O);
        mKpiList.add(CameraKpi.KPI.TOTAL_STARTUP_O);
        mKpiList.add(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O);
        mKpiList.add(CameraKpi.KPI.MULTI_SHOT_TO_SHOT);
        mKpiList.add(CameraKpi.KPI.MULTI_SHOT_AVG);
        mKpiList.add(CameraKpi.KPI.MULTI_SHOT_COUNT);
        mKpiList.add(CameraKpi.KPI.VIDEO_COMPLETION);

        mKpiParentTagMap.put(CameraKpi.KPI.HAL_FOCUS_CALLBACK.name(),
                CameraKpi.KPI.SHOT_TO_SHOT_O.name());
        // A null parent marks a top-level KPI. HashMap keeps null values, so get returns null both
        // for these and for KPIs absent from the map, and writeToDB then stores null in parenttag.
        mKpiParentTagMap.put(CameraKpi.KPI.HAL_GET_PARAMS.name(), null);
        mKpiParentTagMap.put(CameraKpi.KPI.HAL_SET_PARAMS.name(), null);
        mKpiParentTagMap.put(CameraKpi.KPI.HAL_SHUTTER_CALLBACK.name(),
                CameraKpi.KPI.SHOT_TO_SHOT_O.name());
        mKpiParentTagMap.put(CameraKpi.KPI.HAL_PICTURE_CALLBACK_JPEG.name(),
                CameraKpi.KPI.SHOT_TO_SHOT_O.name());
        mKpiParentTagMap.put(CameraKpi.KPI.PANORAMA_SAVE.name(), null);
        mKpiParentTagMap.put(CameraKpi.KPI.MR_STOP.name(), null);
        mKpiParentTagMap.put(CameraKpi.KPI.SHOT_TO_SHOT_O.name(), null);
        mKpiParentTagMap.put(CameraKpi.KPI.START_PREVIEW.name(),
                CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O.name());
        mKpiParentTagMap.put(CameraKpi.KPI.STARTUP_PREVIEW_FRAME_O.name(),
                CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O.name());
        mKpiParentTagMap.put(CameraKpi.KPI.TOGGLE_CAMERA_O.name(), null);
        mKpiParentTagMap.put(CameraKpi.KPI.TOTAL_STARTUP_O.name(),
                CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O.name());
        mKpiParentTagMap.put(CameraKpi.KPI.START_TO_HAL_OPEN.name(), null);
        mKpiParentTagMap.put(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O.name(), null);
        mKpiParentTagMap.put(CameraKpi.KPI.MULTI_SHOT_TO_SHOT.name(), null);
        mKpiParentTagMap.put(CameraKpi.KPI.MULTI_SHOT_AVG.name(), null);
        mKpiParentTagMap.put(CameraKpi.KPI.MULTI_SHOT_COUNT.name(), null);
        mKpiParentTagMap.put(CameraKpi.KPI.VIDEO_COMPLETION.name(), null);

        //Tag level indicates the level of calling nesting. In other words, number of hierarchy
        // of that tag in the tree of KPIs.
        mKpiTagLevelMap.put(CameraKpi.KPI.HAL_FOCUS_CALLBACK.name(), 4);
        mKpiTagLevelMap.put(CameraKpi.KPI.HAL_GET_PARAMS.name(), 4);
        mKpiTagLevelMap.put(CameraKpi.KPI.HAL_SET_PARAMS.name(), 4);
        mKpiTagLevelMap.put(CameraKpi.KPI.HAL_SHUTTER_CALLBACK.name(), 4);
        mKpiTagLevelMap.put(CameraKpi.KPI.HAL_PICTURE_CALLBACK_JPEG.name(), 4);
        // Level 0 marks a root of the tree. For example, SHOT_TO_SHOT_O is 0 and its children
        // HAL_FOCUS_CALLBACK, HAL_SHUTTER_CALLBACK and HAL_PICTURE_CALLBACK_JPEG are 4, while
        // START_PREVIEW is 1 under the root TOTAL_STARTUP_W_CAF_O.
        mKpiTagLevelMap.put(CameraKpi.KPI.PANORAMA_SAVE.name(), 0);
        mKpiTagLevelMap.put(CameraKpi.KPI.MR_STOP.name(), 4);
        mKpiTagLevelMap.put(CameraKpi.KPI.SHOT_TO_SHOT_O.name(), 0);
        mKpiTagLevelMap.put(CameraKpi.KPI.START_PREVIEW.name(), 1);
        mKpiTagLevelMap.put(CameraKpi.KPI.START_TO_HAL_OPEN.name(), 0);
        mKpiTagLevelMap.put(CameraKpi.KPI.STARTUP_PREVIEW_FRAME_O.name(), 1);
        mKpiTagLevelMap.put(CameraKpi.KPI.TOGGLE_CAMERA_O.name(), 0);
        mKpiTagLevelMap.put(CameraKpi.KPI.TOTAL_STARTUP_O.name(), 0);
        mKpiTagLevelMap.put(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O.name(), 0);
        mKpiTagLevelMap.put(CameraKpi.KPI.MULTI_SHOT_TO_SHOT.name(), 0);
        mKpiTagLevelMap.put(CameraKpi.KPI.MULTI_SHOT_AVG.name(), 0);
        mKpiTagLevelMap.put(CameraKpi.KPI.MULTI_SHOT_COUNT.name(), 0);
        mKpiTagLevelMap.put(CameraKpi.KPI.VIDEO_COMPLETION.name(), 0);
    }

    private static final int MEASURE_KPI = 1;
    /**
     * measure creates this lazily and replaces it once stop has shut it down.
     */
    private ExecutorService mExecutor;

    public MeasureKpi() {
        SharedPreferences pref = CameraApp.getInstance().getDebugReportPreferences();
        // The preference key is the simple name of KpiReportFragment, and the default is false, so
        // KPIs are recorded unless that flag has been set.
        mStopKpi = pref.getBoolean(KpiReportFragment.class.getSimpleName(), false);
    }

    @Override
    public void onKpiUpdate(KPI kpi, long time) {
        if (mStopKpi || kpi == null){
            return;
        }

        if (VERBOSE) Log.v(TAG, "onKpiUpdate for: " + kpi.name());
        // Only the KPI and its time are captured here; the settings are read later on the
        // handler's thread, so they reflect the state when the message is handled, not when the
        // KPI fired.
        KPIMeasurementClass measureObject = new KPIMeasurementClass(kpi, time);
        Message msg = new Message();
        msg.what = MEASURE_KPI;
        msg.obj = measureObject;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onCameraStateEntry(States state) {
        // Only CLOSE and ERROR stop recording work; every other state is ignored.
        switch (state) {
            case CLOSE:
            case ERROR: {
                stop();
                break;
            }
        }
    }

    @Override
    public void onCameraStateExit(States oldState) {
        switch (oldState) {
            case DEBUG_UI: {
                SharedPreferences pref = CameraApp.getInstance().getDebugReportPreferences();
                // Reading the flag again on exit lets a preference changed during DEBUG_UI take
                // effect immediately.
                mStopKpi = pref.getBoolean(KpiReportFragment.class.getSimpleName(), false);
                break;
            }
        }
    }

    private void stop() {
        if (mExecutor != null) {
            try {
                // shutdown lets already queued writes finish but refuses new tasks. measure
                // notices isShutdown and builds a fresh executor, so recording resumes after the
                // camera reopens.
                mExecutor.shutdown();
            } catch (SecurityException realmExce) {
                if (DEBUG) Log.d(TAG, "security exeception:" + realmExce);
            }
        }
    }

    private void measure(KPIMeasurementClass kpiMeasurementObject)
    {
        Runnable runner = new KPIMeasurementRunnable(kpiMeasurementObject);
        // A single thread keeps the inserts in the order the messages were handled.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor(new KPIMeasureThreadFactory());
        }
        try {
            mExecutor.execute(runner);
        } catch (RejectedExecutionException rejectExce) {
            // A rejected task is logged only, and that measurement is never written.
            if (DEBUG) Log.d(TAG, "Error executing kpi measure runnable:" + rejectExce);
        } catch (NullPointerException nullExce) {
            if (DEBUG) Log.d(TAG, "Error executing kpi measure runnable:" + nullExce);
        }
    }

    @SuppressWarnings("handlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEASURE_KPI: {
                    KPIMeasurementClass kpiMeasurementObject = (KPIMeasurementClass)msg.obj;
                    // Settings are gathered on the handler's thread before the handoff, so the
                    // worker thread only writes values that are already prepared.
                    kpiMeasurementObject.getSettings();
                    measure(kpiMeasurementObject);
                }
                break;
            }
        }
    };

    //Runnable to execute in background
    private class KPIMeasurementRunnable implements Runnable {
        KPIMeasurementClass mKPIMeasurementObject;
        public KPIMeasurementRunnable(KPIMeasurementClass kpiMeasurementObject)
        {
            mKPIMeasurementObject = kpiMeasurementObject;
        }

        @Override
        public void run()
        {
            // Runs on the executor thread, so the database insert stays off the handler's thread.
            mKPIMeasurementObject.writeToDB();
        }
    }

    /**
     * Holds one KPI sample: its name and time, plus the settings snapshot that getSettings fills.
     * getSettings must run before writeToDB, or the setting fields stay at their defaults (false
     * or null).
     */
    private class KPIMeasurementClass {
        private boolean mFrontCamera;
        private boolean mColdStart;
        private String mHdrSetting;
        private String mFlashSetting;
        private boolean mTtfSetting;
        private boolean mPanoramaSetting;
        private long mTime;
        private KPI mKPI;
        private String mName;

        public KPIMeasurementClass(KPI kpi, long time)
        {
            mKPI = kpi;
            mTime = time;
            mName = mKPI.name();
        }

        public void stop(){
        }

        public void getSettings(){
            final AppSettings appSettings = CameraApp.getInstance().getSettings();
            mHdrSetting = appSettings.getHdrSetting().getValue();
            mFlashSetting = appSettings.getFlashSetting().getValue();
            mTtfSetting = appSettings.getTouchToFocusSetting().getValue().booleanValue();
            // True when the camera id chosen by the facing setting equals the app's front camera
            // id.
            mFrontCamera = (appSettings.getCameraFacingSetting().getValue().intValue() ==
                    CameraApp.getInstance().getFrontCameraId());
            mPanoramaSetting = appSettings.getModeSetting().isPanoramaMode();
            mColdStart = CameraApp.getInstance().mIsColdStart;
        }

        private void writeToDB(){

            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_NAME_KEY_TAG, mName);
            // The KPI time goes into keyvalue, the DOUBLE column; keytag holds the KPI's enum
            // name.
            contentValues.put(COLUMN_NAME_KEY_VALUE, mTime);
            contentValues.put(COLUMN_NAME_FRONT_CAMERA, mFrontCamera);

            // Cold start is meaningful only for startup KPIs, so every other KPI stores false,
            // whatever the app flag says.
            if(isKPITypeStartup()){
                contentValues.put(COLUMN_NAME_COLD_START, mColdStart);
            }
            else{
                contentValues.put(COLUMN_NAME_COLD_START, false);
            }

            contentValues.put(COLUMN_NAME_HDR, mHdrSetting);
            contentValues.put(COLUMN_NAME_FLASH, mFlashSetting);
            // The focus column receives the touch-to-focus boolean.
            contentValues.put(COLUMN_NAME_FOCUS, mTtfSetting);
            contentValues.put(COLUMN_NAME_PANORAMA, mPanoramaSetting);

            contentValues.put(COLUMN_NAME_KEY_TYPE, KEY_TYPE_KPI);
            // A KPI missing from the map yields null, which is stored as a null taglevel.
            contentValues.put(COLUMN_NAME_TAG_LEVEL, mKpiTagLevelMap.get(mName));
            contentValues.put(COLUMN_NAME_PARENT_TAG, mKpiParentTagMap.get(mName));

            // The insert goes through the accessor singleton on the executor thread.
            InstrumentReportDBAccessor.getInstance().insertData(contentValues);
        }

        /**
         * The check compares enum names. For example, TOTAL_STARTUP_O returns true and
         * SHOT_TO_SHOT_O returns false, so the latter always records coldstart as false.
         */
        private boolean isKPITypeStartup(){
            boolean isKPITypeStartup = false;
            if(KPI.HAL_OPEN.name().equals(mName)
                    || KPI.CAMERA_OPEN_TASK_RUNTIME.name().equals(mName)
                    || KPI.ON_CREATE.name().equals(mName)
                    || KPI.STARTUP_PREVIEW_FRAME_O.name().equals(mName)
                    || KPI.START_PREVIEW.name().equals(mName)
                    || KPI.START_TO_HAL_OPEN.name().equals(mName)
                    || KPI.TOTAL_STARTUP_O.name().equals(mName)
                    || KPI.TOTAL_STARTUP_W_CAF_O.name().equals(mName)){
                isKPITypeStartup = true;
            }

            return isKPITypeStartup;
        }
    }

    private static class KPIMeasureThreadFactory implements ThreadFactory {
       @Override
       public Thread newThread(Runnable runnable) {
            // Each worker thread is named with TAG, the class's simple name, which makes it easy
            // to spot in thread dumps.
            return new Thread(runnable, TAG);
       }
    }
}
