/*
 * Robolectric tests of the low-battery limit on capture. battery() posts a sticky
 * ACTION_BATTERY_CHANGED with a level out of 100 and a plug source, and host.run() lets the app
 * handle it. One test taps the shutter in video mode at 5% and checks the toast text, that the
 * state stays VID_IDLE, and that VID_PREPARE_CAPTURE is never entered. The other walks
 * Battery.canStartCapture() through levels, plug sources, and power connect and disconnect
 * broadcasts. Each test ends by posting a full, AC-plugged battery before finishing.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.motorola.camera.fsm.States;

import host.Host;
import host.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryJobTest {

    /** The system reports the battery level; plugged is BatteryManager.BATTERY_PLUGGED_*. */
    private static void battery(int percent, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, percent);
        // With a scale of 100, the level reads directly as a percent.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        // Sticky, so a receiver registered later still gets the latest report.
        CameraApp.getInstance().sendStickyBroadcast(intent);
    }

    @Test
    public void aLowBatteryRefusesToStartARecordingWithTheAppsMessage() {
        VideoUser user = VideoUser.launch(null);
        Host host = user.host;
        user.switchToVideo();
        battery(5, 0);
        host.run(100);

        user.tapShutter();

        assertEquals(host.activity().getString(R.string.dialog_battery_low),
                ((TextView) host.activity().findViewById(R.id.toast_message)).getText()
                        .toString());
        assertEquals(States.VID_IDLE, host.state());
        assertFalse(host.entered().contains(States.VID_PREPARE_CAPTURE));

        battery(100, BatteryManager.BATTERY_PLUGGED_AC);
        host.run(100);
        host.finish();
    }

    @Test
    public void theBatteryCountsAsLowOnlyAtFivePercentOrLessAndUnplugged() {
        Host host = Touch.start(null).host();
        host.run(500);

        battery(6, 0);
        host.run(100);
        assertTrue(Battery.canStartCapture());
        battery(5, 0);
        host.run(100);
        assertFalse(Battery.canStartCapture());
        CameraApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        host.run(100);
        // The power-connected broadcast lifts the limit even though the last sticky report said 5%
        // and unplugged.
        assertTrue(Battery.canStartCapture());
        battery(5, BatteryManager.BATTERY_PLUGGED_USB);
        host.run(100);
        assertTrue(Battery.canStartCapture());
        CameraApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        host.run(100);
        // Disconnecting brings the low state back because the latest report, the USB one above, is
        // still at 5%.
        assertFalse(Battery.canStartCapture());

        battery(100, BatteryManager.BATTERY_PLUGGED_AC);
        host.run(100);
        host.finish();
    }
}
