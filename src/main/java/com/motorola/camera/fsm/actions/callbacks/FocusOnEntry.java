package com.motorola.camera.fsm.actions.callbacks;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.FocusResultListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;

/**
 * Starts auto focus or cancels auto focus, depending on whether the mEnable
 * variable is true; will dispatch the FOCUS_COMPLETE event to the FSM and will
 * store the focus lock state in the fsm data via setFocusLocked
 */
public class FocusOnEntry extends CameraStateOnEntryCallback implements FocusResultListener,
        CameraListener {

    private static final String TAG = FocusOnEntry.class.getSimpleName();
    protected final boolean mEnable;
    protected final BaseActions mBaseActions;
    /**
     * Holds the start timestamp while focusing is in progress, and the duration once focus
     * succeeds.
     */
    protected long mFocusTime;
    /**
     * Set when a focus is started, so that only the first completion callback for it is handled.
     */
    protected boolean mOneShot;

    /**
     * Construct this class
     *
     * @param cameraFSM instance of the camera FSM
     * @param state state to be entered
     * @param enable indicates if autofocus should be enabled/disabled
     * @param actions camera state implementation
     */
    public FocusOnEntry(final CameraFSM cameraFSM, final States state,
            final boolean enable, final BaseActions actions) {

        this(cameraFSM, state, enable, actions, true);
    }

    /**
     * Construct this class
     *
     * @param cameraFSM instance of the camera FSM
     * @param state state to be entered
     * @param enable indicates if autofocus should be enabled/disabled
     * @param actions camera state implementation
     * @param notifyOnEntry passed on to the base on-entry callback
     */
    public FocusOnEntry(final CameraFSM cameraFSM, final States state,
            final boolean enable, final BaseActions actions, boolean notifyOnEntry) {
        super(cameraFSM, state, notifyOnEntry);

        mEnable = enable;
        mBaseActions = actions;
    }

    /**
     * @return the time spent focusing in ms
     */
    public long getFocusTime() {
        return mFocusTime;
    }

    @Override
    public void performAction() {
        super.performAction();

        AppSettings settings = CameraApp.getInstance().getSettings();
        boolean hasAuto = settings.getFocusModeSetting()
                .getSupportedValues().contains("auto");
        boolean hasFocused = mCameraFSM.getFsmData().isFocusLocked();
        boolean roiLock = settings.getRoiLockSetting().getValue();

        // Focus runs only when the requested state differs from the current one. Enabling when
        // focus is already locked, or cancelling when it is not, is skipped. A set ROI lock blocks
        // both.
        boolean canFocus = hasAuto && (mEnable != hasFocused) && !roiLock;
        if (canFocus) {
            if (Util.DEBUG) {
                Log.d(TAG, (mEnable ? "auto focus" : "cancel auto focus"));
            }
            mFocusTime = SystemClock.elapsedRealtime();
            mOneShot = true;
            // This is both the focus-result listener and the completion listener. A started focus
            // finishes in onEventCallback, and a cancel finishes in onComplete.
            CameraService.autoFocus(mEnable, this, this);
        } else {
            if (Util.DEBUG) {
                if (!hasAuto) {
                    Log.d(TAG, "Auto focus not supported, skipping...");
                } else if (mEnable == hasFocused) {
                    Log.d(TAG, "Auto focus is already " + (mEnable ? "locked" : "unlocked")
                            + ", skipping...");
                } else {
                    Log.d(TAG, "Auto focus is locked from ROI, skipping...");
                }
            }
            // A skipped focus still reports completion, so the FSM never waits on it.
            sendFocusCompleteMessage();
        }
    }

    @Override
    public void onComplete(final Void nothing) {
        // Only a cancel completes here. For a started focus, completion is reported by
        // onEventCallback.
        if (!mEnable) {
            mCameraFSM.getFsmData().setFocusLocked(false);
            sendFocusCompleteMessage();
        }
    }

    @Override
    public void onError(final Exception e) {
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    @Override
    public void onEventCallback(final int whatHappened, final Boolean success) {
        // Only callback id 0 is handled, and only once for each focus that was started.
        if (whatHappened == 0
                && mEnable
                && mOneShot) {
            // For example, starting at 10000 ms elapsed with the callback at 10350 ms gives 350
            // ms.
            mFocusTime = SystemClock.elapsedRealtime() - mFocusTime;
            // Focus is marked locked whether or not it succeeded. The success value only reaches
            // the notify and onFocusComplete.
            mCameraFSM.getFsmData().setFocusLocked(true);
            sendFocusCompleteMessage();

    		// notify for auto focus
            mBaseActions.sendNotify(Notifier.TYPE.FOCUS, success);
            mOneShot = false;

            // callback when focus is completed
            onFocusComplete(success);
        }
    }

    /** This method is called when focus is completed */
    public void onFocusComplete(boolean success) {}

    /**
     * Subclasses override this to chain another step in place of the FSM event.
     */
    protected void sendFocusCompleteMessage() {
    	mBaseActions.sendMessage(IState.EVENTS.FOCUS_COMPLETE);
    }
}
