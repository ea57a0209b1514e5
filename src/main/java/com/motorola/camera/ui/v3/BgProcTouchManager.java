package com.motorola.camera.ui.v3;

import android.os.SystemClock;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.framework.CameraBgProcess;

import java.util.HashSet;
import java.util.Set;

/**
 * class that manages sending touch events to background subsystem using
 * reportTouchEvent
 */
public class BgProcTouchManager {
    /**
     * Type of the touch event that we want to send to background subsystem
     */
    final private static int TOUCH_EVENT_NONE = 0;
    /**
     * Codes passed to reportTouchEvent. NONE ends a down without a release, and only a single tap
     * reports UP.
     */
    final private static int TOUCH_EVENT_DOWN = 1;
    final private static int TOUCH_EVENT_UP = 2;

    /**
     * set of indications to touch down events. A Down event that has already got
     * a DOWN indication to background (touch event DOWN) needs to get a touch event UP
     * on release. this member keeps track of that down event.
     */
    private Set<Long> mPendingDownTimes = new HashSet<Long>(2);

    /**
     * Starts false, so nothing is reported until setEnable succeeds.
     */
    private boolean mEnable;

    /**
     * whether the method to report touch events is supported
     */
    private final boolean mReportTouchEventSupported;

    public BgProcTouchManager() {
        CameraBgProcess bgProcess = new CameraBgProcess();
        // Probed once, at construction. If this is false, setEnable can never turn reporting on.
        mReportTouchEventSupported = bgProcess.isMethodSupported("reportTouchEvent");
    }

    /**
     * should be called from the button down event.
     */
    public void onDown(long downTime) {
        if (mEnable) {
            // Keyed by down time, so a later tap, up or cancel with the same downTime matches it.
            // Two downs with equal times share one entry.
            mPendingDownTimes.add(downTime);
            CameraService.reportTouchEvent(TOUCH_EVENT_DOWN, downTime);
        }
    }

    /**
     * should be called from the button single tap event.
     */
    public void onSingeTap(long downTime, long eventTime) {
        // The entry is removed even while disabled, so it cannot linger.
        if (mPendingDownTimes.contains(downTime)) {
            //That means we've already sent Down to back proc
            mPendingDownTimes.remove(downTime);
            if (mEnable)
                CameraService.reportTouchEvent(TOUCH_EVENT_UP, eventTime);
        } else {
            //That means we don't send Down to back proc
            if (mEnable) {
                // No DOWN was sent, so a back-to-back DOWN and UP gives the background side a
                // complete press.
                CameraService.reportTouchEvent(TOUCH_EVENT_DOWN, downTime);
                CameraService.reportTouchEvent(TOUCH_EVENT_UP, eventTime);
            }
        }
    }

    /**
     * should be called from the button up event.
     */
    public void onUp(long downTime, long eventTime) {
        // A plain release reports NONE, exactly like a cancel, not UP.
        onCancel(downTime, eventTime);
    }

    /**
     * should be called from the button canceled event. (when in doubt - this is the event
     * that should be called).
     */
    public void onCancel(long downTime, long eventTime) {
        // Does nothing if the down was never reported, for example because reporting was off at
        // down time.
        if (mPendingDownTimes.contains(downTime)) {
            mPendingDownTimes.remove(downTime);
            if (mEnable)
                CameraService.reportTouchEvent(TOUCH_EVENT_NONE, eventTime);
        }
    }

    public void setEnable(boolean enable) {
        boolean bgproc = "on".equals(CameraApp.getInstance().getSettings()
                .getBackgroundProcessingSetting().getValue());
        // Reporting needs all three conditions: method support, the caller's request and the
        // background processing setting.
        mEnable = mReportTouchEventSupported && enable && bgproc;

        // Clean up pending downs if reporting got disabled while background processing is on.
        if (bgproc && !mEnable && !mPendingDownTimes.isEmpty()) {
            CameraService.reportTouchEvent(TOUCH_EVENT_NONE, SystemClock.uptimeMillis());
            mPendingDownTimes.clear();
        }
    }

    @Override
    public String toString() {
        return "mEnable:" + mEnable + " pending:" + mPendingDownTimes;
    }
}
