/*
 * Checks the capture self-timer: the photo is taken only when the countdown runs out, a beep
 * sounds at each second, and cancelling takes no photo. startWithTimer sets a Robolectric
 * MediaPlayer create listener before the app starts, so the shadow of every player the app builds
 * lands in mPlayers. played later counts the players whose data source is a given raw resource.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelfTimerTest {

    /**
     * Iteration in played holds this list's lock, as Collections.synchronizedList requires for
     * iterating.
     */
    private final List<ShadowMediaPlayer> mPlayers =
            Collections.synchronizedList(new ArrayList<>());

    private PhotoRun startWithTimer(int seconds) {
        // Set before the launch, so players created while the app starts up are recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
        PhotoRun run = PhotoRun.start(null);
        // The user picks the timer in the settings.
        CameraApp.getInstance().getSettings().getTimerSetting().setValue(seconds);
        run.touch.tap(run.shutter());
        assertTrue(run.host.runUntil(() -> run.host.state() == States.CAPTURE_TIMER, 2000));
        return run;
    }

    private int played(int rawId) {
        // Builds the DataSource a player of that raw resource carries, so equality counts only
        // that sound and not others.
        DataSource beep = DataSource.toDataSource(CameraApp.getInstance(),
                CameraApp.getInstance().getResourceUri(rawId));
        int count = 0;
        synchronized (mPlayers) {
            for (ShadowMediaPlayer player : mPlayers) {
                if (beep.equals(player.getDataSource())) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void withTheTimerAtThreeSecondsThePhotoIsTakenWhenTheCountdownEnds() {
        PhotoRun run = startWithTimer(3);

        // At 2.5 s of a 3 s countdown no photo may exist yet; the next wait allows 5 s for the
        // single image.
        run.host.run(2500);
        assertEquals(States.CAPTURE_TIMER, run.host.state());
        assertEquals(0, run.images().size());
        assertTrue(run.host.runUntil(() -> run.images().size() == 1, 5000));
        run.awaitIdle();
        // One beep at 3, 2 and 1.
        assertEquals(3, played(R.raw.beep_once));
        run.host.finish();
    }

    @Test
    public void cancellingTheCountdownTakesNoPhoto() {
        PhotoRun run = startWithTimer(10);

        run.host.run(1500);
        // Tapped 1.5 s into a 10 s countdown; the 10 s run that follows outlasts the rest of it,
        // so a capture still pending would show up.
        run.touch.tap(run.touch.button(TextureManager.DrawOrder.TIMER_CANCEL));
        assertTrue(run.host.runUntil(() -> run.host.state() == States.IDLE, 2000));
        run.host.run(10000);
        assertEquals(0, run.images().size());
        // SS_CAPTURE is among the states a photo capture enters; its absence shows the cancelled
        // countdown never got that far.
        assertTrue(run.host.entered().toString(), !run.host.entered().contains(States.SS_CAPTURE));
        run.host.finish();
    }
}
