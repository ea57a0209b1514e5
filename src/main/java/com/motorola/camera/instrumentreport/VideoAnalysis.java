/*
 * Collects periodic current-drain, battery and process-usage samples while a video records, then
 * saves them to the instrument report database under a label describing the recording. Camera
 * state callbacks drive the flow. Preparing capture creates a fresh sample list and takes two
 * immediate measurements, starting capture schedules a repeating five-second sampler on a Handler,
 * and stopping capture cancels it. Leaving the stop state hands the list to a background thread
 * that writes one row per sample. Samples reach the list only through onFinishMeasurement, which
 * drops them whenever the list is null, and close or error tears everything down.
 */
package com.motorola.camera.instrumentreport;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ProfileSelector;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class VideoAnalysis implements CameraStateListener, CurrentMeasurementClass.CurrentMeasurementListener {
    private static final String TAG = VideoAnalysis.class.getSimpleName();
    public static final String RECENT_VIDEO_FILE_NAME = "Recent Video File";
    public static final String RECENT_VIDEO_FILE_DURATION = "Recent Video File Duration";
    public static final String VIDEO_REC_COUNT = "Video Rec Count";
    private static final String file_duration = " ( %1$s )";
    private static final String TOKEN_SPACE = " ";
    private static final String CLEAR_RAWQUERY = "keytype" + " = ?";
    private static final String FRONT = "FR ";

    /**
     * Sampling period in milliseconds, used both for the first post after capture starts and for
     * each repost.
     */
    private static final int DELAY = 5 * 1000; // 5 Sec
    /**
     * Number of saved recordings after which all VideoAnalysis rows are deleted before the next
     * recording is written.
     */
    private static final int DELETE_COUNT = 10;
    /**
     * Spacing written into each row's keyvalue, multiplied by the sample's index in the list.
     */
    private static final int TIME_INTERVAL = 10;

    /**
     * Read from the debug report preferences at construction and again each time the DEBUG_UI
     * state is exited.
     */
    private boolean mEnabled;
    private Handler mHandler;
    /**
     * Samples for the recording in progress; null means nothing is being collected, so incoming
     * results are discarded.
     */
    private List<CurrentMeasurementClass.CurrentBatteryCpuStats> mVideoStats;

    /**
     * Reposts itself before measuring, so sampling repeats every DELAY until the callbacks are
     * removed on stop, close or error.
     */
    private Runnable mRunnable =  new Runnable(){
        // Passed only to the first periodic measurement; this flag lives in the single runnable
        // instance and is never reset, so once false it stays false for later recordings.
        boolean first = true;
        @Override
        public void run() {
            mHandler.postDelayed(mRunnable, DELAY);
            mVidRecAnalysisClass.measureCurrent(first);
            if (first) {
                first = false;
            }
        }
    };

    /**
     * Saves one finished recording's samples off the main thread, first trimming the table when
     * the saved-recording counter reaches its limit.
     */
    private class UpdateDBRunnable implements Runnable{
        private final List<CurrentMeasurementClass.CurrentBatteryCpuStats> mStats;
        private final String mFileName;
        private String BATT_TEMP = "%.1f";
        private String BATT_LEVEL = "%.2f";

        private UpdateDBRunnable(String filename, List<CurrentMeasurementClass.CurrentBatteryCpuStats> stats) {
            mStats = stats;
            mFileName = filename;
        }

        @Override
        public void run() {
            SharedPreferences debugReportPrefs =
                    CameraApp.getInstance().getDebugReportPreferences();
            // Without the preferences the counter is skipped, but the rows are still written
            // below.
            if(debugReportPrefs != null){
                int count = debugReportPrefs.getInt(VIDEO_REC_COUNT, 0);
                // Example: with a stored count of 9 this save stores 10; on the next save the
                // stored 10 triggers deletion, the count restarts at 0 and is stored as 1.
                if(count == DELETE_COUNT){
                    deleteVideoAnalysisData();
                    count = 0;
                }
                count ++;
                SharedPreferences.Editor editor = debugReportPrefs.edit();
                editor.putInt(VIDEO_REC_COUNT, count);
                editor.apply();
            }

            writeToDB(mFileName);
        }

        private void deleteVideoAnalysisData(){
            final Bundle deleteBundle = new Bundle();
            // Matches CLEAR_RAWQUERY, so every row with keytype VideoAnalysis is removed, across
            // all recordings.
            String[] whereargs = new String[1];
            whereargs[0] = "VideoAnalysis";
            deleteBundle.putString("WHERE_CLAUSE", CLEAR_RAWQUERY);
            deleteBundle.putStringArray("WHERE_ARGS", whereargs);
            InstrumentReportDBAccessor.getInstance().deleteData(deleteBundle);
            if(Util.VERBOSE) Log.v(TAG,"DeleteVideoAnalysisData");
        }

        private void writeToDB(String fileName) {
            final ArrayList<ContentValues> data = new ArrayList<ContentValues>();

            if(Util.VERBOSE) Log.v(TAG, "Saving as File:" + fileName + " , mCurrentBatteryCpuStats.size():"
                    + mStats.size());
            // Each sample becomes one row keyed by the recording label, with keyvalue holding its
            // offset; for example, index 3 gives "30".
            for (int i = 0; i < mStats.size(); i++) {
                CurrentMeasurementClass.CurrentBatteryCpuStats tempStats = mStats.get(i);
                ContentValues videoAnalysisData = new ContentValues();
                videoAnalysisData.put("currentdrain", tempStats.mCurrentdrain);
                videoAnalysisData.put("keytype", "VideoAnalysis");
                videoAnalysisData.put("keytag", fileName);
                videoAnalysisData.put("keyvalue", String.valueOf(i * TIME_INTERVAL));
                // Temperature is stored with one decimal and battery level with two, as text
                // formatted in the default locale.
                videoAnalysisData.put("batterytemp", String.format(BATT_TEMP, tempStats.mBatteryTemp));
                videoAnalysisData.put("mediaserver", tempStats.mMediaserverUsage);
                videoAnalysisData.put("qcdaemon", tempStats.mQcomDaemonUsage);
                videoAnalysisData.put("motcam", tempStats.mMotCameraUsage);
                videoAnalysisData.put("batterylevel", String.format(BATT_LEVEL, tempStats.mBatteryLevel));

                data.add(videoAnalysisData);
            }
            // All rows go in one bulk call, and its result is only logged.
            long bulkinsert = InstrumentReportDBAccessor.getInstance().bulkInsert(data);
            if (Util.VERBOSE) Log.v(TAG, "VAwriteToDB END: Bulk insert result: " + bulkinsert);
        }
    }

    /**
     * Measurement helper tagged VideoAnalysis, with this object as its listener, so its results
     * arrive in onFinishMeasurement.
     */
    private CurrentMeasurementClass mVidRecAnalysisClass =
            new CurrentMeasurementClass("VideoAnalysis", this);

    public VideoAnalysis() {
        mEnabled = getPreference();

        if (Util.VERBOSE) Log.v(TAG, "enabled: " + mEnabled);
    }

    /**
     * Dropping the reference makes onFinishMeasurement ignore further samples; a list already
     * handed to a writer thread keeps its contents.
     */
    private void clearVideoData() {
        mVideoStats = null;
    }

    /**
     * Cancels the pending sampler, stops the helper, shuts down its executor if it has one, then
     * discards any unsaved samples.
     */
    private void reset() {
        if (mHandler != null) mHandler.removeCallbacks(mRunnable);
        mVidRecAnalysisClass.stop();
        ExecutorService executor = mVidRecAnalysisClass.getExecutor();
        try {
            // shutdown can throw SecurityException; it is logged so the remaining cleanup still
            // runs.
            if(executor != null) executor.shutdown();
        } catch(SecurityException e){
            Log.e(TAG,"security exeception:"+ e);
        }

        clearVideoData();
    }

    private boolean getPreference() {
        SharedPreferences debugReportPrefs =
                CameraApp.getInstance().getDebugReportPreferences();
        // Analysis is off unless the VideoAnalysis key is set to true.
        return debugReportPrefs.getBoolean("VideoAnalysis", false);
    }

    /**
     * Does nothing when there is no state data or no samples were collected, for example if
     * capture was never prepared while enabled.
     */
    private void saveVideoData(Bundle stateData) {
        if (stateData != null && mVideoStats != null) {
            // The duration is in milliseconds and is truncated to whole seconds below.
            long vidLen = stateData.getLong(RECENT_VIDEO_FILE_DURATION);
            StringBuilder fileName = new StringBuilder();
            final AppSettings settings = CameraApp.getInstance().getSettings();
            final CamcorderProfile profile = settings.getVideoProfileSetting().getValue();
            // The label is an optional front prefix, then an optional slow-motion or UHD resource
            // string with a trailing space, then the recent file name, then the duration in
            // parentheses.
            if (settings.getCameraFacingSetting().getValue().intValue() ==
                    CameraInfo.CAMERA_FACING_FRONT) {
                fileName.append(FRONT);
            }
            if (ProfileSelector.isHighSpeedCapture(profile)) {
                fileName.append(
                    CameraApp.getInstance().getResources().getString(R.string.slow_motion));
                fileName.append(TOKEN_SPACE);
            } else if (ProfileSelector.isUltraHighDefCapture(profile)) {
                fileName.append(
                    CameraApp.getInstance().getResources().getString(R.string.uhd));
                fileName.append(TOKEN_SPACE);
            }
            fileName.append(stateData.getString(RECENT_VIDEO_FILE_NAME));
            // evaluate time
            vidLen = vidLen / 1000;
            // Example: 3725000 ms becomes 3725 s, giving 1 hour, 62 - 60 = 2 minutes and 3725 -
            // 3600 - 120 = 5 seconds, formatted as 1:02:05 and appended as " ( 1:02:05 )".
            int HHHH = (int) (vidLen / 3600);
            int MM = (int) (vidLen / 60) - (HHHH * 60);
            int SS = (int) (vidLen - (HHHH * 60 * 60) - (MM * 60));
            String time = String.format("%d:%02d:%02d", HHHH, MM, SS);

            fileName.append(String.format(file_duration, time));
            if(Util.VERBOSE) Log.v(TAG,"Saving Video Analysis fileName as:" +fileName.toString());

            // The writer thread gets the current list, and the field is cleared right after, so
            // later callbacks find null and stop appending to it.
            Thread updateDbThread = new Thread(new UpdateDBRunnable(fileName.toString(),
                    mVideoStats));
            updateDbThread.setName("saveVAToDB"); //$NON-NLS-1$
            updateDbThread.start();
            clearVideoData();
        }
    }

    // CameraStateListener

    @Override
    public void onCameraStateEntry(States state) {
        // Close and error pass even when disabled, so sampling started before analysis was turned
        // off is still torn down.
        if (mEnabled || (state == States.CLOSE || state == States.ERROR)) {
            switch (state) {
                case VID_PREPARE_CAPTURE:
                    // A new list is made for each recording, and two back-to-back measurements,
                    // the first flagged true, take samples before periodic sampling begins.
                    mVideoStats = new ArrayList<>();
                    mVidRecAnalysisClass.measureCurrent(true);
                    mVidRecAnalysisClass.measureCurrent(false);
                    break;
                case VID_START_CAPTURE:
                    // Created on the thread delivering this state, so the sampler runs on that
                    // thread's looper; the first periodic sample comes DELAY after capture starts.
                    mHandler = new Handler();
                    mHandler.postDelayed(mRunnable, DELAY);
                    break;
                case CLOSE:
                case ERROR:
                    reset();
                    break;
                // Only cancels sampling; the samples are saved when this state is exited.
                case VID_STOP_CAPTURE:
                    mHandler.removeCallbacks(mRunnable);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        // DEBUG_UI exit is handled while disabled too, because re-reading the preference there is
        // the only way mEnabled changes after construction.
        if (mEnabled || state == States.DEBUG_UI) {
            switch (state) {
                case VID_STOP_CAPTURE:
                    // The state data is cast to a Bundle that is read for the recent file name and
                    // duration.
                    saveVideoData((Bundle) state.getStateData());
                    break;
                case DEBUG_UI:
                    mEnabled = getPreference();
                    break;
                default:
                    break;
            }
        }
    }

	@Override
	public void onFinishMeasurement(CurrentMeasurementClass.CurrentBatteryCpuStats currBattCpuStats) {
         if(Util.VERBOSE) Log.v(TAG,"onFinishMeasurement in VIDEOANALYSIS :"+ 
	                        currBattCpuStats.mMeasureTag);
        
		// Wraps each reported sample in a new CurrentBatteryCpuStats built from it; results
		// arriving outside a recording are dropped.
		if (mVideoStats != null) {
			mVideoStats.add(mVidRecAnalysisClass.new CurrentBatteryCpuStats(currBattCpuStats));
		}

	}
}
