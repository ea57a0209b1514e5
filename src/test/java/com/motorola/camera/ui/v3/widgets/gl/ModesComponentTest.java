package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.ModeSetting;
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

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The mode button and the mode list, each mode setting the camera up as it needs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Touch.PHONE)
public class ModesComponentTest {

    private Host mHost;
    private Touch mTouch;
    private ModeSetting mMode;

    @Before
    public void start() {
        mTouch = Touch.start(null);
        mHost = mTouch.host();
        mMode = CameraApp.getInstance().getSettings().getModeSetting();
    }

    @After
    public void finish() {
        mHost.finish();
    }

    @Test
    public void modeListSwitchesVideoPanoramaProAndPhotoEachWithItsCameraSetup() {
        // The back camera without high frame rates offers no slow motion.
        assertEquals(Arrays.asList(0, 1, 2, 4), mMode.getAllowedSupportedValues());

        pickMode(ModeSetting.MODE_VIDEO);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.VID_IDLE
                && HostCamera.previewing(), 5000));
        Camera.Parameters video = parameters();
        assertEquals("true", video.get("recording-hint"));
        assertEquals("continuous-video", video.getFocusMode());
        assertEquals("off", video.getFlashMode());

        pickMode(ModeSetting.MODE_PANORAMA);
        // A first panorama shows its help; its button leads through the screens.
        assertTrue(mHost.runUntil(() -> mHost.state() == States.FIRST_USE_PANORAMA_HELP, 5000));
        Texture help = Touch.field(mTouch.component(TextureManager.DrawOrder.HELP_SCREENS),
                "mNinePatchTexture");
        for (int i = 0; i < 5 && mHost.state() != States.IDLE; i++) {
            mTouch.tap(mTouch.screen(help.getRect()));
            mHost.run(1000);
        }
        assertEquals(States.IDLE, mHost.state());
        assertFalse(CameraApp.getInstance().getSettings().getFirstTimePanoramaUseSetting()
                .getValue());
        Camera.Parameters panorama = parameters();
        assertEquals("false", panorama.get("recording-hint"));
        assertEquals("off", panorama.getFlashMode());
        assertEquals("false", panorama.get("video-stabilization"));

        pickMode(ModeSetting.MODE_PRO);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE
                && ((ProSideBar) mTouch.component(TextureManager.DrawOrder.PRO_SIDE_BAR))
                .isVisible(), 5000));
        assertEquals("auto", parameters().getFlashMode());

        pickMode(ModeSetting.MODE_NORMAL);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE, 5000));
        assertFalse(((ProSideBar) mTouch.component(TextureManager.DrawOrder.PRO_SIDE_BAR))
                .isVisible());
        Camera.Parameters photo = parameters();
        assertEquals("continuous-picture", photo.getFocusMode());
        assertEquals("auto", photo.getFlashMode());
        assertTrue(HostCamera.previewing());
    }

    @Test
    public void listOffersOnlyTheModesOfTheCameraAndTheCurrentOneJustClosesIt() {
        mTouch.tap(mTouch.button(TextureManager.DrawOrder.CAMERA_SWITCH));
        assertTrue(mHost.runUntil(() -> HostCamera.openCamera() == 1
                && mHost.state() == States.IDLE, 10000));

        mTouch.openModeList();
        // The front camera has no panorama.
        assertEquals(Arrays.asList(4, 1, 0), shownModes());
        mTouch.tapMode(ModeSetting.MODE_NORMAL);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE, 5000));
        assertFalse(mHost.entered().contains(States.MODE_SETUP));
        assertEquals(ModeSetting.MODE_NORMAL, mMode.getValue().intValue());
    }

    private void pickMode(int mode) {
        mTouch.openModeList();
        mTouch.tapMode(mode);
    }

    /** The modes in the list, top to bottom. */
    private List<Integer> shownModes() {
        List<Texture> adapter = Touch.field(modes(), "mAdapter");
        Map<Integer, Texture> items = Touch.field(modes(), "mModesMap");
        Integer[] shown = new Integer[adapter.size()];
        for (Map.Entry<Integer, Texture> entry : items.entrySet()) {
            int index = adapter.indexOf(entry.getValue());
            if (index >= 0) {
                shown[index] = entry.getKey();
            }
        }
        return Arrays.asList(shown);
    }

    private ModesComponent modes() {
        return (ModesComponent) mTouch.component(TextureManager.DrawOrder.MODES_LIST);
    }

    private static Camera.Parameters parameters() {
        Camera.Parameters parameters = Camera.getEmptyParameters();
        parameters.unflatten(HostCamera.currentParameters(HostCamera.openCamera()));
        return parameters;
    }
}
