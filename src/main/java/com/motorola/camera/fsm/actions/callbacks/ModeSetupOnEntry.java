package com.motorola.camera.fsm.actions.callbacks;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.ReadParametersListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;

/**
 * This special callback on entry should be passed to a FSM mode change event.
 * It will perform a read of parameters from the framework so that it can
 * retrieve the mode specific settings, which is needed to initialize the various
 * supported parameters that are mode specific. The
 * methods onPreReadSettings and onPostReadSettings will be called at the
 * appropriate time
 */
public abstract class ModeSetupOnEntry extends CameraStateOnEntryCallback {

    /**
     * Both modes must be set through setModes before performAction, which passes them to
     * setupForMode and postModeChange.
     */
    protected int mMode;
    protected int mPreMode;

    private ReadParametersListener mReadParamsListener = new ReadParametersListener() {
        @Override
        public void onPreReadSettings() {
            // Do nothing
        }

        @Override
        public void onPostReadSettings() {
            // send out notifications
            CameraApp.getInstance().getSettings().postModeChange(mMode, mPreMode);
            // child callback
            onSetupSettings();
        }

        @Override
        public void onComplete(final Void nothing) {
            // The write starts only after the read completes, so the parameters written are the
            // ones just set up.
            CameraService.writeParameters(mWriteParamsListener);
        }

        @Override
        public void onError(final Exception e) {
            // A read failure ends the setup. The write is never started and onSetupComplete is not
            // called.
            onSetupError();
        }
    };

    private CameraListener mWriteParamsListener = new CameraListener() {
        @Override
        public void onComplete(final Void nothing) {
            onSetupComplete();
        }

        @Override
        public void onError(final Exception e) {
            // A write failure ends the setup without calling onSetupComplete.
            onSetupError();
        }
    };

    /**
     * Construct this class
     *
     * @param cameraFSM instance of the camera FSM
     * @param state the state to be entered
     */
    public ModeSetupOnEntry(final CameraFSM cameraFSM, final States state) {
        super(cameraFSM, state);
    }

    /**
     * Sets the mode and pre-mode
     * @param mode the mode to set up
     * @param preMode the previous mode
     */
    protected void setModes(int mode, int preMode) {
    	mMode = mode;
    	mPreMode = preMode;
    }

    @Override
    public void performAction() {
        super.performAction();

        CameraApp app = CameraApp.getInstance();
        AppSettings settings = app.getSettings();
        // Mode settings are prepared before the read so that the read applies to them.
        settings.setupForMode(mMode, mPreMode);

        // perform the read settings - this will chain onto as the read and write parameters
        // callbacks call the appropriate actions that are needed to finish the mode change
        CameraService.readParametersApplySettings(mReadParamsListener, false);
    }

    /**
     * Called after the mode specific settings have been read
     */
    protected abstract void onSetupSettings();

    /**
     * Called when the setting of the mode setup is complete
     */
    protected abstract void onSetupComplete();

    /**
     * Called if there was an error during the setup process
     */
    protected abstract void onSetupError();
}
