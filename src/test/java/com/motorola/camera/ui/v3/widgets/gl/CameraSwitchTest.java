package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;

import host.Host;
import host.HostCamera;
import host.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Touch.PHONE)
public class CameraSwitchTest {

    @Test
    public void switchButtonOpensTheFrontCameraWithItsSettingsAndTheBackOneAgain() {
        Touch touch = Touch.start(null);
        Host host = touch.host();
        try {
            AppSettings settings = CameraApp.getInstance().getSettings();

            touch.tap(touch.button(TextureManager.DrawOrder.CAMERA_SWITCH));
            assertTrue("front camera not open: " + host.entered(), host.runUntil(
                    () -> HostCamera.openCamera() == 1 && host.state() == States.IDLE
                            && HostCamera.previewing(), 10000));
            assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT,
                    settings.getCameraFacingSetting().getValue().intValue());
            Camera.Parameters front = parameters(1);
            // The front camera's own settings: its largest 4:3 picture and its fixed focus.
            assertEquals("2592x1944", front.get("picture-size"));
            assertEquals(settings.getPictureSizeSetting().getValue().toString(),
                    front.get("picture-size"));
            assertEquals("fixed", front.getFocusMode());
            assertEquals(front.getPictureSize().width * 3, front.getPictureSize().height * 4);
            assertEquals(front.getPreviewSize().width * 3, front.getPreviewSize().height * 4);

            touch.tap(touch.button(TextureManager.DrawOrder.CAMERA_SWITCH));
            assertTrue(host.runUntil(() -> HostCamera.openCamera() == 0
                    && host.state() == States.IDLE && HostCamera.previewing(), 10000));
            assertEquals(2, Collections.frequency(host.entered(), States.SWITCH_START_PREVIEW));
            Camera.Parameters back = parameters(0);
            assertEquals("3264x1836", back.get("picture-size"));
            assertEquals("continuous-picture", back.getFocusMode());
            assertEquals("auto", back.getFlashMode());
        } finally {
            host.finish();
        }
    }

    private static Camera.Parameters parameters(int cameraId) {
        Camera.Parameters parameters = Camera.getEmptyParameters();
        parameters.unflatten(HostCamera.currentParameters(cameraId));
        return parameters;
    }
}
