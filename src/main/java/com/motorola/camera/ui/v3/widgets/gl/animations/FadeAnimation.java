/*
 * Animates texture alpha from start to end over a fixed duration, repeating by RESTART or REVERSE.
 * Each animationUpdate derives a fraction from elapsed uptime. When the fraction passes 1, a cycle
 * counter advances, and the animation either finishes at a final alpha or restarts the clock for
 * the next cycle. The callback may be null; every call to it is guarded.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class FadeAnimation extends Animation<Texture> {
    private static final String TAG = FadeAnimation.class.getSimpleName();

    private final long mDuration;
    private final float mStart;
    private final float mEnd;
    private final float mDelta;

    /**
     * Counts extra cycles: 0 runs one cycle, 2 runs three, and INFINITE never stops on its own.
     */
    private final int mRepeatCount;
    private final RepeatMode mRepeatMode;

    private long mStartTime;
    private int mCurrentCount;
    /**
     * True during the end-to-start leg of REVERSE mode.
     */
    private boolean mReverseUpdate;

    public FadeAnimation(AnimationCallback animationCallback, long duration,
            float start, float end, RepeatMode repeatMode, int repeatCount) {
        super(animationCallback);

        mRepeatMode = repeatMode;

        mRepeatCount = repeatCount;

        mDuration = duration;
        mStart = start;
        mEnd = end;
        mDelta = mEnd - mStart;

        setInterpolator(new LinearInterpolator());
    }

    @Override
    public boolean animationUpdate(float[] viewMatrix) {
        // Cancel snaps alpha to the end value and reports onAnimationEnd, not onAnimationCancel.
        if (mCanceled) {
            for (Texture texture : getTextures()) {
                texture.setAlpha(mEnd);
            }
            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }
            return false;
        } else {
            long curTime = SystemClock.uptimeMillis();
            long animationTime = curTime - mStartTime;

            // Example: 300 ms into a 1000 ms fade from 0 to 1 gives fraction 0.3 and alpha 0.3.
            float fraction = (float) animationTime / (float) mDuration;

            if (Util.VERBOSE)
                Log.v(TAG, "fraction update: " + fraction);

            if (!mReverseUpdate) {
                if (fraction > 1.0f) {
                    mCurrentCount++;
                    // Example with repeatCount 2: the first three wraps raise the count to 1, 2
                    // and 3, and only the third exceeds 2 and ends.
                    if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                        for (Texture texture : getTextures()) {
                            texture.setAlpha(mEnd);
                        }
                        if (mAnimationCallback != null) {
                            mAnimationCallback.onAnimationEnd(this);
                        }
                        return false;
                    }
                    // The wrapping frame restarts timing from now with fraction 0, so time past
                    // the duration is dropped rather than carried into the next cycle.
                    mStartTime = curTime;
                    fraction = 0;
                    switch (mRepeatMode) {
                        case RESTART:
                            // This end value is overwritten later in the same call, because
                            // fraction 0 on the forward leg yields the start value.
                            for (Texture texture : getTextures()) {
                                texture.setAlpha(mEnd);
                            }
                            break;
                        case REVERSE:
                            // Falls through to default, which only breaks.
                            mReverseUpdate = true;
                        default:
                            break;
                    }
                    if (mAnimationCallback != null) {
                        mAnimationCallback.onAnimationRepeat(this);
                    }
                }
            } else {
                if (fraction > 1.0f) {
                    mCurrentCount++;
                    // The backward leg runs from end to start, so finishing on it leaves alpha at
                    // the start value.
                    if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                        for (Texture texture : getTextures()) {
                            texture.setAlpha(mStart);
                        }
                        if (mAnimationCallback != null) {
                            mAnimationCallback.onAnimationEnd(this);
                        }
                        return false;
                    }
                    mStartTime = curTime;
                    fraction = 0;
                    // This branch is only reached in REVERSE mode, so the next cycle always runs
                    // forward again.
                    switch (mRepeatMode) {
                        case REVERSE:
                            mReverseUpdate = false;
                        default:
                            break;
                    }
                    if (mAnimationCallback != null) {
                        mAnimationCallback.onAnimationRepeat(this);
                    }
                }
            }

            float value;
            if (mReverseUpdate) {
                // Example: start 0, end 1, fraction 0.25 on the backward leg gives 1 - 0.25 =
                // 0.75.
                value = mEnd - (mDelta * mInterpolator.getInterpolation(fraction));
            } else {
                value = mStart + (mDelta * mInterpolator.getInterpolation(fraction));
            }

            if (Util.VERBOSE)
                Log.v(TAG, "opacity: " + value);

            for (Texture texture : getTextures()) {
                texture.setAlpha(value);
            }

            //return true to keep animating
            return true;
        }
    }

    @Override
    public void startAnimation(Texture[] textures, int orientation) {
        if (Util.VERBOSE)
            Log.v(TAG, "startAnimation");

        // All state is reset before onAnimationStart fires, so the listener sees a fresh
        // animation.
        mStartTime = SystemClock.uptimeMillis();

        setTextures(textures);

        mCurrentCount = 0;
        mReverseUpdate = false;
        mCanceled = false;

        if (mAnimationCallback != null) {
            mAnimationCallback.onAnimationStart(this);
        }
    }

    @Override
    public void startAnimation(Texture texture, int orientation) {
        startAnimation(new Texture[] {texture}, orientation);
    }
}
