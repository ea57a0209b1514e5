/*
 * Drives a uniform X/Y post scale on a set of textures, moving from a start factor to an end
 * factor over a fixed duration with one step per animationUpdate call. startAnimation must run
 * first: it records the uptime start, stores the textures and clears the repeat counter, reverse
 * flag and cancel flag. Each update turns elapsed time into a fraction of the duration, starts a
 * new leg when that fraction passes 1, and writes the interpolated factor to every texture, always
 * with a Z scale of 1. A finished or canceled run sets the textures to a final factor and calls
 * the callback's end hook.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * This class implements scale animation using the post scale of the
 * textures.
 */
public class ScaleAnimation extends Animation<Texture> {
    private static final String TAG = ScaleAnimation.class.getSimpleName();

    private final RepeatMode mRepeatMode;
    private final int mRepeatCount;
    private final long mDuration;
    private final float mStart;
    private final float mEnd;
    /**
     * Precomputed span of end minus start, so a start of 0.5 and an end of 1.5 give 1.0, and
     * halfway through a forward leg the scale is 1.0.
     */
    private final float    mDelta;

    private long mStartTime;
    /**
     * Counts the legs finished since startAnimation; together with mRepeatCount it decides when
     * the run stops.
     */
    private int  mCurrentCount;
    /**
     * True while a REVERSE leg runs back from the end factor toward the start factor.
     */
    private boolean mReverseUpdate;

    public ScaleAnimation (AnimationCallback callback, long duration,
            float start, float end, RepeatMode repeatMode, int repeatCount) {
        super(callback);
        mRepeatMode = repeatMode;
        mRepeatCount = repeatCount;
        mDuration = duration;
        mStart = start;
        mEnd = end;
        mDelta = mEnd - mStart;
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public boolean animationUpdate(final float[] viewMatrix) {
        boolean updated;

        // A cancel sets the end factor even if a reverse leg was running, then reports the end and
        // returns false so the caller stops updating.
        if (mCanceled) {
            // No more animation so set the scale to target end scale and quit
            for (final Texture texture : getTextures()) {
                texture.setPostScale(mEnd, mEnd, 1.0f);
            }
            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }
            updated = false;
        } else {
            final long curTime = SystemClock.uptimeMillis();
            final long timeDiff = curTime - mStartTime;
            // Elapsed uptime over duration: with a 200 ms duration, 150 ms elapsed gives 0.75.
            float fraction = (float) timeDiff / (float) mDuration;
            if (Util.VERBOSE) {
                Log.v(TAG, "fraction update: " + fraction);
            }

            if (!mReverseUpdate) {
                // A leg ends only when the fraction is strictly above 1, so a frame landing
                // exactly on 1 still draws the full leg value.
                if (fraction > 1.0f) {
                    mCurrentCount++;
                    // A repeat count of -1 repeats forever
                    if ((mCurrentCount > mRepeatCount) && (mRepeatCount != INFINITE)) {
                        for (final Texture texture : getTextures()) {
                            texture.setPostScale(mEnd, mEnd, 1.0f);
                        }

                        if (mAnimationCallback != null) {
                            mAnimationCallback.onAnimationEnd(this);
                        }
                        return false;
                    }
                    // The next leg starts at this frame with fraction 0, so any time past the end
                    // of the previous leg is dropped.
                    mStartTime = curTime;
                    fraction = 0.0f;
                    switch (mRepeatMode) {
                        case RESTART:
                            // Set the scale of each texture to the end value
                            // before interpolating again from the start value
                            for (final Texture texture : getTextures()) {
                                // The end factor set here is replaced in this same call by the
                                // fraction 0 value below, so the frame shows the start factor.
                                texture.setPostScale(mEnd, mEnd, 1.0f);
                            }
                            break;

                        case REVERSE:
                            // The next leg runs from the end factor back to the start factor.
                            mReverseUpdate = true;
                            break;
                    }
                }
            } else {
                if (fraction > 1.0f) {
                    mCurrentCount++;
                    if ((mCurrentCount > mRepeatCount) && (mRepeatCount != INFINITE)) {
                        for (final Texture texture : getTextures()) {
                            // A run that stops during a reverse leg leaves the textures at the
                            // start factor, because that leg was heading there.
                            texture.setPostScale(mStart, mStart, 1.0f);
                        }

                        if (mAnimationCallback != null) {
                            mAnimationCallback.onAnimationEnd(this);
                        }

                        return false;
                    }
                    mStartTime = curTime;
                    fraction = 0.0f;
                    switch (mRepeatMode) {
                        case RESTART:
                            // nothing to do here
                            break;

                        case REVERSE:
                            mReverseUpdate = false;
                            break;
                    }
                }
            }

            // Subtract here cause we are interpolating inversely here
            final float value = (mReverseUpdate ? mEnd - (mDelta * mInterpolator.getInterpolation(fraction)) :
                mStart + (mDelta * mInterpolator.getInterpolation(fraction)));

            if (Util.VERBOSE) {
                Log.v(TAG, "opacity: " + value);
            }
            // In reverse the value falls from the end factor: with start 0.5, end 1.5 and fraction
            // 0.25, it is 1.5 − 1.0 × 0.25 = 1.25.
            for (final Texture texture : getTextures()) {
                texture.setPostScale(value, value, 1.0f);
            }
            updated = true;
        }

        return updated;
    }

    @Override
    public void startAnimation(Texture[] textures, int orientation) {
        if (Util.VERBOSE) {
            Log.v(TAG, "startAnimation");
        }

        // The same object can be started again; clearing the counter and the flags keeps an
        // earlier reversed or canceled run from affecting the new one.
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
        // Wraps the texture in a one-element array; neither overload reads orientation.
        startAnimation(new Texture[] {
            texture
        }, orientation);
    }
}
