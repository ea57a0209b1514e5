/*
 * On entering its state, runs the base entry work and then immediately sends
 * AUTO_ADVANCE_COMPLETE, so the state machine moves on without waiting for any device callback or
 * other asynchronous work.
 */
package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

public class AutoAdvanceOnEntry extends CameraStateOnEntryCallback {

	private final BaseActions mBaseActions;
	
	public AutoAdvanceOnEntry(CameraFSM fsm, States state, BaseActions baseActions) {
		super(fsm, state);
		
		mBaseActions = baseActions;
	}

	@Override
	public void performAction() {
		super.performAction();
		
	    mBaseActions.sendMessage(IState.EVENTS.AUTO_ADVANCE_COMPLETE);
	}
}
