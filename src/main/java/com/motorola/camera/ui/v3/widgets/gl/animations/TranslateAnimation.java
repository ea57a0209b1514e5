/*
 * Moves the post translation of textures along a straight line in one of three setups: a timed run
 * from a start point to an end point, a timed run by an offset from each texture's own translation
 * at start, or a run at fixed velocity from start to end. animationUpdate picks the duration or
 * velocity path according to the type set by the constructor. The duration path tracks legs and
 * repeats and places textures through setPosition. The velocity path moves by velocity times
 * elapsed milliseconds and clamps at the end point. startAnimation must run first: it stamps
 * uptime, stores the textures, clears the counters and flags, and in offset mode records each
 * texture's current translation.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.ArrayList;
import java.util.List;

public class TranslateAnimation extends Animation<Texture> {
    private static final String TAG = TranslateAnimation.class.getSimpleName();

    private final RepeatMode mRepeatMode;
    private final int mRepeatCount;
    private final long mDuration;
    private final Vector3F mStart;
    private final Vector3F mEnd;
    /**
     * Unit vector from start toward end, or along the offset; positions are built as a base point
     * plus this direction × distance × the interpolated fraction.
     */
    private final Vector3F mDirection;
    /**
     * Set only by the offset constructor; textures are then placed relative to their recorded
     * origins, and mEnd is null.
     */
    private final boolean mUpdateAsOffset;

    private long mStartTime;
    private int mCurrentCount;
    private boolean mReverseUpdate;
    
    private final float mDistance;
    /**
     * Units per millisecond, since it is multiplied by elapsed ms; it is 0 in both duration
     * setups.
     */
    private final float mVelocity;
    private Type mType;

    /**
     * Matches mTextures by index and is filled in startAnimation only in offset mode.
     */
    private List<Vector3F> mStartOrigins = new ArrayList<Vector3F>();

    /**
     * Setup translate animation using time duration as the section estimation
     * type.
     * 
     * @param callback Animation callback
     * @param duration Duration of the animation
     * @param start Start position
     * @param end End position
     * @param repeatMode Repeat as restart or playback
     * @param repeatCount Specifies how many times the animation should be
     *        repeated
     */
    public TranslateAnimation(AnimationCallback callback,
            long duration, Vector3F start, Vector3F end,
            RepeatMode repeatMode, int repeatCount) {
        super(callback);
        mDuration = duration;
        mStart = start;
        mEnd = end;

        // A start of (0,0,0) and an end of (3,4,0) give a distance of 5 and a direction of
        // (0.6,0.8,0).
        mDistance = mStart.distance(mEnd);
        mVelocity = 0.0f;

        mDirection = new Vector3F(mEnd);
        mDirection.subtract(mStart);
        mDirection.normalize();

        mType = Type.DURATION;
        mRepeatMode = repeatMode;
        mRepeatCount = repeatCount;
        mUpdateAsOffset = false;
        setInterpolator(new LinearInterpolator());
    }

    public TranslateAnimation(AnimationCallback callback,
            long duration, Vector3F offset, RepeatMode repeatMode, int repeatCount) {
        super(callback);
        mDuration = duration;
        mStart = new Vector3F();
        // The end is null here; setPosition does not read it in offset mode, and this setup never
        // takes the velocity path.
        mEnd = null;

        //offset is same as distance here
        mDistance = offset.length();
        mVelocity = 0.0f;

        mDirection = new Vector3F(offset);
        mDirection.normalize();

        mType = Type.DURATION;
        mRepeatMode = repeatMode;
        mRepeatCount = repeatCount;
        mUpdateAsOffset = true;
        setInterpolator(new LinearInterpolator());
    }

    /**
     * Setup translate animation using velocity as the section estimation type.
     * 
     * @param callback Animation callback
     * @param velocity Velocity of the animation
     * @param start Start position
     * @param end End position
     */
    public TranslateAnimation(AnimationCallback callback,
            float velocity, Vector3F start, Vector3F end) {
        super(callback);
        mVelocity = velocity;
        mStart = start;
        mEnd = end;

        mDistance = mStart.distance(mEnd);

        mDirection = new Vector3F(mEnd);
        mDirection.subtract(mStart);
        mDirection.normalize();

        mType = Type.VELOCITY;
        // The velocity path uses neither the duration nor repeats, so these fields get fixed
        // values.
        mDuration = 0;
        mRepeatMode = RepeatMode.RESTART;
        mRepeatCount = 0;
        mUpdateAsOffset = false;

        if (Util.VERBOSE) {
            Log.v(TAG, "mStart: " + mStart + ", mEnd: " + mEnd + ", mDirection: " + mDirection);
            Log.v(TAG, "Distance: " + mDistance);
        }
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public boolean animationUpdate(final float[] viewMatrix) {
        // Every constructor sets DURATION or VELOCITY, so the fallback return is not reached.
        switch (mType) {
            case DURATION:
                return animationUpdateDuration(viewMatrix);
            case VELOCITY:
                return animationUpdateVelocity(viewMatrix);
            default:
                /* Never */
        }
        return false;
    }

    /**
     * Animation update executed in this class when an animation planned
     * based on duration is played.
     *
     * @param viewMatrix Matrix
     */
    private boolean animationUpdateDuration(final float[] viewMatrix) {
        boolean updated;

        // A cancel reports both cancel and end and leaves the textures where the last frame put
        // them.
        if (mCanceled) {
            // No more animation so notify the cancel and end and quit
            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationCancel(this);
                mAnimationCallback.onAnimationEnd(this);
            }
            updated = false;
        } else {
            final long curTime = SystemClock.uptimeMillis();
            final long timeDiff = curTime - mStartTime;
            float fraction = (float) timeDiff / (float) mDuration;
            if (Util.VERBOSE) {
                Log.v(TAG, "fraction update: " + fraction);
            }

            if (!mReverseUpdate) {
                if (fraction > 1.0f) {
                    mCurrentCount++;
                    // A repeat count of -1 repeats forever
                    if ((mCurrentCount > mRepeatCount) && (mRepeatCount != INFINITE)) {
                        // At fraction 1, a forward leg puts the textures at the end of their path.
                        setPosition(1.0f);
                        if (mAnimationCallback != null) {
                            mAnimationCallback.onAnimationEnd(this);
                        }
                        return false;
                    }
                    // The next leg starts at this frame, and any time past the end of the previous
                    // leg is dropped.
                    mStartTime = curTime;
                    fraction = 0.0f;
                    switch (mRepeatMode) {
                        case RESTART:
                            break;

                        case REVERSE:
                            mReverseUpdate = true;
                            break;
                        default:
                            break;
                    }
                    // Fires at every leg boundary that does not end the run, after the direction
                    // flag for the next leg is set.
                    if (mAnimationCallback != null) {
                        mAnimationCallback.onAnimationRepeat(this);
                    }
                }
            } else {
                if (fraction > 1.0f) {
                    mCurrentCount++;
                    if ((mCurrentCount > mRepeatCount) && (mRepeatCount != INFINITE)) {
                        // With fixed end points, a reverse leg at fraction 1 lands on the start
                        // point, because setPosition uses the end as the base and negates the
                        // offset.
                        setPosition(1.0f);
                        if (mAnimationCallback != null) {
                            mAnimationCallback.onAnimationEnd(this);
                        }
                        return false;
                    }
                    mStartTime = curTime;
                    fraction = 0.0f;
                    switch (mRepeatMode) {
                        case RESTART:
                            break;

                        case REVERSE:
                            mReverseUpdate = false;
                            break;
                        default:
                            break;
                    }
                    if (mAnimationCallback != null) {
                        mAnimationCallback.onAnimationRepeat(this);
                    }
                }
            }

            setPosition(fraction);
            updated = true;
        }

        return updated;
    }

    /**
     * Places the textures at the given fraction of the current leg. In reverse mode the
     * translation direction is reversed.
     */
    private void setPosition(float fraction) {
        // Reverse trace with start (0,0,0), end (3,4,0) and fraction 0.5: the offset is
        // (0.6,0.8,0) × (−5 × 0.5) = (−1.5,−2,0), added to the end, which gives (1.5,2,0).
        final Vector3F offset = new Vector3F(mDirection);
        offset.multiply((mReverseUpdate ? -1 : 1) * mDistance * mInterpolator.getInterpolation(fraction));
        // pos is used only with fixed end points; in offset mode each texture gets its own origin
        // plus the offset.
        final Vector3F pos = new Vector3F(mReverseUpdate && !mUpdateAsOffset ? mEnd : mStart);
        pos.add(offset);
        for (int i = 0; i < mTextures.size(); i++) {
            if (mUpdateAsOffset) {
                final Vector3F origin = new Vector3F(mStartOrigins.get(i));
                origin.add(offset);
                mTextures.get(i).setPostTranslation(origin);
            } else {
                mTextures.get(i).setPostTranslation(pos);
            }
        }
    }

    /**
     * Animation update executed in this class when an animation planned
     * based on velocity is played.
     *
     * @param viewMatrix Matrix
     */
    private boolean animationUpdateVelocity(final float[] viewMatrix) {
        boolean running = false;
        if (mCanceled) {
            // No more animation so set the position to target end position and quit
            for (final Texture texture : getTextures()) {
                texture.setPostTranslation(mEnd);
            }

            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }
        } else {
            // Reports the CameraSwitchAnimation OPENING step ordinal on each running frame, before
            // any position is computed.
            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationStep(this, CameraSwitchAnimation.ANIM_STEP.OPENING.ordinal());
            }
            final long curTime = SystemClock.uptimeMillis();
            final long timeDiff = curTime - mStartTime;

            running = true;
            //traverse all textures that we are supposed to update
            for (final Texture texture : mTextures) {
                // Position = start + direction * velocity * elapsed time,
                // clamped to the end position once the distance is covered.
                Vector3F value = new Vector3F(mStart);
                // With a velocity of 0.01 per ms, 250 ms elapsed and direction (0.6,0.8,0), a
                // texture moves 2.5 units to (1.5,2,0), and a distance of 5 is covered at 500 ms.
                final Vector3F dir = new Vector3F(mDirection);
                dir.multiply(mVelocity);
                dir.multiply(timeDiff);
                value.add(dir);

                final float distance = mStart.distance(value);
                // When a late frame overshoots, the texture is set exactly to the end point
                // instead of past it, and running turns false.
                if (distance >= mDistance) {
                    value.set(mEnd);
                    running = false;
                }

                texture.setPostTranslation(value);
                if (Util.VERBOSE) {
                    Log.v(TAG, "animationUpdate: " + value + ", distance: " + distance
                        + " timeDiff: " + timeDiff);
                }
            }

            // The end callback fires once, after every texture has been placed.
            if (!running && mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }
        }
        return running;
    }

    @Override
    public void startAnimation(Texture[] textures,
            int orientation) {

        if (Util.VERBOSE) {
            Log.v(TAG, "startAnimation");
        }

        mStartTime = SystemClock.uptimeMillis();
        mCurrentCount = 0;
        mReverseUpdate = false;
        setTextures(textures);
        mCanceled = false;

        if (mUpdateAsOffset) {
            // Origins are recorded again on each start, so a new run moves from wherever the
            // textures are at that moment.
            mStartOrigins.clear();
            for (final Texture tex : mTextures) {
                mStartOrigins.add(tex.getPostTranslation());
            }
        }

        if (mAnimationCallback != null) {
            mAnimationCallback.onAnimationStart(this);
        }
    }

    @Override
    public void startAnimation(Texture texture,
            int orientation) {
        // Wraps the texture in a one-element array; orientation is not used.
        startAnimation(new Texture[] {texture}, orientation);
    }
}
