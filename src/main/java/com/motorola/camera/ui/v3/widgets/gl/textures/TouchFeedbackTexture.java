/*
 * Shows a pill-shaped press highlight built from two half circles and a rectangle between them: a
 * press grows the pill outward from the centre, and a release fades it to transparent and then
 * collapses it again. Both animations are held in an AnimationTracker under the ANIM_GROW and
 * ANIM_FADE ids and advanced in onPreDraw, so they progress only while frames are drawn.
 * setViewSize must come before loadTexture, onDown and getLayoutSize, which all read the view
 * size. The optional observer is asked to render continuously while an animation runs and to
 * return to dirty-only rendering when it ends. onUp and the grow's end callback share mPressed to
 * decide which of them starts the fade.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.ListAdapter;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class TouchFeedbackTexture extends Texture {

    /* animation ids */
    private static final int ANIM_GROW = 0;
    private static final int ANIM_FADE = 1;

    private CircleTexture mCircleTextureLeft, mCircleTextureRight;
    private FrameTexture mFrameTexture;
    private final iRenderer mRenderer;

    /**
     * Longer than CLICK_TIME, so in onClick the release usually arrives while the grow is still
     * running, and the fade then starts from the grow's end callback.
     */
    public static final long ANIM_GROW_TIME = 200;
    private static final long ANIM_FADE_TIME = 500;
    private static final long CLICK_TIME = 50;
    /**
     * Starting alpha for both the grow and the fade; setInitialAlpha changes it for animations
     * started afterwards.
     */
    private static final float INITIAL_ALPHA = 0.5f;

    private float mInitialAlpha = INITIAL_ALPHA;
    private PreviewSize mViewSize;
    private ListAdapter.DataSetObserver mObserver;
    private AnimationTracker mAnimationTracker;
    /**
     * new Handler() binds to the constructing thread's looper, so the delayed onUp in onClick runs
     * on that thread.
     */
    private Handler mHandler = new Handler();
    private boolean mPressed = false;

    public TouchFeedbackTexture(iRenderer renderer) {
        super(renderer);
        mRenderer = renderer;
        mCircleTextureLeft = new CircleTexture(mRenderer, GlToolBox.Color.WHITE, false);
        mCircleTextureLeft.setVisibility(false);
        mFrameTexture = new FrameTexture(mRenderer, GlToolBox.Color.WHITE, false);
        mFrameTexture.setVisibility(false);
        mCircleTextureRight = new CircleTexture(mRenderer, GlToolBox.Color.WHITE, false);
        mCircleTextureRight.setVisibility(false);
        mAnimationTracker = new AnimationTracker();
    }

    public void setViewSize(PreviewSize viewSize) {
        mViewSize = viewSize;
        // Both circles get a radius of half the view height, so the pill's ends are exactly as
        // round as the view is tall.
        float radius = mViewSize.height / 2.0f;
        mCircleTextureLeft.setPreScale(radius, radius, 1.0f);
        mCircleTextureRight.setPreScale(radius, radius, 1.0f);
    }

    public void setInitialAlpha(float alpha) {
        mInitialAlpha = alpha;
    }

    public void loadTexture() {
        mCircleTextureLeft.loadTexture();
        mCircleTextureRight.loadTexture();
        mFrameTexture.loadTexture();

        // The two arcs take complementary angle ranges so they form opposite ends of the pill;
        // resetTextures then collapses it to one circle centred on the origin.
        mCircleTextureLeft.setAngles(90, 270);
        mCircleTextureRight.setAngles(270, 90);
        resetTextures();
    }

    public void unloadTexture() {
        mCircleTextureLeft.unloadTexture();
        mCircleTextureRight.unloadTexture();
        mFrameTexture.unloadTexture();
    }

    public PointF getLayoutSize() {
        return new PointF(mViewSize.width, mViewSize.height);
    }

    @Override
    public synchronized RectWrapper getRect() {
        final float extentX = (getLayoutSize().x / 2);
        final float extentY = (getLayoutSize().y / 2);
        return new RectWrapper(-extentX, extentY, extentX, -extentY);
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are claimed; every other action returns false.
        boolean handled = true;
        // Convert event to local coordinates.
        MotionEvent newEvent = undoMotionEventTransforms(event);

        switch (newEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown();
                break;
            case MotionEvent.ACTION_UP:
                onUp();
                break;
            default:
                handled = false;
        }

        return handled;
    }

    public synchronized void onDown() {
        mPressed = true;
        // generate the animation
        GeneralAnimation animation = new GeneralAnimation(
                new GeneralAnimation.GeneralAnimationCallback() {

                    @Override
                    public void applyValue(Animation anim, float value) {

                        // The grow runs from 0 to -(width/2 + height/2); for a 300x60 view that is
                        // 0 to -180 with radius 30. While |value| is below 30 the scale is
                        // negative and clamped to 0, so the pill stays a circle; at the end the
                        // scale is 150, so the frame's post-scale is 150 and the circles move to
                        // -150 and +150.
                        float radius = mViewSize.height / 2.0f;
                        float scale = Math.abs(value) - radius;
                        float left = Math.max(0, scale);
                        // right always equals left, so the pill grows symmetrically about the
                        // centre.
                        float right = Math.max(0, left);

                        mFrameTexture.setPostScale(left, radius, 1);
                        mCircleTextureLeft.setPostTranslation(-left, 0, 0);
                        mCircleTextureRight.setPostTranslation(right, 0, 0);
                    }

                    @Override
                    public void onAnimationStart(Animation anim) {
                        // Alpha and visibility are restored here because the parts start hidden
                        // after construction and an earlier fade leaves them at alpha 0.
                        super.onAnimationStart(anim);
                        mCircleTextureLeft.setAlpha(mInitialAlpha);
                        mCircleTextureRight.setAlpha(mInitialAlpha);
                        mFrameTexture.setAlpha(mInitialAlpha);
                        mCircleTextureLeft.setVisibility(true);
                        mFrameTexture.setVisibility(true);
                        mCircleTextureRight.setVisibility(true);
                        if (mObserver != null) {
                            mObserver.requestRenderContinuously(mFrameTexture);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        super.onAnimationEnd(anim);
                        // Removing the grow id first lets a later onUp see no pending grow and
                        // start the fade itself.
                        mAnimationTracker.cancelAnimation(ANIM_GROW);
                        // If the finger lifted during the grow, fade now; if it is still held, the
                        // pill stays at full size and rendering drops back to dirty-only.
                        if (!mPressed) {
                            fadeOut();
                        } else {
                            if (mObserver != null) {
                                mObserver.requestRenderWhenDirty(mFrameTexture);
                            }
                        }
                    }
                },
                ANIM_GROW_TIME, 0, -mViewSize.width / 2.0f - mViewSize.height / 2.0f,
                Animation.RepeatMode.RESTART, 0);
        // Growth is fast at first and slows toward full size.
        animation.setInterpolator(new DecelerateInterpolator(1.5f));
        animation.startAnimation(
                new Texture[] {mFrameTexture, mCircleTextureLeft, mCircleTextureRight},
                mDisplayOrientation);
        mAnimationTracker.addAnimation(animation, ANIM_GROW);
        if (mObserver != null) {
            mObserver.onDirty();
        }
    }

    public synchronized void onUp() {
        // While the grow runs, its end callback starts the fade instead. That callback runs under
        // the tracker's lock, so holding it here lets exactly one side start the fade.
        synchronized (mAnimationTracker) {
            mPressed = false;
            // Fades directly only when no grow is pending; otherwise the grow's end callback finds
            // mPressed false and starts the fade.
            if (!mAnimationTracker.hasAnimation(ANIM_GROW)) {
                fadeOut();
            }
        }
        if (mObserver != null) {
            mObserver.onDirty();
        }
    }

    /**
     * A zero-width frame and untranslated circles make the two arcs meet at the centre as a single
     * circle; the circle pre-scales are reapplied from the current view size.
     */
    private void resetTextures() {
        Vector3F zero = new Vector3F();
        float radius = mViewSize.height / 2f;
        mCircleTextureLeft.setPostTranslation(zero);
        mCircleTextureRight.setPostTranslation(zero);
        mFrameTexture.setPostTranslation(zero);
        mFrameTexture.setPostScale(0, radius, 0);
        mCircleTextureLeft.setPreScale(radius, radius, 1);
        mCircleTextureRight.setPreScale(radius, radius, 1);
    }

    private void fadeOut() {
        GeneralAnimation animation = new GeneralAnimation(
                new GeneralAnimation.GeneralAnimationCallback() {

                    @Override
                    public void onAnimationStart(Animation anim) {
                        super.onAnimationStart(anim);
                        mCircleTextureLeft.setAlpha(mInitialAlpha);
                        mFrameTexture.setAlpha(mInitialAlpha);
                        mCircleTextureRight.setAlpha(mInitialAlpha);
                        if (mObserver != null) {
                            mObserver.requestRenderContinuously(mFrameTexture);
                        }
                    }

                    @Override
                    public void applyValue(Animation anim, float value) {
                        // Alpha runs from mInitialAlpha down to 0 over 500 ms with acceleration,
                        // so the fade starts slowly and ends quickly.
                        mFrameTexture.setAlpha(value);
                        mCircleTextureLeft.setAlpha(value);
                        mCircleTextureRight.setAlpha(value);
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        super.onAnimationEnd(anim);
                        // Both ids are cleared so the next press starts from an empty tracker, and
                        // the geometry collapses only once alpha has reached 0, so the reset is
                        // not visible.
                        mAnimationTracker.cancelAnimation(ANIM_GROW);
                        mAnimationTracker.cancelAnimation(ANIM_FADE);
                        resetTextures();
                        if (mObserver != null) {
                            mObserver.requestRenderWhenDirty(mFrameTexture);
                        }
                    }
                },
                ANIM_FADE_TIME, mInitialAlpha, 0, Animation.RepeatMode.RESTART, 0);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.startAnimation(
                new Texture[] {mFrameTexture, mCircleTextureLeft, mCircleTextureRight},
                mDisplayOrientation);
        mAnimationTracker.addAnimation(animation, ANIM_FADE);
    }

    public void onClick() {
        // A simulated tap for callers without touch events: press now, then release CLICK_TIME (50
        // ms) later.
        onDown();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onUp();
            }
        }, CLICK_TIME);
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        // The circles are drawn before the frame.
        mCircleTextureLeft.draw(mMvpMatrix, projMatrix);
        mCircleTextureRight.draw(mMvpMatrix, projMatrix);
        mFrameTexture.draw(mMvpMatrix, projMatrix);
    }

    @Override
    public void onPreDraw(float[] viewMatrix, float[] projMatrix) {
        super.onPreDraw(viewMatrix, projMatrix);
        // Animations advance only here, once per drawn frame, which is why they ask the observer
        // for continuous rendering.
        mAnimationTracker.animationUpdate(viewMatrix);
    }

    /**
     * May be left null; every use of it is null-checked.
     */
    public void setObserver(ListAdapter.DataSetObserver observer) {
        mObserver = observer;
    }
}
