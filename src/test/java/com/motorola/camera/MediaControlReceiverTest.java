/*
 * Sends the MediaControlReceiver broadcasts (take a picture, switch camera, take a selfie) to the
 * application and checks the state machine's path. While the app is running, the broadcast acts on
 * it in place. When it is not running, the selfie broadcast starts the Camera activity with a
 * quick-launch category and a caller extra, and the test launches the host from that intent.
 * assertPhotoTaken is the shared check: a listener records which camera is open when
 * SS_START_PREVIEW is entered. The entered states must then show the timer, then the capture, then
 * the preview restart.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;

import host.Host;
import host.HostCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaControlReceiverTest {

    private CameraApp mApp;
    /**
     * Held in a field so the listener stays reachable for the rest of the test.
     */
    private CameraStateListener mJpegWatch;

    @Before
    public void setUp() {
        mApp = CameraApp.getInstance();
        Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 1);
        Host.returningUser();
        // The phone's storage, mounted with room for pictures.
        ShadowStatFs.registerStats("/", 8 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void takePictureTakesAPhotoInTheRunningApp() {
        Host host = idle();
        mApp.sendBroadcast(new Intent(MediaControlReceiver.ACTION_TAKE_PICTURE));
        assertPhotoTaken(host, 0);
        // The broadcast must act on the running app without starting another activity.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        host.finish();
    }

    @Test
    public void takePictureCountsDownTheUsersTimer() {
        Host host = idle();
        // The timer is set once the app is idle and before the broadcast is sent.
        mApp.getSettings().getTimerSetting().setValue(10);
        mApp.sendBroadcast(new Intent(MediaControlReceiver.ACTION_TAKE_PICTURE));
        host.run(5000);
        // Past the 3 s that the broadcast uses when no timer is set.
        assertEquals(States.CAPTURE_TIMER, host.state());
        // assertPhotoTaken waits out the rest of the ten-second count-down within its 20-second
        // limit.
        assertPhotoTaken(host, 0);
        host.finish();
    }

    @Test
    public void switchCameraSwitchesTheRunningApp() {
        Host host = idle();
        mApp.sendBroadcast(new Intent(MediaControlReceiver.ACTION_SWITCH_CAMERA));
        // SWITCH_CAMERA_OPEN in the history, together with IDLE and a running preview, marks the
        // switch as done; camera 1 must then be the one open.
        assertTrue(host.runUntil(() -> host.entered().contains(States.SWITCH_CAMERA_OPEN)
                && host.state() == States.IDLE && HostCamera.previewing(), 10000));
        assertEquals(1, HostCamera.openCamera());
        host.finish();
    }

    @Test
    public void takeSelfieOpensTheFrontCameraOfTheRunningAppAndTakesAPhoto() {
        Host host = idle();
        mApp.sendBroadcast(new Intent(MediaControlReceiver.ACTION_TAKE_SELFIE));
        assertPhotoTaken(host, 1);
        List<States> entered = host.entered();
        // The switch must be entered before the capture, so the photo is taken on the front
        // camera.
        assertTrue(entered.indexOf(States.SWITCH_CAMERA_OPEN) < entered.indexOf(States.SS_CAPTURE));
        host.finish();
    }

    @Test
    public void takeSelfieLaunchesTheStoppedAppOnTheFrontCameraAndTakesAPhoto() {
        mApp.sendBroadcast(new Intent(MediaControlReceiver.ACTION_TAKE_SELFIE));
        // Idling the main looper delivers the broadcast, which starts an activity because no host
        // is running yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Camera.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.hasCategory(CameraIntentReceiver.CATEGORY_QUICK_LAUNCH));
        assertEquals(MediaControlReceiver.MOTO_VOICE,
                launch.getStringExtra(CameraIntentReceiver.EXTRA_CALLER));

        // The host is launched from the receiver's own intent, so the app sees its category and
        // caller extra.
        Host host = Host.launch(launch, null);
        assertPhotoTaken(host, 1);
        // Opened on the front camera from the start: no switch.
        assertFalse(host.entered().contains(States.SWITCH_CAMERA_CLOSE));
        host.finish();
    }

    private static Host idle() {
        Host host = Host.launch(null, null);
        assertTrue("not IDLE: " + host.entered(), host.runUntil(
                () -> host.state() == States.IDLE && HostCamera.previewing(), 20000));
        return host;
    }

    /**
     * The count-down, the capture, and the JPEG back from the camera (the preview restarts then),
     * taken by the camera that is open when the JPEG arrives.
     */
    private void assertPhotoTaken(Host host, int cameraId) {
        // A one-element array lets the anonymous listener write the id; it stays -1 if
        // SS_START_PREVIEW is never entered.
        int[] camera = {-1};
        // The state machine holds its listeners weakly; the test keeps this one.
        mJpegWatch = new CameraStateListener() {
            @Override
            public void onCameraStateEntry(States state) {
                if (state == States.SS_START_PREVIEW) {
                    // Read on entry to SS_START_PREVIEW, when the camera that took the photo is
                    // still the open one.
                    camera[0] = HostCamera.openCamera();
                }
            }

            @Override
            public void onCameraStateExit(States state) {
            }
        };
        host.fsm().registerStateListener(mJpegWatch);
        assertTrue("no photo: " + host.entered(), host.runUntil(
                () -> host.entered().contains(States.SS_START_PREVIEW), 20000));
        List<States> entered = host.entered();
        // indexOf gives first occurrences, and a missing CAPTURE_TIMER fails the timer >= 0 check.
        // For example, with the timer at 5, the capture may be at 6 and SS_START_PREVIEW must then
        // be at 7.
        int timer = entered.indexOf(States.CAPTURE_TIMER);
        int capture = entered.indexOf(States.SS_CAPTURE);
        assertTrue(entered.toString(), timer >= 0 && timer < capture
                && capture + 1 == entered.indexOf(States.SS_START_PREVIEW));
        assertEquals(cameraId, camera[0]);
    }
}
