package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

/**
 * The shutter at the bottom centre. In the photo modes a tap takes a picture (through the
 * self-timer when one is set) and a long press runs a burst; in the video modes a tap starts and
 * stops recording; while a panorama sweep runs a tap ends it.
 */
public class ShutterButton extends Button {
    private static final String TAG = ShutterButton.class.getSimpleName();

    /**
     * dp below the button. With the 60 dp shutter this puts its centre 44 dp above the bottom,
     * on the line of the 40 dp side buttons, which use 24 dp.
     */
    private static final float PADDING = 14.0f;
    private static final float TOUCH_SLOP = 4.0f;

    /*
     * atlas sprites
     */
    private static final int SHUTTER_BG = Sprites.BTN_SHUTTER_BG;
    private static final int SHUTTER_BG_PRESSED = Sprites.BTN_SHUTTER_BG_PRESSED;
    private static final int SHUTTER_ICON = Sprites.IC_SHUTTER;
    private static final int SHUTTER_ICON_PRESSED = Sprites.IC_SHUTTER_PRESS;
    private static final int VIDEO_BG = Sprites.BTN_VIDEO_BG;
    private static final int VIDEO_ICON = Sprites.BTN_VIDEO;
    private static final int STOP_ICON = Sprites.BTN_STOP;

    private enum ButtonState {
        /** Takes a picture; a long press runs a burst in photo and pro mode. */
        PHOTO,
        /** Starts recording. */
        VIDEO_RECORD,
        /** Stops the running or paused recording. */
        VIDEO_STOP,
        /** Ends the panorama sweep. */
        PANORAMA_STOP
    }

    private ButtonState mViewState = ButtonState.PHOTO;
    private float mTsbOffset;

    /**
     * Down time of the touch on the button, in the uptimeMillis base of the motion events.
     */
    private long mOnDownTime;

    public ShutterButton(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        mButtonTexture.setTouchSlop(TOUCH_SLOP * mRenderer.getSurfaceDensity());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public boolean loadTexturesDeferred() {
        // Before the position is computed, which uses it.
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0.0f;

        super.loadTexturesDeferred();
        setButtonState(getIdleState());

        return true;
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case IDLE:
            case VID_IDLE:
                // Drops a press left from the capture, so the idle icon shows unpressed.
                mButtonTexture.cancelTouch();
                setButtonState(getIdleState());
                if (isShutterShown()) {
                    animateShow();
                } else {
                    hide();
                }
                break;
            case VID_PREPARE_CAPTURE:
                setButtonState(ButtonState.VIDEO_STOP);
                break;
            case PANO_CAPTURE:
                setButtonState(ButtonState.PANORAMA_STOP);
                animateShow();
                break;
            case PANO_STOP_PREVIEW:
                // The sweep is ending; a second tap would have nothing to stop.
                enableClick(false);
                break;
            // Hide the button under these states
            case ERROR:
            case FIRST_USE:
            case FIRST_USE_PANORAMA_HELP:
            case SETTINGS_OPENING:
            case SETTINGS_DRAG_OPENING_START:
            case SWITCH_CAMERA_CLOSE:
            case CAPTURE_TIMER:
            case SS_REVIEW:
            case VID_REVIEW:
                animateHide();
                break;
            case IDLE_FOLIO:
            case DRAG_GALLERY:
            case MODE_UI:
                hide();
                break;
            case CLOSE:
                // Drops any touch in progress so no click fires after close.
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
                // The button starts hidden when its textures load.
                setButtonState(getIdleState());
                if (isShutterShown()) {
                    show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        boolean handled = super.onUiEvent(event);
        if (handled && MotionEvent.ACTION_DOWN == event.getActionMasked()) {
            mOnDownTime = event.getDownTime();
        }
        return handled;
    }

    /**
     * Bottom centre, measured from the view centre, raised by the nav bar when there is a soft
     * one.
     */
    @Override
    public Vector3F getPosition() {
        Vector3F pos = new Vector3F();
        PointF layoutSize = getLayoutSize();
        float padding = mRenderer.getSurfaceDensity() * PADDING;

        pos.set(0, -mViewSize.height / 2.0f + layoutSize.y / 2.0f + padding + mTsbOffset, 0);
        if (Util.VERBOSE) {
            Log.v(TAG, "getPosition:" + pos + " buttonSize:" + layoutSize);
        }
        return pos;
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0.0f;
        super.onSurfaceChanged(viewSize);
        mButtonTexture.setPostTranslation(getPosition());
    }

    @Override
    protected Event getButtonEvent() {
        Bundle bundle = getCaptureBundle();
        Event event;
        switch (mViewState) {
            case VIDEO_RECORD:
            case VIDEO_STOP:
                event = new Event(Event.ACTION.VIDEO_CAPTURE, bundle);
                break;
            case PANORAMA_STOP:
                event = new Event(Event.ACTION.SHUTTER_BUTTON_CLICKED, bundle);
                break;
            case PHOTO:
            default:
                // The timer setting is in seconds and the capture states read milliseconds; no
                // timer leaves the key out, which they read as 0.
                int timer = CameraApp.getInstance().getSettings().getTimerSetting().getValue()
                        .intValue();
                if (timer != 0) {
                    bundle.putInt(Event.TIMER, timer * 1000);
                }
                event = new Event(Event.ACTION.SHUTTER_BUTTON_CLICKED, bundle);
                break;
        }
        if (Util.DEBUG) {
            Log.d(TAG, "click in " + mViewState + ": " + event.getAction());
        }
        return event;
    }

    /**
     * A long press starts a burst and its release ends it.
     */
    @Override
    protected Event getButtonLongPressEvent(boolean pressed) {
        Bundle bundle = getCaptureBundle();
        bundle.putBoolean("longPress", pressed);
        bundle.putBoolean(Event.ENABLE, pressed);
        return new Event(Event.ACTION.LONG_PRESS, bundle);
    }

    private Bundle getCaptureBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Event.CAPTURE_TRIGGER, Event.TriggerType.SHUTTER_BTN);
        bundle.putLong(Event.ON_DOWN, mOnDownTime);
        bundle.putLong(Event.TOUCH_DURATION, SystemClock.uptimeMillis() - mOnDownTime);
        return bundle;
    }

