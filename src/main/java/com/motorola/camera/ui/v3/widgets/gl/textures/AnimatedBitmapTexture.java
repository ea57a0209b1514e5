package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.BatchDraw;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Animation is done switching between multiple Bitmap or Resources Textures
 * (playing one and making the not current textures invisible)
 * 
 * Animated textures can be set into two repeat modes:<br>
 * -RESTART: will keep repeating from the beginning with the right order<br>
 * -REVERSE: will play the animation backwards, from the end
 */
public class AnimatedBitmapTexture extends Texture
{
    /**
     * Repeat mode of the animated textures
     */
    public enum RepeatMode
    {
        /**
         * Will cause the animation to repeat playing the frames in reverse
         */
        REVERSE,
        /**
         * Will cause the animation to repeat by starting from the beginning
         */
        RESTART
    }

    /**
     * Used to repeat indefinitely
     */
    public static final int INFINITE = -1;

    /**
     * Logging tag
     */
    private static final String TAG = AnimatedBitmapTexture.class.getSimpleName();

    /**
     * Group of Bitmap Textures currently loaded (Coming from
     * {@link #setup(Bitmap[], long[], RepeatMode, int)})
     */
    private BitmapTexture[] mBitmaps;
    /**
     * Frames built from resource ids. After any setup, only one of mResources and mBitmaps is
     * non-null, because stageUnloadTextures clears both before the new group is assigned.
     */
    private ResourceTexture[] mResources;

    /**
     * Group of optional Bitmap textures to unload just before we render these
     * drawables
     */
    private ResourceTexture[] mResourceUnloads;
    /**
     * Previous frame groups moved here by stageUnloadTextures. onPreDraw unloads and deletes them
     * and then clears the field.
     */
    private BitmapTexture[] mBitmapUnloads;

    /**
     * Duration in milliseconds for each frame in the animation
     */
    private long[] mDurationPerFrame;

    /**
     * Repeat mode of the animation, {@link #setup(int[], long[], RepeatMode, int)}
     */
    private RepeatMode mRepeatMode;

    /**
     * Number of time to repeat the animation
     */
    private int mRepeatCount;

    /**
     * Set to true after the animation has started and before it ends
     */
    private boolean mAnimating;

    /**
     * Index of the texture currently active
     */
    private int mCurrentTextureIdx;

    /**
     * Start time of the animation to be used to calculate the time elapsed and
     * update the current visible texture
     */
    private long mStartTime;

    /**
     * Set to true after the {@link #setup(Bitmap[], long[], RepeatMode, int)}
     * has been called and signals that the textures need to be loaded into
     * GLES. After the load, this flag is set to false again.
     */
    private boolean mLoadRequired;

    /**
     * Current repeat of the animation
     */
    private int mCurrentCount;

    /**
     * Flag to signal if the animation should be played backwards
     */
    private boolean mReverseUpdate;

    /**
     * Batch drawing group of textures reset when
     * {@link #setup(Bitmap[], long[], RepeatMode, int)} is called. It is used
     * to queue the draws of these textures, since only the visibility of each
     * one changes
     */
    private BatchDraw mBatchDraw = new BatchDraw();

    /**
     * Provides an interface to get notified about: <br>
     * Callbacks: <br>
     * -{@link AnimationCallback#onAnimationEnd()}<br>
     * -{@link AnimationCallback#onAnimationRepeat()}<br>
     */
    private AnimationCallback mCallback;

    /**
     * Creates an empty animated texture. Good for update existing textures in
     * future.
     */
    public AnimatedBitmapTexture(iRenderer renderer)
    {
        super(renderer);
    }

    /**
     * Constructor that creates the textures, but only loads them to GLES when
     * the {@link #loadTexture()} is called
     * 
     * @param resources An array of references to the bitmaps to be animated
     * @param durationPerFrame Duration in milliseconds for the each frame on
     *            screen
     * @param mode Defines how the animation should repeat after ending
     * @param repeatCount Indicates the number of times the animation should be
     *            repeated. If the repeat count is {@link #INFINITE}, the
     *            animation will be repeated indefinitely
     */
    public AnimatedBitmapTexture(iRenderer renderer, int[] resources, long durationPerFrame, RepeatMode mode,
            int repeatCount)
    {
        super(renderer);
        // Every frame gets the same duration, e.g. 3 resources at 100 ms give {100, 100, 100}.
        long[] da = new long[resources.length];
        for (int i = 0; i < resources.length; i++)
        {
            da[i] = (durationPerFrame);
        }
        setup(resources, da, mode, repeatCount);
    }

