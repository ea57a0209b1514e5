package com.motorola.camera.fsm.actions;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.ConnectWifiOnEntry;

public class IdleActions extends BaseActions {
    private static final String TAG = IdleActions.class.getSimpleName();

    public IdleActions(CameraFSM fsm) {
        super(fsm);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.motorola.camera.fsm.actions.BaseActions#loadActions()
     */
    @Override
    public void loadActions() {
        // IDLE and IDLE_FOLIO share one entry callback class, so both end the startup KPI.
        mCameraFSM.addStateCallbacks(States.IDLE, new IdleOnEntryCallback(mCameraFSM,
                States.IDLE), null);
        mCameraFSM.addStateCallbacks(States.IDLE_FOLIO, new IdleOnEntryCallback(mCameraFSM,
                States.IDLE_FOLIO), null);
        mCameraFSM.addStateCallbacks(States.CAPTURE_TIMER, null, null);

        // The Wi-Fi callback receives this actions object along with the FSM and state.
        mCameraFSM.addStateCallbacks(States.ALWAYS_AWARE_CONNECTING_WIFI, new ConnectWifiOnEntry(
                mCameraFSM, States.ALWAYS_AWARE_CONNECTING_WIFI, this), null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.motorola.camera.fsm.actions.BaseActions#getTag()
     */
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Handles On Entry Event for Idle and Idle Folio States.
     *
     */
    protected static class IdleOnEntryCallback extends CameraStateOnEntryCallback {
        /** Constructor.
         *
         * @param cameraFSM Camera FSM that is calling the callback.
         * @param state State that is passing the callback to the FSM to be called.
         */
        public IdleOnEntryCallback(CameraFSM cameraFSM, States state) {
            super(cameraFSM, state);
        }

        @Override
        public void performAction() {
            super.performAction();
            // Runs only when Util.KPI is set. It runs on every entry to either idle state, not
            // only the first.
            if(Util.KPI) {
                CameraApp app = CameraApp.getInstance();
                CameraKpi kpi = app.getCameraKpi();
                kpi.endKpiRecord(CameraKpi.KPI.TOTAL_STARTUP_O);
            }
        }
    }
}
