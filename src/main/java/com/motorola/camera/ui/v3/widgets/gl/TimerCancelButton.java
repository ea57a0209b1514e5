/*
 * Button that is shown on entering CAPTURE_TIMER, hidden on leaving it, and sends CANCEL_CAPTURE
 * when pressed. It sits horizontally centred at the bottom of the surface, lifted by
 * density-scaled padding and, on soft TSB devices, by the nav bar height. That height offset is
 * recomputed before the base class runs in both deferred loading and surface changes.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

/**
 * The cancel button component displayed at the bottom of the screen, only visible
 * while the capture timer runs.
 *
 */
public class TimerCancelButton extends Button {
    private final static String TAG = TimerCancelButton.class.getSimpleName();

    /**
     * Density-independent units; getPosition multiplies this by the surface density.
     */
    private static final float PADDING = 24;
    private float mTsbOffset;

    public TimerCancelButton(iTextureManager texMan, iRenderer renderer) {
        super(texMan, renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public boolean loadTexturesDeferred() {
        // Refreshed before the base class loads, so the position applied below uses the current
        // nav bar height.
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0;
        super.loadTexturesDeferred();
        setButtonResources(
                Sprites.BTN_BG,
                Sprites.BTN_BG_PRESS,
                Sprites.BTN_CANCEL,
                -1);

        // The position is applied once here, after the button resources are set.
        mButtonTexture.setPostTranslation(getPosition());
        return true;
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case CAPTURE_TIMER:
                show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case CAPTURE_TIMER:
                hide();
                break;
            default:
                break;
        }

    }

    @Override
    public Vector3F getPosition() {
        Vector3F pos = new Vector3F();
        float padding = mRenderer.getSurfaceDensity() * PADDING;
        // on soft TSB devices the button is raised by the nav bar height
        float positionY = -mViewSize.height / 2f + getLayoutSize().y / 2f + padding + mTsbOffset;
        pos.set(0, positionY, 0);
        return pos;
    }

    @Override
    protected Event getButtonEvent() {
        return new Event(Event.ACTION.CANCEL_CAPTURE);
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        // Updated before super, so base-class code reached from it sees the new nav bar offset.
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0;
        super.onSurfaceChanged(viewSize);
    }
}