    /**
     * Constructor that creates the textures, but only loads them to GLES when
     * the {@link #loadTexture()} is called
     * 
     * @param resources An array of references to the bitmaps to be animated
     * @param durationPerFrame An array of durations for each of the bitmaps in
     *            the res parameter
     * @param mode Defines how the animation should repeat after ending
     * @param repeatCount Indicates the number of times the animation should be
     *            repeated. If the repeat count is {@link #INFINITE}, the
     *            animation will be repeated indefinitely
     */
    public AnimatedBitmapTexture(iRenderer renderer, int[] resources, long[] durationPerFrame, RepeatMode mode,
            int repeatCount)
    {
        super(renderer);
        setup(resources, durationPerFrame, mode, repeatCount);
    }

    /**
     * Constructor that creates the textures, but only loads them to GLES when
     * the {@link #loadTexture()} is called
     * 
     * @param bitmaps An array of bitmaps to be animated
     * @param durationPerFrame Duration in milliseconds for the each frame on
     *            screen
     * @param mode Defines how the animation should repeat after ending
     * @param repeatCount Indicates the number of times the animation should be
     *            repeated. If the repeat count is {@link #INFINITE}, the
     *            animation will be repeated indefinitely
     */
    public AnimatedBitmapTexture(iRenderer renderer, Bitmap[] bitmaps, long durationPerFrame, RepeatMode mode,
            int repeatCount)
    {
        super(renderer);
        // Every frame gets the same duration, e.g. 4 bitmaps at 50 ms give {50, 50, 50, 50}.
        long[] da = new long[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++)
        {
            da[i] = (durationPerFrame);
        }
        setup(bitmaps, da, mode, repeatCount);
    }

    /**
     * Constructor that creates the textures, but only loads them to GLES when
     * the {@link #loadTexture()} is called
     * 
     * @param bitmaps An array of bitmaps to be animated
     * @param durationPerFrame An array of durations for each of the bitmaps in
     *            the res parameter
     * @param mode Defines how the animation should repeat after ending
     * @param repeatCount Indicates the number of times the animation should be
     *            repeated. If the repeat count is {@link #INFINITE}, the
     *            animation will be repeated indefinitely
     */
    public AnimatedBitmapTexture(iRenderer renderer, Bitmap[] bitmaps, long[] durationPerFrame, RepeatMode mode,
            int repeatCount)
    {
        super(renderer);
        setup(bitmaps, durationPerFrame, mode, repeatCount);
    }

    /**
     * Loading is deferred: onPreDraw loads the frames while mLoadRequired is set.
     */
    @Override
    public synchronized void loadTexture()
    {
        // Nothing to do, textures are loaded at onPreDraw()
    }

    /**
     * Releases the current and the staged groups and empties the batch list. Frames must be set up
     * again before anything is drawn.
     */
    @Override
    public synchronized void unloadTexture()
    {
        if (mBitmaps != null)
        {
            for (BitmapTexture t : mBitmaps)
            {
                t.unloadTexture();
            }
            mBitmaps = null;
        }

        if (mResources != null)
        {
            for (ResourceTexture t : mResources)
            {
                t.unloadTexture();
            }
            mResources = null;
        }

        if (mResourceUnloads != null)
        {
            for (Texture t : mResourceUnloads)
            {
                t.unloadTexture();
            }
            mResourceUnloads = null;
        }

        if (mBitmapUnloads != null)
        {
            for (Texture t : mBitmapUnloads)
            {
                t.unloadTexture();
            }
            mBitmapUnloads = null;
        }

        mBatchDraw.clearDrawList();
    }

