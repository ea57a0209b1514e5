/*
 * Times named camera operations and passes each measured duration to the listeners registered for
 * that operation. A caller marks the start with startKpiRecord and the end with endKpiRecord. The
 * elapsed milliseconds then go through commitKpiRecord, which logs them in debug builds and
 * notifies the listeners for that KPI. commitKpiRecord is public, so a duration measured elsewhere
 * can be reported directly. Pending start times and listeners live in two per-instance maps that
 * the shown code does not synchronize.
 */
package com.motorola.camera;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraKpi {
    private static final String TAG = "CameraKpiTag";

    public static enum KPI {
        AWB_AE_CONVERGENCE,
        BLUR_CHECKIN,
        CAMERA_OPEN_TASK_RUNTIME,
        CAMERA_RECEIVER,
        CAPTURE_WAIT_ON_SAVE,
        GET_MEDIA_DATA,
        HAL_FOCUS_CALLBACK,
        HAL_GET_PARAMS,
        HAL_PICTURE_CALLBACK_JPEG,
        HAL_PICTURE_CALLBACK_POST_VIEW,
        HAL_PICTURE_CALLBACK_RAW,
        HAL_OPEN,
        HAL_RELEASE,
        HAL_SET_PARAMS,
        HAL_SHUTTER_CALLBACK,
        MR_PREPARE,        // MR: MediaRecorder
        MR_START,
        MR_STOP,
        MR_RELEASE,
        MULTI_SHOT_TO_SHOT,
        MULTI_SHOT_AVG,
        MULTI_SHOT_COUNT,
        ON_CREATE,
        ON_PAUSE,
        ON_RESUME,
        PANORAMA_SAVE,
        VIDEO_COMPLETION,
        SAVE_IMAGE_DB,
        SAVE_IMAGE_FILE,
        SET_PREVIEW_DISPLAY,
        SHOT_TO_SHOT_O,
        START_PREVIEW,
        START_TO_HAL_OPEN,
        STARTUP_PREVIEW_FRAME_O,
        TAP_FOCUS_O,
        TAP_TO_TAKE_PICTURE,
        TOGGLE_CAMERA_O,
        TOTAL_STARTUP_O,
        TOTAL_STARTUP_W_CAF_O,
        UI_START
    }

    /**
     * Holds at most one pending start time per KPI. A second start before the end overwrites the
     * first, so only the latest start is measured.
     */
    private HashMap<KPI,Long> mCameraKpis = new HashMap<KPI,Long>();
    /**
     * List entries are created on the first registration for a KPI and removed once they are
     * emptied.
     */
    private HashMap<KPI,ArrayList<CameraKpiListener>> mListener = new HashMap<KPI,ArrayList<CameraKpiListener>>();
    public interface CameraKpiListener {
        public void onKpiUpdate(KPI kpi, long runtime);
    }

    /**
     * Adds the listener once to the list for each KPI in kpis. The contains check means
     * registering twice still yields one callback per commit. A null argument registers nothing
     * and only logs.
     */
    public void setKpiListener(CameraKpiListener listener, ArrayList<KPI> kpis) {
        if(kpis!=null && listener!=null) {
            for(KPI kpi: kpis) {
                ArrayList<CameraKpiListener> listenerList = mListener.get(kpi);
                if(listenerList==null) {
                    listenerList = new ArrayList<CameraKpiListener>();
                    mListener.put(kpi, listenerList);
                }
                if(!listenerList.contains(listener))
                    listenerList.add(listener);
            }
        } else if (Util.DEBUG)
            Log.d(TAG, "listener not setup");
    }

    public void unsetKpiListener(CameraKpiListener listener, ArrayList<KPI> kpis) {
        if(kpis!=null && listener!=null) {
            for(KPI kpi: kpis) {
                ArrayList<CameraKpiListener> listenerList = mListener.get(kpi);
                if(listenerList!=null) {
                    if(listenerList.contains(listener))
                        listenerList.remove(listener);
                    // Dropping empty lists keeps a null lookup in commitKpiRecord meaning "no
                    // listeners".
                    if(listenerList.isEmpty())
                        mListener.remove(kpi);
                }
            }
        }
    }

    /**
     * elapsedRealtime counts milliseconds since boot and does not jump when the wall clock is
     * changed.
     */
    public void startKpiRecord(KPI k) {
        mCameraKpis.put(k, SystemClock.elapsedRealtime());
    }

    /**
     * Does nothing when no start was recorded. Example: a start at 10200 ms and an end at 10450 ms
     * reports 250.
     */
    public void endKpiRecord(KPI k) {
        Long start = mCameraKpis.get(k);
        if(start != null) {
            Long runtime = SystemClock.elapsedRealtime()-start;
            commitKpiRecord(k, runtime);
            // The entry is removed only after listeners run, so contains(k) is still true inside
            // their callbacks. A repeated end without a new start is ignored.
            mCameraKpis.remove(k);
        }
    }

    public boolean contains(KPI k) {
        return mCameraKpis.containsKey(k);
    }

    private void printLog(KPI kpi, long runtime) {
        if (Util.DEBUG)
            Log.d(TAG, kpi + " : " + runtime + " ms");
    }

    /**
     * Listeners run synchronously on the caller's thread, in registration order. runtime must not
     * be null, because it is unboxed to long for printLog and the callbacks.
     */
    public void commitKpiRecord(KPI kpi, Long runtime) {
        printLog(kpi,runtime);

        ArrayList<CameraKpiListener> listenerList = mListener.get(kpi);
        if(listenerList!=null) {
            for(CameraKpiListener listener: listenerList)
                listener.onKpiUpdate(kpi,runtime);
        }
    }
}
