/*
 * Schedules an inactivity timeout while the camera sits in idle-like states, and reports it as an
 * INACTIVITY_TIMEOUT event when it fires. Entering a listed state restarts a delayed Handler
 * message and leaving one removes it, so the event is dispatched only if the app stays in such
 * states for the full delay. Most states use the short delay from resources, while DEBUG_UI and
 * VID_PAUSED use the long one. The enabled flag is read from feature config at construction and is
 * read again only when DEBUG_UI is exited.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;

public class InactivityComponent extends AbstractComponent {
    /**
     * Message code for the only kind of message posted to mHandler; removeMessages uses it to
     * cancel a pending timeout.
     */
    private static final int INACTIVITY_TIMEOUT = 0;
    private static final String TAG = InactivityComponent.class.getSimpleName();

    /**
     * Inactivity timeout in milliseconds used for most states.
     */
    private final int mInactivityDelay;

    /**
     * Longer inactivity timeout in milliseconds used for debug UI and paused video.
     */
    private final int mInactivityLongDelay;

    /**
     * Whether the inactivity timeout feature is enabled.
     */
    private boolean mTimeoutEnabled;

    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * component, and the timeout callback runs on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            inactivityTimeoutExpired();
            return true;
        }
    });

    public InactivityComponent(View view, EventListener parent) {
        super(view, parent);
        Resources res = CameraApp.getInstance().getResources();
        mTimeoutEnabled = isInactivityEnabled();
        mInactivityDelay = res.getInteger(R.integer.setting_inactivity_timeout_value);
        mInactivityLongDelay = res.getInteger(R.integer.setting_inactivity_long_timeout_value);
        if (Util.DEBUG) {
            Log.d(TAG,"inactivity: enabled=" + mTimeoutEnabled + ", short=" + mInactivityDelay +
                    ", long=" + mInactivityLongDelay);
        }
    }

    private void restartInactivityTimer() {
        restartInactivityTimer(mInactivityDelay);
    }

    /**
     * Removing first keeps at most one timeout pending, so re-entering a state pushes the deadline
     * back instead of adding a second event. For example, with a delay of 60000 ms, entering IDLE
     * at t=0 and then MODE_UI at t=40 s moves the expiry to t=100 s. With the flag off this method
     * does nothing.
     */
    private void restartInactivityTimer(int timeoutDuration) {
        if (mTimeoutEnabled) {
            mHandler.removeMessages(INACTIVITY_TIMEOUT);
            if (mInactivityDelay != 0) {
                mHandler.sendEmptyMessageDelayed(INACTIVITY_TIMEOUT, timeoutDuration);
            }
        }
    }

    private boolean isInactivityEnabled() {
        return FeatureConfig.getBoolean(R.string.feature_inactivity_timeout, R.bool
                .pref_camera_inactivity_timeout_default);
    }

    private void inactivityTimeoutExpired() {
        if (Util.DEBUG) {
            Log.d(TAG, "timeout expired");
        }
        // dispatch event to the main event handler.
        mEventHandler.dispatchEvent(new Event(Event.ACTION.INACTIVITY_TIMEOUT));
    }

    @Override
    public void onCameraStateEntry(States state) {
        // States that are not listed leave the timer untouched. Every state that starts a timer
        // here also cancels it in onCameraStateExit, so as long as entries and exits are paired, a
        // timeout is pending only while one of these states is current.
        switch(state) {
            case IDLE:
            case IDLE_FOLIO:
            case FIRST_USE:
            case FIRST_USE_ANYWHERE_HELP:
            case FIRST_USE_PANORAMA_HELP:
            case FIRST_USE_DTFE_HELP:
            case MODE_UI:
            case TUTORIAL_FEEDBACK:
            case SETTINGS_OPENED:
            case SETTINGS_OPENED_HELP:
            case SETTING_BAR_LIST_OPENED:
            case SETTINGS_PRO_WHEEL_OPENED:
            case SS_REVIEW:
            case VID_IDLE:
            case VID_REVIEW:
            case GALLERY_EMPTY:
            case GALLERY_SECURE_PHOTO:
                restartInactivityTimer();
                break;
            case DEBUG_UI:
            case VID_PAUSED:
                restartInactivityTimer(mInactivityLongDelay);
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch(state) {
            case IDLE:
            case IDLE_FOLIO:
            case FIRST_USE:
            case FIRST_USE_ANYWHERE_HELP:
            case FIRST_USE_PANORAMA_HELP:
            case FIRST_USE_DTFE_HELP:
            case MODE_UI:
            case TUTORIAL_FEEDBACK:
            case SETTINGS_OPENED:
            case SETTINGS_OPENED_HELP:
            case SETTING_BAR_LIST_OPENED:
            case SETTINGS_PRO_WHEEL_OPENED:
            case SS_REVIEW:
            case VID_IDLE:
            case VID_REVIEW:
            case GALLERY_EMPTY:
            case GALLERY_SECURE_PHOTO:
            case VID_PAUSED:
                mHandler.removeMessages(INACTIVITY_TIMEOUT);
                break;
            case DEBUG_UI:
                // Reading the flag again here lets a change to the feature setting made while
                // DEBUG_UI was current apply to later states.
                mTimeoutEnabled = isInactivityEnabled();
                mHandler.removeMessages(INACTIVITY_TIMEOUT);
                break;
        }
    }
}