    /**
     * Order matters: staged groups are released first, then the new group is loaded, then the
     * visible frame is chosen. Skipping the release step would keep the old textures alive.
     */
    @Override
    public synchronized void onPreDraw(float[] viewMatrix, float[] projMatrix)
    {
        // Process any Textures to unload
        if (mResourceUnloads != null)
        {
            for (ResourceTexture t : mResourceUnloads)
            {
                t.unloadTexture();
                t.deleteTexture();
            }
            mResourceUnloads = null;
        }
        if (mBitmapUnloads != null)
        {
            for (BitmapTexture t : mBitmapUnloads)
            {
                t.unloadTexture();
                t.deleteTexture();
            }
            mBitmapUnloads = null;
        }

        // Only load if animation group has been setup
        if (mLoadRequired)
        {
            if (mResources != null)
            {
                for (ResourceTexture t : mResources)
                {
                    t.loadTexture();
                }
            }
            if (mBitmaps != null)
            {
                for (BitmapTexture t : mBitmaps)
                {
                    t.loadTexture();
                }
            }

            // Cleared only after both groups are loaded. onDraw draws nothing while this flag is
            // set.
            mLoadRequired = false;
        }

        // Update which texture is visible for the current animation frame
        if (mAnimating && (mResources != null || mBitmaps != null))
        {
            updateCurrentFrame();
        }
    }

    @Override
    protected synchronized void onDraw(float[] viewMatrix, float[] projMatrix)
    {
        // Process the draw only if there are not textures to load
        if (!mLoadRequired)
        {
            // The model-view product goes to the batch; projection is applied separately by
            // batchDraw.
            Matrix.setIdentityM(mMvpMatrix, 0);
            Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
            mBatchDraw.batchDraw(mMvpMatrix, projMatrix);
        }
    }

    @Override
    public PointF getLayoutSize()
    {
        // Size comes from the first frame only; an empty group, or no group, reports
        // 0x0.
        if (mResources != null && mResources.length > 0)
            return mResources[0].getLayoutSize();
        else if (mBitmaps != null && mBitmaps.length > 0)
            return mBitmaps[0].getLayoutSize();
        else
            return new PointF(0f, 0f);
    }

    /**
     * Sets up the animation with the correct parameters
     * 
     * @param bitmaps An array of bitmaps to be animated
     * @param durationPerFrame Duration in milliseconds for the each frame on
     *            screen
     * @param mode Defines how the animation should repeat after ending
     * @param repeatCount Number of times the animation should be repeated
     */
    public synchronized void setup(Bitmap[] bitmaps, long[] durationPerFrame, RepeatMode mode, int repeatCount)
    {
        // If assertions are disabled, a null array instead throws NullPointerException at
        // bitmaps.length.
        assert bitmaps != null;

        // Must run before mBitmaps is replaced, or the previous group's references are lost and
        // its GL textures are never unloaded.
        stageUnloadTextures();

        List<BatchDrawTexture> bdl = new ArrayList<BatchDrawTexture>();

        // Create the Textures from the given arguments
        mBitmaps = new BitmapTexture[bitmaps.length];
        for (int i = 0; i < mBitmaps.length; i++)
        {
            mBitmaps[i] = new BitmapTexture(mRenderer);
            mBitmaps[i].setBitmap(bitmaps[i]);
            // Frames take the orientation current at setup time.
            mBitmaps[i].setDisplayOrientation(mDisplayOrientation);
        }
        bdl.addAll(Arrays.asList(mBitmaps));
        // Every frame is in the draw list; per-frame visibility decides which one actually shows.
        mBatchDraw.setDrawList(bdl);

        // Set the key parametrs for this animation
        mDurationPerFrame = durationPerFrame;
        mRepeatMode = mode;
        mRepeatCount = repeatCount;

        // Blocks onDraw until onPreDraw has loaded the new frames.
        mLoadRequired = true;

        if (Util.VERBOSE)
        {
            Log.v(TAG, "setup -> " + toString());
        }
    }

