/*
 * On entry to a pre-capture state, it gets a new capture session id and starts shot-to-shot
 * analytics for single, multi and panorama shots. It then builds a capture record, fills it in and
 * stores it on the FSM data. Subclasses can supply another record type through
 * getNewCaptureRecord. The session counter is static, so ids keep counting up across all
 * instances.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.CaptureActions;

public abstract class PreCaptureOnEntry extends CameraStateOnEntryCallback
{
    private final String TAG = getClass().getSimpleName();
    // Shared by all instances.
    private static int mSequence = 0;

    private final CaptureActions mActions;

    public PreCaptureOnEntry(CameraFSM cameraFSM, States state,
            CaptureActions actions)
    {
        super(cameraFSM, state);
        mActions = actions;
    }

    @Override
    public void performAction()
    {
        super.performAction();

        int sessionId = getNewCaptureSessionId();
        ShotType shotType = mActions.getShotType();

        // Other shot types still get a capture record but no shot-to-shot timing.
        if ((shotType == ShotType.SINGLE) || (shotType == ShotType.MULTI) ||
            (shotType == ShotType.PANORAMA)) {
            CameraApp.getInstance().getAnalytics().startShotToShotLogging(shotType, sessionId);
        }

        CaptureRecord captureRecord = getNewCaptureRecord(sessionId);
        // The record is populated here, before addCaptureRecord, so whatever reads it from the FSM
        // data finds it filled in.
        captureRecord.populateCaptureRecord();

        mCameraFSM.getFsmData().addCaptureRecord(captureRecord);
    }

    /**
     * Subclasses override this to supply another record type; the default records extended
     * info.
     */
    protected CaptureRecord getNewCaptureRecord(int sessionId)
    {
        return new CaptureRecordDefault(sessionId, true /* extended info */,
                mCameraFSM, mActions);

    }

    /**
     * Starting from 0, the first id is 1. After Integer.MAX_VALUE the increment overflows to
     * Integer.MIN_VALUE, so negative ids follow, and 0 is skipped only when the counter climbs
     * back to it.
     */
    protected int getNewCaptureSessionId()
    {
        // 0 is never handed out as a session id; skip it when the counter wraps
        mSequence++;
        if (mSequence == 0) {
            mSequence++;
        }
        return mSequence;
    }
}
