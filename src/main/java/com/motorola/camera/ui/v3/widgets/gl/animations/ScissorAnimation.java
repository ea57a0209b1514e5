/*
 * Moves a scissor rectangle linearly from a begin rect to an end rect over a duration, and applies
 * it as a GL scissor test around drawing. startAnimation only stamps the animation clock and marks
 * the state running; the textures and orientation it receives are not used. Each animationUpdate
 * rebuilds the cut rect until the elapsed fraction reaches 1, then falls back to the uninitialized
 * state, which isFinished reports as done. Callers wrap their drawing in onPreCut and onPostCut,
 * and both do nothing once the animation is finished.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;
import android.view.animation.AnimationUtils;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Animates a scissor cut rect from a begin rect to an end rect.
 */
public class ScissorAnimation extends Animation<Texture> {
    private static final String TAG = ScissorAnimation.class.getSimpleName();
    
    /**
     * The uninitialized state also means finished, since isFinished and finish both use it.
     */
    public static final int STATE_UNINITIALIZED = 0;
    public static final int STATE_RUNNING = 1;
    
    /**
     * onPreCut reads this while the state is running, so an update must have built it after
     * startAnimation.
     */
    private Rect mCutRect;
    
    private final Rect mBeginRect;
    private final Rect mEndRect;
    /**
     * A float, so dividing the elapsed long milliseconds by it gives a fractional t with no cast.
     */
    private final float mDuration;
    private long mStartTime;
    private int mState = STATE_UNINITIALIZED;
    
    public ScissorAnimation(AnimationCallback callback, final float duration, 
            final Rect beginRect, final Rect endRect) {
        super(callback);
        mDuration = duration;
        mBeginRect = beginRect;
        mEndRect = endRect;
    }

    @Override
    public void startAnimation(Texture[] obj, int orientation) {
        // Uses the same AnimationUtils clock that animationUpdate reads, so the elapsed time is
        // measured on one timebase.
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mState = STATE_RUNNING;
        if(Util.VERBOSE)
        Log.v(TAG, "startAnimation from "+mBeginRect+" to "+mEndRect);
    }

    @Override
    public void startAnimation(Texture obj, int orientation) {
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mState = STATE_RUNNING;
        if(Util.VERBOSE)
        Log.v(TAG, "startAnimation from "+mBeginRect+" to "+mEndRect);
    }
    
    @Override
    public void cancelAnimation() {
        super.cancelAnimation();
        // Resetting the state stops updates and switches off the pre and post cut steps.
        finish();
    }
    
    @Override
    public boolean animationUpdate(float[] viewMatrix) {
        boolean result = false;
        
        if (!isFinished()) {
            //compute a value that goes from 0 to 1 depending on duration
            final long time = AnimationUtils.currentAnimationTimeMillis();
            // 300 ms into a 600 ms run gives t = 0.5.
            float t = (time - mStartTime) / (mDuration);
            
            // Once t reaches 1 the state returns to uninitialized and false is returned; no rect
            // is built for the end position.
            if (t >= 1.0f) {
                //animation is done
                finish(); 
            } else {
                //something left to do compute new mCutRect for animation
                mCutRect = new Rect();
                // Each edge moves linearly and the cast truncates toward zero: a left edge going
                // from 0 to 100 at t = 0.257 gives 25.
                mCutRect.left = mBeginRect.left + (int) ((mEndRect.left - mBeginRect.left) * t);
                mCutRect.top = mBeginRect.top + (int) ((mEndRect.top - mBeginRect.top) * t);
                mCutRect.right = mBeginRect.right + (int) ((mEndRect.right - mBeginRect.right) * t);
                mCutRect.bottom = mBeginRect.bottom + (int) ((mEndRect.bottom - mBeginRect.bottom) * t);
                
                if(Util.VERBOSE)
                Log.v(TAG, "animationUpdate mCurRect: "+mCutRect);
                
                result = true;
            }
        }
        return result;
    }

    public boolean isFinished() {
        return mState == STATE_UNINITIALIZED;
    }
    
    public void finish() {
        mState = STATE_UNINITIALIZED;
    }
    
    /**
     * To call before drawing.
     */
    public void onPreCut() {
        if (!isFinished()) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            // glScissor takes x, y, width and height in window coordinates with the origin at the
            // bottom left, and the rect's top is passed as that y.
            GLES20.glScissor(mCutRect.left, mCutRect.top, mCutRect.width(), mCutRect.height());
        }
    }
    
    /**
     * To call after drawing.
     */
    public void onPostCut() {
        if (!isFinished()) {
            // Matches onPreCut so that drawing after this point is not clipped.
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
    }
}
