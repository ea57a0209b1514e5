/*
 * Rotates textures in one of two modes chosen by the constructor. DURATION interpolates an angle
 * between start and end over a fixed time, with the same repeat rules as the fade. VELOCITY treats
 * velocity and drag as a decelerating turn that stops at its peak or once it passes the end angle.
 * animationUpdate dispatches on mType, and startAnimation resets the clock, counters and peak
 * tracking used by both paths.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class RotateAnimation extends Animation<Texture> {
    private static final String TAG = RotateAnimation.class.getSimpleName();

    /**
     * Velocity and drag act per millisecond of uptime in the velocity path; both are 0 in duration
     * mode.
     */
    protected final float mVelocity;
    protected final float mDrag;

    protected long mDuration;
    protected float mStart;
    protected float mEnd;
    protected float mDelta;

    protected final RepeatMode mRepeatMode;
    protected final int mRepeatCount;

    protected long mStartTime;
    protected int mCurrentCount;
    protected boolean mReverseUpdate;

    /**
     * Largest offset seen so far in velocity mode; a smaller new value means the curve has passed
     * its peak.
     */
    protected float mPeakValue;

    /**
     * Fixed by the constructor used, so one instance never switches paths.
     */
    protected final Type mType;

    public RotateAnimation(AnimationCallback animationCallback, long duration,
            float start, float end, RepeatMode repeatMode, int repeatCount) {
        super(animationCallback);

        mRepeatMode = repeatMode;

        mRepeatCount = repeatCount;

        mDuration = duration;
        mStart = start;
        mEnd = end;
        mDelta = mEnd - mStart;

        mVelocity = 0f;
        mDrag = 0f;

        mType = Type.DURATION;

        setInterpolator(new LinearInterpolator());
    }

    /**
     * Velocity mode: duration and delta are 0 and unused, and the repeat settings are fixed but
     * only the duration path reads them.
     */
    public RotateAnimation(AnimationCallback animationCallback,
            float start, float end, float velocity, float drag) {
        super(animationCallback);

        mRepeatMode = RepeatMode.RESTART;

        mRepeatCount = 0;

        mStart = start;
        mEnd = end;
        mDuration = 0;
        mDelta = 0;
        mVelocity = velocity;
        mDrag = drag;

        mType = Type.VELOCITY;

        setInterpolator(new LinearInterpolator());

        if (Util.VERBOSE)
            Log.v(TAG, "start: " + mStart + ", end: " + mEnd + ", velocity: " + mVelocity);
    }

    @Override
    public boolean animationUpdate(float[] viewMatrix) {

        // Any other type returns false and stops the animation at once.
        return Type.DURATION == mType ? animationUpdateDuration(viewMatrix) :
                Type.VELOCITY == mType ? animationUpdateVelocity(viewMatrix) : false;

    }

    @Override
    public void startAnimation(Texture[] textures, int orientation) {
        if (Util.VERBOSE)
            Log.v(TAG, "startAnimation");

        mStartTime = SystemClock.uptimeMillis();

        setTextures(textures);

        mCurrentCount = 0;
        mReverseUpdate = false;
        mCanceled = false;

        mPeakValue = 0;

        if (mAnimationCallback != null) {
            mAnimationCallback.onAnimationStart(this);
        }
    }

    @Override
    public void startAnimation(Texture texture, int orientation) {
        startAnimation(new Texture[] {texture}, orientation);
    }

    private boolean animationUpdateDuration(float[] viewMatrix) {
        // Cancel clears the rotation in this path, unlike the velocity path, which keeps the last
        // angle.
        if (mCanceled) {
            for (Texture texture : getTextures()) {
                texture.clearRotation();
            }
            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }
            return false;
        } else {
            long curTime = SystemClock.uptimeMillis();
            long animationTime = curTime - mStartTime;

            float fraction = (float) animationTime / (float) mDuration;

            if (Util.VERBOSE)
                Log.v(TAG, "fraction update: " + fraction);

            if (!mReverseUpdate) {
                if (fraction > 1.0f) {
                    mCurrentCount++;
                    // Runs repeatCount + 1 cycles in total, then clears rotation rather than
                    // holding the end angle.
                    if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                        for (Texture texture : getTextures()) {
                            texture.clearRotation();
                        }
                        if (mAnimationCallback != null) {
                            mAnimationCallback.onAnimationEnd(this);
                        }
                        return false;
                    }
                    mStartTime = curTime;
                    fraction = 0;
                    switch (mRepeatMode) {
                        case RESTART:
                            // The cleared rotation is replaced in the same call by the start
                            // angle, since fraction is 0.
                            for (Texture texture : getTextures()) {
                                texture.clearRotation();
                            }
                            break;
                        case REVERSE:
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
                    if (mCurrentCount > mRepeatCount && mRepeatCount != INFINITE) {
                        for (Texture texture : getTextures()) {
                            texture.clearRotation();
                        }
                        if (mAnimationCallback != null) {
                            mAnimationCallback.onAnimationEnd(this);
                        }
                        return false;
                    }
                    mStartTime = curTime;
                    fraction = 0;
                    switch (mRepeatMode) {
                        // Only REVERSE mode can reach the backward leg, so this always switches
                        // the next cycle back to forward.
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

            float rotation;
            if (mReverseUpdate) {
                // Example: start 0, end 180, fraction 0.5 gives 90 degrees on either leg.
                rotation = mEnd - (mDelta * mInterpolator.getInterpolation(fraction));
            } else {
                rotation = mStart + (mDelta * mInterpolator.getInterpolation(fraction));
            }

            if (Util.VERBOSE)
                Log.v(TAG, "rotation: " + rotation);

            // The axis passed is (0, 0, 1) here, while the velocity path passes (0, 0, -1), so the
            // axis sign differs between the two modes.
            for (Texture texture : getTextures()) {
                texture.setPreRotation(rotation,
                        0f,
                        0f,
                        1.0f);
            }

            //return true to keep animating
            return true;
        }
    }

    private boolean animationUpdateVelocity(float[] viewMatrix) {
        if (mCanceled) {
            // The callback reports an end, not a cancel, and the textures keep their last angle.
            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }
            return false;
        }

        long curTime = SystemClock.uptimeMillis();
        long animationTime = curTime - mStartTime;

        // Example: velocity 0.5 and drag 0.0005 give 100 - 20 = 80 at 200 ms and 250 - 125 = 125
        // at 500 ms, which is the peak at t = |velocity| / (2 * drag).
        float rotation = Math.abs(mVelocity) * animationTime - animationTime * animationTime * mDrag;

        // At 600 ms the value is 300 - 180 = 120, below 125, so the animation ends without setting
        // a new angle. mPeakValue starts at 0, so a first value below 0, as when drag outweighs
        // speed, also ends it.
        if (mPeakValue > rotation) {
            if (Util.VERBOSE)
                Log.v(TAG, "peak reached: " + rotation);

            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }

            return false;
        }

        mPeakValue = rotation;

        // The magnitude came from |velocity|, so this applies velocity's sign to give the turn its
        // direction.
        rotation *= Math.abs(mVelocity) / mVelocity;

        if (Util.VERBOSE)
            Log.v(TAG, "rotation: " + rotation);

        // Ends once start + rotation passes end in the direction from start to end, or at once
        // when start equals end. Example: start 0, end 90, rotation 95 snaps to 90. If velocity's
        // sign points away from end, only the peak check stops the turn.
        if (((mStart < mEnd && mStart + rotation > mEnd) ||
                (mStart > mEnd && mStart + rotation < mEnd)) || mStart == mEnd) {

            if (Util.VERBOSE)
                Log.v(TAG, "End reached, setting rotation: " + mEnd);

            for (Texture texture : getTextures()) {
                texture.setPreRotation(mEnd,
                        0f,
                        0f,
                        -1.0f);
            }

            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }

            return false;
        } else {
            for (Texture texture : getTextures()) {
                texture.setPreRotation(mStart + rotation,
                        0f,
                        0f,
                        -1.0f);
            }
        }

        // The end angle was not reached, so the next frame continues.
        return true;
    }
}
