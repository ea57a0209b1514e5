/*
 * Advances the host clock to just short of TIMEOUT_MS with the app idle, then allows up to five
 * seconds more. The activity must then finish, with INACTIVE_TIMEOUT, EXIT and CLOSE as the last
 * three states entered. The second test shows that a settings swipe restarts the count.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.motorola.camera.fsm.States;

import host.Host;
import host.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InactivityJobTest {

    /** The app's inactivity timeout (setting_inactivity_timeout_value). */
    private static final long TIMEOUT_MS = 120000;

    private static void timesOutAndFinishes(Host host) {
        assertTrue("no timeout: " + host.entered(),
                host.runUntil(() -> host.activity().isFinishing(), 5000));
        // Only the tail of the list is compared, since the start-up states come before it.
        List<States> entered = host.entered();
        assertEquals(Arrays.asList(States.INACTIVE_TIMEOUT, States.EXIT, States.CLOSE),
                entered.subList(entered.size() - 3, entered.size()));
        host.finish();
    }

    @Test
    public void withNoInputForTheTimeoutTheAppExits() {
        Host host = Touch.start(null).host();

        // One second short of the timeout the app must still be in IDLE; the 5000 ms wait in
        // timesOutAndFinishes covers the remaining second.
        host.run(TIMEOUT_MS - 1000);
        assertEquals(States.IDLE, host.state());
        assertFalse(host.activity().isFinishing());

        timesOutAndFinishes(host);
    }

    @Test
    public void inputRestartsTheTimeout() {
        Touch touch = Touch.start(null);
        Host host = touch.host();
        host.run(TIMEOUT_MS - 20000);

        // The user swipes the settings open; the timeout counts again from there.
        PreviewSize size = touch.viewSize();
        touch.drag(new PointF(40, size.height / 2f), new PointF(size.width - 40, size.height / 2f),
                10);
        assertEquals(States.SETTINGS_OPENED, host.state());
        // By now 100000 + 115000 = 215000 ms have passed since the start, well past 120000. Only a
        // restart of the count at the swipe keeps the app open here.
        host.run(TIMEOUT_MS - 5000);
        assertEquals(States.SETTINGS_OPENED, host.state());
        assertFalse(host.activity().isFinishing());

        timesOutAndFinishes(host);
    }
}
