package com.motorola.camera.fsm.actions;

import android.os.Bundle;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;

/**
 * Sets the camera parameters for the beauty bar as it is dragged, and decides whether dragging
 * continues or has finished.
 */
public class BeautyActions extends BaseActions {


    /** A string literal to use for this class for logging purposes. */
    private static final String TAG = BeautyActions.class.getSimpleName();

    /**
     * This is shared by both inner callbacks and always holds the latest data read from
     * BEAUTY_BAR_DRAG_IDLE, never from BEAUTY_BAR_DRAG_SET.
     */
    private Bundle mBeautyData = null;

    public BeautyActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    @Override
    public void loadActions() {
        mCameraFSM.addStateCallbacks(States.BEAUTY_BAR_DRAG_IDLE,
                new BeautyBarDragOnEntry(mCameraFSM, States.BEAUTY_BAR_DRAG_IDLE, this), null);
        mCameraFSM.addStateCallbacks(States.BEAUTY_BAR_DRAG_SET,
                new BeautyBarSetParametersOnEntry(mCameraFSM, States.BEAUTY_BAR_DRAG_SET, this), null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * A callback run when a state is entered, updating the camera parameters
     * for the beauty bar.
     */
    public class BeautyBarSetParametersOnEntry extends CameraStateOnEntryCallback implements CameraListener {
        /** the base action that performs the action. */
        private final BaseActions mBaseActions;
        /**
         * This is passed to CameraService.updateParameters. The three-argument constructor sets it
         * to true.
         */
        private final boolean mWriteOnly;

        public BeautyBarSetParametersOnEntry(CameraFSM cameraFSM, States state, BaseActions baseActions) {
            this(cameraFSM, state, baseActions, true);
        }

        /**
         * Construct an instance of this object.
         *
         * @param state The state that is run on entry.
         * @param baseActions BaseActions object that performs the action.
         */
        public BeautyBarSetParametersOnEntry(CameraFSM cameraFSM, States state, BaseActions baseActions,
                                             boolean writeOnly) {
            super(cameraFSM, state);
            mBaseActions = baseActions;
            mWriteOnly = writeOnly;
        }

        @Override
        public void performAction() {
            super.performAction();
            // This object is the listener, so onComplete or onError decides the next event.
            CameraService.updateParameters(this, mWriteOnly);
        }

        @Override
        public void onComplete(Void result) {
            // Missing data counts as a finished drag and gives BEAUTY_BAR_DRAG_DONE. A Bundle
            // without "drag_finish" reads false, so that case reports BEAUTY_BAR_SET_COMPLETE.
            mBeautyData = (Bundle)States.BEAUTY_BAR_DRAG_IDLE.getStateData();
            if (mBeautyData != null){
                if(mBeautyData.getBoolean("drag_finish")){
                    mBaseActions.sendMessage(IState.EVENTS.BEAUTY_BAR_DRAG_DONE);
                } else {
                    mBaseActions.sendMessage(IState.EVENTS.BEAUTY_BAR_SET_COMPLETE);
                }
            } else {
                mBaseActions.sendMessage(IState.EVENTS.BEAUTY_BAR_DRAG_DONE);
            }
        }

        @Override
        public void onError(Exception e) {
            // mState goes as the payload so the FSM knows which state failed.
            mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    /**
     * A callback run when a state is entered, dispatching the beauty bar
     * drag events.
     */
    protected class BeautyBarDragOnEntry extends CameraStateOnEntryCallback{
        /** the base action that performs the action. */
        protected final BaseActions mBaseActions;

        /**
         * Construct an instance of this object.
         *
         * @param state The state that is run on entry.
         * @param baseActions BaseActions object that performs the action.
         */
        public BeautyBarDragOnEntry(CameraFSM cameraFSM, States state, BaseActions baseActions) {
            super(cameraFSM, state);
            mBaseActions = baseActions;
        }


        @Override
        public void performAction(){
            // The rules match onComplete, except that an unfinished drag sends BEAUTY_BAR_DRAG so
            // that dragging continues.
            mBeautyData = (Bundle)States.BEAUTY_BAR_DRAG_IDLE.getStateData();
            if (mBeautyData != null) {
                if(mBeautyData.getBoolean("drag_finish")) {
                    mBaseActions.sendMessage(IState.EVENTS.BEAUTY_BAR_DRAG_DONE);
                } else {
                    mBaseActions.sendMessage(IState.EVENTS.BEAUTY_BAR_DRAG);
                }
            } else {
                mBaseActions.sendMessage(IState.EVENTS.BEAUTY_BAR_DRAG_DONE);
            }
        }
    }
}
