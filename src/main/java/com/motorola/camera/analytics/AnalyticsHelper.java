/*
 * Builds up one session's analytics in a single shared Bundle, mSessionValues, and passes it with
 * event-specific details to reusable event objects that log through one AnalyticsService. Camera
 * state entries drive most of the work. INIT_OPEN_CAMERA resets the bundle and stamps start times.
 * Most other states bump counters or store timestamps. IDLE and IDLE_FOLIO emit a ready or switch
 * event, or close a shot-to-shot sequence, depending on which marker key is present. CLOSE turns
 * stored timestamps into durations, settles the exit type and logs the user-exit event. Public
 * setters add launch, error and capture details whenever the camera code supplies them.
 */
package com.motorola.camera.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.ShotType;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.device.execption.CameraErrorTypes;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;

public class AnalyticsHelper implements CameraStateListener{
    private static final String TAG = AnalyticsHelper.class.getSimpleName();
    private static final String COUNT_SETTINGS_OPENED = "COUNT_SETTINGS_OPENED";
    private static final String COUNT_SECURE_GALLERY_LAUNCHES = "COUNT_SECURE_GALLERY_LAUNCHES";
    private static final String TIMED_OUT_EVENT = "TIMED_OUT_EVENT";

    public static final String CAPTURE_TRIGGER_TYPE_SHUTTER_BTN = "SHTRBTN";
    public static final String CAPTURE_TRIGGER_TYPE_KEYPAD = "KPAD";
    public static final String CAPTURE_TRIGGER_TYPE_TOUCH = "TOUCH";
    public static final String CAPTURE_TRIGGER_TYPE_HEADSET = "HDSET";
    public static final String CAPTURE_TRIGGER_TYPE_CAMERA_HW_KEY = "CAMKEY";
    public static final String CAPTURE_TRIGGER_TYPE_VOLUME = "VOL";
    public static final String CAPTURE_TRIGGER_TYPE_WATCH = "WATCH";
    public static final String CAPTURE_TRIGGER_TYPE_VOICE = "AOV";

    final static String FOLIO_STATUS = "FOLIO_STATUS";
    final static String FOLIO_OPEN = "OPEN";
    final static String FOLIO_CLOSE = "CLOSE";

    /**
     * Keys build up across a session and last until INIT_OPEN_CAMERA clears them; only COLD,
     * LAUNCHEDBY and QLAUNCHTIME carry over. Every event logged here receives this same bundle.
     */
    private final Bundle mSessionValues = new Bundle();
    /**
     * Each event object is created once and reused for every logging call of its kind.
     */
    private final CameraReadyEvent mCameraReadyEvent = new CameraReadyEvent();
    private final CameraSwitchEvent mCameraSwitchEvent = new CameraSwitchEvent();
    private final TimedOutEvent mTimedOutEvent = new TimedOutEvent();
    private final UserExitAppEvent mUserExitAppEvent = new UserExitAppEvent();
    private final PostCaptureImageEvent mPostCaptureImageEvent = new PostCaptureImageEvent();
    private final PostCaptureVideoEvent mPostCaptureVideoEvent = new PostCaptureVideoEvent();
    private final PostCapturePanoramaEvent mPostCapturePanoramaEvent = new PostCapturePanoramaEvent();
    private final ShotToShotEvent mShotToShotEvent = new ShotToShotEvent();
    private final AlwaysAwareEvent mAlwaysAwareEvent = new AlwaysAwareEvent();
    /**
     * Constructing the service starts its background HandlerThread, so that thread exists as soon
     * as the helper does.
     */
    private final AnalyticsService mAnalyticsService = new AnalyticsService();

    public AnalyticsHelper() {

    }

    public void setCallingActivity(ComponentName componentName) {
        // A null component is recorded as "INITIALIZED" instead of a package name.
        mSessionValues.putString("LAUNCHEDBY", componentName != null ? componentName.getPackageName() : "INITIALIZED");
    }

    public void setQuickStartTime(long time) {
        mSessionValues.putLong("QLAUNCHTIME", time);
    }

