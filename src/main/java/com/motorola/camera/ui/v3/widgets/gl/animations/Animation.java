/*
 * Base for frame-driven texture animations: a subclass's startAnimation stores the textures and
 * resets its timing, then a render loop calls animationUpdate once per frame until it returns
 * false. The cancel flag, texture list, callback and interpolator held here are shared with every
 * subclass. cancelAnimation only raises the flag, and the subclass acts on it at its next
 * animationUpdate.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.view.animation.Interpolator;

import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Animation<T extends Texture> {

    /**
     * Returns true while the animation should keep running; an implementation may rewrite
     * viewMatrix in place.
     */
    public abstract boolean animationUpdate(float[] viewMatrix);

    public abstract void startAnimation(T texture, int orientation);

    public abstract void startAnimation(T[] textures, int orientation);
    /**
     * A repeat count equal to this value disables the subclasses' count check, so cycles repeat
     * with no limit.
     */
    public static final int INFINITE = -1;

    /**
     * Picks which update path RotateAnimation runs: fixed duration or velocity with drag.
     */
    protected enum Type {
        DURATION,
        VELOCITY
    }

    public enum RepeatMode {
        REVERSE,
        RESTART
    }

    public interface AnimationCallback {
        void onAnimationStart(Animation animation);

        void onAnimationEnd(Animation animation);

        void onAnimationCancel(Animation animation);

        void onAnimationRepeat(Animation animation);

        void onAnimationStep(Animation animation, int step);
    }

    protected boolean mCanceled;

    protected List<T> mTextures = new ArrayList<T>();

    protected AnimationCallback mAnimationCallback;

    protected Interpolator mInterpolator;

    public Animation(AnimationCallback callback) {
        mAnimationCallback = callback;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public List<T> getTextures() {
        return mTextures;
    }

    /**
     * No callback fires here; the cancel callbacks come from the next animationUpdate call.
     */
    public void cancelAnimation() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Appends without clearing the list, so textures from any earlier start of the same instance
     * stay in it.
     */
    protected void setTextures(T[] textures) {
        Collections.addAll(mTextures, textures);
    }
}
