/*
 * Checks that battery saver turns face detection off and marks features limited. The mode is set
 * on the shadowed PowerManager and the change is broadcast. faceDetecting reads the framework
 * camera's own running flag, so a result reflects what the device does. Tests change the mode and
 * then call leaveAndReturn, pausing and resuming the activity before checking. batterySaverOff
 * resets the mode after every test.
 */
package com.motorola.camera.limitfunctionality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.PowerManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.fsm.States;
import com.motorola.camera.limitfunctionality.FeatureLimiter.FeatureType;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveJobTest {

    /** The system turns battery saver on or off and says so. */
    private static void batterySaver(boolean on) {
        PowerManager power = (PowerManager) CameraApp.getInstance()
                .getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsPowerSaveMode(on);
        CameraApp.getInstance().sendBroadcast(
                new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    }

    /** Whether the camera device runs face detection (the framework keeps that flag). */
    private static boolean faceDetecting() {
        Camera camera = CameraHandlerThread.getCameraData().mCamera;
        // No open camera counts as not detecting.
        return camera != null && ReflectionHelpers.<Boolean>getField(camera,
                "mFaceDetectionRunning");
    }

    private static Host launchToIdle() {
        Host.returningUser();
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(() -> host.state() == States.IDLE, 20000));
        return host;
    }

    /** The user leaves the app for a moment and comes back to it. */
    private static void leaveAndReturn(Host host) {
        host.controller().pause();
        host.run(500);
        host.controller().resume();
        // After the resume, the test waits for IDLE, then runs a moment more before the caller
        // checks.
        assertTrue(host.runUntil(() -> host.state() == States.IDLE, 20000));
        host.run(100);
    }

    @After
    public void batterySaverOff() {
        shadowOf((PowerManager) CameraApp.getInstance().getSystemService(Context.POWER_SERVICE))
                .setIsPowerSaveMode(false);
    }

    @Test
    public void batterySaverKeepsFaceDetectionOffUntilItIsTurnedOff() {
        Host host = launchToIdle();
        assertTrue(faceDetecting());

        // The mode change is followed by a pause and resume, and only then is face detection
        // checked.
        batterySaver(true);
        host.run(100);
        leaveAndReturn(host);
        assertFalse(faceDetecting());

        batterySaver(false);
        host.run(100);
        leaveAndReturn(host);
        assertTrue(faceDetecting());
        host.finish();
    }

    @Test
    public void underBatterySaverFromTheStartFaceDetectionStaysOff() {
        // Set before launch and without a broadcast, so only the mode read during startup can turn
        // detection off.
        shadowOf((PowerManager) CameraApp.getInstance().getSystemService(Context.POWER_SERVICE))
                .setIsPowerSaveMode(true);
        Host host = launchToIdle();
        assertFalse(faceDetecting());
        host.finish();
    }

    @Test
    public void batterySaverLimitsTheFeaturesItCoversButNotJustShoot() {
        Host host = launchToIdle();
        batterySaver(true);
        host.run(100);

        for (FeatureType feature : FeatureType.values()) {
            // Every feature type except JUST_SHOOT is expected to be limited.
            assertEquals(feature.name(), feature != FeatureType.JUST_SHOOT,
                    FeatureLimiter.isFeatureLimited(feature));
        }
        host.finish();
    }
}
