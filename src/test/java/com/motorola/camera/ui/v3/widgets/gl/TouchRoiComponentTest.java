/*
 * Checks touch to focus and expose. It taps, drags and long-presses through Touch, then looks at
 * the states entered, the ring texture, and the first focus and metering areas in the camera's
 * parameters. mFocusListener counts FOCUS notifications from the moment start registers it, so a
 * count above zero shows that autofocus reported a result. slideArcTo drags the ring's exposure
 * arc to a fraction of its length. assertAreasAt converts a screen point to the camera's area
 * coordinates and checks both area lists against it.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.ui.v3.widgets.gl.textures.CurvedSliderTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.RoiTexture;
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

/** Touch to focus and expose: the ring, its exposure arc and the lock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Touch.PHONE)
public class TouchRoiComponentTest {

    private Host mHost;
    private Touch mTouch;
    private RoiTexture mRing;
    private int mFocusResults;
    /**
     * Counts every FOCUS notification, whatever its data.
     */
    private final Notifier.Listener mFocusListener = (type, data) -> mFocusResults++;

    @Before
    public void start() {
        mTouch = Touch.start(null);
        mHost = mTouch.host();
        // mRoiTex is the ring texture inside the TOUCH_TO_EXPOSE component; its rect gives the
        // ring's centre in world coordinates.
        mRing = Touch.field(mTouch.component(TextureManager.DrawOrder.TOUCH_TO_EXPOSE),
                "mRoiTex");
        Notifier.getInstance().addListener(Notifier.TYPE.FOCUS, mFocusListener);
    }

    @Test
    public void tapFocusesAndMetersWhereTappedAndMovesTheRingThere() {
        PointF tap = new PointF(300, 600);
        mTouch.tap(tap);
        // A tap runs a focus cycle and the app returns to IDLE within 3000 ms.
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE, 3000));

        assertTrue(mHost.entered().contains(States.SINGLE_TAP_FOCUS_START));
        assertAreasAt(tap);
        // PointF equality is exact, so the ring's centre must map back to the tapped pixel.
        assertEquals(tap, mTouch.screen(mRing.getRect()));
        assertTrue(mRing.isRoiActive());
    }

    @Test
    public void draggingTheRingMovesTheAreasAndRunsAutofocus() {
        mTouch.tap(new PointF(300, 600));
        // Gives the first tap's focus cycle time to end, so the ring is in place before the drag.
        mHost.run(1000);
        PointF to = new PointF(700, 1200);
        // The drag starts on the ring's centre, so it moves the ring instead of placing a new one.
        mTouch.drag(mTouch.screen(mRing.getRect()), to, 10);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE, 3000));

        assertTrue(mHost.entered().contains(States.EXPOSURE_AUTO_FOCUS));
        // The drag ends with an autofocus run, seen as at least one FOCUS notification.
        assertTrue("no autofocus result", mFocusResults > 0);
        assertAreasAt(to);
        assertEquals(to, mTouch.screen(mRing.getRect()));
    }

    @Test
    public void exposureArcSetsTheCompensationWithinTheCamerasRange() {
        // A tap first places the ring, and the exposure arc with it.
        mTouch.tap(new PointF(540, 1100));
        mHost.run(1000);
        // Three quarters along the arc: round(24 * 0.75) - 12 = 6 steps of the camera's range.
        slideArcTo(0.75f);
        // The step count reaches both the camera's parameters and the app's setting.
        assertEquals(6, parameters().getExposureCompensation());
        assertEquals(6, CameraApp.getInstance().getSettings().getExposureCompSetting()
                .getValue().intValue());

        // Far beyond its end the arc stops at the camera's maximum.
        slideArcTo(3f);
        assertEquals(parameters().getMaxExposureCompensation(),
                parameters().getExposureCompensation());
        // Progress -2 aims beyond the other end and stops at the minimum.
        slideArcTo(-2f);
        assertEquals(parameters().getMinExposureCompensation(),
                parameters().getExposureCompensation());
    }

    @Test
    public void longPressLocksFocusAndAnotherUnlocksIt() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        PointF at = new PointF(300, 1200);
        // A press held 1500 ms before lifting counts as a long press and goes through
        // DTFE_LOCK_ROI.
        mTouch.press(at, 1500);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE, 3000));
        assertTrue(mHost.entered().contains(States.DTFE_LOCK_ROI));
        assertTrue(settings.getRoiLockSetting().getValue());
        assertTrue(mRing.isLocked());
        assertTrue("no autofocus result", mFocusResults > 0);
        assertAreasAt(at);

        // The ring is now under the finger; a long press on it unlocks.
        mTouch.press(mTouch.screen(mRing.getRect()), 1500);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE, 3000));
        // The second long press goes through DTFE_UNLOCK_ROI, clearing the setting and the ring's
        // lock.
        assertTrue(mHost.entered().contains(States.DTFE_UNLOCK_ROI));
        assertFalse(settings.getRoiLockSetting().getValue());
        assertFalse(mRing.isLocked());
    }

    @Test
    public void tapsOutsideThePreviewOrInItsBorderLeaveFocusAlone() {
        // The front camera's 4:3 preview leaves a strip below it, above the controls.
        mTouch.tap(mTouch.button(TextureManager.DrawOrder.CAMERA_SWITCH));
        // The GL layer turns the preview to its 4:3 frame once the switch animation ends.
        assertTrue(mHost.runUntil(() -> HostCamera.openCamera() == 1
                && mHost.state() == States.IDLE && HostCamera.previewing()
                && CameraApp.getInstance().getPreviewRect().height() * 3
                        == CameraApp.getInstance().getPreviewRect().width() * 4, 10000));
        // Read only after the wait, once the preview has its 4:3 frame.
        Rect preview = CameraApp.getInstance().getPreviewRect();
        // Camera 1's full parameter string before the two taps; it must be unchanged after them.
        String areas = HostCamera.currentParameters(1);
        List<States> before = mHost.entered();

        // 30 px below the preview's bottom, in the strip above the controls.
        mTouch.tap(new PointF(preview.centerX(), preview.bottom + 30));
        // 10 px from the screen's left edge, at the preview's vertical centre.
        mTouch.tap(new PointF(10, preview.centerY()));
        mHost.run(1000);
        // No new states were entered; both lists must match in content and order.
        assertEquals(before, mHost.entered());
        assertEquals(areas, HostCamera.currentParameters(1));

        // Inside the preview the same camera meters there.
        PointF inside = new PointF(preview.centerX(), preview.bottom - 200);
        mTouch.tap(inside);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE, 3000));
        assertTrue(mHost.entered().contains(States.SINGLE_TAP_FOCUS_START));
    }

    @After
    public void finish() {
        mHost.finish();
    }

    /** Drags the arc's button to the given fraction of the arc. */
    private void slideArcTo(float progress) {
        // The arc, its button and its progress strip are all read from the app's own fields.
        CurvedSliderTexture arc = Touch.field(mRing, "mExposureTex");
        Texture button = Touch.field(arc, "mButtonBgTex");
        Texture strip = Touch.field(arc, "mProgressTex");
        RectWrapper rect = arc.getButtonRect();
        // at finds the screen point that lands on the button's centre once the ring, then the arc,
        // have undone their transforms.
        PointF from = mTouch.at(rect, mRing, arc);
        // The arc measures its progress along its own x axis, from its right end.
        float width = button.getScaledWidth() + strip.getScaledWidth();
        // Progress 0 gives x = width/2, the right end, and progress 1 gives -width/2, the left
        // end. With width 200 and progress 0.75, x = 100 - 150 = -50.
        RectWrapper target = new RectWrapper(width / 2 - progress * width, rect.centerY(),
                width / 2 - progress * width, rect.centerY());
        // Ten moves let the slider follow the finger, and the wait then lets the app settle back
        // to IDLE.
        mTouch.drag(from, mTouch.at(target, mRing, arc), 10);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE, 3000));
    }

    /** The focus and metering areas are centred on the screen point, in camera coordinates. */
    private void assertAreasAt(PointF screen) {
        Rect preview = CameraApp.getInstance().getPreviewRect();
        // The back camera's sensor is turned 90 degrees against the portrait screen.
        float x = 2000f * screen.y / preview.height() - 1000;
        float y = 1000 - 2000f * screen.x / preview.width();
        Camera.Parameters parameters = parameters();
        for (List<Camera.Area> areas : List.of(parameters.getFocusAreas(),
                parameters.getMeteringAreas())) {
            Rect area = areas.get(0).rect;
            // Only the first area of each list is checked, to within 2 units of its centre.
            assertEquals(x, area.exactCenterX(), 2);
            assertEquals(y, area.exactCenterY(), 2);
        }
    }

    private static Camera.Parameters parameters() {
        Camera.Parameters parameters = Camera.getEmptyParameters();
        parameters.unflatten(HostCamera.currentParameters(HostCamera.openCamera()));
        return parameters;
    }
}
