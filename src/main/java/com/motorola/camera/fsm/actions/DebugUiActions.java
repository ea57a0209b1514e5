/*
 * Attaches an exit-only callback to the DEBUG_UI state and adds no entry action. When the FSM
 * leaves DEBUG_UI, the callback first notifies the FSM of the exit. It then refreshes a fixed list
 * of debug and mode settings one by one through updateSetting, and finally starts the sensor
 * service.
 */
package com.motorola.camera.fsm.actions;

import android.content.Intent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.SensorService;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;

/**
 * DebugUiActions defines the behaviors for special use for debugging.
 */
public class DebugUiActions extends BaseActions {

    private static final String TAG = DebugUiActions.class.getSimpleName();

    /**
     * Constructs the object
     *
     * @param cameraFSM the reference to the {@link CameraFSM}
     */
    public DebugUiActions(CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    /**
     * This method adds all action callbacks to the parent FSM.
     */
    @Override
    public void loadActions() {
        // Passing null as the entry callback means nothing runs on entering DEBUG_UI. All of this
        // class's work happens when the state is left.
        mCameraFSM.addStateCallbacks(States.DEBUG_UI, null,
                new CameraStateOnExitCallback(mCameraFSM, States.DEBUG_UI) {

            @Override
            public void performAction() {
                // The base exit notification reaches the FSM before any setting is refreshed.
                super.performAction();
                CameraApp cameraApp = CameraApp.getInstance();
                AppSettings settings = cameraApp.getSettings();

                // Only the settings listed here are refreshed on exit. Any other setting is left
                // as it was.
                settings.getPreviewHistSetting().updateSetting();
                settings.getLogAecSetting().updateSetting();
                settings.getLogAfSetting().updateSetting();
                settings.getLogAwbSetting().updateSetting();
                settings.getQcTintlessSetting().updateSetting();
                settings.getTemporalNoiseSetting().updateSetting();
                settings.getDcOffsetAutoSetting().updateSetting();
                settings.getLumaAdaptationSetting().updateSetting();
                settings.getMceSetting().updateSetting();
                settings.getBackgroundProcessingSetting().updateSetting();
                settings.getVisionFwSetting().updateSetting();
                settings.getModeSetting().updateSetting();
                //Start the sensor service
                cameraApp.startService(new Intent(cameraApp, SensorService.class));
            }
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }


}
