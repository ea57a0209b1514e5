/*
 * Checks that the app still works when Play services are missing. NewProcess.start resets the
 * process-wide caches, among them the services client singleton, so getInstance builds a client
 * for this test's application. The app launches as a returning user and must reach IDLE with a
 * preview. The test then checks that the client has the Wearable API, logged Play services as
 * missing, and neither connected nor kept connecting. Until finish, the client keeps one
 * connection callback and the activity's wearable listener; finish leaves both collections empty.
 */
package com.motorola.camera.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.GoogleApiClient;
import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.States;

import host.Host;
import host.HostCamera;
import host.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GoogleServicesClientTest {

    @Before
    public void setUp() {
        // Must run before launch, so no client or cached property from an earlier test is reused.
        NewProcess.start();
        Host.returningUser();
    }

    @Test
    public void withoutPlayServicesTheWatchNeverConnectsAndTheCameraGoesOn() {
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(() -> host.state() == States.IDLE && HostCamera.previewing(), 20000));
        // Runs 2000 ms more, so whatever the connection attempt does happens before the checks.
        host.run(2000);

        GoogleServicesClient services = GoogleServicesClient.getInstance(CameraApp.getInstance());
        GoogleApiClient client = services.getClient();
        assertTrue(client.hasApi(com.google.android.gms.wearable.Wearable.API));
        // Connecting asked Play services, which this phone lacks.
        assertTrue(ShadowLog.getLogsForTag("GooglePlayServicesUtil").stream()
                .anyMatch(log -> log.msg.contains("missing")));
        assertFalse(client.isConnected());
        assertFalse(client.isConnecting());
        // The watch notification waits for a connection; the camera's watch listener is kept for
        // it.
        assertEquals(1, ReflectionHelpers.<Collection<?>>getField(services, "mConnectionCallbacks")
                .size());
        // mController is the activity's controller; its mWearable must be the only message
        // listener the client holds.
        Object controller = ReflectionHelpers.getField(host.activity(), "mController");
        assertEquals(Collections.singleton(ReflectionHelpers.getField(controller, "mWearable")),
                ReflectionHelpers.getField(services, "mMsgListeners"));
        assertEquals(States.IDLE, host.state());
        assertTrue(HostCamera.previewing());

        host.finish();
        // After finish the client stays unconnected and holds no callbacks or listeners.
        assertFalse(client.isConnected());
        assertTrue(ReflectionHelpers.<Collection<?>>getField(services, "mConnectionCallbacks")
                .isEmpty());
        assertTrue(ReflectionHelpers.<Collection<?>>getField(services, "mMsgListeners").isEmpty());
    }
}
