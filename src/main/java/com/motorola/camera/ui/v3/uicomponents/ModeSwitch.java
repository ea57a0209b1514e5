/*
 * Shows the current camera mode's icon on its RotateImageView, or removes itself in service mode
 * or when the folio setting is on. The check runs on each resume. The component is also removed
 * when INIT_START_PREVIEW is exited, and stays hidden until a later resume shows it again.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.ui.v3.widgets.RotateImageView;

/**
 * This component shows the icon of the current camera mode, unless the
 * camera is in service mode or the folio is closed over it.
 */
public class ModeSwitch extends AbstractComponent {
    public ModeSwitch(View view, EventListener parent) {
        super(view, parent);
    }

    @Override
    public void resume() {
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        if (!appSettings.getCaptureIntentSetting().isServiceMode() && !appSettings.getFolioSetting()
                .getValue()) {
            // The view passed to the constructor must be a RotateImageView, or this cast throws.
            RotateImageView mode = (RotateImageView)mParentView;
            int camera_mode = CameraApp.getInstance().getSettings().getModeSetting().getValue();
            int nResId = -1;
            switch (camera_mode) {
                case ModeSetting.MODE_NORMAL:
                    nResId = R.drawable.btn_camera;
                    break;
                case ModeSetting.MODE_VIDEO:
                    nResId = R.drawable.btn_video_mode;
                    break;
                case ModeSetting.MODE_PANORAMA:
                    nResId = R.drawable.btn_panorama;
                    break;
                case ModeSetting.MODE_SLOW_MOTION:
                    nResId = R.drawable.btn_slow_motion;
                    break;
                case ModeSetting.MODE_PRO:
                    nResId = R.drawable.btn_pro;
                    break;
            }

            // A mode outside the five mapped values leaves the previously set image in place, but
            // the view is still shown.
            if (nResId != -1) {
                mode.setImageResource(nResId);
            }
            show();
        } else {
            remove();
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
