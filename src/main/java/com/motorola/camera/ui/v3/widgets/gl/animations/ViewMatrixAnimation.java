package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.CameraPreview;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class ViewMatrixAnimation extends Animation<Texture> {
    private static final String TAG = ViewMatrixAnimation.class.getSimpleName();

    private final RepeatMode mRepeatMode;
    private final int mRepeatCount;
    private final long mDuration;
    private final Vector3F mStart;
    private final Vector3F mEnd;
    private final Vector3F mDirection;

    private long mStartTime;
    private int mCurrentCount;
    private boolean mReverseUpdate;
    
    private final float mDistance;
    private final float mVelocity;
    private Type mType;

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
    public ViewMatrixAnimation(AnimationCallback callback,
            long duration, Vector3F start, Vector3F end,
            RepeatMode repeatMode, int repeatCount) {
        super(callback);
        mDuration = duration;
        mStart = start;
        mEnd = end;

        mDistance = mStart.distance(mEnd);
        mVelocity = 0.0f;

        mDirection = new Vector3F(mEnd);
        mDirection.subtract(mStart);
        mDirection.normalize();

        mType = Type.DURATION;
        mRepeatMode = repeatMode;
        mRepeatCount = repeatCount;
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
    public ViewMatrixAnimation(AnimationCallback callback,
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
        mDuration = 0;
        mRepeatMode = RepeatMode.RESTART;
        mRepeatCount = 0;

        if (Util.VERBOSE) {
            Log.v(TAG, "mStart: " + mStart + ", mEnd: " + mEnd + ", mDirection: " + mDirection);
            Log.v(TAG, "Distance: " + mDistance + ", mVelocity: " + mVelocity);
        }
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public boolean animationUpdate(final float[] viewMatrix) {
        switch (mType) {
            case DURATION: {
                return animationUpdateDuration(viewMatrix);
            }

            case VELOCITY: {
                return animationUpdateVelocity(viewMatrix);
            }
        }
        return false;
    }

    /**
     * Animation update executed in this class when an animation planned
     * based on duration is played.
     *
     * @param viewMatrix Matrix
     * @return If animation is updated.
     */
    private boolean animationUpdateDuration(final float[] viewMatrix) {
        boolean updated;

        if (mCanceled) {
            // No more animation so notify the end and quit
            if (mAnimationCallback != null) {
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
                            mReverseUpdate = true;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (fraction > 1.0f) {
                    mCurrentCount++;
                    if ((mCurrentCount > mRepeatCount) && (mRepeatCount != INFINITE)) {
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
                }
            }

            final float value = mDistance * mInterpolator.getInterpolation(
                    mReverseUpdate ? 1.0f - fraction : fraction);
            final Vector3F dir = new Vector3F(mDirection);
            dir.multiply(value);
            final Vector3F pos = new Vector3F(mStart);
            pos.add(dir);

            float[] vMatrix = CameraPreview.getViewMatrixOrigin();
            Texture.translate(vMatrix, pos.x, pos.y, pos.z);
            System.arraycopy(vMatrix, 0, viewMatrix, 0, vMatrix.length);
            updated = true;
        }

        return updated;
    }

    /**
     * Animation update executed in this class when an animation planned
     * based on velocity is played.
     *
     * @param viewMatrix Matrix
     * @return If animation is updated.
     */
    private boolean animationUpdateVelocity(final float[] viewMatrix) {
        boolean running = false;
        if (mCanceled) {
            // No more animation so notify the end and quit
            if (mAnimationCallback != null) {
                mAnimationCallback.onAnimationEnd(this);
            }
        } else {
            final long curTime = SystemClock.uptimeMillis();
            final long timeDiff = curTime - mStartTime;

            running = true;
            // Position = start + direction * velocity * elapsed time,
            // clamped to the end position once the distance is covered.
            Vector3F value = new Vector3F(mStart);
            final Vector3F dir = new Vector3F(mDirection);
            dir.multiply(mVelocity);
            dir.multiply(timeDiff);
            value.add(dir);

            final float distance = mStart.distance(value);
            if (distance >= mDistance) {
                value.set(mEnd);
                running = false;
            }

            float[] vMatrix = CameraPreview.getViewMatrixOrigin();
            Texture.translate(vMatrix, value.x, value.y, value.z);
            System.arraycopy(vMatrix, 0, viewMatrix, 0, vMatrix.length);
            if (Util.VERBOSE) {
                Log.v(TAG, "animationUpdate: " + value + ", distance: " + distance
                    + " timeDiff: " + timeDiff);
            }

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
        mCanceled = false;
        if (mAnimationCallback != null) {
            mAnimationCallback.onAnimationStart(this);
        }
    }

    @Override
    public void startAnimation(Texture texture,
            int orientation) {
        startAnimation(new Texture[] {texture}, orientation);
    }
}
