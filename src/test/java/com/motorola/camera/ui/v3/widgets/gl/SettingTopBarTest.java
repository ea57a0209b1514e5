/*
 * Drives the top setting bar as a user would, through Touch's taps, and checks each result in
 * three places: the app's settings, the parameters the host camera now holds, and the shared
 * preferences that carry values across a restart. Each test starts the app through launch and
 * finishes the host afterwards. A restart test finishes the host itself and calls launch again,
 * which replaces mTouch and mHost, so the @After finish acts on the newest host. parameters()
 * rebuilds Camera.Parameters from the flattened string of whichever camera is open.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import host.Host;
import host.HostCamera;
import host.HostSensors;
import host.Touch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The top bar's flash, HDR and timer controls and the value lists they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Touch.PHONE)
public class SettingTopBarTest {

    private Host mHost;
    private Touch mTouch;
    private AppSettings mSettings;

    @Before
    public void start() {
        launch();
        // Read after launch, when the app instance exists; the restart test goes on reading
        // through this same reference.
        mSettings = CameraApp.getInstance().getSettings();
    }

    @After
    public void finish() {
        mHost.finish();
    }

    @Test
    public void flashHdrAndTimerChangeTheirSettingsAndTheCameraAndSurviveARestart() {
        // pickOnTopBar opens the control's list and taps the item at the value's index in
        // getAllowedSupportedValues. It then waits for IDLE with the value set, so the camera can
        // be checked at once.
        mTouch.pickOnTopBar(AppSettings.SETTING.FLASH, "on");
        assertEquals("on", parameters().getFlashMode());
        mTouch.pickOnTopBar(AppSettings.SETTING.HDR, "on");
        // HDR on reaches the camera as the scene mode "hdr", not as a parameter of its own.
        assertEquals("hdr", parameters().getSceneMode());
        // The value is an Integer; pickOnTopBar's wait compares it with the setting's value
        // through equals.
        mTouch.pickOnTopBar(AppSettings.SETTING.TIMER, 3);
        assertEquals(3, mSettings.getTimerSetting().getValue().intValue());

        // HDR's value is stored under its setting class's key, so it can be checked here and again
        // after the restart.
        SharedPreferences preferences = CameraApp.getInstance().getSharedPreferences(
                "com.motorola.camera_preferences", Context.MODE_PRIVATE);
        assertEquals("on", preferences.getString(
                "com.motorola.camera.settings.HdrPhotoSetting", null));

        // Finishing and launching again stands in for the user leaving and reopening the app;
        // launch replaces mTouch and mHost.
        mHost.finish();
        launch();
        assertEquals("hdr", parameters().getSceneMode());
        assertEquals("on", mSettings.getHdrSetting().getValue());
        // The timer is for one session: the app clears it when it leaves.
        assertEquals(0, mSettings.getTimerSetting().getValue().intValue());
    }

    @Test
    public void listsOfferTheValuesTheCameraSupportsAndHdrOnTakesFlashFromOnToAuto() {
        // The camera also has torch and red-eye, which photo flash does not offer.
        assertEquals(Arrays.asList("auto", "on", "off"),
                mSettings.getFlashSetting().getAllowedSupportedValues());
        // pickOnTopBar returns how many items the opened list showed, one for each allowed value.
        assertEquals(3, mTouch.pickOnTopBar(AppSettings.SETTING.FLASH, "on"));

        // Without an automatic HDR scene the camera offers only on and off.
        assertEquals(Arrays.asList("on", "off"),
                mSettings.getHdrSetting().getAllowedSupportedValues());
        // HDR on, chosen while flash is on, moves flash to auto in both the setting and the
        // camera.
        assertEquals(2, mTouch.pickOnTopBar(AppSettings.SETTING.HDR, "on"));
        assertEquals("auto", mSettings.getFlashSetting().getValue());
        assertEquals("auto", parameters().getFlashMode());

        // The front camera has no flash: its bar has no flash control.
        mTouch.tap(mTouch.button(TextureManager.DrawOrder.CAMERA_SWITCH));
        // The switch reopens the camera as id 1 and returns to IDLE, which can take longer than a
        // plain tap, hence 10000 ms.
        assertTrue(mHost.runUntil(() -> HostCamera.openCamera() == 1
                && mHost.state() == States.IDLE, 10000));
        // controls() reads the bar's mSettingTypes, the settings it shows controls for.
        assertFalse(controls().contains(AppSettings.SETTING.FLASH));
        assertTrue(controls().contains(AppSettings.SETTING.TIMER));
    }

    @Test
    public void middleListSitsInTheSamePlaceWithThePhoneOnEitherSide() {
        // HDR, flash and timer: flash's list is the middle one, inset after HDR's.
        HostSensors.turn(90);
        // Lets the app follow the new orientation before the list opens.
        mHost.run(500);
        mTouch.openOnTopBar(AppSettings.SETTING.FLASH);
        float x = listX();
        HostSensors.turn(270);
        mHost.run(500);
        // The list's x may differ by at most half a pixel between the two sides.
        assertEquals(x, listX(), 0.5f);
    }

    private float listX() {
        // mControlsList is the list texture of the TOPBAR_CONTROLS component; the x of its post
        // translation is where it is placed across the bar.
        Texture list = Touch.field(mTouch.component(TextureManager.DrawOrder.TOPBAR_CONTROLS),
                "mControlsList");
        return list.getPostTranslation().x;
    }

    /**
     * Touch.start(null) launches as the launcher does, as a returning user, and throws
     * AssertionError unless the preview runs in IDLE within 20000 ms.
     */
    private void launch() {
        mTouch = Touch.start(null);
        mHost = mTouch.host();
    }

    private List<AppSettings.SETTING> controls() {
        SettingTopBar bar = (SettingTopBar) mTouch.component(
                TextureManager.DrawOrder.SETTING_CONTROLS);
        return Arrays.asList((AppSettings.SETTING[]) Touch.field(bar, "mSettingTypes"));
    }

    private static Camera.Parameters parameters() {
        Camera.Parameters parameters = Camera.getEmptyParameters();
        // openCamera gives the open camera's id, and unflatten parses that camera's parameter
        // string into the empty object.
        parameters.unflatten(HostCamera.currentParameters(HostCamera.openCamera()));
        return parameters;
    }
}
