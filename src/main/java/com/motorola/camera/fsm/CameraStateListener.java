package com.motorola.camera.fsm;

/**
 * Receives the state changes of a {@link CameraFSM}. Registered listeners are told of each state
 * entered and left, as far as the state's callbacks notify them.
 */
public interface CameraStateListener {

    /**
     * Called after the FSM has entered the state.
     *
     * @param newState the state entered
     */
    void onCameraStateEntry(States newState);

    /**
     * Called when the FSM leaves the state, before the next state is entered.
     *
     * @param oldState the state left
     */
    void onCameraStateExit(States oldState);
}
