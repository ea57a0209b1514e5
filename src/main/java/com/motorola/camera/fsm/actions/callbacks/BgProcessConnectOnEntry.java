/*
 * On entering its state, asks the device to run background processing with the enabled flag when
 * the background-processing setting is "on"; otherwise it reports BG_PROC_COMPLETE at once. The
 * same object is handed to the device both as completion listener and as per-capture callback
 * listener. Completion and failure become BG_PROC_COMPLETE or ERROR messages, capture data is
 * routed by sequence id to the matching record's background handlers, and the start of HDR or
 * low-light progress becomes a notifier event.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;

import java.util.NoSuchElementException;

public class BgProcessConnectOnEntry extends CameraStateOnEntryCallback implements
 BgProcessCallbackListener, CameraListener {

    private static final String TAG = BgProcessConnectOnEntry.class
     .getSimpleName();
    /**
     * Forwarded unchanged as the first argument of CameraService.backgroundProcess; nothing else
     * in this class reads it.
     */
    private final boolean mEnable;
    private final BaseActions mBaseActions;

    public BgProcessConnectOnEntry(CameraFSM fsm, States state,
     boolean enabled, final BaseActions actions) {
        super(fsm, state);
        mEnable = enabled;
        mBaseActions = actions;
    }

    @Override
    public void performAction() {
        super.performAction();

        final CameraApp cameraApp = CameraApp.getInstance();
        final AppSettings settings = cameraApp.getSettings();
        // Both settings are read at entry time, and only the exact string "on" counts as enabled,
        // so any other value means off.
        final boolean bgProc = "on"
         .equals(settings.getBackgroundProcessingSetting()
         .getValue());
        final boolean sendConfig = "on"
         .equals(settings.getVfwConfigSetting().getValue());

        if (bgProc) {
            // The outcome arrives later through onComplete or onError, not from this call.
            CameraService.backgroundProcess(mEnable, sendConfig, this, this);
        } else {
            // With background processing off there is nothing to wait for, so completion is
            // reported at once and the state machine advances as it would on the asynchronous
            // path.
            mBaseActions.sendMessage(IState.EVENTS.BG_PROC_COMPLETE);
        }
    }

    @Override
    public void onComplete(Void result) {
        mBaseActions.sendMessage(IState.EVENTS.BG_PROC_COMPLETE);
    }

    @Override
    public void onError(Exception exception) {
        // Unlike completion, failure carries mState as the message payload.
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    @Override
    public void onEventCallback(int what, Data data) {
        if (data == null) {
            return;
        }
        // Beauty face data is only logged here and is not routed to any capture record.
        if (data.mBeautyFaceData != null) {
            if (Util.DEBUG) {
                Log.d(TAG, "To use data.mBeautyFaceData.length = "
                 + data.mBeautyFaceData.length);
            }
        } else {
            CaptureRecord captureRecord = null;
            try {
                // The record is found by the sequence id carried in the data; if the FSM data no
                // longer holds it, the callback is logged and dropped.
                captureRecord = mCameraFSM.getFsmData().getCaptureRecord(
                 data.mSeqId);
            } catch (NoSuchElementException nse) {
                Log.e(TAG, "Caught Exception", nse);
                return;
            }

            // what is the ordinal of the callback type; types not listed below fall to the default
            // and are ignored.
            final CallbackType type = CallbackType.fromOrdinal(what);
            if (Util.DEBUG) {
                Log.d(TAG, "onEventCallback what:" + type + ", data:" + data
                 + " for:" + captureRecord.mFileLocation);
            }

            switch (type) {
            case POSTVIEW: {
                captureRecord.handleBgPostViewCallback(data);
                break;
            }
            case JPEG:
                captureRecord.handleBgJpegCallback(data);
                break;
            case VIDEO:
                captureRecord.handleBgVideoCallback(data);
                break;
            case METADATA:
                captureRecord.handleBgMetaDataCallback(data);
                break;
            case DONE:
                captureRecord.handleBgDoneCallback(data);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onProgressCallBack(int shotId, int type, int state, int stateTime) {
        // 2: HDR progress, 4: low light progress; state 1 marks the start
        if (type == 2) {
            // Only state 1 produces a notification, with stateTime stored as time_ms; shotId and
            // any other type or state are ignored.
            if (state == 1) {
                final Bundle b = new Bundle();
                b.putInt("time_ms", stateTime);
                Notifier.getInstance().notify(Notifier.TYPE.HDR_START, b);
            }
        } else if (type == 4) {
            if (state == 1) {
                final Bundle b = new Bundle();
                b.putInt("time_ms", stateTime);
                Notifier.getInstance()
                 .notify(Notifier.TYPE.LOW_LIGHT_START, b);
            }
        }
    }
}
