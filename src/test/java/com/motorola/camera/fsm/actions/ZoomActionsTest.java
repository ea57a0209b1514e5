/*
 * Drives pinch and vertical-drag gestures on the preview through Touch and checks that each one
 * moves three things together: the zoom setting, the zoom in the camera's current parameters, and
 * the label of the GL zoom indicator. start launches the host and registers a listener that
 * records every distinct level the setting reports into mLevels. The smooth-zoom and front-camera
 * tests read that list to tell stepwise zoom from jumps. After each gesture a test waits with
 * idleAgain before reading any value, and finish ends the host after every test.
 */
package com.motorola.camera.fsm.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.ZoomSetting;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

import host.Host;
import host.HostCamera;
import host.Touch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Pinch and vertical-drag zoom, from the fingers on the preview to the camera's zoom. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Touch.PHONE)
public class ZoomActionsTest {

    private Host mHost;
    private Touch mTouch;
    private PointF mCentre;
    private ZoomSetting mZoom;
    /** The zoom levels the setting went through, each change once. */
    private final List<Integer> mLevels = new ArrayList<>();

    @Before
    public void start() {
        mTouch = Touch.start(null);
        mHost = mTouch.host();
        // The middle of the touch view, where the gestures are centred unless a test moves them
        // off the focus ring.
        mCentre = new PointF(mTouch.viewSize().width / 2f, mTouch.viewSize().height / 2f);
        mZoom = CameraApp.getInstance().getSettings().getZoomSetting();
        // A report equal to the last recorded level is dropped. Reports 0, 1, 1, 2 give [0, 1, 2],
        // but a level can come back later, for example 3 after 4.
        mZoom.registerChangeListener(setting -> {
            Integer level = (Integer) setting.getValue();
            if (mLevels.isEmpty() || !mLevels.get(mLevels.size() - 1).equals(level)) {
                mLevels.add(level);
            }
        });
    }

    @Test
    public void pinchZoomsTheBackCameraSmoothlyAndTheIndicatorShowsTheLevel() {
        mTouch.pinch(mCentre, 500, 900, 10, 1500);
        assertTrue(idleAgain());

        int level = mZoom.getValue();
        assertTrue("no zoom: " + mLevels, level > 5);
        // The camera's own parameters must agree with the setting, not just the UI.
        assertEquals(level, parameters(0).getZoom());
        // The back camera zooms smoothly: the HAL reports every level on the way.
        for (int i = 1; i <= level; i++) {
            assertTrue("level " + i + " skipped: " + mLevels, mLevels.contains(i));
        }
        int ratio = mZoom.getZoomRatios().get(level);
        // Builds the expected label from the ratio in hundredths. 250 gives "2" + "." + "5" + "X"
        // = "2.5X", and 400 gives "4.0X" as at the limit below.
        assertEquals((ratio / 100) + "." + (ratio / 10 % 10) + "X", zoomLabel());
    }

    @Test
    public void verticalDragZoomsInByItsLengthAndOutAgain() {
        float inch = CameraApp.getInstance().getResources().getDisplayMetrics().ydpi;
        // Below the focus ring in the middle, which a drag would move instead.
        PointF start = new PointF(mCentre.x, mCentre.y + inch / 2);
        mTouch.drag(start, new PointF(start.x, start.y - inch / 4), 8, 1000);
        assertTrue(idleAgain());
        int level = mZoom.getValue();
        // 60 / 4 = 15: a quarter-inch drag should reach at most a quarter of the back camera's 60
        // levels.
        assertTrue(level + " " + mHost.entered(), level > 0 && level < 60 / 4);
        assertEquals(level, parameters(0).getZoom());

        // Down a whole inch from the same start, four times the zoom-in drag, so the zoom bottoms
        // out at 0 rather than going below it.
        mTouch.drag(start, new PointF(start.x, start.y + inch), 8, 1000);
        assertTrue(idleAgain());
        assertEquals(0, mZoom.getValue().intValue());
        assertEquals(0, parameters(0).getZoom());
    }

    @Test
    public void zoomStopsAtTheBackCamerasLimits() {
        // A pinch wide enough to ask for more than the maximum, so the level is expected to clamp
        // at 60.
        mTouch.pinch(mCentre, 400, 1400, 10, 1500);
        assertTrue(idleAgain());
        assertEquals(60, parameters(0).getMaxZoom());
        assertEquals(60, parameters(0).getZoom());
        assertEquals(60, mZoom.getValue().intValue());
        assertEquals("4.0X", zoomLabel());

        // A closing pinch larger than the opening one, expected to clamp at 0.
        mTouch.pinch(mCentre, 1400, 200, 10, 1500);
        assertTrue(idleAgain());
        assertEquals(0, parameters(0).getZoom());
        assertEquals(0, mZoom.getValue().intValue());
    }

    @Test
    public void frontCameraWithoutSmoothZoomJumpsToTheLevelAndStopsAtItsOwnLimit() {
        mTouch.tap(mTouch.button(TextureManager.DrawOrder.CAMERA_SWITCH));
        // The switch is done only once camera 1 is open, the state is IDLE and the preview runs.
        assertTrue(mHost.runUntil(() -> HostCamera.openCamera() == 1
                && mHost.state() == States.IDLE && HostCamera.previewing(), 10000));
        // Drops the back camera's levels so the count below covers the front camera only.
        mLevels.clear();

        // Below the focus ring, which sits higher in the 4:3 preview of this camera.
        mTouch.pinch(new PointF(mCentre.x, mCentre.y + 300), 300, 1100, 10, 500);
        assertTrue(idleAgain());
        assertEquals(30, parameters(1).getMaxZoom());
        assertEquals(30, parameters(1).getZoom());
        assertEquals(30, mZoom.getValue().intValue());
        // Without smooth zoom the app sets each asked level at once, so levels are skipped.
        assertTrue(mLevels.toString(), mLevels.size() < 30);
    }

    @After
    public void finish() {
        mHost.finish();
    }

    private boolean idleAgain() {
        // Polls for up to 5 seconds and returns false if IDLE is never reached, so each assertion
        // fails instead of hanging.
        return mHost.runUntil(() -> mHost.state() == States.IDLE, 5000);
    }

    private String zoomLabel() {
        // Reads private fields by reflection: the indicator component's texture, then its label
        // texture, whose text is what the screen shows.
        Object texture = Touch.field(
                mTouch.component(TextureManager.DrawOrder.ZOOM_INDICATOR), "mZoomTexture");
        TextTexture label = Touch.field(texture, "mLabelTex");
        return label.getText();
    }

    private static Camera.Parameters parameters(int cameraId) {
        Camera.Parameters parameters = Camera.getEmptyParameters();
        parameters.unflatten(HostCamera.currentParameters(cameraId));
        return parameters;
    }
}
