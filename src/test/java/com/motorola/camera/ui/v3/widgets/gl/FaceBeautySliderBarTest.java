package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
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

/** The face beauty slider of the front camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Touch.PHONE)
public class FaceBeautySliderBarTest {

    private Host mHost;
    private Touch mTouch;
    private AppSettings mSettings;

    @Before
    public void start() {
        mTouch = Touch.start(null);
        mHost = mTouch.host();
        mSettings = CameraApp.getInstance().getSettings();
        mTouch.tap(mTouch.button(TextureManager.DrawOrder.CAMERA_SWITCH));
        assertTrue(mHost.runUntil(() -> HostCamera.openCamera() == 1
                && mHost.state() == States.IDLE, 10000));
    }

    @After
    public void finish() {
        mHost.finish();
    }

    @Test
    public void manualBeautyShowsTheSliderWhichSetsTheCamerasBeautyLevel() {
        assertFalse(slider().isVisible());
        mTouch.pickOnTopBar(AppSettings.SETTING.FACE_BEAUTY, "manual");
        assertEquals("manual", parameter("mot-beauty"));
        assertTrue(mHost.runUntil(() -> slider().isVisible(), 3000));

        tapLevel(2);
        assertTrue(mHost.runUntil(() -> "2".equals(parameter("mot-beauty-level")), 3000));
        assertEquals("2", mSettings.getBeautyLevelSetting().getValue());
    }

    @Test
    public void sliderLevelsRunFromOneToSevenAtItsEnds() {
        mTouch.pickOnTopBar(AppSettings.SETTING.FACE_BEAUTY, "manual");
        assertTrue(mHost.runUntil(() -> slider().isVisible(), 3000));
        tapLevel(0);
        assertTrue(mHost.runUntil(() -> "1".equals(parameter("mot-beauty-level")), 3000));
        tapLevel(99);
        assertTrue(mHost.runUntil(() -> "7".equals(parameter("mot-beauty-level")), 3000));
    }

    /**
     * Taps the slider's bar in the middle of the level's step (0: its left end, beyond the last
     * step: its right end).
     */
    private void tapLevel(int level) {
        Texture bar = slider();
        Texture slider = Touch.field(bar, "mSliderTexture");
        Texture progress = Touch.field(slider, "mProgressTex");
        int steps = Touch.field(slider, "mLevels");
        float width = progress.getScaledWidth();
        float x = Math.max(-width / 2, Math.min(width / 2,
                -width / 2 + width / steps * (level - 0.5f)));
        mTouch.tap(mTouch.at(new RectWrapper(x, 0, x, 0), bar, slider));
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE, 3000));
    }

    private Texture slider() {
        return Touch.field(mTouch.component(TextureManager.DrawOrder.BEAUTY_SLIDERBAR),
                "mTexture");
    }

    private static String parameter(String key) {
        android.hardware.Camera.Parameters parameters =
                android.hardware.Camera.getEmptyParameters();
        parameters.unflatten(HostCamera.currentParameters(1));
        return parameters.get(key);
    }
}
