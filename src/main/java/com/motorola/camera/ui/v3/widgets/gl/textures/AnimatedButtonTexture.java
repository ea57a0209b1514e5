/*
 * Drives fades and rotations of a button texture through animations held in a shared tracker that
 * is stepped once per frame from onPreDraw. Showing and hiding cancel each other's fade, looked up
 * by the fade-in and fade-out keys, so only one fade runs at a time. While an animation runs the
 * renderer is switched to continuous rendering for the component, and each end callback switches
 * it back to render-when-dirty. An orientation change on a loaded texture starts a rotation along
 * the shortest arc.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.os.Handler;

import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 *  Texture with basic animations being applied
 */
public abstract class AnimatedButtonTexture extends ButtonTexture
{
    /**
     * Epsilon used in float comparison
     */
    protected static final float EPSILON_1 = Math.ulp(1f);

    protected static final long FADE_DURATION = 300;
    protected static final long ROTATE_ANIM_DURATION = 300;

    /**
     * Constant for animation fade out
     */
    protected static final int ANIM_FADE_OUT = 1;

    /**
     * Constant for animation fade in
     */
    protected static final int ANIM_FADE_IN = 2;

    /**
     * Holds the running animations keyed by int: the two fade constants, and 0 for rotations,
     * which show and hide never cancel.
     */
    protected AnimationTracker mAnimationTracker = new AnimationTracker();

    protected iGlComponent mComponent;

    /**
     * Created with the default constructor, so it posts to the looper of the thread that builds
     * this texture.
     */
    protected Handler mHandler = new Handler();

    public AnimatedButtonTexture(iRenderer renderer, iGlComponent component)
    {
        super(renderer);

        mComponent = component;
    }
    
    @Override
    public void onPreDraw(float[] viewMatrix, float[] projMatrix)
    {
        super.onPreDraw(viewMatrix, projMatrix);
        
        // Steps every tracked animation after the base pre-draw; without this no fade or rotation
        // would progress.
        mAnimationTracker.animationUpdate(viewMatrix);
    }

    /**
     * Starts the fade animation on the button when it goes visible
     */
    public synchronized void animateShow()
    {
        // Don't create the full fade in animation if fading is not needed
        if (!mLoaded || (isVisible() && Math.abs(getAlpha() - mMaxAlpha) < EPSILON_1)
                && !mAnimationTracker.hasAnimation(ANIM_FADE_OUT))
        {
            // Since && binds tighter than ||, an unloaded texture always returns here, and a
            // loaded one returns only when already fully visible with no fade-out pending.
            setClickable(true);
            return;
        }

        // A canceled fade-out skips its setVisibility(false) in its end callback, so the button is
        // not hidden after this show.
        mAnimationTracker.cancelAnimation(ANIM_FADE_OUT);

        GeneralAnimation fadeAnimation = new GeneralAnimation(new GeneralAnimation.GeneralAnimationCallback()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                setVisibility(true);
                setClickable(true);
                mRenderer.requestRenderContinuesly(mComponent);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Return to the previous state
                mRenderer.requestRenderWhenDirty(mComponent);
            }

            @Override
            public void applyValue(Animation animation, float value)
            {
                setAlpha(value);
            }
        },
                FADE_DURATION, getAlpha(), mMaxAlpha, Animation.RepeatMode.RESTART, 0);
        // Fades from the current alpha, so a button caught mid-fade at 0.4 resumes from 0.4 up to
        // the maximum alpha.
        fadeAnimation.startAnimation(this, mDisplayOrientation);
        mAnimationTracker.addAnimation(fadeAnimation, ANIM_FADE_IN);
    }

    /**
     * Starts the fade animation for the button when it goes hidden
     */
    public synchronized void animateHide()
    {
        // Returns when unloaded, or when already hidden with no fade-in running to reverse.
        if (!mLoaded || !isVisible() && !mAnimationTracker.hasAnimation(ANIM_FADE_IN))
            return;

        // Cancel the fade in animation that could be running
        mAnimationTracker.cancelAnimation(ANIM_FADE_IN);

        GeneralAnimation fadeAnimation = new GeneralAnimation(new GeneralAnimation.GeneralAnimationCallback()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                setClickable(false);
                mRenderer.requestRenderContinuesly(mComponent);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Only trigger the visibility change if the animation was not
                // canceled
                if (!animation.isCanceled())
                {
                    // Hiding is deferred to the handler's thread and taken under this texture's
                    // lock instead of running inside the animation callback.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            synchronized (AnimatedButtonTexture.this)
                            {
                                setVisibility(false);
                            }
                        }
                    });
                }

                // Return to the previous state
                mRenderer.requestRenderWhenDirty(mComponent);
            }

            @Override
            public void applyValue(Animation animation, float value)
            {
                setAlpha(value);
            }
        },
                FADE_DURATION, getAlpha(), 0f, Animation.RepeatMode.RESTART, 0);
        fadeAnimation.startAnimation(this, mDisplayOrientation);
        mAnimationTracker.addAnimation(fadeAnimation, ANIM_FADE_OUT);
    }
    
    @Override
    public void setDisplayOrientation(int degrees)
    {
        super.setDisplayOrientation(degrees);
        
        if (mLoaded)
        {
            applyRotationAnimation();
        }
    }

    /**
     * Creates a rotation animation to match the final rotation of the new
     * texture
     */
    private void applyRotationAnimation()
    {
        // Target angle takes the shorter way round: start 0 and orientation 270 give 270, which
        // exceeds 180 and becomes -90, ending at -90; start 270 and orientation 0 give -270,
        // wrapped to 90, ending at 360.
        float start = getPreRotation().mRot;
        float end = mDisplayOrientation - start;
        end = (end >= 0) ? end : end + 360f;
        end = (end > 180) ? end - 360f : end;
        end += start;

        RotateAnimation rotationAnim = new RotateAnimation(new AnimationCallbackAdapter()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                mRenderer.requestRenderContinuesly(mComponent);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mRenderer.requestRenderWhenDirty(mComponent);
                // Snaps the pre-rotation to the exact orientation, so an animation that ended at
                // 360 or -90 is stored as 0 or 270.
                setPreRotation(mDisplayOrientation, 0, 0, 1f);
            }
        },
                ROTATE_ANIM_DURATION, start, end, Animation.RepeatMode.RESTART, 0);
        rotationAnim.startAnimation(this, mDisplayOrientation);
        // Stored under key 0, which neither show nor hide cancels, so a rotation keeps running
        // through fades.
        mAnimationTracker.addAnimation(rotationAnim, 0);
    }
}
