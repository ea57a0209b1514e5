/*
 * Draws a corner button that either opens the mode picker or, after VID_PREPARE_CAPTURE is
 * entered, takes a video snapshot. Camera state entry and exit callbacks decide when it shows,
 * hides or animates. They switch between the two roles through setButtonState, which picks the
 * icon sprites, moves the hit area and records the role, and the recorded role then chooses the
 * event sent on a press. Service mode, snapshot support and the bottom offset are read when
 * textures load; the last two are refreshed later on camera switch and surface change.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

public class ModeSwitch extends Button {
    private static final String TAG = ModeSwitch.class.getSimpleName();

    private static final float PADDING = 24.0f;
    /**
     * Scaled by surface density at construction, so a density of 3 gives 12 pixels of slop.
     */
    private static final float TOUCH_SLOP = 4.0f;
    private boolean mIsServiceMode;
    /**
     * True when the video snapshot setting offers more than one allowed value; re-read when
     * SWITCH_CAMERA_OPEN exits.
     */
    private boolean mVidSnapSupported;
    private ButtonState mViewState;
    /**
     * Equals the nav bar height when the app has a soft TSB, otherwise zero, and is added to the y
     * coordinate in getPosition.
     */
    private float mTsbOffset;

    private enum ButtonState {
        MODE_SWITCH, VIDEO_SNAPSHOT
    }

    public ModeSwitch(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        mButtonTexture.setTouchSlop(TOUCH_SLOP * mRenderer.getSurfaceDensity());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public boolean loadTexturesDeferred() {
        CameraApp app = CameraApp.getInstance();
        mTsbOffset = app.hasSoftTSB() ? mRenderer.getNavBarSize().y : 0.0f;
        mIsServiceMode = app.getSettings().getCaptureIntentSetting().isServiceMode();
        mVidSnapSupported = app.getSettings().getVideoSnapshotSetting().getAllowedSupportedValues().size() > 1;

        super.loadTexturesDeferred();
        // Sets the initial role so that mViewState is defined before any press is turned into an
        // event.
        setButtonState(ButtonState.MODE_SWITCH);

        return true;
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            // Hide the button under these states
            case ERROR:
            case FIRST_USE:
            case FIRST_USE_PANORAMA_HELP:
            case MS_CHECK_PRECONDITIONS:
            case SETTINGS_OPENING:
            case SETTINGS_DRAG_OPENING_START:
            case SS_PRE_KPI:
            case SWITCH_CAMERA_CLOSE:
            case CAPTURE_TIMER:
            case PANO_START_PREVIEW:
            case SETTINGS_PRO_WHEEL_OPENED:
                animateHide();
                break;
            case IDLE:
            case VID_IDLE:
                // In service mode the button is hidden at once instead of animating in.
                if (!mIsServiceMode) {
                    setButtonState(ButtonState.MODE_SWITCH);
                    animateShow();
                } else {
                    hide();
                }
                break;
            case VID_PREPARE_CAPTURE:
                // The role switches even when snapshots are unsupported; a later IDLE or VID_IDLE
                // entry restores the mode-switch role outside service mode.
                setButtonState(ButtonState.VIDEO_SNAPSHOT);
                if (!mVidSnapSupported) {
                    hide();
                } else {
                    animateShow();
                }
                break;
            // Hide the button under these states
            case IDLE_FOLIO:
            case DRAG_GALLERY:
            case MODE_UI:
                hide();
                break;
            case PANO_CAPTURE:
                animateHide();
                break;
            case CLOSE:
                // Cancels any touch the button texture is tracking when the camera closes.
                mButtonTexture.cancelTouch();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case INIT_WAIT_FOR_LOAD_COMPLETE:
                // The button is shown at startup only when neither service mode nor the folio
                // setting is on; otherwise it stays as it is until a later state entry.
                if (!mIsServiceMode && !CameraApp.getInstance().getSettings().getFolioSetting().getValue()) {
                    // ButtonTexture must be made visible from hidden at the start.
                    setButtonState(ButtonState.MODE_SWITCH);
                    show();
                }
                break;

            case SWITCH_CAMERA_OPEN:
                // Re-read after a camera switch, since the allowed snapshot values come from the
                // current settings.
                mVidSnapSupported = CameraApp.getInstance().getSettings().getVideoSnapshotSetting()
                        .getAllowedSupportedValues().size() > 1;
                break;
            default:
                break;
        }

    }

    @Override
    public Vector3F getPosition() {
        Vector3F pos = new Vector3F();
        PointF layoutSize = getLayoutSize();
        float padding = mRenderer.getSurfaceDensity() * PADDING;

        // Offsets the button centre from the view centre toward the positive-x, negative-y corner,
        // inset by padding. For example, a 1080x1920 view with a 144x144 layout and density 3
        // (padding 72) gives x = 540 - 72 - 72 = 396 and y = -960 + 72 + 72 + offset = -816 +
        // offset.
        pos.set(mViewSize.width / 2.0f - layoutSize.x / 2.0f - padding,
                -mViewSize.height / 2.0f + layoutSize.y / 2.0f + padding + mTsbOffset, 0);
        if (Util.VERBOSE) {
            Log.v(TAG, "getPosition:" + pos + " buttonSize:" + layoutSize);
        }
        return pos;
    }

    @Override
    protected Event getButtonEvent() {
        Event event;

        switch (mViewState) {
            case VIDEO_SNAPSHOT:
                Bundle bundle = new Bundle();
                // Records the press time in uptime millis under on_down, alongside the shutter
                // click action.
                bundle.putLong("on_down", SystemClock.uptimeMillis());
                event = new Event(Event.ACTION.SHUTTER_BUTTON_CLICKED, bundle);
                break;
            case MODE_SWITCH:
            default:
                event = new Event(Event.ACTION.LAUNCH_MODE_UI, null);
        }
        return event;
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        // Recomputed before delegating, so any position derived after a surface change uses the
        // current nav bar height.
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0.0f;
        super.onSurfaceChanged(viewSize);
    }

    private void setButtonState(ButtonState state) {
        switch (state) {
            case VIDEO_SNAPSHOT:
                // The snapshot role uses a white background with a picture icon.
                setButtonResources(Sprites.BTN_BG_WHITE, Sprites.BTN_BG_PRESS,
                        Sprites.BTN_PICTURE, -1);
                break;
            case MODE_SWITCH:
                int mode = CameraApp.getInstance().getSettings().getModeSetting().getValue();

                // The icon depends on the current camera mode
                switch (mode) {
                    case ModeSetting.MODE_NORMAL:
                        setButtonResources(Sprites.BTN_BG, Sprites.BTN_BG_PRESS,
                                Sprites.BTN_CAMERA, -1);
                        break;
                    case ModeSetting.MODE_VIDEO:
                        setButtonResources(Sprites.BTN_BG, Sprites.BTN_BG_PRESS,
                                Sprites.BTN_VIDEO_MODE, -1);
                        break;
                    case ModeSetting.MODE_PANORAMA:
                        setButtonResources(Sprites.BTN_BG, Sprites.BTN_BG_PRESS,
                                Sprites.BTN_PANORAMA, -1);
                        break;
                    case ModeSetting.MODE_SLOW_MOTION:
                        setButtonResources(Sprites.BTN_BG, Sprites.BTN_BG_PRESS,
                                Sprites.BTN_SLOW_MOTION, -1);
                        break;
                    case ModeSetting.MODE_PRO:
                        setButtonResources(Sprites.BTN_BG, Sprites.BTN_BG_PRESS,
                                Sprites.BTN_PRO, -1);
                        break;
                    // Unknown modes fall back to the same icon as MODE_NORMAL.
                    default:
                        if (Util.DEBUG) {
                            Log.d(TAG, "updateButtonRes mode:" + mode);
                        }
                        setButtonResources(Sprites.BTN_BG, Sprites.BTN_BG_PRESS,
                                Sprites.BTN_CAMERA, -1);
                }
                break;
            default:
                break;
        }

        // notify ButtonTexture about new position for hit detection
        mButtonTexture.setPostTranslation(getPosition());

        // Recorded last; getButtonEvent reads it to choose between the shutter and mode-picker
        // events.
        mViewState = state;
    }
}
