/*
 * Flips textures in two timed phases. CLOSING turns them from 0 to 90 degrees while moving the
 * view back, then OPENING turns them from 270 to 360 degrees while bringing it forward.
 * onAnimationStep reports each phase's end by ordinal. Each phase is timed from its own start
 * time. startAnimation must run before animationUpdate, because it sets the step, the clock and
 * the interpolator.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class CameraSwitchAnimation extends Animation<Texture> {
    private static final String TAG = CameraSwitchAnimation.class.getSimpleName();

    /**
     * Each step holds start and end angles in degrees and a duration in milliseconds; its ordinal
     * (CLOSING 0, OPENING 1) is the step number passed to onAnimationStep.
     */
    public static enum ANIM_STEP {
        CLOSING(0, 90, 150),
        OPENING(270, 360, 150);

        long mDuration;
        private float mStart;
        private float mEnd;
        private float mDelta;

        private ANIM_STEP(float start, float end, long duration) {
            mStart = start;
            mEnd = end;
            mDelta = mEnd - mStart;
            mDuration = duration;
        }
    }

    private long mStartTime;

    private ANIM_STEP mCurrentStep;

    private int mOrientation;

    public CameraSwitchAnimation(AnimationCallback animationCallback) {
        super(animationCallback);
    }

    @Override
    public boolean animationUpdate(float[] viewMatrix) {
        // Cancel reports onAnimationEnd, not onAnimationCancel, and leaves the textures at their
        // last rotation; the callback is used here without a null check, so a non-null one is
        // required.
        if (mCanceled) {
            mAnimationCallback.onAnimationEnd(this);
            return false;
        } else {
            long animationTime = SystemClock.uptimeMillis() - mStartTime;

            // Once elapsed time exceeds the phase duration, the phase ends and this frame draws no
            // overshoot.
            if (animationTime > mCurrentStep.mDuration) {
                //process here OPENING end
                if (ANIM_STEP.OPENING == mCurrentStep) {
                    if (Util.VERBOSE)
                        Log.v(TAG, "OPENING completed");

                    // Clears rotation so the textures are left flat after the flip, not at the
                    // last frame's angle near 360.
                    for (Texture texture : getTextures()) {
                        texture.clearRotation();
                    }

                    mAnimationCallback.onAnimationStep(this, ANIM_STEP.OPENING.ordinal());

                    mAnimationCallback.onAnimationEnd(this);

                    return false;
                }

                //process here CLOSING end
                if (ANIM_STEP.CLOSING == mCurrentStep) {
                    if (Util.VERBOSE)
                        Log.v(TAG, "CLOSING completed");

                    mAnimationCallback.onAnimationStep(this, ANIM_STEP.CLOSING.ordinal());

                    // Restarts the clock so OPENING's fraction runs from 0 to 1 over its own 150
                    // ms; this frame sets no rotation or view matrix.
                    mStartTime = SystemClock.uptimeMillis();

                    mCurrentStep = ANIM_STEP.OPENING;

                    //return true to keep animating currently OPENING animation
                    return true;
                }
            }

            // Example: 75 ms into CLOSING gives fraction 0.5, and with the linear interpolator
            // rotation is 0 + 90 * 0.5 = 45 degrees.
            float fraction = (float) animationTime / (float) mCurrentStep.mDuration;

            if (Util.VERBOSE)
                Log.v(TAG, "fraction update: " + fraction);

            float rotation = mCurrentStep.mStart
                    + (mCurrentStep.mDelta * mInterpolator.getInterpolation(fraction));

            // The axis vector passed is (0, 1, 0) for orientation 0 or 180 and (1, 0, 0) for any
            // other value, so the flip axis follows orientation.
            for (Texture texture : getTextures()) {
                texture.setPreRotation(rotation,
                        mOrientation == 0 || mOrientation == 180 ? 0 : 1,
                        mOrientation == 0 || mOrientation == 180 ? 1 : 0,
                        0f);
            }

            // The view is reset each frame before the translation. CLOSING then moves z from 0 to
            // -2 and OPENING moves it from -2 back to 0, so the phases meet at the same depth.
            setViewMatrixOrigin(viewMatrix);

            if (ANIM_STEP.CLOSING == mCurrentStep) {
                Texture.translate(viewMatrix, 0, 0, (-2.0f * fraction));
            } else {
                Texture.translate(viewMatrix, 0, 0, (-2.0f + (2.0f * fraction)));
            }

            //return true to keep animating
            return true;
        }
    }

    @Override
    public void startAnimation(Texture[] textures, int orientation) {
        if (Util.VERBOSE)
            Log.v(TAG, "startAnimation");

        // The interpolator is replaced here, so one set through setInterpolator before the start
        // is overwritten.
        mStartTime = SystemClock.uptimeMillis();

        mCanceled = false;

        setTextures(textures);

        mOrientation = orientation;

        setInterpolator(new LinearInterpolator());

        mCurrentStep = ANIM_STEP.CLOSING;
    }

    @Override
    public void startAnimation(Texture texture, int orientation) {
        startAnimation(new Texture[] {texture}, orientation);
    }

    /**
     * Eye at (0, 0, 20), looking at the origin, with +y as up.
     */
    private void setViewMatrixOrigin(float[] viewMatrix) {
        Matrix.setLookAtM(viewMatrix,
                0,
                0.0f,
                0.0f,
                20.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                1.0f,
                0.0f);
    }
}
