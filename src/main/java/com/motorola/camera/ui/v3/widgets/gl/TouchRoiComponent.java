package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.SetRoiOnEntry;
import com.motorola.camera.settings.CaptureActionSetting;
import com.motorola.camera.settings.ExposureCompSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.settings.RoiLockSetting;
import com.motorola.camera.settings.TouchToFocusSetting;
import com.motorola.camera.ui.v3.widgets.gl.textures.RoiTexture;

/**
 * Draws the touch-to-focus/expose ROI indicator and turns its taps, long presses and drags into
 * camera events. It also follows camera state changes and CAF lens-movement callbacks. Fields
 * shared with the draw and state callbacks are guarded by this object's monitor.
 */
public class TouchRoiComponent extends iGlComponent
implements RoiTexture.RoiCallback, Notifier.Listener, FaceUiComponent.TouchRoiFaceCallback {
    private static final String TAG = TouchRoiComponent.class.getSimpleName();
    /**
     * Interface that defines the behavior when a lens movement occurs.
     *
     */
    private static interface LensMovementBehavior {

        /**
         * React on the lens movement state.
         * @param move True if lens is moving.
         */
        public void onLensMovement(boolean move);

        /**
         * Cancel all pending TTE action
         */
        public void cancel();

        /**
         * Reset the TTE state to initial values
         */
        public void reset();

    }

    /**
     * Handler message for current lock state
     */
    protected static enum HandlerMessage {
        LENS_MOVEMENT, // triggered when a lens movement occurs
        FIRST_TIME_SHOW_TIMEOUT, // when first time entering the preview, triggered from outside
        // after certain time to show the lens not moving UI
        SHOW_TIMEOUT, // after certain time to show the lens not moving UI
        DESENSE_TIMEOUT // after certain time to desensitize UI when lens moving UI blinked
    }

    /**
     * Represents the possible lock states
     */
    protected static enum LockState {
        TAP_AND_DRAG, // state assigned when ttfe has been triggered by tap
        LONG_PRESS_LOCK_OR_UNLOCK, // state assigned when long pressing the ROI component
        TAP_UNLOCK, // state assigned when tap to unlock focus
        TAP_UNLOCK_RESET // state assigned when tap to clear focus and exit
    }

    /**
     * Shows and hides the ROI indicator with delays depending on the lens movement.
     */
    private class LensFadeRoiBehavior implements LensMovementBehavior {
        private static final long DESENSE_TIMEOUT_DUR = 250; // 250ms
        private static final long SHOW_TIMEOUT_DUR = 200; // 200ms
        private static final long FIRST_TIME_SHOW_TIMEOUT_DUR = 2000; // 2 seconds

        long mLensMoveStartTime = 0;

        // flag to indicate if it's the first time to animate out TTE The initial value is true
        // which means it's the first time since camera opened the first time.
        boolean mFirstTime = true;

        Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // msg.what is always posted as a HandlerMessage ordinal. Any other value would
                // index outside values() and throw.
                HandlerMessage message = HandlerMessage.values()[msg.what];
                if (Util.VERBOSE) {
                    Log.v(TAG, "LensFadeRoiBehavior.handleMessage " + message);
                }
                switch (message) {
                case LENS_MOVEMENT:
                    synchronized (TouchRoiComponent.this) {
                        mActiveFocus = (Boolean) msg.obj;
                        // The elapsed focusing time is computed only for the verbose log. Nothing
                        // else reads it.
                        long time = 0;
                        long curTime = SystemClock.elapsedRealtime();
                        if (mActiveFocus) {
                            // save the time of focusing start
                            mLensMoveStartTime = curTime;
                        } else {
                            // calculate the focusing time
                            time = curTime - mLensMoveStartTime;
                        }
                        if (Util.VERBOSE) {
                            Log.v(TAG, "CAF movement: " + mActiveFocus +
                                    (mActiveFocus ? "" : " time:" + time));
                        }
                        // ignore waiting for focus state
                        mWaitingForFocus = false;

                        // refresh color
                        updateColor();

                        // remove all pending messages
                        cancel();
                        if (mRoiTex.isRoiActive()) {
                            // if ROI is active, nothing to do, just return
                            return true;
                        }
                        // After the first-time window, a lens movement shorter than
                        // DESENSE_TIMEOUT_DUR never shows the indicator. The stop report cancels
                        // the delayed show. For example, a move that stops after 180 ms stays
                        // hidden, while one lasting 300 ms fades in at 250 ms.
                        if (mActiveFocus) {
                            // if focusing, show it
                            if (mFirstTime) {
                                // if it's first time to be triggered, animation immediately
                                mRoiTex.animateShowFocus(true);
                            } else {
                                // if not first time, fade in it by a delay
                                mHandler.sendEmptyMessageDelayed(
                                        HandlerMessage.DESENSE_TIMEOUT.ordinal(),
                                        DESENSE_TIMEOUT_DUR);
                            }
                        } else {
                            // if not focusing, hide it
                            if (mFirstTime) {
                                // no need to animate, hide it immediately
                                reset();
                            } else {
                                // after a certain time, hide it
                                mHandler.sendEmptyMessageDelayed(
                                        HandlerMessage.SHOW_TIMEOUT.ordinal(),
                                        SHOW_TIMEOUT_DUR);
                            }
                        }
                    }
                    break;
                case DESENSE_TIMEOUT:
                    // triggered after a certain time, show it
                    mRoiTex.animateShowFocus(true);
                    break;
                case SHOW_TIMEOUT:
                    // triggered after a certain time, hide it
                    mRoiTex.animateShowFocus(false);
                    break;
                case FIRST_TIME_SHOW_TIMEOUT:
                    // triggered by out side, it's the first time, when certain time passed after
                    // reset, hide it
                    mCafTimeout = true;
                    mFirstTime = false;
                    // turns off desensitize animation
                    mRoiTex.animateShowFocus(false);
                    break;
                default:
                    break;
                }
                return true;
            }
        });

        /**
         * Pass the lens movement state to LensFadeRoiBehavior
         */
        @Override
        public void onLensMovement(boolean enable) {
            // The state is posted rather than handled inline, so all behavior state changes run on
            // the handler's looper thread. This is the thread that built the component.
            mHandler.sendMessage(mHandler.obtainMessage(
                    HandlerMessage.LENS_MOVEMENT.ordinal(), Boolean.valueOf(enable)));
        }

        /**
         * Clear all pending messages
         */
        @Override
        public void cancel() {
            if (Util.VERBOSE) {
                Log.v(TAG, "LensFadeRoiBehavior.cancel");
            }
            mHandler.removeMessages(HandlerMessage.FIRST_TIME_SHOW_TIMEOUT.ordinal());
            mHandler.removeMessages(HandlerMessage.DESENSE_TIMEOUT.ordinal());
            mHandler.removeMessages(HandlerMessage.SHOW_TIMEOUT.ordinal());
            // cancel() also clears mCafTimeout, so it is true only between a fired first-time
            // timeout and the next cancel or reset.
            mCafTimeout = false;
        }

        /**
         * Clear all pending messages and triggers first time hide animation when certain time
         * has passed
         *
         */
        @Override
        public void reset() {
            if (Util.VERBOSE) {
                Log.v(TAG, "LensFadeRoiBehavior.reset");
            }
            // mFirstTime is re-armed before cancel(). The 2 s window is posted only when the ROI
            // is inactive and the shutter button is in use. Otherwise mFirstTime stays true and
            // every movement shows and hides immediately.
            mFirstTime = true;
            cancel();
            if (!mRoiTex.isRoiActive() && isShutterButtonMode()) {
                // post a time out effect only when the ROI is NOT active and it is in shutter
                // button mode
                mHandler.sendEmptyMessageDelayed(
                        HandlerMessage.FIRST_TIME_SHOW_TIMEOUT.ordinal(),
                        FIRST_TIME_SHOW_TIMEOUT_DUR);
            }

        }
    }

    /**
     * Listener that receives lens movement callbacks
     */
    private CAFMovementCallbackListener mCAFListener = new CAFMovementCallbackListener() {
        // Starts false, so a first "not moving" report is treated as a repeat and dropped.
        private boolean mLastValue = false;
        @Override
        public void onEventCallback(int flags, Boolean data) {
            // Only changes of the moving flag are forwarded. Repeated reports of the same value
            // post nothing. A null data value would throw on unboxing.
            if (mLastValue != data.booleanValue()) {
                mLastValue = data;
                mLensMovementBehavior.onLensMovement(data);
            }
        }
    };

    private RoiTexture mRoiTex;
    private LensMovementBehavior mLensMovementBehavior;
    private boolean mWaitingForFocus;
    private boolean mActiveFocus;
    private boolean mActiveAreas;
    private boolean mTtfeEnabled;
    private boolean mEnableDraw;
    private boolean mFacesDetected;
    private boolean mCafSupported;
    private boolean mCafTimeout;
    private Rect mCachedPreviewRect;
    private RectWrapper mCachedBoundaryRect;
    private float mCachedViewWidth;
    private float mCachedViewHeight;
    private float mCachedTsbOffsetY;
    /**
     * In dp. getTouchBoundaryRect scales it by the surface density.
     */
    private static final float ADDITIONAL_BOUNDARY_INSET = 10;
    private static final float FULL_ALPHA = 1;
    private boolean mDragging;
    /**
     * Components the ROI may overlap. This list is passed to checkCollision after every move, tap
     * exit and reset.
     */
    protected static final TextureManager.DrawOrder[] COLLISION_COMPS_ALLOWED = new
            TextureManager.DrawOrder[] {
            TextureManager.DrawOrder.CAMERA_SWITCH,
            TextureManager.DrawOrder.MODE_SWITCH,
            TextureManager.DrawOrder.SETTING_CONTROLS,
            TextureManager.DrawOrder.BEAUTY_SLIDERBAR,
            TextureManager.DrawOrder.PRO_SIDE_BAR };

    /**
     * Constructor
     * @param textureManager Textures manager
     * @param renderer Renderer
     */
    public TouchRoiComponent(iTextureManager textureManager,
            iRenderer renderer) {
        super(textureManager, renderer);
        mRoiTex = new RoiTexture(mRenderer, this, this);
        mLensMovementBehavior = new LensFadeRoiBehavior();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        // start initializing texture
        mRoiTex.loadTexture();
        // The texture is loaded before orientation and the default rect are applied to it.
        mRoiTex.setDisplayOrientation(mOrientation);
        mRoiTex.setPreRotation(mOrientation, 0, 0, 1);
        setDefaultTouchRect();
        mRoiTex.setRoiActive(false);
        // mCafSupported must be set before updateTteEnabledStatus, because setupCafListener reads
        // it to register or remove the CAF listener.
        mCafSupported = isCafSupported();
        updateTteEnabledStatus();
        mActiveAreas = false;
        mWaitingForFocus = false;
        mCafTimeout = false;
        Notifier.getInstance().addListener(Notifier.TYPE.FACE_MOVE, this);
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        Notifier.getInstance().removeListener(Notifier.TYPE.FACE_MOVE, this);

        // Only an initialized texture is unloaded. The FACE_MOVE listener is removed either way.
        CameraService.removeAutoFocusMoveListener(mCAFListener);
        if (TextureInitState.INITIALIZED == mTexInitState) {
            mRoiTex.unloadTexture();
        }
    }

    @Override
    public synchronized boolean onPreDraw(float[] viewMtx,
            float[] projection, float[] projectionHUD) {
       // The texture gets the matrices even when hidden, so it is current once drawing resumes.
       mRoiTex.onPreDraw(viewMtx, projectionHUD);
       // A false return skips onDraw while drawing is disabled or faces are shown.
       return mEnableDraw && !mFacesDetected; // if false this will not call render here
    }

    @Override
    public void onSurfaceChanged(PreviewSize size) {
        // notify this surface changed with the view area
        mRoiTex.updateScreenSize(size);
    }

    @Override
    public synchronized void onDraw(float[] viewMtx,
            float[] projection, float[] projectionHUD) {
        mRoiTex.draw(viewMtx, projectionHUD);
    }

    @Override
    public synchronized void onRotate(int UIOrientation) {
        super.onRotate(UIOrientation);
        // Before initialization the orientation is only recorded by super. loadTexturesDeferred
        // applies mOrientation later.
        if (TextureInitState.INITIALIZED == mTexInitState) {
            mRoiTex.setDisplayOrientation(UIOrientation);
            mRoiTex.applyRotationAnimation();
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {

        case CLOSE:
        case ERROR:
            // make sure the ROI is stopped any possible animation effects
            synchronized (this) {
                mRoiTex.cancelTouch();
                clearRoiSettings();
            }
            break;
        case SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS:
        case VID_POST_STOP_PREVIEW:
        case SWITCH_CAMERA_CLOSE:
        case MODE_SETUP:
            // reset the ROI when settings are updated or about to switch camera
            synchronized (this) {
                resetRoiLockSetting();
                clearRoiSettings();
                resetRoiIndicator();
            }
            break;
        case DTFE_LOCK_ROI:
            mLensMovementBehavior.cancel();
            mEnableDraw = mTtfeEnabled;
            mRoiTex.setVisibility(mTtfeEnabled);
            break;
        case SINGLE_TAP_FOCUS_START:
            mLensMovementBehavior.cancel();
            break;
        case EXPOSURE_START:
            synchronized (this) {
                // Continuous rendering lasts from EXPOSURE_START until EXPOSURE_END switches back
                // to render-when-dirty.
                mRenderer.requestRenderContinuesly(this);
                mEnableDraw = mTtfeEnabled;
                mActiveAreas = false;
                mLensMovementBehavior.cancel();
                updateColor();
                mRoiTex.setVisibility(mTtfeEnabled);
                resetExposure();
            }
            break;
        case EXPOSURE_AUTO_FOCUS:
            // With "auto" focus only a locked ROI changes the UI here. Without it the tap is
            // handled as tap-and-drag.
            if (CameraApp.getInstance().getSettings().getFocusModeSetting().getSupportedValues()
                    .contains("auto")) {
                boolean locked = CameraApp.getInstance().getSettings().getRoiLockSetting()
                        .getValue().booleanValue();
                if (locked) {
                    updateUIState(LockState.TAP_UNLOCK);
                }
            } else {
                updateUIState(LockState.TAP_AND_DRAG);
            }
            break;
        case EXPOSURE_CANCEL_AUTO_FOCUS:
            {
                RoiLockSetting roiLockSetting = getRoiLockSetting();
                // The lock is written only when set, avoiding a redundant setting change.
                if (roiLockSetting.getValue().booleanValue()) {
                    roiLockSetting.setValue(false);
                }
            }
            break;
        case DTFE_ENABLE_ROI_STOP_FACE_DETECT:
        case DTFE_DISABLE_ROI_CLEAR_AREAS:
        case EXPOSURE_COMP_AUTO_FOCUS:
            synchronized (this) {
                mEnableDraw = mTtfeEnabled;
                mRoiTex.setVisibility(mTtfeEnabled);
                mLensMovementBehavior.cancel();
            }
            break;
        case EXPOSURE_END:
            synchronized (this) {
                mRenderer.requestRenderWhenDirty(this);
                mActiveAreas = true;
                // After a touch with CAF available, the indicator keeps its lens-moving colour
                // until the first CAF callback arrives.
                mWaitingForFocus = mCafSupported;
                updateColor();
            }
            break;
        case SETTINGS_CLOSED:
        case DTFE_DISABLE_ROI_START_FACE_DETECT:
            mRoiTex.setAlpha(FULL_ALPHA);
            // Restarts the first-time window, so the indicator may show immediately again and hide
            // after 2 s.
            mLensMovementBehavior.reset();
            break;
        case FIRST_USE_ANYWHERE_HELP:
            mEnableDraw = false;
            break;
        case IDLE:
        case VID_CAPTURING:
        case VID_IDLE:
        case VID_PAUSED:
            synchronized (this) {
                mEnableDraw = mTtfeEnabled;
                mRoiTex.setVisibility(mTtfeEnabled);
                mActiveAreas = true;
                updateColor();
            }
            break;
        case INIT_START_PREVIEW:
        case SWITCH_START_PREVIEW:
        case VID_PRE_START_PREVIEW:
        case VID_POST_START_PREVIEW:
            resetRoiIndicator();
            break;
        case VID_PRE_UNLOCK_ROI:
        case VID_POST_UNLOCK_ROI:
            synchronized (this) {
                mRoiTex.setFocusExposeLocked(false);
            }
            break;
        case VID_PAUSE_CAPTURE:
        case VID_RESUME_CAPTURE:
        case VID_PAUSED_SETUP:
        case VID_PAUSED_CLEANUP:
            synchronized (this) {
                mEnableDraw = mTtfeEnabled;
                mRoiTex.setVisibility(mTtfeEnabled);
                mLensMovementBehavior.cancel();
            }
            break;
        case VID_STOP_CAPTURE:
            resetExposure();
            break;
        case MS_RESTORE_ROI:
            mRoiTex.setDraggable(true);
            break;
        case MS_CHECK_PRECONDITIONS:
            // when in multishot mode, draggable should be disabled
            mRoiTex.setDraggable(false);
            break;
        case VID_PRECAPTURE_SETUP:
        case VID_POSTCAPTURE_CLEANUP:
            synchronized (this) {
                clearRoiSettings();
                resetRoiLockSetting();
                mEnableDraw = false;
                setupCafListener();
                resetExposure();
            }
            break;
        case SS_POSTCAPTURE_CLEANUP:
        case MS_POSTCAPTURE_CLEANUP:
            setupCafListener();
            break;
        case ZOOM_END:
        case VID_ZOOM_END:
            synchronized (this) {
                mActiveAreas = true;
                updateColor();
            }
            break;
        case SETTINGS_UPDATE_SET_ROI:
            // did not assign ROI parameters if ROI is NOT supported
            if (!SetRoiOnEntry.isRoiAllowed()) {
                // reset the texture if not support Touch ROI
                resetRoiIndicator();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
        case DTFE_LOCK_ROI:
            synchronized (this) {
                mWaitingForFocus = false;
                mActiveFocus = false;
                updateUIState(LockState.LONG_PRESS_LOCK_OR_UNLOCK);
            }
            break;
        case DTFE_ENABLE_ROI_ASSIGN_AREAS:
        case SINGLE_TAP_FOCUS_START:
            handleRoiUpdate(state);
            break;
        case SETTINGS_PRO_WHEEL_OPENED:
            synchronized (this) {
                ExposureCompSetting exposureCompSetting = getExposureCompSetting();
                // Maps the current compensation onto 0..1 for the slider. For min -3, max 3 and
                // value 1: base = 3 + 1 = 4, range = 6, side ≈ 0.667.
                float range = (float) (exposureCompSetting.getMaxValue() - exposureCompSetting
                        .getMinValue());

                // Current exposure compensation value.
                int startValue = exposureCompSetting.getValue();

                // Now subtract minimal compensation from everything.
                // In case of range=[-3,3] base becomes 0-(-3)=3
                float base = 0 - exposureCompSetting.getMinValue();
                base += startValue;

                float exposureSide = base / range;
                mRoiTex.setExposure(exposureSide);
            }
            break;
        case MODE_UI:
            updateTteEnabledStatus();
            break;
        case IDLE:
        case VID_IDLE:
        case VID_CAPTURING:
        case VID_PAUSED:
            synchronized (this) {
                // disable this component when getting out of idle
                mEnableDraw = false;
                mRoiTex.setVisibility(false);
            }
            break;
        case ZOOM_END:
        case VID_ZOOM_END:
            synchronized (this) {
                // A ROI left active after zoom is dismissed and the default position restored.
                if (mRoiTex.isRoiActive()) {
                    dispatchReset();
                }
            }
            break;
        case SETTINGS_CLOSED:
            // Settings may change the keep-out area, so the ROI is re-checked against the new
            // boundary.
            checkRoiPosition();
            break;
        default:
            break;

        }
    }

    @Override
    public synchronized boolean onUiEvent(MotionEvent event) {
        // pass the UI event
        return mTtfeEnabled && (mEnableDraw && !mFacesDetected || mRoiTex.isLongPress()) && mRoiTex
                .onUiEvent(event);
    }

    @Override
    public void onDrag(boolean down, Vector3F coords) {
        // While a drag is in progress, onLongPress ignores presses.
        mDragging = down;
        // take the center position of the ROI texture and translate it to touch coordinates
        RectWrapper rect = mRoiTex.getRect();
        Bundle b = new Bundle();
        // Converts from GL space (origin at view centre, y up) to touch space (origin top-left, y
        // down). In a 1080x1920 view, centre (100, 200) becomes (640, 760).
        b.putFloat("x", rect.centerX() + (mViewSize.width / 2.0F));
        b.putFloat("y", -(rect.centerY() - (mViewSize.height / 2.0F)));
        b.putBoolean("enable", down);
        if (Util.VERBOSE) {
            Log.v(TAG, "onDrag bundle: " + b);
        }
        mRenderer.dispatchEvent(new Event(down ? Event.ACTION.EXPOSURE_ROI :
                Event.ACTION.EXPOSURE_EXIT, b));
        // when exposure component triggered drag, the icon should always be unlocked
        mRoiTex.setFocusExposeLocked(false);
        checkCollision(COLLISION_COMPS_ALLOWED, mRoiTex.getRect());
        mRoiTex.setAlpha(FULL_ALPHA);
    }

    @Override
    public void onRoiUpdate(Vector3F coords) {
        if (Util.DEBUG) {
            Log.d(TAG, "onRoiUpdate pos:" + coords);
        }
        checkCollision(COLLISION_COMPS_ALLOWED, mRoiTex.getRect());
        mRoiTex.setAlpha(FULL_ALPHA);
    }

    @Override
    public void onSingleTap(PointF pos) {
        if (Util.DEBUG) {
            Log.d(TAG, "onSingleTap location:" + pos);
        }
        boolean lockEnabled = getRoiLockSetting().getValue().booleanValue();

        // On an active ROI the tap point itself is used. Otherwise the ROI's current position is
        // sent. "enable" = !locked, so tapping an active ROI turns it off.
        boolean locked = mRoiTex.isRoiActive();
        Vector3F coord;
        if (locked) {
            // when the ROI is active, use the touch point
            coord = new Vector3F(pos.x, pos.y, 0);
        } else {
            // otherwise use the current position of the ROI
            coord = mRoiTex.getPostTranslation();
        }
        if (lockEnabled) {
            // always set the lock mode to false
            mRoiTex.setFocusExposeLocked(false);
        }
        // convert to touch space
        PointF touch = GlToolBox.convertToTouchCoords(coord, mViewSize);
        Bundle b = new Bundle();
        b.putParcelable("location", touch);
        b.putBoolean("lock_focus_state", lockEnabled);
        b.putBoolean("enable", !locked);
        b.putSerializable("capture_trigger", Event.TriggerType.TOUCH);
        b.putString("checkin_capture_trigger", "TOUCH");
        int captureTimerTime = CameraApp.getInstance()
                .getSettings().getTimerSetting().getValue();
        if (captureTimerTime != 0) {
            // The timer setting is in seconds. For example, 3 becomes 3000. The key is left out
            // when the timer is 0.
            b.putInt("timer", (captureTimerTime * 1000)); // in milliseconds
        }
        if (mRoiTex.isRoiActive()) {
            checkCollision(COLLISION_COMPS_ALLOWED, mRoiTex.getRect());
            mRoiTex.applyScaleAnimation();
            // The indicator is reset before the event is dispatched, so listeners see the default
            // ROI state.
            resetRoiIndicator();
            // unlock trigger when exit and lock is enabled, use else clause for all other
            // exit triggers
            mRenderer.dispatchEvent(new Event(lockEnabled ? Event.ACTION.DTFE_UNLOCK :
                    Event.ACTION.DTFE_DISABLE, b));
        } else {
            mRenderer.dispatchEvent(new Event(lockEnabled ? Event.ACTION.DTFE_UNLOCK :
                    Event.ACTION.DTFE_ENABLE, b));
        }
    }

    @Override
    public void onLongPress(boolean enable, PointF pos) {
        // A long press only acts on its start, and never mid-drag.
        if (mDragging || !enable) {
            // do nothing when dragging or it's exit trigger
            return;
        }
        if (Util.DEBUG) {
            Log.d(TAG, "onLongPress location:" + pos);
        }
        boolean lockEnabled = getRoiLockSetting().getValue().booleanValue();

        // the icon should locked when lock was not yet set, and should unlocked when locked
        mRoiTex.setFocusExposeLocked(!lockEnabled);

        //give haptic feedback
        mRenderer.playHaptic(HapticFeedbackConstants.LONG_PRESS);
        mRenderer.dispatchEvent(new Event(lockEnabled ? Event.ACTION.DTFE_UNLOCK :
                Event.ACTION.DTFE_LOCK));
    }

    @Override
    public RectWrapper getTouchBoundaryRect() {
        Rect previewRect = new Rect(CameraApp.getInstance().getPreviewRect());
        Rect keepOutRect = CameraApp.getInstance().getTouchKeepOut();
        // adjust preview Rect due to the shutter Button enabled
        previewRect.bottom = keepOutRect.height() > 0 && keepOutRect.top < previewRect.bottom ?
            keepOutRect.top : previewRect.bottom;
        RectWrapper newRect;
        // The cache key is the adjusted preview rect, the view size and the shutter offset.
        // Density is read only when the key changes.
        float tsbOffsetY = mRenderer.getTsbOffsetBasedOnOrientation().y;
        if (mCachedPreviewRect != null && mCachedPreviewRect.equals(previewRect)
                && mCachedViewWidth == mViewSize.width && mCachedViewHeight == mViewSize.height
                && mCachedTsbOffsetY == tsbOffsetY) {
            newRect = mCachedBoundaryRect;
        } else {
            PointF viewSize = new PointF(mViewSize.width, mViewSize.height);
            // convert to coordinates centered on the view, with the y axis pointing up
            RectWrapper previewWorldRect = new RectWrapper(previewRect.left - (viewSize.x / 2),
                    viewSize.y - previewRect.top - (viewSize.y / 2),
                    previewRect.right - (viewSize.x / 2),
                    viewSize.y - previewRect.bottom - (viewSize.y / 2));

            // adjust preview Rect position if in wide screen mode
            if (keepOutRect.height() == 0) {
                PreviewSize previewSize = new PreviewSize(previewRect.width(),
                        previewRect.height());
                if (PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.HD_WIDESCREEN)) {
                    previewWorldRect.mRectF.bottom += tsbOffsetY;
                }
            }
            // A copy, so the inset below leaves previewWorldRect as logged.
            newRect = new RectWrapper(new RectF(previewWorldRect.mRectF));

            // use a smaller boundary when fullscreen
            // inset 10dp
            if (keepOutRect.height() == 0) {
                // Scaled to pixels. At density 3 each edge moves in by 30 px.
                newRect.inset(mRenderer.getSurfaceDensity() * ADDITIONAL_BOUNDARY_INSET,
                        mRenderer.getSurfaceDensity() * ADDITIONAL_BOUNDARY_INSET);
            }

            if (Util.DEBUG) {
                Log.d(TAG, "preview rect: " + previewWorldRect + " boundary rect:" + newRect);
            }
            mCachedPreviewRect = previewRect;
            mCachedBoundaryRect = newRect;
            mCachedViewWidth = mViewSize.width;
            mCachedViewHeight = mViewSize.height;
            mCachedTsbOffsetY = tsbOffsetY;
        }
        return newRect;
    }

    private void checkRoiPosition() {
        if (mRoiTex.isRoiActive()) {
            RectWrapper roiRect = mRoiTex.getRoiRect();
            RectWrapper boundaryRect = getTouchBoundaryRect();
            if (Util.DEBUG) {
                Log.d(TAG, "checkRoiPosition roiRect:" + roiRect + " bounardyRect:" + boundaryRect);
            }
            // In y-up space, a smaller bottom means the ROI reaches below the allowed area, so it
            // is reset.
            if (roiRect.mRectF.bottom < boundaryRect.mRectF.bottom) {
                dispatchReset();
            }
        }
    }

    private void setDefaultTouchRect() {
        // init touch roi with default rect
        mRoiTex.setRoiRect(getMeteringAreasSetting().getDefaultTouchRect(mRenderer
                .getYOffsetIfNotWideScreen()));
    }

    private void updateTteEnabledStatus() {
        TouchToFocusSetting touchSetting = getTouchToFocusSetting();
        ExposureCompSetting exposureCompSetting = getExposureCompSetting();
        // TTFE needs the setting on, at least two allowed values, and a mode other than panorama.
        mTtfeEnabled = touchSetting.getValue() && (touchSetting.getAllowedSupportedValues().size()
                >= 2) && !getModeSetting().isPanoramaMode();
        // Re-evaluated on every status update, so the CAF listener is added or removed whenever
        // TTFE or CAF support changes.
        setupCafListener();
        mRoiTex.supportsExposureCompensation(
                !exposureCompSetting.getMinValue().equals(exposureCompSetting.getMaxValue()));
        if (Util.DEBUG) {
            Log.d(TAG, "updateTteEnabledStatus: " + this);
        }
    }

    private synchronized void updateColor() {
        if (mTtfeEnabled && isTexInitialized()) {
            if (Util.DEBUG) {
                Log.d(TAG, "updateColor:" + this);
            }
            // The ROI texture should be highlighted only after some focus operation
            // and the AF has completed.
            mRoiTex.setLensMoving((!mActiveAreas) ||
                    (mCafSupported && (mActiveFocus || mWaitingForFocus)));
        }
    }

    private synchronized void setupCafListener() {
        if (mTtfeEnabled && mCafSupported) {
            // The CAF listener is registered only when both TTFE and CAF are available. Otherwise
            // it is removed.
            CameraService.addAutoFocusMoveListener(mCAFListener);
        } else {
            CameraService.removeAutoFocusMoveListener(mCAFListener);
        }
    }

    private void clearRoiSettings() {
        // Null clears the touch-derived metering and focus areas.
        getMeteringAreasSetting().setAreaFromTouch(null);
        getFocusAreasSetting().setAreaFromTouch(null);
    }

    private synchronized void resetRoiIndicator() {
        // Before texture initialization this does nothing, including no behavior reset.
        if (isTexInitialized()) {
            mActiveAreas = false;
            mCafSupported = isCafSupported();
            // The ROI is made inactive before the lens behavior reset. reset() posts the
            // first-time timeout only when the ROI is inactive.
            mRoiTex.setRoiActive(false);
            mRoiTex.setFocusExposeLocked(false);
            mRoiTex.setDraggable(true);
            mRoiTex.setAlpha(FULL_ALPHA);
            updateColor();
            updateTteEnabledStatus();
            resetExposure();
            mLensMovementBehavior.reset();
            if (mTtfeEnabled) {
                setDefaultTouchRect();
            }

        }
    }

    private synchronized void resetExposure() {
        mRoiTex.resetExposureComp();
        // Texture and setting are both reset, so the slider and the camera value stay at 0
        // together.
        getExposureCompSetting().setValue(0);
    }

    private void dispatchReset() {
        if (mRoiTex.isRoiActive()) {
            // The lock state is read before resetRoiIndicator, which changes the texture's lock
            // icon.
            boolean lockEnabled = getRoiLockSetting().getValue().booleanValue();
            if (lockEnabled) {
                // always set the lock mode to false
                mRoiTex.setFocusExposeLocked(false);
            }
            Bundle b = new Bundle();
            b.putParcelable("location", new PointF());
            b.putBoolean("lock_focus_state", lockEnabled);
            b.putBoolean("enable", false);
            checkCollision(COLLISION_COMPS_ALLOWED, mRoiTex.getRect());
            mRoiTex.applyScaleAnimation();
            resetRoiIndicator();
            // The event is posted, not dispatched inline, so it runs after this reset has
            // finished.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mRenderer.dispatchEvent(new Event(lockEnabled ? Event.ACTION.DTFE_UNLOCK :
                            Event.ACTION.DTFE_DISABLE, b));
                }
            });

        }
    }

    private TouchToFocusSetting getTouchToFocusSetting() {
        return CameraApp.getInstance().getSettings().getTouchToFocusSetting();
    }

    private MeteringAreasSetting getMeteringAreasSetting() {
        return CameraApp.getInstance().getSettings().getMeteringAreasSetting();
    }

    private FocusAreasSetting getFocusAreasSetting() {
        return CameraApp.getInstance().getSettings().getFocusAreasSetting();
    }

    private ExposureCompSetting getExposureCompSetting() {
        return CameraApp.getInstance().getSettings().getExposureCompSetting();
    }

    private RoiLockSetting getRoiLockSetting() {
        return CameraApp.getInstance().getSettings().getRoiLockSetting();
    }

    private CaptureActionSetting getCaptureActionSetting() {
        return CameraApp.getInstance().getSettings().getCaptureActionSetting();
    }

    private ModeSetting getModeSetting() {
        return CameraApp.getInstance().getSettings().getModeSetting();
    }

    private boolean isCafSupported() {
        return CameraApp.getInstance().getSettings().getFocusModeSetting().getSupportedValues()
                .contains("continuous-picture");
    }

    private boolean isShutterButtonMode() {
        ModeSetting modeset = getModeSetting();
        return !getCaptureActionSetting().isTapAnywhere() ||
                modeset.isProMode() ||
                modeset.isVideoMode();
    }

    private void resetRoiLockSetting() {
        mRoiTex.setFocusExposeLocked(false);
        RoiLockSetting roiLockSetting = getRoiLockSetting();
        // Null-checked here, unlike the other callers of getRoiLockSetting.
        if (roiLockSetting != null) {
            roiLockSetting.setValue(false);
        }
    }

    @Override
    public String toString() {
        return "TouchRoiComponent{" +
                "mWaitingForFocus=" + mWaitingForFocus +
                ", mActiveFocus=" + mActiveFocus +
                ", mActiveAreas=" + mActiveAreas +
                ", mTtfeEnabled=" + mTtfeEnabled +
                ", mEnableDraw=" + mEnableDraw +
                ", mFacesDetected=" + mFacesDetected +
                ", mCafSupported=" + mCafSupported +
                ", mCafTimeout=" + mCafTimeout +
                '}';
    }

    /**
     * Check camera states for which roi update actions are triggered
     * @param state Received state
     */
    private void checkStateForTapFocus(States state) {
        // The tap first activates the ROI, unlocked. If the state data carries lock_focus_state,
        // the ROI is then reset and its areas cleared.
        LockState initState;
        if (getRoiLockSetting().getValue().booleanValue()) {
            initState = LockState.TAP_UNLOCK;
        } else {
            initState = LockState.TAP_AND_DRAG;
        }
        // update tex state when tap event
        updateUIState(initState);
        Bundle b = (Bundle) state.getStateData();
        // The bundle is non-null here because handleRoiUpdate checks it before calling.
        if (b.getBoolean("lock_focus_state", false)) {
            updateUIState(LockState.TAP_UNLOCK_RESET);
        }
    }

    /**
     * Update roi tex with received param
     * @param state new state
     */
    private void updateUIState(LockState state) {
        // Nothing happens before the texture is initialized. A LockState value without a case is
        // ignored.
        if (isTexInitialized()) {
            switch (state) {
            case LONG_PRESS_LOCK_OR_UNLOCK:
                mRoiTex.setRoiActive(true);
                mRoiTex.setFocusExposeLocked(getRoiLockSetting().getValue().booleanValue());
                break;
            case TAP_AND_DRAG:
                mRoiTex.setFocusExposeLocked(false);
                mRoiTex.setRoiActive(true);
                break;
            case TAP_UNLOCK:
                mRoiTex.setFocusExposeLocked(false);
                updateColor();
                break;
            case TAP_UNLOCK_RESET:
                resetRoiIndicator();
                clearRoiSettings();
                break;

            }
        }
    }

    /**
     * Process roi update
     * @param state State that came with roi position
     */
    private void handleRoiUpdate(States state) {
        if (Util.DEBUG) {
            Log.d(TAG, "handleRoiUpdate:" + state.getStateData());
        }
        Bundle b = (Bundle) state.getStateData();
        // A missing bundle or location leaves the ROI and exposure unchanged.
        if (b != null) {
            PointF location = (PointF) b.getParcelable("location");
            if (location != null) {
                // make sure exposure compensation value is reset
                resetExposure();
                Vector3F view = new Vector3F(location.x, location.y, 0);
                PointF coord = GlToolBox.convertToWorldCoords(view, mViewSize);
                mRoiTex.tapFocusInPreviewArea(coord);
                checkStateForTapFocus(state);
            }
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object data) {
        if (Notifier.TYPE.FACE_MOVE.equals(type)) {
            Bundle bundle = (Bundle) data;
            // x and y are in touch coordinates and are converted to world space like a tap.
            float x = bundle.getFloat("x");
            float y = bundle.getFloat("y");
            Vector3F view = new Vector3F(x, y, 0);
            PointF coord = GlToolBox.convertToWorldCoords(view, mViewSize);
            mRoiTex.triggerFocusWhenDragFace(coord);
        }
    }

    @Override
    public synchronized void facesDetected(boolean detected) {
        // While faces are detected, the ROI is not drawn. Touches reach it only during a long
        // press.
        mFacesDetected = detected;
    }
}
