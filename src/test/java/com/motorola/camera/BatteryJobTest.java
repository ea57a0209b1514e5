package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.ui.v3.widgets.gl.ModesComponent;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryJobTest {

    /** The system reports the battery level; plugged is BatteryManager.BATTERY_PLUGGED_*. */
    private static void battery(int percent, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, percent);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        CameraApp.getInstance().sendStickyBroadcast(intent);
    }

    private static Host launchToIdle() {
        Host.returningUser();
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(() -> host.state() == States.IDLE, 20000));
        host.run(500);
        return host;
    }

    /** The user opens the mode list with its button and picks video. */
    private static void switchToVideo(Host host, TouchUser user) {
        user.tap(TouchUser.<Texture>field(user.component(TextureManager.DrawOrder.MODE_SWITCH),
                "mButtonTexture"));
        host.run(1500);
        ModesComponent modes = user.component(TextureManager.DrawOrder.MODES_LIST);
        for (Texture item : TouchUser.<List<Texture>>field(modes, "mAdapter")) {
            if (TouchUser.<Integer>field(item, "mMode") == ModeSetting.MODE_VIDEO) {
                user.tap(TouchUser.<ListTexture>field(modes, "mListTexture"), item);
            }
        }
        assertTrue("no video: " + host.entered(),
                host.runUntil(() -> host.state() == States.VID_IDLE, 20000));
    }

    @Test
    public void aLowBatteryRefusesToStartARecordingWithTheAppsMessage() {
        Host host = launchToIdle();
        TouchUser user = new TouchUser(host);
        switchToVideo(host, user);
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
        Host host = launchToIdle();

        battery(6, 0);
        host.run(100);
        assertTrue(Battery.canStartCapture());
        battery(5, 0);
        host.run(100);
        assertFalse(Battery.canStartCapture());
        CameraApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        host.run(100);
        assertTrue(Battery.canStartCapture());
        battery(5, BatteryManager.BATTERY_PLUGGED_USB);
        host.run(100);
        assertTrue(Battery.canStartCapture());
        CameraApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        host.run(100);
        assertFalse(Battery.canStartCapture());

        battery(100, BatteryManager.BATTERY_PLUGGED_AC);
        host.run(100);
        host.finish();
    }
}
