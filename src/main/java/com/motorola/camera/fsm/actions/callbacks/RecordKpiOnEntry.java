/*
 * On entry to a state, it either starts or ends the timing of one KPI, chosen by the constructor
 * flag, then posts KPI_RECORD_COMPLETE. A start instance and an end instance for the same KPI
 * bracket the states between them.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class RecordKpiOnEntry extends CameraStateOnEntryCallback
{
    private final BaseActions mBaseActions;
    private final boolean mStartRecord;
    private final CameraKpi.KPI mKpi;

    public RecordKpiOnEntry(CameraFSM cameraFSM, States state,
            BaseActions actions, boolean startRecord, CameraKpi.KPI kpi)
    {
        super(cameraFSM, state);
        mBaseActions = actions;
        mStartRecord = startRecord;
        mKpi = kpi;
    }

    @Override
    public void performAction()
    {
        super.performAction();
        if (mStartRecord) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(mKpi);
        }
        else {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(mKpi);
        }
        // Sent in both branches, so the transition never depends on which KPI call ran.
        mBaseActions.sendMessage(IState.EVENTS.KPI_RECORD_COMPLETE);
    }
}
