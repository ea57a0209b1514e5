/*
 * Runs a cold start for a returning user and drives the looper until the state machine sits in
 * IDLE with the preview running. It then checks that camera 0 was opened and that the states were
 * entered in the start-up order.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.motorola.camera.fsm.States;

import host.Host;
import host.HostCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraStartTest {

    @Test
    public void startOpensTheBackCameraAndReachesIdleWithThePreviewRunning() {
        Host.returningUser();
        Host host = Host.launch(null, null);

        assertTrue("did not reach IDLE: " + host.entered(),
                host.runUntil(() -> host.state() == States.IDLE && HostCamera.previewing(), 20000));
        assertEquals(0, HostCamera.openCamera());
        // The wait for the surface is skipped when the GL thread has given it already.
        List<States> entered = host.entered();
        // List.remove(Object) drops only the first match and leaves the list unchanged if the
        // state was never entered, so the exact comparison below holds either way.
        entered.remove(States.INIT_WAIT_FOR_SURFACE);
        assertEquals(Arrays.asList(States.INIT_OPEN_CAMERA, States.INIT_ENABLE_BG_PROC,
                States.INIT_START_PREVIEW, States.INIT_START_FACE_DETECTION, States.INIT_SET_ROI,
                States.INIT_END, States.IDLE), entered);
        host.finish();
    }
}
