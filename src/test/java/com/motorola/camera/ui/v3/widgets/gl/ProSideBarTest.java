/*
 * Robolectric tests of the pro mode side bar, each run after start() has opened the mode list,
 * tapped pro mode and waited for IDLE with the bar visible. openWheel reads the bar's button
 * textures by reflection and taps the chosen one at the screen point the app maps onto it. turn
 * then drags along the wheel's arc, using points that onArc computes from the wheel's screen
 * location. The tests poll the host camera's parameters, rebuilt by parameters(), until the chosen
 * white balance arrives.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.hardware.Camera;
import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.ui.ProSettingWheelUI;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import host.Host;
import host.HostCamera;
import host.Touch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The pro mode side bar and the wheel its buttons open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Touch.PHONE)
public class ProSideBarTest {

    /** The wheels' arc: a circle of this radius whose top lies this far into the wheel's view. */
    private static final float RADIUS = 1154;
    private static final float TOP = 100;

    private Host mHost;
    private Touch mTouch;

    @Before
    public void start() {
        mTouch = Touch.start(null);
        mHost = mTouch.host();
        mTouch.openModeList();
        mTouch.tapMode(ModeSetting.MODE_PRO);
        ProSideBar bar = (ProSideBar) mTouch.component(TextureManager.DrawOrder.PRO_SIDE_BAR);
        // Taps sent before the bar shows in IDLE could miss it, so the tests start only once both
        // hold, within 5000 ms.
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE && bar.isVisible(), 5000));
    }

    @After
    public void finish() {
        mHost.finish();
    }

    @Test
    public void whiteBalanceButtonOpensItsWheelWhichSetsTheCamerasWhiteBalance() {
        List<String> values = CameraApp.getInstance().getSettings().getWhiteBalanceSetting()
                .getAllowedSupportedValues();
        // Five values put the middle one at index 2, the value the centre of the arc should pick.
        assertEquals(5, values.size());
        View wheel = openWheel(ProSettingWheelUI.M_INT_WB_WHEEL,
                R.id.cameraSettingBigWheelWB);

        // The wheel spreads the camera's values over its arc: the middle holds the middle one.
        turn(wheel, -25, 0);
        assertTrue(mHost.runUntil(() -> values.get(2).equals(parameters().getWhiteBalance()),
                3000));
        // The app's own setting must hold the value too, not only the camera.
        assertEquals(values.get(2), CameraApp.getInstance().getSettings()
                .getWhiteBalanceSetting().getValue());
    }

    @Test
    public void wheelEndsHoldTheFirstAndLastValuesTheCameraSupports() {
        List<String> values = CameraApp.getInstance().getSettings().getWhiteBalanceSetting()
                .getAllowedSupportedValues();
        View wheel = openWheel(ProSettingWheelUI.M_INT_WB_WHEEL,
                R.id.cameraSettingBigWheelWB);
        // Dragging out to 60 degrees, then back to -60, should reach the last and then the first
        // supported value.
        turn(wheel, -25, 60);
        assertTrue(mHost.runUntil(() -> values.get(values.size() - 1)
                .equals(parameters().getWhiteBalance()), 3000));
        turn(wheel, 25, -60);
        assertTrue(mHost.runUntil(() -> values.get(0).equals(parameters().getWhiteBalance()),
                3000));
    }

    @Test
    public void eachButtonTakesTheHeightOfItsIconOverItsLabel() {
        ProSideBar bar = (ProSideBar) mTouch.component(TextureManager.DrawOrder.PRO_SIDE_BAR);
        // The buttons are indexed by the wheel constants, so the ISO constant selects the ISO
        // button.
        Object[] buttons = Touch.field(Touch.field(bar, "mTexture"), "mSideButtons");
        Texture button = Touch.field(buttons[ProSettingWheelUI.M_INT_ISO_WHEEL], "mSideItemTex");
        Texture icon = Touch.field(button, "mIcon");
        Texture label = Touch.field(button, "mLabel");
        // GL y points up, so the icon's top is its centre plus half its height and the label's
        // bottom is its centre minus half its height.
        float top = icon.getPostTranslation().y + icon.getSourceSize().y / 2f;
        float bottom = label.getPostTranslation().y - label.getSourceSize().y / 2f;
        assertEquals(top - bottom, button.getLayoutSize().y, 0.5f);
    }

    /** Taps the side bar's button and returns the wheel it shows. */
    private View openWheel(int index, int wheelId) {
        ProSideBar bar = (ProSideBar) mTouch.component(TextureManager.DrawOrder.PRO_SIDE_BAR);
        Texture barTexture = Touch.field(bar, "mTexture");
        Object[] buttons = Touch.field(barTexture, "mSideButtons");
        Texture button = Touch.field(buttons[index], "mSideItemTex");
        // at() searches for the screen point that lands on the button rect's centre once the bar's
        // and then the button's transforms are undone.
        mTouch.tap(mTouch.at(button.getRect(), barTexture, button));
        View wheel = mHost.activity().findViewById(wheelId);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.SETTINGS_PRO_WHEEL_OPENED
                && wheel.isShown(), 3000));
        return wheel;
    }

    /** Drags along the wheel's arc from one angle to another (degrees from its top). */
    private void turn(View wheel, float fromDegrees, float toDegrees) {
        mTouch.drag(onArc(wheel, fromDegrees), onArc(wheel, toDegrees), 12);
    }

    /**
     * At 0 degrees this gives the wheel's horizontal centre, 100 px below its top. At 60 degrees
     * it gives about 999 px right of centre and 100 + 1154 − 577 = 677 px down.
     */
    private static PointF onArc(View wheel, float degrees) {
        int[] location = new int[2];
        wheel.getLocationOnScreen(location);
        double radians = Math.toRadians(degrees);
        return new PointF(
                location[0] + wheel.getWidth() / 2f + (float) (RADIUS * Math.sin(radians)),
                location[1] + TOP + RADIUS - (float) (RADIUS * Math.cos(radians)));
    }

    private static Camera.Parameters parameters() {
        // The host camera holds its current parameters in flattened string form, so unflatten
        // turns them into typed getters.
        Camera.Parameters parameters = Camera.getEmptyParameters();
        parameters.unflatten(HostCamera.currentParameters(HostCamera.openCamera()));
        return parameters;
    }
}
