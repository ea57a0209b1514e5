/*
 * Runs the same timing and repeat logic as the alpha fade but touches no texture; each frame's
 * value goes to the callback's applyValue, so the listener decides what the number drives. The
 * constructor accepts only a GeneralAnimationCallback, which lets callApplyValue cast the stored
 * callback. With a null callback, values and events are dropped.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class GeneralAnimation extends Animation<Texture> {
    private static final String TAG = GeneralAnimation.class.getSimpleName();

    private final long mDuration;
    private final float mStart;
    private final float mEnd;
    private final float mDelta;

    /**
     * Counts extra cycles beyond the first, so 0 runs once and INFINITE never ends on its own.
     */
    private final int mRepeatCount;
    private final RepeatMode mRepeatMode;

    private long mStartTime;
    private int mCurrentCount;
    private boolean mReverseUpdate;

    public GeneralAnimation(GeneralAnimationCallback animationCallback, long duration,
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
        // Cancel delivers the end value, then onAnimationCancel, then onAnimationEnd, in that
        // order.
        if (mCanceled) {
            callApplyValue(mEnd);
            callAnimationCancel();
            callAnimationEnd();
            return false;
        } else {
            long curTime = SystemClock.uptimeMillis();
            long animationTime = curTime - mStartTime;

            float fraction = (float) animationTime / (float) mDuration;

            if (Util.VERBOSE)
                Log.v(TAG, "fraction update: " + fraction);

            if (!mReverseUpdate) {
                // Example: a 500 ms run with fraction 1.1 on the forward leg counts one cycle and
                // then either ends or restarts from fraction 0.
                if (fraction > 1.0f) {
                    mCurrentCount++;
                    if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                        callApplyValue(mEnd);
                        callAnimationEnd();
                        return false;
                    }
                    mStartTime = curTime;
                    fraction = 0;
                    switch (mRepeatMode) {
                        case RESTART:
                            // The listener sees the end value and then, later in the same frame,
                            // the start value, because fraction is 0.
                            callApplyValue(mEnd);
                            break;
                        case REVERSE:
                            mReverseUpdate = true;
                        default:
                            break;
                    }
                    callAnimationRepeat();
                }
            } else {
                if (fraction > 1.0f) {
                    mCurrentCount++;
                    if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                        // Finishing on the backward leg leaves the value at the start, not the
                        // end.
                        callApplyValue(mStart);
                        callAnimationEnd();
                        return false;
                    }
                    mStartTime = curTime;
                    fraction = 0;
                    switch (mRepeatMode) {
                        case REVERSE:
                            mReverseUpdate = false;
                        default:
                            break;
                    }
                    callAnimationRepeat();
                }
            }

            float value;
            if (mReverseUpdate) {
                // Example: start 10, end 20, fraction 0.4 backward gives 20 - 10 * 0.4 = 16.
                value = mEnd - (mDelta * mInterpolator.getInterpolation(fraction));
            } else {
                value = mStart + (mDelta * mInterpolator.getInterpolation(fraction));
            }

            if (Util.VERBOSE)
                Log.v(TAG, "mStart:" + mStart +" mEnd:" + mEnd + "value: " + value);

            // The single per-frame delivery when no wrap or end happened.
            callApplyValue(value);

            //return true to keep animating
            return true;
        }
    }

    @Override
    public void startAnimation(Texture[] textures, int orientation) {
        if (Util.VERBOSE)
            Log.v(TAG, "startAnimation");

        mStartTime = SystemClock.uptimeMillis();

        // The textures are stored although this class's updates never read them.
        setTextures(textures);

        mCurrentCount = 0;
        mReverseUpdate = false;
        mCanceled = false;

        callAnimationStart();
    }

    @Override
    public void startAnimation(Texture texture, int orientation) {
        startAnimation(new Texture[] {texture}, orientation);
    }

    protected void callAnimationStart() {
        if (mAnimationCallback != null) {
            mAnimationCallback.onAnimationStart(this);
        }
    }

    protected void callAnimationEnd() {
        if (mAnimationCallback != null) {
            mAnimationCallback.onAnimationEnd(this);
        }
    }

    protected void callAnimationCancel() {
        if (mAnimationCallback != null) {
            mAnimationCallback.onAnimationCancel(this);
        }
    }

    protected void callAnimationRepeat() {
        if (mAnimationCallback != null) {
            mAnimationCallback.onAnimationRepeat(this);
        }
    }

    /**
     * The cast holds because the constructor only accepts a GeneralAnimationCallback.
     */
    protected void callApplyValue(float value) {
        if (mAnimationCallback != null) {
            ((GeneralAnimationCallback)mAnimationCallback).applyValue(this, value);
        }
    }

    /**
     * Override applyValue to receive each frame's value; the other events stay no-ops unless
     * overridden.
     */
    public static class GeneralAnimationCallback extends AnimationCallbackAdapter {
        public void applyValue(Animation animation, float value) {
        }
    }
}
