/*
 * Drives the app through its permission request under Robolectric and checks what follows each
 * answer. Each test launches the app and runs it until the state machine reaches PERMISSIONS. It
 * then answers the dialog through HostPermissionDialog with a chosen subset of permissions.
 * Finally it checks the resulting state, whether the camera opened and what the screen shows.
 * launchWithoutPermissions turns the first-time-use setting off before launching. The third test
 * leaves that setting alone and expects two more permissions in the request.
 */
package com.motorola.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.motorola.camera.fsm.States;

import host.Host;
import host.HostCamera;
import host.HostPermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsJobTest {

    /**
     * Short names for the two permissions that both launch paths must request first;
     * assertArrayEquals compares position by position, so their order matters.
     */
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** A returning user (help seen) who has taken the app's permissions away. */
    private static Host launchWithoutPermissions() {
        // Written before Host.launch so the launch already sees it; with it false, only camera and
        // storage are requested.
        CameraApp.getInstance().getSettings().getFirstTimeUseSetting().setValue(false);
        Host host = Host.launch(null, null);
        // The failure message carries the states entered so far, so a launch that stalls elsewhere
        // shows where it stopped.
        assertTrue("no permission request: " + host.entered(),
                host.runUntil(() -> host.state() == States.PERMISSIONS, 5000));
        return host;
    }

    @Test
    public void theAppAsksForCameraAndStorageAndOpensTheCameraOnceGranted() {
        Host host = launchWithoutPermissions();
        // The request must be exactly camera then storage, so an optional permission asked here
        // fails the test.
        assertArrayEquals(new String[] {CAMERA, STORAGE}, HostPermissionDialog.requested(host));
        // No camera may be opened before the answer; the same call is expected to read 0 after the
        // grant.
        assertEquals(-1, HostCamera.openCamera());

        // Grants both critical permissions; the wait below needs both IDLE and a running preview,
        // so reaching IDLE without a preview still fails.
        HostPermissionDialog.answer(host, CAMERA, STORAGE);

        assertTrue("camera not opened: " + host.entered(),
                host.runUntil(() -> host.state() == States.IDLE && HostCamera.previewing(), 20000));
        assertEquals(0, HostCamera.openCamera());
        host.finish();
    }

    @Test
    public void aDeniedCriticalPermissionLeavesTheCameraClosedWithTheAppsMessage() {
        Host host = launchWithoutPermissions();

        // Only CAMERA is granted and storage stays denied, so the app must stay in PERMISSIONS
        // with the camera closed.
        HostPermissionDialog.answer(host, CAMERA);
        host.run(2000);

        assertEquals(States.PERMISSIONS, host.state());
        assertEquals(-1, HostCamera.openCamera());
        // Title and message are compared with the app's own string resources, so a change of
        // wording there does not break the test.
        View popup = host.activity().findViewById(R.id.alert_popup_root);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(host.activity().getString(R.string.perm_required_alert_title),
                ((TextView) popup.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(host.activity().getString(R.string.perm_required_alert_msg),
                ((TextView) popup.findViewById(R.id.message)).getText().toString());

        // The popup's button leads to the app's page in the system settings.
        popup.findViewById(R.id.button2).performClick();
        host.run(500);
        // Robolectric records the activities started; the settings page must point at this package
        // through a package: URI.
        Intent started = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + host.activity().getPackageName(),
                started.getData().toString());
        host.finish();
    }

    @Test
    public void theFirstStartAlsoAsksForTheOptionalPermissionsAndOpensWithoutThem() {
        // No setting is changed first, so this counts as a first start and the request grows to
        // four permissions.
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(() -> host.state() == States.PERMISSIONS, 5000));
        assertArrayEquals(new String[] {CAMERA, STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION}, HostPermissionDialog.requested(host));

        // Only the two critical ones are granted; the app must still open the camera, this time
        // reaching FIRST_USE instead of IDLE.
        HostPermissionDialog.answer(host, CAMERA, STORAGE);

        assertTrue("camera not opened: " + host.entered(),
                host.runUntil(() -> host.state() == States.FIRST_USE, 20000));
        assertEquals(0, HostCamera.openCamera());
        // With location denied, the location setting must end up false.
        assertFalse(CameraApp.getInstance().getSettings().getLocationSetting().getValue());
        host.finish();
    }
}
