/*
 * Draws a touch-focus marker made of three child textures (an ROI button, a curved exposure slider
 * and a lock icon) and keeps them moving, scaling, fading and rotating as one. Touch gestures
 * reach it through overridden Texture hooks. Positions are clamped to a boundary that the weakly
 * held RoiCallback supplies, and the results are reported back through that callback. Slider
 * movement is mapped onto the exposure compensation setting's integer range, and the change is
 * announced to the renderer as events posted through a Handler. Animations sit in an
 * AnimationTracker under slot indexes, and most animation methods cancel their own slot before
 * adding a new one. onPreDraw advances them before onDraw draws the children with one shared
 * matrix.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.settings.ExposureCompSetting;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.ScaleAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.trig.TrigHelper;

import java.lang.ref.WeakReference;

public class RoiTexture extends Texture implements CurvedSliderTexture.SliderCallback {
    private static final String TAG = RoiTexture.class.getSimpleName();

    /**
     * ENABLE_ANIM_DURATION is shared by animateEnable and animateShowFocus.
     */
    private static final long ENABLE_ANIM_DURATION = 200l;
    private static final long ROTATE_ANIM_DURATION = 300l;
    private static final long SCALE_ANIM_DURATION = 200l;

    /**
     * Passed to the slider's setButtonTouchSlop in loadTexture.
     */
    private static final float TOUCH_SLOP = 8f;
    private static final float PROGRESS_SCALE_X = 88.5f;
    private static final float PROGRESS_SCALE_Y = 88.5f;
    /**
     * Colors for the slider's progress arc foreground and background, handed to setProgressAttr.
     */
    private static final int PROGRESS_FG = 0xE6CBDB29;
    private static final int PROGRESS_BG = 0x99000000;
    /**
     * Multiplied by the surface density in loadTexture and added to the slider's half-width,
     * giving the radius at which the lock icon is placed.
     */
    private static final float LOCK_POS_OFFSET = -7f;
    private static final int LONG_PRESS_TIMEOUT = 1000;

    /**
     * The handler turns EXPOSURE_SET_MSG into EXPOSURE_COMPENSATION and any other message code
     * into EXPOSURE_COMPENSATION_DONE.
     */
    private static final int EXPOSURE_SET_MSG = 1;
    private static final int EXPOSURE_DONE_MSG = 3;

    /**
     * Both values are 1.0, so the interpolated scale in animateEnable and the scales set in
     * setRoiActive all come out as 1.0.
     */
    public static final float ENABLE_SCALE = 1.0f;
    public static final float DISABLE_SCALE = 1.0f;

    /**
     * Scale ratios for mRoiTex chosen in setLensMoving: the default when the ROI is inactive, the
     * manual one when it is active.
     */
    public static final float ROI_DEFAULT_SCALE = 0.5f;
    public static final float ROI_MANUAL_SCALE = 0.4f;

    /**
     * Slot indexes in mAnimationTracker; FOCUSUI_SCALE_ANIM_IDX animates mRoiTex, while the other
     * three animate this texture.
     */
    private static final int ROTATE_ANIM_IDX = 0;
    private static final int SCALE_ANIM_IDX = 1;
    private static final int SHOW_ANIM_IDX = 2;
    private static final int FOCUSUI_SCALE_ANIM_IDX = 3;

    private static final Vector3F BUTTON_OFFSET = new Vector3F(0.f, 0.f, 0.f);
    private static final Vector3F BUTTON_BG_OFFSET = new Vector3F(0.f, 16.f, 0.f);

    protected CurvedSliderTexture mExposureTex;
    protected ResourceTexture mRoiTex;
    protected ResourceTexture mLockTex;

    /**
     * Mirrors the down flag of the last long press that arrived while no drag was active.
     */
    private boolean mLongPress;
    private boolean mSupportsExposureComp;
    /**
     * Controls slider visibility and which ROI sprite set setLensMoving picks.
     */
    private boolean mRoiActive;
    /**
     * Set by setFocusExposeLocked and cleared by cancelTouch.
     */
    private boolean mLocked;
    /**
     * True from a drag's down event until the next up; while true, taps and long presses are
     * ignored.
     */
    private boolean mActiveDrag;

    /**
     * Latest clamped ROI rect; reads and writes go through synchronized accessors.
     */
    protected RectWrapper mRectRoi;
    protected PreviewSize mViewSize;
    private iGlComponent mGlComponent;

    private AnimationTracker mAnimationTracker = new AnimationTracker();

    /// Observer Pattern + Weak Reference to break the cycles of strong references
    public interface RoiCallback {
        /**
         * Receives the new center after every setRoiRect.
         */
        public void onRoiUpdate(Vector3F newRoiCenter);
        /**
         * Rect used to clamp the ROI; returning null skips clamping.
         */
        public RectWrapper getTouchBoundaryRect();
        public void onLongPress(boolean enabled, PointF center);
        public void onSingleTap(PointF center);
        public void onDrag(boolean down, Vector3F center);
    }

    /**
     * Every use calls get() and checks for null, so once the callback is collected, notifications
     * and clamping silently stop.
     */
    private WeakReference<RoiCallback> mRoiCallback =
            new WeakReference<RoiCallback>(null);

    /**
     * Built without an explicit Looper, so messages run on the looper of the thread that creates
     * this texture, after onSlide returns; msg.obj is not read and each event carries an empty
     * Bundle.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            mRenderer.dispatchEvent(new Event(
                    EXPOSURE_SET_MSG == msg.what ?
                            Event.ACTION.EXPOSURE_COMPENSATION :
                            Event.ACTION.EXPOSURE_COMPENSATION_DONE, new Bundle()));
            return true;
        }
    });

    public RoiTexture(iRenderer renderer, RoiCallback roiCallback, iGlComponent glComponent) {
        super(renderer);
        mRoiCallback = new WeakReference<RoiCallback>(roiCallback);
        mGlComponent = glComponent;
        // The slider gets only a handle sprite and an initial progress of 0, with this as its
        // callback, so its movements arrive in onSlide.
        mExposureTex = new CurvedSliderTexture(mRenderer, ResourceTexture.INVALID_RES, Sprites.HANDLE,
                ResourceTexture.INVALID_RES, 0.0f, this);

        mRoiTex = new ResourceTexture(mRenderer, Sprites.BTN_EXPOSE_NORMAL_54DP);
        mLockTex = new ResourceTexture(mRenderer, Sprites.IC_FOCUS_LOCK_GREEN);
    }

    /**
     * Builds a rect the size of getLayoutSize centered on the target, with y growing upward:
     * target (100,200) and size 80x80 give left 60, top 240, right 140, bottom 160.
     */
    @Override
    protected void onChangePosition(PointF targetPt) {
        // we still need to restrict ROI rect within boundary
        PointF bounds = getLayoutSize();
        RectWrapper shape = new RectWrapper(
                targetPt.x - bounds.x/2f,
                targetPt.y + bounds.y/2f,
                targetPt.x + bounds.x/2f,
                targetPt.y - bounds.y/2f);

        // Clamping must come before setRoiRect so that the stored rect and the callback's center
        // are both in bounds.
        limitRectToBoundary(shape);
        setRoiRect(shape);
        // Each position change replays the ROI pulse from scale 0.5 to 1.0.
        applyScaleAnimation();
    }

    @Override
    protected void onSingleTap(PointF startingPt, long startTime, long currentTime) {
        // A tap that ends a drag is not reported.
        if (!mActiveDrag) {
            RoiCallback callback = mRoiCallback.get();
            if (callback != null) {
                callback.onSingleTap(startingPt);
            }
        }
    }

    @Override
    protected void onLongPress(boolean down, PointF startingPt, long startTime, long currentTime) {
        if (!mActiveDrag) {
            mLongPress = down;
            RoiCallback callback = mRoiCallback.get();
            if (callback != null) {
                callback.onLongPress(down, startingPt);
            }
        }
    }

    /**
     * On down, recenters the ROI on newPosition; on up, reads the rect back from the current
     * translation. The callback hears down events and the single up that ends an active drag, so
     * an up without a prior drag is silent.
     */
    @Override
    protected void onDrag(boolean down, PointF startingPt, PointF offset, Vector3F newPosition, long startTime, long currentTime) {
        // Only the first down of a drag activates an inactive ROI.
        if (down && !mActiveDrag && !mRoiActive) {
            setRoiActive(true);
        }

        RectWrapper shape;
        if (down) {
            PointF bounds = getLayoutSize();
            shape = new RectWrapper(
                    newPosition.x - bounds.x/2f,
                    newPosition.y + bounds.y/2f,
                    newPosition.x + bounds.x/2f,
                    newPosition.y - bounds.y/2f);

            limitRectToBoundary(shape);
            setRoiRect(shape);
            // Set before the check below, so the first down of a drag is reported too.
            mActiveDrag = true;
        } else {
            // On release the rect comes from getRect, which is sized by mRoiTex rather than by the
            // slider.
            shape = getRect();
        }

        if (down || mActiveDrag) {
            RoiCallback callback = mRoiCallback.get();
            if (callback != null) {
                callback.onDrag(down, new Vector3F(shape.centerX(), shape.centerY(), 0.f));
            }
            // Assigning down here ends the drag on the up event, re-enabling taps and long
            // presses.
            mActiveDrag = down;
        }
    }

    /**
     * Shifts the shape inside the boundary without resizing it; y grows upward, so top is the
     * larger value. The left edge snaps to the boundary's left edge, or is pushed back from the
     * right edge: boundary 0..1000 and a shape at left 950 with a width of 100 give a right edge
     * of 1050, so newLeft becomes 900.
     */
    private void limitRectToBoundary(RectWrapper shape) {
        RoiCallback callback = mRoiCallback.get();
        if (callback != null) {
            RectWrapper boundary = callback.getTouchBoundaryRect();
            if (boundary != null) {
                float newLeft = boundary.mRectF.left > shape.mRectF.left ?
                        boundary.mRectF.left : boundary.mRectF.right < shape.mRectF.right ?
                        boundary.mRectF.right - shape.width() : shape.mRectF.left;

                float newTop = boundary.mRectF.top < shape.mRectF.top ?
                        boundary.mRectF.top : boundary.mRectF.bottom > shape.mRectF.bottom ?
                        boundary.mRectF.bottom + shape.height() : shape.mRectF.top;

                shape.offsetTo(newLeft, newTop);
            }
        }
    }

    /**
     * Stores the rect, moves this texture's center to it and notifies the callback; synchronized
     * with getRoiRect.
     */
    public synchronized void setRoiRect(RectWrapper shape) {
        mRectRoi = shape;

        // The post-translation is what onDraw and getRect read, so the drawn marker follows the
        // stored rect.
        setPostTranslation(mRectRoi.centerX(), mRectRoi.centerY(), 0.0f);

        RoiCallback callback = mRoiCallback.get();
        if (callback != null) {
            callback.onRoiUpdate(new Vector3F(shape.centerX(), shape.centerY(), 0.f));
        }
    }

    public synchronized RectWrapper getRoiRect() {
        return mRectRoi;
    }

    /**
     * Configures all three children and enables touch handling; it must run before drawing or
     * touch input.
     */
    @Override
    public void loadTexture() {
        mRoiTex.loadTexture();

        mExposureTex.loadTexture();
        mExposureTex.setVisibility(true);
        mExposureTex.setDisplayOrientation(mDisplayOrientation);
        // The slider arc is rotated 225 degrees about z; the lock icon below is placed at the same
        // angle.
        mExposureTex.setPostRotation(225.f, 0.f, 0.f, 1.f);
        mExposureTex.setButtonAttr(BUTTON_OFFSET, BUTTON_BG_OFFSET);
        mExposureTex.setProgressAttr(PROGRESS_FG, PROGRESS_BG,
                PROGRESS_SCALE_X, PROGRESS_SCALE_Y,
                new float[] {0.0f, 180.0f}, new float[] {0.444f, 0.49f});
        // 0.5 is the midpoint, which adjustExposure maps to the middle of the compensation range;
        // resetExposureComp uses the same value.
        mExposureTex.setProgress(0.5f);
        mExposureTex.setButtonTouchSlop(TOUCH_SLOP);
        mExposureTex.setResources(ResourceTexture.INVALID_RES, Sprites.HANDLE,
                ResourceTexture.INVALID_RES);
        mExposureTex.setPostTranslation(0.5f, 0.0f, 0.f);

        mLockTex.loadTexture();
        // The lock stays hidden until setFocusExposeLocked(true).
        mLockTex.setVisibility(false);

        float area = mExposureTex.getLayoutSize().x / 2.f + LOCK_POS_OFFSET *
                mRenderer.getSurfaceDensity();
        // The lock's offset is found by TrigHelper.getPosition from the radius in area and the
        // angle of 225 degrees.
        PointF p = TrigHelper.getPosition(new PointF(), area, 225.0f);
        mLockTex.setPostTranslation(p.x, p.y, 0.f);

        // Enables the drag, tap and long-press hooks overridden above.
        setDraggable(true);
        setClickable(true);
        setLongClickable(true);
        mTouchBehavior.setLongPressTimeout(LONG_PRESS_TIMEOUT);
    }

    @Override
    public void unloadTexture() {
        if (mRoiTex != null) {
            mRoiTex.unloadTexture();
        }

        if (mExposureTex != null) {
            mExposureTex.unloadTexture();
        }

        if (mLockTex != null) {
            mLockTex.unloadTexture();
        }
    }

    @Override
    public void onPreDraw(float[] view, float[] proj) {
        // Advances every tracked animation before onDraw runs.
        mAnimationTracker.animationUpdate(view);
    }

    @Override
    protected void onDrawFbo(float[] view, float[] proj) {

    }

    @Override
    protected void onDraw(float[] view, float[] proj) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // Combines this texture's model matrix with the view once; the children draw with the
        // result, so their own transforms are relative to this texture.
        multiplyMatrix(mMvpMatrix, mMMatrix, view);

        // The children are drawn in this order: ROI, slider, lock.
        mRoiTex.draw(mMvpMatrix, proj);
        mExposureTex.draw(mMvpMatrix, proj);
        mLockTex.draw(mMvpMatrix, proj);
    }

    @Override
    public RectWrapper getRect() {
        // Uses mRoiTex's size and swaps width and height for any pre-rotation other than 0 or 180:
        // a 60x40 ROI at (100,100) rotated 90 gives dx 20, dy 30, so l 80, r 120, t 130, b 70.
        Vector3F translation = getPostTranslation();
        Rotation rot = getPreRotation();
        PointF unscaledRoi = mRoiTex.getLayoutSize();

        float dx;
        if (rot.mRot == 0 || rot.mRot == 180) {
            dx = unscaledRoi.x/2f;
        } else {
            dx = unscaledRoi.y/2f;
        }

        float dy;
        if (rot.mRot == 0 || rot.mRot == 180) {
            dy = unscaledRoi.y/2f;
        } else {
            dy = unscaledRoi.x/2f;
        }

        float l = translation.x - dx;
        float r = translation.x + dx;
        float t = translation.y + dy;
        float b = translation.y - dy;

        return new RectWrapper(l, t, r, b);
    }

    @Override
    public void onSlide(float progress, boolean pressed) {
        if (Util.DEBUG) {
            Log.d(TAG, "onSlide: " + progress + " active:" + pressed);
        }

        // The setting is written at once; only the renderer event is deferred through the handler.
        adjustExposure(progress);

        mHandler.removeMessages(EXPOSURE_SET_MSG);  // preventing msg q from getting flooded
        // Removing pending set messages first leaves at most one queued. On release the DONE
        // message is queued after it, so it is handled second.
        mHandler.sendMessage(mHandler.obtainMessage(EXPOSURE_SET_MSG, pressed));
        if (!pressed) {
            mHandler.sendEmptyMessage(EXPOSURE_DONE_MSG);
        }
    }

    @Override
    public PointF getLayoutSize() {
        // The layout size is the slider's, so the rects built in onChangePosition and onDrag are
        // sized by the slider.
        return mExposureTex.getLayoutSize();
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        // Alpha is pushed to all three children so they fade with the parent.
        super.setAlpha(alpha);

        mRoiTex.setAlpha(alpha);
        mExposureTex.setAlpha(alpha);
        mLockTex.setAlpha(alpha);
    }

    public void updateScreenSize(PreviewSize screenSize) {
        mViewSize = screenSize;
    }

    @Override
    public void cancelTouch() {
        // Clears only the flag; mLockTex visibility is changed only by setFocusExposeLocked.
        mLocked = false;
        super.cancelTouch();
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        // A nearly invisible marker takes no touches.
        if (getAlpha() < 0.1f) {
            return false;
        }

        MotionEvent undoEvent = undoMotionEventTransforms(event);
        // The slider gets the event in local coordinates first; the base class sees the original
        // event only if the slider does not consume it.
        boolean rc = mExposureTex.onUiEvent(undoEvent) || super.onUiEvent(event);
        // Recycled after both handlers return, so neither may keep the event.
        undoEvent.recycle();
        return rc;
    }

    public boolean isLongPress() {
        return mLongPress;
    }

    public boolean isRoiActive() {
        return mRoiActive;
    }

    /**
     * A moving lens shows the NORMAL sprite and a settled lens the ACTIVE one; an active ROI uses
     * the full-size sprites at 0.4 scale, an inactive one the 54dp sprites at 0.5.
     */
    public void setLensMoving(boolean moving) {
        if (mRoiActive) {
            mRoiTex.setScaleRatio(ROI_MANUAL_SCALE);
            mRoiTex.setResource(moving ? Sprites.BTN_EXPOSE_NORMAL : Sprites.BTN_EXPOSE_ACTIVE);
        } else {
            mRoiTex.setScaleRatio(ROI_DEFAULT_SCALE);
            mRoiTex.setResource(moving ? Sprites.BTN_EXPOSE_NORMAL_54DP : Sprites.BTN_EXPOSE_ACTIVE_54DP);
        }
    }

    public void setExposure(float progress) {
        if (Util.VERBOSE) {
            Log.v(TAG, "setExpsoure:" + progress);
        }
        mExposureTex.setProgress(progress);
    }

    public void resetExposureComp() {
        setExposure(0.5f);
    }

    public void supportsExposureCompensation(boolean support) {
        mSupportsExposureComp = support;
        // The slider shows only when support and an active ROI are both present.
        mExposureTex.setVisibility(mSupportsExposureComp && mRoiActive);
    }

    public void setRoiActive(boolean active) {
        mRoiActive = active;
        if (mRoiActive) {
            // When activating without exposure support, slider visibility is left as it was.
            if (mSupportsExposureComp) {
                mExposureTex.setVisibility(true);
            }
            setPostScale(ENABLE_SCALE, ENABLE_SCALE, 1.0f);
        } else {
            mExposureTex.setVisibility(false);
            setPostScale(DISABLE_SCALE, DISABLE_SCALE, 1.0f);
        }
    }

    public void setFocusExposeLocked(boolean locked) {
        mLocked = locked;
        mLockTex.setVisibility(mLocked);
    }

    public boolean isLocked() {
        return mLocked;
    }

    private void adjustExposure(float progress) {
        // map progress to our exposure comp range
        ExposureCompSetting expCompSetting =
                CameraApp.getInstance().getSettings().getExposureCompSetting();
        int lower = expCompSetting.getMinValue();
        int upper = expCompSetting.getMaxValue();
        int range = upper - lower;

        // Linear map with rounding: min -6, max 6 and progress 0.75 give round(12 * 0.75) - 6 = 3;
        // progress 0 gives the minimum and 1 the maximum.
        int expCompStep = Math.round(range * progress) + lower;
        expCompSetting.setValue(expCompStep);
    }

    /**
     * Pulses mRoiTex from 0.5 to 1.0, rendering continuously while it runs and returning to
     * on-demand rendering when it ends.
     */
    public void applyScaleAnimation() {
        // cancel current scale animation if there is one
        mAnimationTracker.cancelAnimation(FOCUSUI_SCALE_ANIM_IDX);

        Animation.AnimationCallback animationCallback =
                new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(mGlComponent);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(mGlComponent);
            }
        };

        ScaleAnimation anim;

        anim = new ScaleAnimation(animationCallback,
                SCALE_ANIM_DURATION, 0.5f, 1.0f, Animation.RepeatMode.RESTART, 0);
        anim.startAnimation(mRoiTex, mDisplayOrientation);

        mAnimationTracker.addAnimation(anim, FOCUSUI_SCALE_ANIM_IDX);
    }

    public void applyRotationAnimation() {
        Rotation rot = getPreRotation();
        float start = rot.mRot;
        // Takes the shortest way round: start 270 to orientation 0 gives delta -270, which becomes
        // 90, so the end is 360; start 0 to orientation 270 gives delta 270, which becomes -90.
        float delta = mDisplayOrientation - start;
        delta = delta >= 0 ? delta : 360f + delta;
        delta = delta > 180 ? delta - 360f : delta;
        float end = start + delta;

        Animation.AnimationCallback onAnimationDone = new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(mGlComponent);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(mGlComponent);
                // Snapping to mDisplayOrientation at the end keeps the stored angle normalized, so
                // an end of 360 is stored as 0.
                setPreRotation(mDisplayOrientation, 0.f, 0.f, 1.f);
            }
        };

        RotateAnimation anim = new RotateAnimation(onAnimationDone,
                ROTATE_ANIM_DURATION, start, end, Animation.RepeatMode.RESTART, 0);
        anim.startAnimation(this, mDisplayOrientation);
        // Unlike the other animation methods, this does not cancel its slot before adding.
        mAnimationTracker.addAnimation(anim, ROTATE_ANIM_IDX);
    }

    /**
     * Scales the ROI controls when initiating one finger touch focus or
     * unscales them when finished.
     *
     * @param enable Set to {@code true} when scaling up or {@code false} when
     * scaling down.
     * @param drag Set to {@code true} if a drag is being performed or
     * {@code false} otherwise.
     */
    public void animateEnable(final boolean enable, final boolean drag) {
        if (Util.DEBUG) {
            Log.d(TAG, "animateEnable:" + enable);
        }

        // Captured once per call; the translation runs from endPos at value 0 to startPos at value
        // 1, so enabling moves toward startPos and disabling moves toward endPos, unless drag is
        // set.
        final Vector3F startPos = getPostTranslation();
        final Vector3F endPos = new Vector3F(
                0, mRenderer.getTsbOffsetIfNotWideScreen(), 0);

        mAnimationTracker.cancelAnimation(SCALE_ANIM_IDX);

        GeneralAnimation.GeneralAnimationCallback scaleAnimationCallback = new GeneralAnimation.GeneralAnimationCallback() {
            @Override
            public void onAnimationStart(Animation anim) {
                mRenderer.requestRenderContinuesly(mGlComponent);
                if (enable) {
                    // When enabling, the slider appears at the start and fades in through
                    // applyValue.
                    mExposureTex.setVisibility(mSupportsExposureComp);
                }
            }
            @Override
            public void onAnimationEnd(Animation anim) {
                // Continuous rendering is kept while a drag is still in progress.
                if (!mActiveDrag) {
                    mRenderer.requestRenderWhenDirty(mGlComponent);
                }
                // Restores the slider's alpha after the fade, and setRoiActive then settles
                // visibility to match enable.
                mExposureTex.setAlpha(1.f);
                setRoiActive(enable);
            }
            @Override
            public void applyValue(Animation anim, float value) {
                float scale = (ENABLE_SCALE - DISABLE_SCALE) * value + DISABLE_SCALE;
                setPostScale(scale, scale, 1.f);
                if (mSupportsExposureComp) {
                    mExposureTex.setAlpha(value);
                }
                if (!drag) {
                    setPostTranslation(
                            (startPos.x - endPos.x) * value + endPos.x,
                            (startPos.y - endPos.y) * value + endPos.y, 0
                    );
                }
            }
        };
        // Value runs 0 to 1 when enabling and 1 to 0 when disabling, decelerating.
        GeneralAnimation anim = new GeneralAnimation(scaleAnimationCallback,
                ENABLE_ANIM_DURATION, enable ? 0.0f : 1.f, enable ? 1.f:0.f,
                Animation.RepeatMode.REVERSE, 0);
        anim.setInterpolator(new DecelerateInterpolator());

        anim.startAnimation(this, mDisplayOrientation);

        mAnimationTracker.addAnimation(anim, SCALE_ANIM_IDX);
    }

    public void animateShowFocus(final boolean show) {
        if (Util.DEBUG) {
            Log.d(TAG, "animateShowFocus:" + show);
        }

        mAnimationTracker.cancelAnimation(SHOW_ANIM_IDX);

        GeneralAnimation.GeneralAnimationCallback showAnimationCallback = new GeneralAnimation.GeneralAnimationCallback() {
            @Override
            public void onAnimationStart(Animation anim) {
                mRenderer.requestRenderContinuesly(mGlComponent);
            }
            @Override
            public void onAnimationEnd(Animation anim) {
                mRenderer.requestRenderWhenDirty(mGlComponent);
            }
            @Override
            public void applyValue(Animation anim, float value) {
                setAlpha(value);
            }
        };

        // Starting from the current alpha lets an interrupted fade continue from where it stopped.
        float start = getAlpha();
        GeneralAnimation anim = new GeneralAnimation(showAnimationCallback,
                ENABLE_ANIM_DURATION, start, show ? 1.0f : 0.f, Animation.RepeatMode.REVERSE, 0);
        anim.setInterpolator(new DecelerateInterpolator());

        anim.startAnimation(this, mDisplayOrientation);

        mAnimationTracker.addAnimation(anim, SHOW_ANIM_IDX);
    }

    /**
     * Clears every slot; the slider alpha is reset because an interrupted animateEnable can leave
     * it partly faded.
     */
    public void cancelAnimation() {
        mAnimationTracker.clearAnimations();

        // in case alpha is stuck during a cancel
        mExposureTex.setAlpha(1.f);
    }

    public void triggerFocusWhenDragFace(PointF position) {
        // A null position is ignored; otherwise the position is forwarded to the touch behavior.
        if (position != null) {
            mTouchBehavior.triggerFocusWhenDragFace(position);
        }
    }

    public void tapFocusInPreviewArea(PointF position) {
        // A null position is only logged, and only in debug builds.
        if (position != null) {
            mTouchBehavior.tapFocusInPreviewArea(position);
        } else if (Util.DEBUG) {
            Log.d(TAG, "devuser Focus Frame position is error " +
                    "&& location or mRoiTouchBehavior");
        }
    }
}