    /**
     * Sets up the animation with the correct parameters
     * 
     * @param res An array of references to the bitmaps to be animated
     * @param durationPerFrame Duration in milliseconds for the each frame on
     *            screen
     * @param mode Defines how the animation should repeat after ending
     * @param repeatCount Number of times the animation should be repeated
     */
    public synchronized void setup(int[] res, long[] durationPerFrame, RepeatMode mode, int repeatCount)
    {
        assert res != null;

        // Same staging as the Bitmap overload; it also clears mBitmaps, so only the resource group
        // stays active.
        stageUnloadTextures();

        List<BatchDrawTexture> bdl = new ArrayList<BatchDrawTexture>();

        // Create the Textures from the given arguments
        mResources = new ResourceTexture[res.length];
        for (int i = 0; i < mResources.length; i++)
        {
            mResources[i] = new ResourceTexture(mRenderer, res[i]);
            mResources[i].setDisplayOrientation(mDisplayOrientation);
        }
        bdl.addAll(Arrays.asList(mResources));
        mBatchDraw.setDrawList(bdl);

        // Set the key parametrs for this animation
        mDurationPerFrame = durationPerFrame;
        mRepeatMode = mode;
        mRepeatCount = repeatCount;

        mLoadRequired = true;

        if (Util.VERBOSE)
        {
            Log.v(TAG, "setup -> " + toString());
        }
    }

    /**
     * Starts animation
     */
    public synchronized void startAnimation()
    {
        // Restarts from the first frame, playing forward, with no completed cycles.
        mCurrentCount = 0;
        mReverseUpdate = false;
        mAnimating = true;
        mCurrentTextureIdx = 0;

        // Only record the start time while the texture is visible
        mStartTime = mVisible ? SystemClock.uptimeMillis() : 0;
    }

    /**
     * Set a callback called in some of the lifecycle phases of the animation
     */
    public synchronized void setAnimationCallback(AnimationCallback callback)
    {
        mCallback = callback;
    }

    /**
     * Takes effect at the next wrap; a pass already running keeps its direction.
     */
    public synchronized void setRepeatMode(RepeatMode mode)
    {
        mRepeatMode = mode;
    }

    /**
     * Compared against completed cycles at each wrap, so it also affects an animation already
     * running.
     */
    public synchronized void setRepeatCount(int count)
    {
        mRepeatCount = count;
    }

    /**
     * Sets the Resources and Bitmaps to be unloaded after the next render, so
     * we can guarantee the rendering of the Texture one more time before we
     * unload it
     */
    private void stageUnloadTextures()
    {
        if (mResources != null)
        {
            mResourceUnloads = mResourceUnloads == null ? mResources : concat(mResourceUnloads, mResources);
            mResources = null;
        }

        if (mBitmaps != null)
        {
            mBitmapUnloads = mBitmapUnloads == null ? mBitmaps : concat(mBitmapUnloads, mBitmaps);
            mBitmaps = null;
        }
    }

