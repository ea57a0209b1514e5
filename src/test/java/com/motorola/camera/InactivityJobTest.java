package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.motorola.camera.fsm.States;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InactivityJobTest {

    /** The app's inactivity timeout (setting_inactivity_timeout_value). */
    private static final long TIMEOUT_MS = 120000;

    private static Host launchToIdle() {
        Host.returningUser();
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(() -> host.state() == States.IDLE, 20000));
        return host;
    }

    private static void timesOutAndFinishes(Host host) {
        assertTrue("no timeout: " + host.entered(),
                host.runUntil(() -> host.activity().isFinishing(), 5000));
        List<States> entered = host.entered();
        assertEquals(Arrays.asList(States.INACTIVE_TIMEOUT, States.EXIT, States.CLOSE),
                entered.subList(entered.size() - 3, entered.size()));
        host.finish();
    }

    @Test
    public void withNoInputForTheTimeoutTheAppExits() {
        Host host = launchToIdle();

        host.run(TIMEOUT_MS - 1000);
        assertEquals(States.IDLE, host.state());
        assertFalse(host.activity().isFinishing());

        timesOutAndFinishes(host);
    }

    @Test
    public void inputRestartsTheTimeout() {
        Host host = launchToIdle();
        host.run(TIMEOUT_MS - 20000);

        // The user swipes the settings open; the timeout counts again from there.
        TouchUser user = new TouchUser(host);
        user.drag(40, user.height() / 2f, user.width() - 40, user.height() / 2f);
        assertEquals(States.SETTINGS_OPENED, host.state());
        host.run(TIMEOUT_MS - 5000);
        assertEquals(States.SETTINGS_OPENED, host.state());
        assertFalse(host.activity().isFinishing());

        timesOutAndFinishes(host);
    }
}
