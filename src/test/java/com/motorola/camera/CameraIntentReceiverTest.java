/*
 * Robolectric tests of how CameraIntentReceiver turns a camera-button or quick-draw broadcast into
 * a camera launch. With no camera running, it starts Camera with the quick-launch category and
 * fixed flags, vibrates, and holds a wake lock. A resumed camera takes the launch itself and gains
 * FLAG_DISMISS_KEYGUARD instead of a second activity starting. A paused camera delays the launch
 * until it stops. Nothing launches before device setup completes, nor for a quick-draw broadcast
 * while QUICK_CAPTURE is off. setUp() marks setup complete, and provision() changes that within a
 * test.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import com.motorola.camera.env.SettingsSecure;
import com.motorola.camera.fsm.States;
import com.motorola.camera.provider.SettingsStore;

import host.Host;
import host.HostCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraIntentReceiverTest {

    private CameraApp mApp;

    @Before
    public void setUp() {
        mApp = CameraApp.getInstance();
        Host.returningUser();
        // Setup counts as complete by default; the gated test turns it off itself.
        provision(true);
    }

    @Test
    public void quickLaunchStartsTheCameraWhenTheAppIsNotRunning() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON));
        // The receiver runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Camera.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.hasCategory(CameraIntentReceiver.CATEGORY_QUICK_LAUNCH));
        // Compared with assertEquals, so any flag beyond these three fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION, launch.getFlags());
        Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
        // The receiver vibrates for 200 ms and takes a wake lock that is still held after it
        // returns.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The camera comes up in quick-launch mode: over the keyguard, and gone when the screen
        // goes off.
        Host host = Host.launch(launch, null);
        // Waits up to 20000 ms of run time for both the IDLE state and a running preview;
        // entered() is printed on failure to show how far startup got.
        assertTrue("not IDLE: " + host.entered(), host.runUntil(
                () -> host.state() == States.IDLE && HostCamera.previewing(), 20000));
        assertTrue((host.activity().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.run(100);
        assertTrue(host.activity().isFinishing());
        host.finish();
    }

    @Test
    public void quickLaunchIsHandedToTheRunningCamera() {
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(
                () -> host.state() == States.IDLE && HostCamera.previewing(), 20000));
        // A normal launch does not show over the keyguard, so the flag seen after the button press
        // comes from the quick launch.
        assertEquals(0, host.activity().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        mApp.sendBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON));
        host.run(100);

        // No second launch: the running camera gets the local START and shows over the keyguard.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue((host.activity().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        // The camera stays in IDLE rather than restarting.
        assertEquals(States.IDLE, host.state());
        host.finish();
    }

    @Test
    public void ignoredBeforeSetupAndQuickDrawIgnoredWhileItsSettingIsOff() {
        // With setup incomplete, the camera button is ignored entirely.
        provision(false);
        mApp.sendBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());

        provision(true);
        ContentValues off = new ContentValues();
        off.put(SettingsStore.QUICK_CAPTURE, false);
        mApp.getContentResolver().update(SettingsStore.CONTENT_URI, off, null, null);
        // Ignored while QUICK_CAPTURE is false, even with setup complete.
        mApp.sendBroadcast(quickDraw());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());

        ContentValues on = new ContentValues();
        on.put(SettingsStore.QUICK_CAPTURE, true);
        mApp.getContentResolver().update(SettingsStore.CONTENT_URI, on, null, null);
        mApp.sendBroadcast(quickDraw());
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(mApp).getNextStartedActivity();
        // The launch keeps the action of the broadcast it came from, just as the paused-camera
        // case below keeps ACTION_CAMERA_BUTTON.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, launch.getAction());
        assertTrue(launch.hasCategory(CameraIntentReceiver.CATEGORY_QUICK_LAUNCH));
    }

    @Test
    public void whileTheCameraIsStartedButNotResumedTheLaunchWaitsUntilItStops() {
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(
                () -> host.state() == States.IDLE && HostCamera.previewing(), 20000));
        // pause() leaves the activity started but not resumed.
        host.controller().pause();

        mApp.sendBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON));
        host.run(500);
        // 500 ms pass with no launch while the camera is only paused.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        host.controller().stop();
        // Once the camera is stopped, the delayed launch goes out within 200 ms.
        host.run(200);
        Intent launch = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CAMERA_BUTTON, launch.getAction());
        assertTrue(launch.hasCategory(CameraIntentReceiver.CATEGORY_QUICK_LAUNCH));
        // Ends the activity through the same controller that paused and stopped it.
        host.controller().destroy();
    }

    /** The gesture service's explicit broadcast for a quick-draw gesture. */
    private Intent quickDraw() {
        // Addressed to the receiver class directly, so only that component gets it.
        return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                .setClassName(mApp, CameraIntentReceiver.class.getName())
                .putExtra(CameraIntentReceiver.EXTRA_CALLER,
                        CameraIntentReceiver.LAUNCH_SOURCE_QUICK_DRAW);
    }

    /**
     * Whether the phone's setup is complete. The app keeps a complete answer for the life of its
     * process; a new process starts without it.
     */
    private void provision(boolean complete) {
        Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE,
                complete ? 1 : 0);
        if (!complete) {
            // Without clearing sSetupComplete, a complete answer kept from an earlier check would
            // hide the 0 just written.
            ReflectionHelpers.setStaticField(SettingsSecure.class, "sSetupComplete", false);
        }
    }
}
