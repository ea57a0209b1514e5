/*
 * Drives the app into its ERROR state by three routes and checks the dialog each one shows. The
 * routes are: the camera already held, the camera disabled by device policy, and the camera
 * service dying while previewing. errorDialogClosesTheApp is the shared check. It waits for ERROR,
 * compares the popup's title and message with the expected strings, clicks button2, and expects
 * the activity to finish with the state machine in CLOSE.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.fsm.States;

import host.Host;
import host.HostCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ErrorJobTest {

    /** Waits for ERROR, checks the dialog's title and message, closes it and sees the app go. */
    private static void errorDialogClosesTheApp(Host host, int title, int message) {
        assertTrue("no error: " + host.entered(),
                host.runUntil(() -> host.state() == States.ERROR, 20000));
        // Gives the popup half a second to be shown before its views are read.
        host.run(500);
        View popup = host.activity().findViewById(R.id.alert_popup_root);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(host.activity().getString(title),
                ((TextView) popup.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(host.activity().getString(message),
                ((TextView) popup.findViewById(R.id.message)).getText().toString());

        // Clicking button2 is what must lead the activity to finish and the state machine to reach
        // CLOSE within two seconds.
        popup.findViewById(R.id.button2).performClick();
        assertTrue(host.runUntil(() -> host.activity().isFinishing(), 2000));
        assertEquals(States.CLOSE, host.state());
        host.finish();
    }

    @Test
    public void aCameraHeldByAnotherAppLeadsToTheErrorDialogAndClosingItExits() {
        Host.returningUser();
        // Camera 0 is opened here before the launch, so the app's own open of it fails.
        android.hardware.Camera otherApp = android.hardware.Camera.open(0);
        try {
            Host host = Host.launch(null, null);
            errorDialogClosesTheApp(host, R.string.dialog_camera_error_open_title,
                    R.string.dialog_camera_error_open);
        } finally {
            // Released in finally, so a failing assertion does not leave camera 0 held.
            otherApp.release();
        }
    }

    @Test
    public void aCameraDisabledByDevicePolicyLeadsToItsErrorDialogAndClosingItExits() {
        Host.returningUser();
        DevicePolicyManager policy = (DevicePolicyManager) CameraApp.getInstance()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName("com.example.admin", "Admin");
        // setCameraDisabled is called on behalf of an admin, so the shadow is first told that this
        // admin is active.
        shadowOf(policy).setActiveAdmin(admin);
        policy.setCameraDisabled(admin, true);

        Host host = Host.launch(null, null);
        errorDialogClosesTheApp(host, R.string.dialog_camera_error_disabled_title,
                R.string.dialog_camera_error_disabled);
        // HostCamera reports -1 here rather than a camera id, since the app never got a camera
        // open.
        assertEquals(-1, HostCamera.openCamera());
    }

    @Test
    public void aCameraServiceFailureWhilePreviewingLeadsToTheGeneralErrorDialog() {
        Host.returningUser();
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(() -> host.state() == States.IDLE, 20000));

        // The camera service dies; the device reports it through the camera's error callback.
        android.hardware.Camera camera = CameraHandlerThread.getCameraData().mCamera;
        // The app's error callback is read from the camera object by reflection and invoked
        // directly with CAMERA_ERROR_SERVER_DIED.
        android.hardware.Camera.ErrorCallback callback =
                ReflectionHelpers.getField(camera, "mErrorCallback");
        callback.onError(android.hardware.Camera.CAMERA_ERROR_SERVER_DIED, camera);

        errorDialogClosesTheApp(host, R.string.dialog_camera_error_title,
                R.string.dialog_camera_error);
    }
}