    private static <T> T[] concat(T[] a, T[] b)
    {
        T[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Responsible for updating the current frame (Texture) being displayed and
     * also the the other textures that currently are not the current one
     */
    private void updateCurrentFrame()
    {
        // Get a reference to all available textures, we will select the active
        // one depending on the criteria below
        Texture[] textures;
        // Resources win if both were set, but setup leaves only one group non-null.
        if (mResources != null)
        {
            textures = mResources;
        }
        else
        {
            textures = mBitmaps;
        }

        long currentTime = SystemClock.uptimeMillis();
        // Elapsed time counts from the start of the current cycle; mStartTime is reset at each
        // wrap.
        long elapsedTime = currentTime - mStartTime;
        long end = 0;
        if (!mReverseUpdate)
        {
            // end is the cumulative time through the current frame. With durations {100, 200,
            // 100}: frame 0 lasts until 100 ms, frame 1 until 300 ms, frame 2 until 400 ms.
            for (int i = 0; i <= mCurrentTextureIdx; i++)
                end += mDurationPerFrame[i];

            // Check if the duration of the current frame has passed
            if (elapsedTime > end)
            {
                // Advances at most one frame per call, so after a long gap between draws the
                // frames catch up over several calls.
                mCurrentTextureIdx++;
            }

            if (mCurrentTextureIdx >= textures.length)
            {
                // mCurrentCount counts completed cycles. A repeat count of 2 plays 3 cycles in
                // total, and 0 plays once.
                mCurrentCount++;
                // Check if this animation has ended
                if (mCurrentCount <= mRepeatCount || mRepeatCount == INFINITE)
                {
                    if (mCallback != null)
                    {
                        mCallback.onAnimationRepeat();
                    }

                    // Update start time and the starting texture index before
                    // we play the next cycle
                    mStartTime = currentTime;
                    // REVERSE replays from the last frame, with durations summed from the end.
                    switch (mRepeatMode)
                    {
                        case RESTART:
                            mCurrentTextureIdx = 0;
                            break;
                        case REVERSE:
                            mReverseUpdate = true;
                            mCurrentTextureIdx = textures.length - 1;
                            break;
                    }
                }
                else
                {
                    // Holds the last frame visible after a forward finish.
                    mAnimating = false;
                    // Hold the animation on the last texture
                    mCurrentTextureIdx = textures.length - 1;

                    if (mCallback != null)
                    {
                        mCallback.onAnimationEnd();
                    }
                }
            }

        }
        else
        {
            // Sum the durations from the last frame down to the current one
            for (int i = mDurationPerFrame.length - 1; i >= mCurrentTextureIdx && i >= 0; i--)
                end += mDurationPerFrame[i];

            if (elapsedTime > end)
            {
                mCurrentTextureIdx--;
            }

            // A reverse pass finishes when the index goes below 0.
            if (mCurrentTextureIdx < 0)
            {
                mCurrentCount++;
                // Check if this animation has ended
                if (mCurrentCount <= mRepeatCount || mRepeatCount == INFINITE)
                {
                    if (mCallback != null)
                    {
                        mCallback.onAnimationRepeat();
                    }

                    // Update start time and the starting texture index before
                    // we play the next cycle
                    mStartTime = currentTime;
                    // In REVERSE mode the next cycle runs forward again from frame 0.
                    switch (mRepeatMode)
                    {
                        case RESTART:
                        case REVERSE:
                            mReverseUpdate = false;
                            mCurrentTextureIdx = 0;
                            break;
                    }
                }
                else
                {
                    // Holds the first frame, which is the last one shown in a reverse pass.
                    mAnimating = false;
                    // Hold the rendering on the 1st texture if reversed
                    mCurrentTextureIdx = 0;

                    if (mCallback != null)
                    {
                        mCallback.onAnimationEnd();
                    }
                }
            }
        }

        // Testing visibility is not best option here, instead we should only
        // switch the visibility on the actual visible position
        for (int i = 0; i < textures.length; i++)
        {
            // Exactly one frame is visible while the index is in range.
            textures[i].setVisibility((i == mCurrentTextureIdx));
        }

        if (Util.VERBOSE)
        {
            Log.v(TAG, "updateCurrentFrame -> " + toString());
        }
    }

    /**
     * Reports array sizes only, not contents.
     */
    @Override
    public String toString()
    {
        return new StringBuilder().append("resources:")
                .append(mResources != null ? mResources.length : "0")
                .append(" bitmaps:")
                .append(mBitmaps != null ? mBitmaps.length : "0")
                .append(" durations:")
                .append(mDurationPerFrame != null ? mDurationPerFrame.length : "0")
                .append(" unloadRes:")
                .append(mResourceUnloads != null ? mResourceUnloads.length : "0")
                .append(" unloadBmps:")
                .append(mBitmapUnloads != null ? mBitmapUnloads.length : "0")
                .append(" repeateMode:")
                .append(mRepeatMode)
                .append(" repeatCount:")
                .append(mRepeatCount)
                .append(" animating:")
                .append(mAnimating)
                .append(" currentIdx:")
                .append(mCurrentTextureIdx)
                .toString();
    }

    /**
     * Callback that provides notifications for the two main phases of the
     * animation, repeat and end
     */
    public interface AnimationCallback
    {
        /**
         * Called when the enimation has ended
         */
        void onAnimationEnd();

        /**
         * Called when the animation has repeated
         */
        void onAnimationRepeat();
    }
}
