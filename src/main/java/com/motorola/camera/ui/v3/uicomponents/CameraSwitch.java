package com.motorola.camera.ui.v3.uicomponents;

import android.hardware.Camera;
import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.States;

/**
 * The camera switch component.
 *
 */
public class CameraSwitch extends AbstractComponent {

    /**
     * Constructor.
     *
     * @param view the parent view of the ui component.
     * @param parent the event handler hooked up to the view.
     */
    public CameraSwitch(View view, EventListener parent) {
        super(view, parent);
    }

    @Override
    public void resume() {
        super.resume();

        // The camera switch should only be visible if there is more than one camera
        // available and we are not in folio mode.
        if ((Camera.getNumberOfCameras() > 1)
                && !CameraApp.getInstance().getSettings().getFolioSetting().getValue()) {
            // Both branches set the visibility on every resume, so leaving folio mode or adding a
            // camera takes effect here.
            show();
        } else {
            remove();
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        super.onCameraStateExit(state);

        // Leaving INIT_START_PREVIEW hides the switch; only resume() can show it again.
        if (States.INIT_START_PREVIEW.equals(state)) {
            remove();
        }
    }
}
