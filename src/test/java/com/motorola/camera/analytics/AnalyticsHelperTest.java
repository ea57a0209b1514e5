/*
 * Checks that the camera's analytics events carry the expected type, version and attributes, and
 * that each is passed on for publishing. setUp swaps the analytics service's message handler by
 * reflection for one that records each event's type, version and a copy of its values in mEvents,
 * then forwards the message to the app's own handler. Each test drives the app through the host,
 * waits until the expected number of events is recorded, and reads them by position through
 * event(). Positions follow the order in which the service's looper delivers the messages.
 */
package com.motorola.camera.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;

import host.Host;
import host.HostCamera;
import host.NewProcess;
import host.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    /** Each event the service thread takes, in order: type, version, values. */
    private final List<Object[]> mEvents = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        NewProcess.start();
        // The phone's storage as the system reports it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers storage figures for the root path: 1,000,000 blocks, of which 500,000 are free
        // and 500,000 available, so the app sees half its storage free.
        ShadowStatFs.registerStats(new File("/"), 1000000, 500000, 500000);
        Host.returningUser();
        // Notes each event as the analytics thread takes it, then lets the app's own handler
        // publish it.
        Object service = ReflectionHelpers.getField(CameraApp.getInstance().getAnalytics(),
                "mAnalyticsService");
        // The original handler is kept so the replacement can share its looper and forward to it;
        // without forwarding, no event would reach publishing and the log count checked at the end
        // of the first test would be zero.
        Handler app = ReflectionHelpers.getField(service, "mServiceHandler");
        // Only messages sent after this swap are recorded, so events from earlier in setUp never
        // appear in mEvents.
        ReflectionHelpers.setField(service, "mServiceHandler", new Handler(app.getLooper(), msg -> {
            // The bundle is copied as it is taken, so each record holds the values the event had
            // when the service thread received it.
            mEvents.add(new Object[] {ReflectionHelpers.getField(msg.obj, "mEventType"),
                    ReflectionHelpers.getField(msg.obj, "mVersion"),
                    new Bundle((Bundle) ReflectionHelpers.getField(msg.obj, "mBundle"))});
            app.dispatchMessage(msg);
            // Returning true marks the message as handled by the callback, so the wrapping
            // Handler's own handleMessage does not run a second time.
            return true;
        }));
    }

    @Test
    public void eventsAreBuiltWithTheirAttributesAndPublishingStopsAtTheAbsentCheckin() {
        // Another app asks for a picture: the camera starts, the user switches to the front
        // camera, takes the picture with the camera key and leaves.
        Host host = Host.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), null);
        // Waits up to 20000 ms for the camera to be idle with its preview running before the test
        // interacts with it.
        assertTrue(host.runUntil(() -> host.state() == States.IDLE && HostCamera.previewing(), 20000));
        host.run(500);
        Touch touch = new Touch(host);
        touch.tap(touch.button(TextureManager.DrawOrder.CAMERA_SWITCH));
        // Camera id 1 being open is taken as proof that the switch away from camera 0 finished.
        assertTrue("no switch: " + host.entered(), host.runUntil(() ->
                host.state() == States.IDLE && HostCamera.openCamera() == 1, 5000));
        touch.key(KeyEvent.KEYCODE_CAMERA);
        assertTrue(host.runUntil(() -> host.state() == States.SS_REVIEW, 5000));
        host.finish();
        // Five events are expected, in order: ready, switched, picture, shot-to-shot and exit; the
        // wait fails if they do not arrive within 1000 ms after finish().
        assertTrue(host.runUntil(() -> mEvents.size() == 5, 1000));

        Bundle ready = event(0, "CAMERA_READY", "1.9");
        assertEquals("TRAY", ready.getString("LNCH"));
        assertTrue(ready.getBoolean("SERVICEMODE"));
        assertEquals("Camera", ready.getString("USECASE"));
        assertTrue(ready.getLong("STARTUP") > 0);
        Bundle switched = event(1, "CAMERA_SWITCHED", "1.3");
        assertTrue(switched.getBoolean("BACKTOFRONT"));
        assertEquals("TOUCH", switched.getString("SWITCHTRIGGER"));
        Bundle picture = event(2, "POST_CAPTURE", "3.3");
        assertEquals("SINGLESHOT", picture.getString("MODE"));
        assertEquals("CAMKEY", picture.getString("CAPTURETRIGGER"));
        assertTrue(picture.getBoolean("FRNTCAM"));
        Bundle shotToShot = event(3, "SHOT_TO_SHOT", "1.6");
        assertEquals("SINGLESHOT", shotToShot.getString("MODE"));
        // The shot-to-shot event must carry the same SHOTSEQID as the picture event, which ties
        // both to one capture.
        assertEquals(picture.getLong("SHOTSEQID"), shotToShot.getLong("SHOTSEQID"));
        Bundle exit = event(4, "USER_EXITED_APP", "2.6");
        assertEquals("MISC", exit.getString("EXITTYP"));
        assertEquals(0, exit.getInt("NUMPIC"));
        // Every recorded event, including the exit, must share the SEQID set by the ready event at
        // index 0.
        for (Object[] event : mEvents) {
            // One session: all carry the sequence id the camera-ready event set.
            assertEquals(ready.getLong("SEQID"), ((Bundle) event[2]).getLong("SEQID"));
        }
        // Each was handed to the check-in, which this phone lacks.
        assertEquals(5, ShadowLog.getLogsForTag("AnalyticsService").stream()
                .filter(log -> "Analytics not supported".equals(log.msg)).count());
    }

    @Test
    public void leavingAsTheScreenGoesOffIsAPowerExit() {
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(() -> host.state() == States.IDLE && HostCamera.previewing(), 20000));
        PowerManager power = (PowerManager) CameraApp.getInstance()
                .getSystemService(Context.POWER_SERVICE);
        // Turning the screen off just before finish() is what makes the exit type POWER here,
        // where the first test's plain exit gives MISC.
        shadowOf(power).turnScreenOn(false);
        host.finish();

        // Only the ready event and the exit are expected, so the exit sits at index 1.
        assertTrue(host.runUntil(() -> mEvents.size() == 2, 1000));
        assertEquals("POWER", event(1, "USER_EXITED_APP", "2.6").getString("EXITTYP"));
    }

    /**
     * Checks the recorded event at the given index and returns its values for attribute checks.
     * The type goes through String.valueOf, so a non-string type compares by its text, while the
     * version is compared as stored. An index past the recorded events throws instead of failing
     * an assertion.
     */
    private Bundle event(int index, String type, String version) {
        Object[] event = mEvents.get(index);
        assertEquals(type, String.valueOf(event[0]));
        assertEquals(version, event[1]);
        return (Bundle) event[2];
    }
}
