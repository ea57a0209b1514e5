package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.HelpScreens;
import com.motorola.camera.ui.v3.widgets.gl.SettingsList;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.settings.SettingsListLinkElement;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstUseJobTest {

    private static final List<String> HELP = Arrays.asList("Focus and exposure", "Light control");

    private static String header(HelpScreens help) {
        return TouchUser.<TextTexture>field(help, "mHeaderTex").getText();
    }

    /** Reads each help screen and taps its button while the state shows help; the headers read. */
    private static List<String> readHelp(Host host, TouchUser user, States state) {
        HelpScreens help = user.component(TextureManager.DrawOrder.HELP_SCREENS);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < 5 && host.state() == state; i++) {
            headers.add(header(help));
            user.tap(TouchUser.<Texture>field(help, "mNinePatchTexture"));
        }
        return headers;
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

        assertEquals(HELP, readHelp(host, new TouchUser(host), States.FIRST_USE));
        assertEquals(States.IDLE, host.state());
        assertFalse(firstTimeUse());
        host.finish();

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
        TouchUser user = new TouchUser(host);
        HelpScreens help = user.component(TextureManager.DrawOrder.HELP_SCREENS);
        user.tap(TouchUser.<Texture>field(help, "mNinePatchTexture"));
        assertEquals(HELP.get(1), header(help));

        user.pressKey(KeyEvent.KEYCODE_BACK);
        assertEquals(States.FIRST_USE, host.state());
        assertEquals(HELP.get(0), header(help));

        user.pressKey(KeyEvent.KEYCODE_BACK);
        assertEquals(States.IDLE, host.state());
        assertFalse(firstTimeUse());
        host.finish();
    }

    @Test
    public void theHelpLinkInTheSettingsShowsTheHelpAgain() {
        Host.returningUser();
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(() -> host.state() == States.IDLE, 20000));
        host.run(500);
        TouchUser user = new TouchUser(host);
        int w = user.width();
        int h = user.height();

        // A swipe to the right opens the settings; an upward one scrolls to the help link.
        user.drag(40, h / 2f, w - 40, h / 2f);
        assertEquals(States.SETTINGS_OPENED, host.state());
        user.drag(w / 2f, h - 60, w / 2f, 60);
        SettingsList settings = user.component(TextureManager.DrawOrder.SETTINGS);
        Texture link = null;
        for (Object element : TouchUser.<List<?>>field(settings, "mSettingsElementList")) {
            if (element instanceof SettingsListLinkElement
                    && TouchUser.field(element, "mAction") == Event.ACTION.HELP) {
                link = (Texture) element;
            }
        }
        user.tap(TouchUser.<ListTexture>field(settings, "mSettingsListTexture"), link);
        host.run(500);
        assertEquals(States.SETTINGS_OPENED_HELP, host.state());

        assertEquals(HELP, readHelp(host, user, States.SETTINGS_OPENED_HELP));
        assertEquals(States.SETTINGS_OPENED, host.state());
        assertFalse(firstTimeUse());
        host.finish();
    }
}
