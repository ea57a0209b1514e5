/*
 * Tests the help screens. They are shown on the first start in FIRST_USE, paged with their button
 * or stepped back with the back key, and reopened from a settings link. The helpers reach into the
 * GL widgets through Touch.field to read the current header text and to find the button's
 * rectangle, then tap it through Touch. Each test checks that ending the help clears the
 * first-time-use setting, and the first test shows that a second launch then skips FIRST_USE.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.KeyEvent;

import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.HelpScreens;
import com.motorola.camera.ui.v3.widgets.gl.SettingsList;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.settings.SettingsListLinkElement;

import host.Host;
import host.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstUseJobTest {

    /**
     * The expected headers, in the order the two screens appear.
     */
    private static final List<String> HELP = Arrays.asList("Focus and exposure", "Light control");

    private static String header(HelpScreens help) {
        // Reads the private header texture, which holds the title of the screen currently shown.
        return Touch.<TextTexture>field(help, "mHeaderTex").getText();
    }

    /** Reads each help screen and taps its button while the state shows help; the headers read. */
    private static List<String> readHelp(Host host, Touch touch, States state) {
        HelpScreens help = touch.component(TextureManager.DrawOrder.HELP_SCREENS);
        List<String> headers = new ArrayList<>();
        // Stops as soon as the state leaves the help, with five taps as the upper bound. With two
        // screens, it reads header 0, taps, reads header 1, taps, and the state leaves, returning
        // two headers.
        for (int i = 0; i < 5 && host.state() == state; i++) {
            headers.add(header(help));
            tapButton(touch, help);
        }
        return headers;
    }

    /** Taps the button of the help screen. */
    private static void tapButton(Touch touch, HelpScreens help) {
        // The nine-patch texture's rectangle is mapped to screen coordinates before it is tapped.
        touch.tap(touch.screen(Touch.<Texture>field(help, "mNinePatchTexture").getRect()));
    }

    private static boolean firstTimeUse() {
        return CameraApp.getInstance().getSettings().getFirstTimeUseSetting().getValue();
    }

    @Test
    public void theFirstStartRunsTheHelpScreensInOrderToTheEndAndNotAgain() {
        Host.grantPermissions();
        Host host = Host.launch(null, null);
        assertTrue("no help: " + host.entered(),
                host.runUntil(() -> host.state() == States.FIRST_USE, 20000));

        assertEquals(HELP, readHelp(host, new Touch(host), States.FIRST_USE));
        assertEquals(States.IDLE, host.state());
        assertFalse(firstTimeUse());
        host.finish();

        // With the setting now false, a second launch must reach IDLE without passing through
        // FIRST_USE.
        Host again = Host.launch(null, null);
        assertTrue(again.runUntil(() -> again.state() == States.IDLE, 20000));
        assertFalse(again.entered().contains(States.FIRST_USE));
        again.finish();
    }

    @Test
    public void theBackKeyStepsBackAndOnTheFirstScreenEndsTheHelp() {
        Host.grantPermissions();
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(() -> host.state() == States.FIRST_USE, 20000));
        Touch touch = new Touch(host);
        HelpScreens help = touch.component(TextureManager.DrawOrder.HELP_SCREENS);
        // One tap moves to the second screen, so the back key has a screen to step back to.
        tapButton(touch, help);
        assertEquals(HELP.get(1), header(help));

        touch.key(KeyEvent.KEYCODE_BACK);
        assertEquals(States.FIRST_USE, host.state());
        assertEquals(HELP.get(0), header(help));

        // Back on the first screen leaves the help entirely and, like reaching the end, clears the
        // setting.
        touch.key(KeyEvent.KEYCODE_BACK);
        assertEquals(States.IDLE, host.state());
        assertFalse(firstTimeUse());
        host.finish();
    }

    @Test
    public void theHelpLinkInTheSettingsShowsTheHelpAgain() {
        Touch touch = Touch.start(null);
        Host host = touch.host();
        host.run(500);
        int w = touch.viewSize().width;
        int h = touch.viewSize().height;

        // A swipe to the right opens the settings; an upward one scrolls to the help link.
        touch.drag(new PointF(40, h / 2f), new PointF(w - 40, h / 2f), 10);
        assertEquals(States.SETTINGS_OPENED, host.state());
        touch.drag(new PointF(w / 2f, h - 60), new PointF(w / 2f, 60), 10);
        SettingsList settings = touch.component(TextureManager.DrawOrder.SETTINGS);
        Texture link = null;
        // The link kept is the last element whose action is HELP; if none matches, link stays
        // null.
        for (Object element : Touch.<List<?>>field(settings, "mSettingsElementList")) {
            if (element instanceof SettingsListLinkElement
                    && Touch.field(element, "mAction") == Event.ACTION.HELP) {
                link = (Texture) element;
            }
        }
        // The tap point is computed from both the list texture and the link element, since the
        // link is drawn inside the scrolled list.
        touch.tap(touch.onScreen(Touch.field(settings, "mSettingsListTexture"), link));
        host.run(500);
        assertEquals(States.SETTINGS_OPENED_HELP, host.state());

        // Help opened from the settings ends back in SETTINGS_OPENED, not IDLE.
        assertEquals(HELP, readHelp(host, touch, States.SETTINGS_OPENED_HELP));
        assertEquals(States.SETTINGS_OPENED, host.state());
        assertFalse(firstTimeUse());
        host.finish();
    }
}
