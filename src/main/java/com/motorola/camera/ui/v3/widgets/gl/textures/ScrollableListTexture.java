/*
 * A list texture whose content scrolls vertically inside its offscreen framebuffer by shifting a
 * private view matrix, with a fading scroll bar and an edge glow at the scroll limits. Drag input
 * reaches mDragScroll, which moves mViewMatrixOffset, clamps it to the content bounds, rebuilds
 * mViewMatrix from a fixed look-at origin and repositions the scroll bar. A fast release starts a
 * decelerating spin animation that repeats those steps each frame. mViewMatrixOffset is the state
 * that scrolling, clamping, scroll bar placement and drawing all read. onPreDraw advances the glow
 * and tracked animations, and onDrawFboContents draws list, glow and bar through mViewMatrix.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.DragBehavior;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.WheelEdgeGlowAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;

public class ScrollableListTexture extends ListTexture {
    private static final String TAG = ScrollableListTexture.class.getSimpleName();

    /**
     * Minimum absolute average drag velocity, as reported by DragBehavior, above which releasing a
     * drag starts the spin animation.
     */
    private static final float FLING_MIN_VELOCITY = 1.0f;

    /**
     * Length of the scroll bar fade in milliseconds; fadeOutDelayed doubles it to get the 1000 ms
     * wait before the fade starts.
     */
    private final static int FADE_DURATION = 500;

    /**
     * Keys for mAnimationTracker, so a fling and a fade can each be cancelled without touching the
     * other.
     */
    private static final int ANIM_SPIN = 1;
    private static final int ANIM_FADE = 2;

    /**
     * Resting scroll bar opacity; the fade runs from this value down to 0.
     */
    private static final float ALPHA = 0.7f;
    /**
     * Scroll bar width before density scaling; half of it times mDensity becomes the bar's x
     * post-scale.
     */
    private static final float WIDTH = 3.0f;

    /**
     * Tolerance of one ulp used by updateScrollBarVisibility to tell whether a fade has moved the
     * bar alpha away from ALPHA.
     */
    private static final float EPSILON_ALPHA = Math.ulp(ALPHA);

    private GradientTexture mGlowTex;

    private float mDensity;
    private WheelEdgeGlowAnimation mGlowAnimation;

    /**
     * Created on the thread that constructs this texture; it only posts mFadeRunnable.
     */
    private Handler mHandler = new Handler();

    private AnimationTracker mAnimationTracker = new AnimationTracker();

    private FrameTexture mScrollbar;

    private boolean mShowScrollBar;

    // Supplied LayoutBounds
    private LayoutBounds mLayoutBounds;

    /**
     * Fades the scroll bar from ALPHA to 0 over FADE_DURATION, rendering continuously while it
     * runs and returning to render-when-dirty at the end. It is tracked under ANIM_FADE so
     * showScrollBar and updateScrollPosition can cancel it.
     */
    private Runnable mFadeRunnable = new Runnable() {
        @Override
        public void run() {
            FadeAnimation fadeAnimation = new FadeAnimation(
                    new AnimationCallbackAdapter() {
                        @Override
                        public void onAnimationStart(Animation animation){
                            mRenderer.requestRenderContinuesly(mComponent);
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mScrollbar.setAlpha(0); // in this one case lets set the variable as well
                                                    // to avoid margin of error epision.
                            mRenderer.requestRenderSurface();
                            mRenderer.requestRenderWhenDirty(mComponent);
                        }
                    },
                    ScrollableListTexture.FADE_DURATION, ALPHA, 0f,
                        Animation.RepeatMode.RESTART, 0);
            fadeAnimation.setInterpolator(new LinearInterpolator());
            fadeAnimation.startAnimation(mScrollbar, mDisplayOrientation);
            mAnimationTracker.addAnimation(fadeAnimation, ANIM_FADE);
        }
    };


    private iRenderer mRenderer;
    private iGlComponent mComponent;

    /**
     * Camera offset from VIEW_MATRIX_ORIGIN. Its y is the scroll position, centred so that 0 is
     * the middle of the scroll range.
     */
    private Vector3F mViewMatrixOffset;
    /**
     * VIEW_MATRIX_ORIGIN translated by mViewMatrixOffset; each offset change replaces the array.
     */
    private float[] mViewMatrix;
    /**
     * Static look-at matrix shared by every instance and filled by setViewMatrixOrigin from each
     * constructor.
     */
    private static final float[] VIEW_MATRIX_ORIGIN = new float[16];


    public ScrollableListTexture(iGlComponent component, iTextureManager textureManager,
            iRenderer renderer) {
        super(textureManager, renderer, component);
        mRenderer = renderer;
        mComponent = component;
        mScrollbar = new FrameTexture(mRenderer, GlToolBox.Color.WHITE, false);
        mScrollbar.setAlpha(ALPHA);
        // Until setLayoutBounds is called, the on-screen size is the content size mSize.
        mLayoutBounds = new LayoutBounds(LayoutBounds.Type.WRAP_CONTENT);

        mGlowTex = new GradientTexture(mRenderer, CameraApp.getInstance()
                .getColor(R.color.button_active_color), GradientTexture.DIRECTION.UP);

        mViewMatrixOffset = new Vector3F();
        mViewMatrix = new float[16];
        // VIEW_MATRIX_ORIGIN must be filled before setViewMatrixOffsetFromOrigin copies it.
        setViewMatrixOrigin();

        // Disable the default drag and click handling
        setDraggable(false);
        setClickable(false);
    }

    public void setBackgroundColor(int backgroundColor, boolean dropShadow) {
        super.setBackgroundColor(backgroundColor);
    }

    /**
     * Replacing the bounds forces an FBO resize and an immediate layout, which also resets the
     * scroll to percent 0.
     */
    public void setLayoutBounds(LayoutBounds layoutBounds) {
        mLayoutBounds = layoutBounds;
        mResizeFbo = true;
        doLayout();
    }

    public LayoutBounds getLayoutBounds() {
        return mLayoutBounds;
    }

    @Override
    public void loadTexture() {
        super.loadTexture();
        // Density is read from the surface at load time; both the bar width and the glow height
        // scale by it.
        mDensity = mRenderer.getSurfaceDensity();
        mScrollbar.loadTexture();
        // this will be adjusted for surface in updateScrollPosition
        mScrollbar.setPostScale(mDensity * WIDTH/2f, mDensity * WIDTH/2f, 1.0f);
        mGlowTex.loadTexture();
        mGlowTex.setVisibility(false);
        mScrollbar.setPostScale(mDensity * WIDTH/2f, mDensity * WIDTH/2f, 1.0f);
        // A new glow animation is created and started on every load, and its end hides the glow.
        // showLimitingGlow and onPreDraw dereference mGlowAnimation, so they need loadTexture to
        // have run.
        mGlowAnimation = new WheelEdgeGlowAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mGlowTex.setVisibility(false);
                    }
                }
                );
        mGlowAnimation.startAnimation(mGlowTex, mDisplayOrientation);
    }

    @Override
    public void unloadTexture() {
        super.unloadTexture();
        mScrollbar.unloadTexture();
        mGlowTex.unloadTexture();
    }

    @Override
    public void onSurfaceChanged(PreviewSize previewSize) {
        super.onSurfaceChanged(previewSize);
    }

    /**
     * Cancels any pending or running fade and restores ALPHA. If the content is scrollable, it
     * then schedules a new fade, so a shown bar still fades out after the delay.
     */
    public void showScrollBar(boolean show) {
        mHandler.removeCallbacks(mFadeRunnable);
        mAnimationTracker.cancelAnimation(ANIM_FADE);
        mShowScrollBar = show;
        mScrollbar.setAlpha(ALPHA);
        if (updateScrollBarVisibility()) {
            fadeOutDelayed();
        }
    }

    @Override
    public void setPostTranslation(float x, float y, float z) {
        // Goes through the Vector3F overload so that both overloads reposition the scroll bar.
        setPostTranslation(new Vector3F(x,y,z));
    }

    @Override
    public void setPostTranslation(Vector3F point) {
        super.setPostTranslation(point);
        updateScrollPosition();
    }

    /**
     * ON SCREEN POSITION
     */
    @Override
    public Point getOnScreenSize() {
        // The visible size is chosen by bounds type. For example, FIXED 300x200 gives (300,200),
        // while WRAP_CONTENT and any other type truncate the float mSize to ints.
        Point point = null;
        switch (mLayoutBounds.getType()) {
            case FIXED:
                point = new Point(mLayoutBounds.getWidth(), mLayoutBounds.getHeight());
                break;
            case MATCH_VIEW:
                point = new Point(mRenderer.getSurfaceSize());
                break;
            case WRAP_CONTENT:
                point = new Point((int)mSize.x,(int)mSize.y);
                break;
            default:
                point = new Point((int)mSize.x,(int)mSize.y);
                break;
        }
        return point;
    }

    @Override
    protected synchronized void doLayout() {
        LayoutBounds layoutBounds = new LayoutBounds(getLayoutBounds());
        layout();
        // check if the offscreen fbo needs to be resized
        mDirty = true;
        // Only for wrap-content is the FBO resize decided here: it is resized when its int size
        // differs from truncated mSize. For other types, mResizeFbo keeps its earlier value.
        if(LayoutBounds.Type.WRAP_CONTENT == layoutBounds.getType()) {
            mResizeFbo = !(mOffScreenTexture.getSize().x == (int) mSize.x
                    && mOffScreenTexture.getSize().y == (int) mSize.y);
        }

        PointF layoutSize = getLayoutSize();
        // The glow spans the full layout width, is 50 density-scaled units tall, and is placed at
        // the layout's lower-left corner (-w/2, -h/2).
        mGlowTex.setPreScale(layoutSize.x, 50*mDensity, 1f);
        mGlowTex.setTranslation(layoutSize.x/-2f, layoutSize.y/-2f, 0);
        // Every layout resets the scroll offset to percent 0.
        scrollTo(0f);

        if(Util.VERBOSE) Log.v(TAG, "doLayout " + this);
    }

    public void scrollTo(float percent) {
        if(Util.VERBOSE) Log.v(TAG, "scrollTo:" + percent);

        PointF layoutSize = getLayoutSize();
        Point onScreenSize = getOnScreenSize();
        float scrollLength = layoutSize.y - onScreenSize.y;
        // Maps percent to an offset centred on 0. For layout 1000 and screen 400, scrollLength is
        // 600, so 0 gives -300, 0.5 gives 0 and 1 gives 300. Out-of-range results are clamped by
        // the next call.
        float offset = (percent * scrollLength) - scrollLength/2.0f;
        mViewMatrixOffset.set(0,offset,0);
        // make sure it is within bounds
        limitViewMatrixToScrollBounds();
        setViewMatrixOffsetFromOrigin(mViewMatrixOffset);
    }

    /**
     * Scroll Bar
     */
    private void updateScrollPosition() {
        // Works only when the content is taller than the screen. Any pending fade is cancelled so
        // the bar stays at full alpha while it moves.
        if(updateScrollBarVisibility()) {
            mHandler.removeCallbacks(mFadeRunnable);
            mAnimationTracker.cancelAnimation(ANIM_FADE);

            PointF layoutSize = getLayoutSize();
            Point onScreenSize = getOnScreenSize();
            // scrollable range of the content
            float scrollLength = layoutSize.y - onScreenSize.y;
            Vector3F viewMatrixTrans = new Vector3F(mViewMatrixOffset);
            // viewMatrixTrans is position of the camera, here linearly mapped to [0,1]
            float scrollPercent = (viewMatrixTrans.y + (scrollLength/2f)) / scrollLength ;
            // scroll bar length is proportional to the visible part of the content
            float scrollBarLength = onScreenSize.y / layoutSize.y * onScreenSize.y;
            // Distance the bar can travel. For layout 1000 and screen 400, the bar is 160 long and
            // travels 840, so percent 0 gives a y post-translation of 420 and percent 1 gives
            // -420.
            float scrollBarVirtualY =layoutSize.y - scrollBarLength;
            float position = ((layoutSize.y*.5f) - (scrollBarVirtualY * scrollPercent));
            mScrollbar.setPostScale(mDensity*WIDTH/2f, scrollBarLength/2f, 1.0f);
            // Keeps the bar inside the right edge by half its scaled width.
            float posX = onScreenSize.x / 2f - mScrollbar.getScaledWidth() / 2f;
            mScrollbar.setPostTranslation(posX, position - scrollBarLength/2f, 0.0f);
            // Each scroll step pushes the fade back, so the bar fades only about a second after
            // scrolling stops.
            fadeOutDelayed();
            // Below 2 percent, the glow's y scale is flipped, mirroring it about its lower-left
            // origin.
            mGlowTex.setPostScale(1f, (scrollPercent < 0.02f)?-1f:1f, 1f);
            if(Util.VERBOSE) Log.v(TAG, "updateScrollPosition scrollPc:" + scrollPercent + " scrollLengh:" +scrollBarLength);
        }
    }

    /**
     * When the glow has finished, any call shows it and feeds the magnitude through onPull, even
     * when pull is false. While it is still running, only pull true feeds it, and any other call
     * releases it.
     */
    public synchronized void showLimitingGlow(boolean pull, float magnitude) {
        if(Util.VERBOSE) Log.v(TAG, "showLimitingGlow pull:" + pull + " magnitude:"+magnitude);
        if(mGlowAnimation.isFinished() || pull) {
            mGlowTex.setVisibility(true);
            mGlowAnimation.onPull(magnitude);
        } else {
            mGlowAnimation.onRelease();
        }
    }

    /**
     * Returns true exactly when the content is taller than the on-screen area, whatever
     * mShowScrollBar is. It also undoes a partial fade by resetting alpha to ALPHA. For example,
     * layout 300 on screen 400 hides the bar and returns false.
     */
    private boolean updateScrollBarVisibility() {
        boolean dirty = false;
        boolean result = false;
        float alpha = mScrollbar.getAlpha();
        float alphaDelta = alpha-ALPHA;
        if(Math.abs(alphaDelta) > EPSILON_ALPHA) {
            // reset alpha
            mScrollbar.setAlpha(ALPHA);
        }
        boolean oldVisibility = mScrollbar.isVisible();
        // scroll bar should be viewable when content is scrollable
        PointF layoutSize = getLayoutSize();
        Point onScreenSize = getOnScreenSize();
        if(layoutSize.y <= onScreenSize.y) {
            mScrollbar.setVisibility(false);
        }
        else {
            mScrollbar.setVisibility(mShowScrollBar);
            result = true;
        }
        // Marks dirty only when visibility or alpha actually changed, avoiding needless FBO
        // redraws.
        if((oldVisibility != mScrollbar.isVisible()) || alpha !=mScrollbar.getAlpha()) {
            dirty = true;
        }
        if(dirty) {
            setDirty();
        }
        return result;
    }
    /**
     * ANIMATIONS
     */
    @Override
    public synchronized void onPreDraw(float[] viewMatrix, float[] projectionMatrix) {
        // Both the running glow and the tracked spin and fade animations mark the texture dirty,
        // so the FBO is redrawn each frame while they run.
        super.onPreDraw(viewMatrix, projectionMatrix);
        if(!mGlowAnimation.isFinished()) {
            mGlowAnimation.animationUpdate(viewMatrix);
            setDirty();
        }
        if(mAnimationTracker.animationUpdate(viewMatrix)) {
            setDirty();
        }
    }

    /**
     * DRAWING
     */
    @Override
    protected void onDrawFboContents(float[] viewMatrix, float[] projectionMatrix) {
        // Uses the internal scrolled mViewMatrix instead of the passed one, so list, glow and bar
        // all shift with the offset; the bar is drawn last, on top.
        super.onDrawFboContents(mViewMatrix, projectionMatrix);
        mGlowTex.draw(mViewMatrix, projectionMatrix);
        mScrollbar.draw(mViewMatrix, projectionMatrix);
    }

    /**
     * TOUCH
     */
    public void doDrag(PointF origin, float deltaValue, boolean mouseDown) {
        // note here: drag expects to convert from "pixel coordinates" (top left is 0,0
        //  + scroll down is negative); where scroll bar treats this all a up is positive.
        mDragScroll.drag(origin, -deltaValue, mouseDown, mComponent);
    }

    /**
     * A null delta counts as 0. At display orientation 0 or 180 the y movement scrolls, and at any
     * other orientation the x movement does.
     */
    @Override
    protected synchronized void onDrag(boolean mouseDown, PointF origin, PointF delta,
            Vector3F glOrigin, long downTime, long eventTime) {
        float deltaValue ;
        if(delta==null) {
            deltaValue = 0f;
        } else {
            if(mDisplayOrientation ==0 ||mDisplayOrientation ==180) {
                deltaValue = delta.y;
            } else {
                deltaValue = delta.x;
            }
        }
        mDragScroll.drag(origin, deltaValue, mouseDown, mComponent);
    }


    /**
     * Turns drag deltas into offset changes. A drag start cancels any fling and renders
     * continuously. A drag end returns to render-when-dirty and flings when the velocity exceeds
     * FLING_MIN_VELOCITY.
     */
    private DragBehavior mDragScroll = new DragBehavior() {

        @Override
        public void onDragStart(PointF location) {
            mAnimationTracker.cancelAnimation(ANIM_SPIN);
            mRenderer.requestRenderContinuesly(mComponent);
        }

        @Override
        public void onDragEnd(float averageVelocity) {
            if(Util.VERBOSE) Log.v(TAG,"onDragEnd avgVelociy " + averageVelocity);
            mRenderer.requestRenderWhenDirty(mComponent);
            if (Math.abs(averageVelocity) > FLING_MIN_VELOCITY) {
                animateScroll(averageVelocity);
            }
        }

        @Override
        public void onDragApplyValue(float deltaValue) {
            // The offset moves opposite to the delta and is then clamped.
            mViewMatrixOffset.add(0,-deltaValue, 0);
            // The overshoot is 0.05 times the distance removed by clamping, capped at 1. For
            // example, 10 units past the limit gives 0.5, a pull, while 1 unit gives 0.05, which
            // is no pull.
            float originalDelta = limitDragToScrollBounds();
            setViewMatrixOffsetFromOrigin(mViewMatrixOffset);
            updateScrollPosition();
            // originalDelta is in the range 0-1f
            showLimitingGlow(originalDelta > .1f, originalDelta);
        }

        private void animateScroll(final float velocity) {
            if(Util.VERBOSE) Log.v(TAG, "animateScroll: "  +velocity);
            mAnimationTracker.cancelAnimation(ANIM_SPIN);
            // Animates a per-frame step from 16.7 times the velocity down to 0 over 1000 ms with
            // deceleration; each step is applied like a drag delta.
            GeneralAnimation anim = new GeneralAnimation(
                    new GeneralAnimation.GeneralAnimationCallback() {
                        @Override
                        public void onAnimationStart(Animation animation){
                            mRenderer.requestRenderContinuesly(mComponent);
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mRenderer.requestRenderWhenDirty(mComponent);
                        }
                        @Override
                        public void applyValue(Animation animation, float value) {
                            if (Util.VERBOSE) Log.v(TAG, "applyValue:" + value);
                            mViewMatrixOffset.add(0,-value, 0);
                            float originalDelta = limitDragToScrollBounds();
                            setViewMatrixOffsetFromOrigin(mViewMatrixOffset);
                            updateScrollPosition();
                            // The fling stops once it overshoots a bound by more than 2 units
                            // (overshoot above 0.1) or once a step falls below 0.1.
                            if(originalDelta > .1f || Math.abs(value) < .1f) {
                                animation.cancelAnimation();
                            }
                        }
                     },
                    1000, 16.7f * velocity, 0, Animation.RepeatMode.RESTART, 0);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.startAnimation(ScrollableListTexture.this, mDisplayOrientation);
            // Tracked under ANIM_SPIN, so a new drag or fling cancels it.
            mAnimationTracker.addAnimation(anim, ANIM_SPIN);
        }

    };

    @Override
    protected void onSingleTap(PointF location, long downTime, long eventTime) {
        super.onSingleTap(location, downTime, eventTime);
        // Marks dirty so the FBO is redrawn after the tap.
        mDirty = true;
    }

    @Override
    public Vector3F getViewMatrixOffset() {
        // Returns the live offset object, so a caller that mutates it changes the scroll position
        // directly.
        return mViewMatrixOffset;
    }

    @Override
    public String toString() {
        return super.toString() + " layoutBounds:" + mLayoutBounds
                + " viewOffset:" +mViewMatrixOffset;
    }

    // ==========================================================
    // Internal
    // ==========================================================
    private void fadeOutDelayed() {
        // Schedules the fade only for a shown, visible bar, waiting twice FADE_DURATION. Callers
        // remove any pending runnable first.
        if(mShowScrollBar && mScrollbar.isVisible())
            mHandler.postDelayed(mFadeRunnable, FADE_DURATION*2);
    }

    /**
     * Eye at z=20 looks at the origin with y up. Rewriting the same static values is harmless.
     */
    protected static void setViewMatrixOrigin() {
        Matrix.setLookAtM(ScrollableListTexture.VIEW_MATRIX_ORIGIN,
                0, // rm offset
                0, 0,  20f,// eye position
                0f, 0f,  0f,  // target
                0f, 1.0f, 0.0f); // upVector
    }

    /**
     * Starts from a fresh copy of the origin each time, so earlier mViewMatrix arrays are never
     * modified. The offset is stored by reference.
     */
    protected void setViewMatrixOffsetFromOrigin(Vector3F offset) {
        if (Util.VERBOSE) {
            Log.v(TAG, "setViewMatrixOffsetFromOrigin:" + offset);
        }
        mViewMatrixOffset = offset;
        float[] viewMatrix = new float[16];
        System.arraycopy(VIEW_MATRIX_ORIGIN, 0, viewMatrix, 0, 16);
        Texture.translate(viewMatrix, offset.x, offset.y, offset.z);
        mViewMatrix = viewMatrix;
        mDirty=true;
    }

    /**
     * Clamps the offset and returns how far it was pulled back, scaled by 0.05 and capped at 1.
     */
    private float limitDragToScrollBounds() {
        @SuppressWarnings("UnnecessaryLocalVariable")
        Vector3F originalViewOffset = new Vector3F(mViewMatrixOffset);
        limitViewMatrixToScrollBounds();
        float distance = originalViewOffset.distance(mViewMatrixOffset);
        //if any movement has occurred.. return min(%,1) where 1 is the limit
        return Math.min(.05f*distance, 1f);
    }


    /**
     * The bound per axis is half the absolute size difference, so the range stays symmetric about
     * 0. For example, layout 1000 on screen 400 allows y in [-300,300], and layout 300 on screen
     * 400 allows [-50,50]. z is reset to 0.
     */
    private void limitViewMatrixToScrollBounds() {
        PointF layoutSize = getLayoutSize();
        Point onScreenSize = getOnScreenSize();

        float yMax =0; float xMax =0;
        if(layoutSize.y < onScreenSize.y) {
            yMax = onScreenSize.y/2f - layoutSize.y/2f;
        } else {
            yMax = layoutSize.y/2f - onScreenSize.y/2f;
        }
        if(layoutSize.x < onScreenSize.x) {
            xMax = onScreenSize.x/2f - layoutSize.x/2f;
        } else {
            xMax = layoutSize.x/2f - onScreenSize.x/2f;
        }

        Vector3F viewMatrixTrans = new Vector3F(mViewMatrixOffset);
        float xOffset = Math.min(Math.max(-xMax, viewMatrixTrans.x),xMax);
        float yOffset = Math.min(Math.max(-yMax, viewMatrixTrans.y),yMax);
        mViewMatrixOffset.set(xOffset,yOffset,0f);
    }
}