    /**
     * @return the idle look for the current mode
     */
    private ButtonState getIdleState() {
        return CameraApp.getInstance().getSettings().getModeSetting().isVideoMode()
                ? ButtonState.VIDEO_RECORD : ButtonState.PHOTO;
    }

    /**
     * The shutter is left out with the folio closed, and in photo mode when a tap anywhere on
     * the preview captures.
     */
    private boolean isShutterShown() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        if (settings.getFolioSetting().getValue()) {
            return false;
        }
        return !(settings.getModeSetting().isPhotoMode()
                && settings.getCaptureActionSetting().isTapAnywhere());
    }

    private void setButtonState(ButtonState state) {
        switch (state) {
            case VIDEO_RECORD:
                setButtonResources(VIDEO_BG, VIDEO_BG, VIDEO_ICON, -1);
                break;
            case VIDEO_STOP:
                setButtonResources(VIDEO_BG, VIDEO_BG, STOP_ICON, -1);
                break;
            case PANORAMA_STOP:
                setButtonResources(SHUTTER_BG, SHUTTER_BG_PRESSED, STOP_ICON, -1);
                break;
            case PHOTO:
            default:
                setButtonResources(SHUTTER_BG, SHUTTER_BG_PRESSED, SHUTTER_ICON,
                        SHUTTER_ICON_PRESSED);
                break;
        }

        // Bursts run in photo and pro mode only.
        int mode = CameraApp.getInstance().getSettings().getModeSetting().getValue();
        enableLongClick(ButtonState.PHOTO == state
                && (ModeSetting.MODE_NORMAL == mode || ModeSetting.MODE_PRO == mode));

        // notify ButtonTexture about new position for hit detection
        if (mViewSize != null) {
            mButtonTexture.setPostTranslation(getPosition());
        }

        // getButtonEvent chooses the event from it.
        mViewState = state;
    }
}
