/*
 * Robolectric tests of what the app does on boot and when its own package is replaced. Each of
 * these broadcasts must start SensorService, and only the package-replaced one also sends the
 * voice-command update action. The first test then runs the started service by hand with the same
 * intent and checks that it registers no sensor listener and stops itself. sent() scans every
 * broadcast the shadowed app recorded for one action.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private static final String VOICE_COMMAND_UPDATE =
            "com.motorola.audiomonitor.action.VOICE_COMMAND_UPDATE";

    @Test
    public void bootStartsTheSensorServiceWhichStopsWithoutAQuickDrawSensor() {
        CameraApp app = CameraApp.getInstance();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it must be idled before the receiver's
        // effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SensorService.class.getName(), start.getComponent().getClassName());
        assertEquals(Intent.ACTION_BOOT_COMPLETED, start.getAction());
        assertFalse(sent(app, VOICE_COMMAND_UPDATE));

        // The system runs the service. Quick draw is on, but this phone has no quick-draw sensor
        // (Sensor.TYPE_CAMERA_ACTIVATE), so nothing is registered and the service ends itself.
        assertTrue(app.getSettings().getQuickDrawSetting().getValue());
        ServiceController<SensorService> service =
                Robolectric.buildService(SensorService.class, start).create().startCommand(0, 1);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void packageReplacedAlsoTellsTheVoiceCommandService() {
        CameraApp app = CameraApp.getInstance();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SensorService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(sent(app, VOICE_COMMAND_UPDATE));
    }

    /**
     * The recorded list also holds the test's own broadcasts, which is why the action checked is
     * one the tests never send themselves.
     */
    private static boolean sent(CameraApp app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
