/*
 * Rotates the simulated sensors through HostSensors and runs the host half a second so the change
 * is picked up. It then checks OrientationEvent's reported angle, the display orientation of three
 * control textures, and the rotation parameter the camera was given for a shot. Each test gets a
 * fresh host from the before method, which the after method finishes. takePicture and parameters
 * are shared between the tests.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import host.Host;
import host.HostCamera;
import host.HostSensors;
import host.Touch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Turning the phone: the controls turn with it and pictures come out upright. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Touch.PHONE)
public class OrientationEventTest {

    private Host mHost;
    private Touch mTouch;

    @Before
    public void start() {
        mTouch = Touch.start(null);
        mHost = mTouch.host();
    }

    @After
    public void finish() {
        mHost.finish();
    }

    @Test
    public void turningThePhoneTurnsTheControlsAndThePicturesItTakes() {
        HostSensors.turn(90);
        mHost.run(500);
        assertEquals(90, OrientationEvent.getOrientation());
        for (TextureManager.DrawOrder control : new TextureManager.DrawOrder[] {
                TextureManager.DrawOrder.CAMERA_SWITCH, TextureManager.DrawOrder.MODE_SWITCH,
                TextureManager.DrawOrder.SETTING_CONTROLS}) {
            // The settings control keeps its texture in mTexture, and the two switches keep theirs
            // in mButtonTexture.
            Texture texture = Touch.field(mTouch.component(control),
                    control == TextureManager.DrawOrder.SETTING_CONTROLS ? "mTexture"
                            : "mButtonTexture");
            assertEquals(control.toString(), 90, texture.getDisplayOrientation());
        }

        takePicture();
        // The back camera's sensor is mounted at 90 degrees: 90 + 90.
        assertEquals(180, parameters().getInt("rotation"));
    }

    @Test
    public void smallTiltsKeepTheOrientationAndTheFrontCameraTurnsPicturesTheOtherWay() {
        HostSensors.turn(40);
        mHost.run(500);
        // A 40 degree tilt still reads as 0, and 160 reads as 180: the reported orientation is the
        // nearest multiple of 90.
        assertEquals(0, OrientationEvent.getOrientation());
        HostSensors.turn(160);
        mHost.run(500);
        assertEquals(180, OrientationEvent.getOrientation());

        mTouch.tap(mTouch.button(TextureManager.DrawOrder.CAMERA_SWITCH));
        // Waits until camera 1 is open and previewing in IDLE, so the shot is taken on the front
        // camera.
        assertTrue(mHost.runUntil(() -> HostCamera.openCamera() == 1
                && mHost.state() == States.IDLE && HostCamera.previewing(), 10000));
        // The shot is taken with the device at 180, so for the front camera the rotation is (270 -
        // 180 + 360) % 360 = 90.
        takePicture();
        // The front camera's sensor is mounted at 270 degrees, and it faces the other way.
        assertEquals(90, parameters().getInt("rotation"));
    }

    private void takePicture() {
        // The history size before the tap, so that only states entered afterwards count and an
        // earlier shot's SS_POST_KPI cannot end the wait.
        int shots = mHost.entered().size();
        mTouch.tap(mTouch.button(TextureManager.DrawOrder.SHUTTER_BUTTON));
        assertTrue(mHost.entered().toString(), mHost.runUntil(() -> mHost.entered()
                .subList(shots, mHost.entered().size()).contains(States.SS_POST_KPI)
                && mHost.state() == States.IDLE, 10000));
    }

    private static Camera.Parameters parameters() {
        // The parameters the host camera currently holds are parsed from their flattened string
        // into an empty Parameters object.
        Camera.Parameters parameters = Camera.getEmptyParameters();
        parameters.unflatten(HostCamera.currentParameters(HostCamera.openCamera()));
        return parameters;
    }
}