    /**
     * BTNPRESS holds a timestamp on key down and is overwritten with the press length on key up.
     * For example, down at 10000 ms and up at 10250 ms stores 250. If no down came first, getLong
     * returns 0 and the raw clock value is stored.
     */
    public void setInstantOnKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            mSessionValues.putLong("BTNPRESS", SystemClock.elapsedRealtime());
        } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            mSessionValues.putLong("BTNPRESS", SystemClock.elapsedRealtime() - mSessionValues.getLong("BTNPRESS"));//key was initialized with key down
        }
    }

    public void setErrorType(CameraErrorTypes error) {
        // A null error is recorded as "INITIALIZED".
        mSessionValues.putString("ERRTYP", error != null ? error.getName() : "INITIALIZED");
    }

    public void setCameraInUse(String cameraProcessName, String cameraProcessVersion) {
        // Report NOT_FOUND as NOTFOUND
        if("NOT_FOUND".equals(cameraProcessName)){
            cameraProcessName = "NOTFOUND";
        }
        if("NOT_FOUND".equals(cameraProcessVersion)){
            cameraProcessVersion = "NOTFOUND";
        }
        mSessionValues.putString("ERRPRCSS", cameraProcessName);
        mSessionValues.putString("ERRPRCSSVER", cameraProcessVersion);
    }

    public void logPostCapture(CapturedMediaData capturedMediaData){
        // The flag is set before logging, so each captured media item is logged at most once. An
        // item that is neither image nor video data is marked but not logged.
        if(!capturedMediaData.isCaptureLogged()){
            capturedMediaData.setCaptureLogged(true);
            if (capturedMediaData instanceof CapturedImageMediaData) {
                // Panorama images go to their own event; every other image shot type uses the
                // plain image event.
                if(capturedMediaData.getShotType() == ShotType.PANORAMA){
                    mPostCapturePanoramaEvent.logEvent(mAnalyticsService, mSessionValues, capturedMediaData);
                } else {
                    mPostCaptureImageEvent.logEvent(mAnalyticsService, mSessionValues, capturedMediaData);
                }
            } else if(capturedMediaData instanceof CapturedVideoData){
                mPostCaptureVideoEvent.logEvent(mAnalyticsService, mSessionValues, capturedMediaData);
            }
        }
    }

    public void startShotToShotLogging(ShotType shotType, long threadId) {
        // SHOTSEQID marks an open sequence. Its presence makes IDLE, IDLE_FOLIO or SS_REVIEW call
        // stopShotToShotLogging, and those states then remove the key.
        mSessionValues.putLong("SHOTSEQID", threadId);
        mShotToShotEvent.startShotToShotSession(shotType, threadId);
    }

    public void stopShotToShotLogging(long threadId){
        // The sequence is logged only when stopShotToShotSession returns true for this thread id.
        if(mShotToShotEvent.stopShotToShotSession(threadId)){
            mShotToShotEvent.logEvent(mAnalyticsService, mSessionValues, threadId);
        }
    }

    public void setShotToShotMode(long threadId, String shotToShotModeName) {
        if(mShotToShotEvent.setShotToShotMode(threadId, shotToShotModeName)){
            mShotToShotEvent.logEvent(mAnalyticsService, mSessionValues, threadId);
        }
    }

    /**
     * A null tidbit is ignored. Without mData, mTotFields keeps its current value, which defaults
     * to 0.
     */
    public void logAlwaysAwareObject(Tidbit tidbit){
        if(tidbit != null){
            if(tidbit.mData != null){
                tidbit.mAlwaysAwareData.mTotFields = tidbit.mData.getFieldsCount();
            }
            mAlwaysAwareEvent.logEvent(mAnalyticsService, mSessionValues, tidbit.mAlwaysAwareData);
        }
    }

    @Override
    public void onCameraStateEntry(States enteringState) {
        switch (enteringState) {
            case INIT_OPEN_CAMERA: {
                // The bundle is cleared before the new timestamps are written. One clock reading
                // feeds all three start keys, so they match exactly.
                clearSessionValues();
                long now = SystemClock.elapsedRealtime();
                mSessionValues.putLong("evttme", now);
                mSessionValues.putLong("STARTUP", now);
                mSessionValues.putLong("APPTIME", now);
                break;
            }
            case SWITCH_CAMERA_CLOSE: {
                mSessionValues.putLong("SWITCHTIME", SystemClock.elapsedRealtime());
                // The trigger falls back to the TOUCH ordinal when there is no state data or no
                // "switch_type" entry.
                int switchType = Event.SwitchType.TOUCH.ordinal();
                Bundle switchData = (Bundle) enteringState.getStateData();
                if (switchData != null) {
                    switchType = switchData.getInt("switch_type", Event.SwitchType.TOUCH.ordinal());
                }
                mSessionValues.putInt("SWITCHTRIGGER", switchType);
                break;
            }
            // Only one event is logged per IDLE entry, checked in this order: STARTUP, then
            // SWITCHTIME, then SHOTSEQID.
            case IDLE:
                if (mSessionValues.containsKey("STARTUP")) {
                    mSessionValues.putBoolean(FOLIO_STATUS, CameraApp.getInstance().getSettings().getFolioSetting().getValue());
                    mCameraReadyEvent.logEvent(mAnalyticsService, mSessionValues, null);
                } else if(mSessionValues.containsKey("SWITCHTIME")){
                    mCameraSwitchEvent.logEvent(mAnalyticsService, mSessionValues, null);
                } else if(mSessionValues.containsKey("SHOTSEQID")){
                    stopShotToShotLogging(mSessionValues.getLong("SHOTSEQID"));
                    mSessionValues.remove("SHOTSEQID");
                }
                // Re-arms the one-shot markers, so the settings and secure-gallery counters can
                // rise by at most one for each return to IDLE.
                mSessionValues.putBoolean(COUNT_SETTINGS_OPENED, true);
                mSessionValues.putBoolean(COUNT_SECURE_GALLERY_LAUNCHES, true);
                break;
            // IDLE_FOLIO matches IDLE except that it logs no switch event and does not re-arm the
            // counter markers.
            case IDLE_FOLIO:
                if (mSessionValues.containsKey("STARTUP")) {
                    mSessionValues.putBoolean(FOLIO_STATUS, CameraApp.getInstance().getSettings().getFolioSetting().getValue());
                    mCameraReadyEvent.logEvent(mAnalyticsService, mSessionValues, null);
                } else if(mSessionValues.containsKey("SHOTSEQID")){
                    stopShotToShotLogging(mSessionValues.getLong("SHOTSEQID"));
                    mSessionValues.remove("SHOTSEQID");
                }
                break;
            case SETTINGS_OPENED:
                // The marker is removed after counting, so opening settings again before the next
                // IDLE is not counted.
                if (mSessionValues.containsKey(COUNT_SETTINGS_OPENED)) {
                    int launchCount = mSessionValues.getInt("SETTINGSLAUNCH", 0);
                    mSessionValues.putInt("SETTINGSLAUNCH", ++launchCount);
                    mSessionValues.remove(COUNT_SETTINGS_OPENED);
                }
                break;
            case SETTINGS_OPENED_HELP:
                // Help access has no marker, so every entry into this state is counted.
                int helpAccessCount = mSessionValues.getInt("HELPACCESSED", 0);
                mSessionValues.putInt("HELPACCESSED", ++helpAccessCount);
                break;
            case ZOOM_START:
                recordZoom();
                break;
            // Any of these four states counts as one finished picture.
            case MS_POSTCAPTURE_CLEANUP:
            case PANO_CLEANUP:
            case SS_POSTCAPTURE_CLEANUP:
            case SS_REVIEW_APPROVED:
                int picCount = mSessionValues.getInt("NUMPIC", 0);
                mSessionValues.putInt("NUMPIC", ++picCount);
                break;
            case VID_POST_STOP_PREVIEW:
                int vidCount = mSessionValues.getInt("NUMVID", 0);
                mSessionValues.putInt("NUMVID", ++vidCount);
                break;
            case GALLERY:
                mSessionValues.putBoolean("GALLERY", true);
                // CAP2GAL is stamped only while captures are still queued; CLOSE turns it into a
                // duration. EXITTYP is set here so CLOSE keeps GALLERY as the exit type.
                int queueSize = ((Bundle) States.GALLERY.getStateData()).getInt("OUTSTANDING_QUEUE_SIZE", 0);
                if(queueSize > 0){
                    mSessionValues.putLong("CAP2GAL", SystemClock.elapsedRealtime());
                }
                mSessionValues.putString("EXITTYP", UserExitAppEvent.APP_EXIT_TYPE.GALLERY.toString());
                break;
            case GALLERY_SECURE_PHOTO:
                if (mSessionValues.containsKey(COUNT_SECURE_GALLERY_LAUNCHES)) {
                    int secGalLauch = mSessionValues.getInt("SECUREGALLERY", 0);
                    mSessionValues.putInt("SECUREGALLERY", ++secGalLauch);
                    mSessionValues.remove(COUNT_SECURE_GALLERY_LAUNCHES);
                }
                break;
            case DEBUG_UI:
                int dbgUiLaunch = mSessionValues.getInt("DBGUI", 0);
                mSessionValues.putInt("DBGUI", ++dbgUiLaunch);
                break;
            case VID_ZOOM_END:
                // Keeps the highest zoom value seen during video. A new value is stored only when
                // it is larger than the saved one, which starts from 0.
                final int currentVideoZoom = mSessionValues.getInt("ZOOM", 0);
                int newZoom = CameraApp.getInstance().getSettings().getZoomSetting().getValue();
                if(newZoom > currentVideoZoom){
                    mSessionValues.putInt("ZOOM", newZoom);
                }
                break;
            case SS_REVIEW:
                if(mSessionValues.containsKey("SHOTSEQID")){
                    stopShotToShotLogging(mSessionValues.getLong("SHOTSEQID"));
                    mSessionValues.remove("SHOTSEQID");
                }
                break;
            case ERROR:
                mSessionValues.putBoolean("ERROR", true);
                break;
            // Setting EXITTYP here stops CLOSE from choosing a different exit type.
            case INACTIVE_TIMEOUT:
                mSessionValues.putString("EXITTYP", UserExitAppEvent.APP_EXIT_TYPE.TIMEDOUT.toString());
                break;
            case CLOSE:
                mSessionValues.putBoolean(FOLIO_STATUS, CameraApp.getInstance().getSettings().getFolioSetting().getValue());
                // Converts the gallery stamp into elapsed time. For example, stamped at 5000 ms
                // and closed at 8000 ms gives 3000.
                if(mSessionValues.containsKey("CAP2GAL")){
                    mSessionValues.putLong("CAP2GAL", SystemClock.elapsedRealtime() - mSessionValues.getLong("CAP2GAL"));
                }
                // When TIMED_OUT_EVENT is present, CLOSE returns before the queue size, exit type
                // and user-exit event are handled.
                if(mSessionValues.containsKey(TIMED_OUT_EVENT)){
                    return;
                }
                Bundle stateData = (Bundle) States.CLOSE.getStateData();
                int closeQueueSize = stateData.getInt("OUTSTANDING_QUEUE_SIZE", 0);
                if(closeQueueSize > 0){
                    mSessionValues.putInt("OUTQSIZE", closeQueueSize);
                }
                // An exit type set earlier (GALLERY or TIMEDOUT) wins. Otherwise the type is POWER
                // if the screen is off, or else the EXITTYP carried in the CLOSE state data.
                if(!mSessionValues.containsKey("EXITTYP")){
                    PowerManager pm = (PowerManager) CameraApp.getInstance().getSystemService(Context.POWER_SERVICE);
                    if(!pm.isScreenOn()){
                        mSessionValues.putString("EXITTYP", UserExitAppEvent.APP_EXIT_TYPE.POWER.toString());
                    } else {
                        mSessionValues.putString("EXITTYP", stateData.getString("EXITTYP"));
                    }
                }
                mUserExitAppEvent.logEvent(mAnalyticsService, mSessionValues, null);
                break;
            default:
                //No op for the rest.
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        // FLASHFIRED is true only when the flash setting is "auto" and the state data reports
        // FRONT_FLASH. If there is no state data, the key is left unchanged.
        if(States.SS_PRECAPTURE_SETUP == state){
            Bundle data = (Bundle) state.getStateData();
            if(data != null) {
                boolean flashAuto = "auto".equals(CameraApp.getInstance().getSettings().getFlashSetting().getValue());
                mSessionValues.putBoolean("FLASHFIRED", flashAuto && data.getBoolean("FRONT_FLASH", false));
            }
        }
    }

    private void recordZoom() {
        // The drag type comes from the ZOOM state data. Drag types other than pinch and scroll are
        // not counted.
        int dragType = ((Bundle) States.ZOOM.getStateData()).getInt("type");
        if (Event.DragType.PINCH.ordinal() == dragType) {
            int pinchZoomCount = mSessionValues.getInt("PINCHZOOM", 0);
            mSessionValues.putInt("PINCHZOOM", ++pinchZoomCount);
        } else if (Event.DragType.SCROLL.ordinal() == dragType) {
            int scrollZoomCount = mSessionValues.getInt("SCROLLZOOM", 0);
            mSessionValues.putInt("SCROLLZOOM", ++scrollZoomCount);
        }
    }

    private void clearSessionValues() {
        Bundle tempBundle = new Bundle();
        // COLD defaults to true when absent. The three kept values are copied to a temporary
        // bundle first because clear() would erase them.
        tempBundle.putBoolean("COLD", mSessionValues.getBoolean("COLD", true));
        tempBundle.putString("LAUNCHEDBY", mSessionValues.getString("LAUNCHEDBY"));
        tempBundle.putLong("QLAUNCHTIME", mSessionValues.getLong("QLAUNCHTIME", 0L));
        mSessionValues.clear();//clear all flags from previous run
        mSessionValues.putAll(tempBundle);
    }
}
