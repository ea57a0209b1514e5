/*
 * Decides on each resume whether the on-screen shutter is needed, after first reloading the
 * persisted capture action. When it is needed, it picks photo or video artwork from the current
 * mode. The component is removed again when INIT_START_PREVIEW is exited and stays hidden until a
 * later resume.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.CaptureActionSetting;
import com.motorola.camera.ui.v3.widgets.RotateImageView;

/**
 * This component is the on-screen shutter button shown on camera/video preview when
 * neither the folio nor tap anywhere capture is active.
 */
public class ShutterButton2D extends AbstractComponent {
    public ShutterButton2D(View view, EventListener parent) {
        super(view, parent);
    }

    @Override
    public void resume() {
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        CaptureActionSetting captureActionSetting = appSettings.getCaptureActionSetting();
        // Reloads the capture action from its persisted value before isTapAnywhere is checked, so
        // a change stored since the last resume is seen here.
        captureActionSetting.getPersistBehavior().performRead(captureActionSetting);
        if (appSettings.getFolioSetting().getValue() ||
                captureActionSetting.isTapAnywhere()) {
            // Folio closed or tap anywhere is enabled: no shutter UI in these cases.
            remove();
        } else {
            int nResId = R.drawable.ic_shutter;
            int nResBkg = R.drawable.btn_shutter_bg;

            // The constructor's view must be a RotateImageView for this cast to succeed.
            RotateImageView shutter = (RotateImageView)mParentView;

            // Video mode replaces both the icon and its background, while any other mode keeps the
            // photo shutter pair.
            if (CameraApp.getInstance().getSettings().getModeSetting().isVideoMode()) {
                nResId = R.drawable.btn_video;
                nResBkg = R.drawable.btn_video_bg;
            }

            shutter.setBackgroundResource(nResBkg);
            shutter.setImageResource(nResId);
            show();
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        super.onCameraStateExit(state);
        if (States.INIT_START_PREVIEW.equals(state)) {
            remove();
        }
    }
}
