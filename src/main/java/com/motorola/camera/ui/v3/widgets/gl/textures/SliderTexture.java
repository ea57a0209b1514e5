/*
 * Draws a horizontal GL slider made of a progress bar, an optional rotated background image, a
 * draggable thumb, a bubble with a value label, and fixed labels at both ends, all drawn with one
 * model-view matrix. Touch events go through onTouch, which offers each event to the thumb, then
 * the background, then the bar. A thumb drag or a bar tap turns the GL x position into a progress
 * fraction, optionally snapped to a level, and setProgress then moves the thumb, bubble and label.
 * Callbacks receive mTextCount, the level number, rather than the fraction. loadTexture loads the
 * children and places the end labels.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.lang.ref.WeakReference;

/*
 * Creates the ProgressTexture horizontal slider with a text and listener
 *
 * @see Texture
 */
public class SliderTexture extends Texture {
    /**
     * Held weakly, so a listener that has been collected is skipped without error; it stays empty
     * until the constructor stores the real callback.
     */
    private WeakReference<SliderCallback> mCallback = new WeakReference<SliderCallback>(null);
    /**
     * Level number shown in the bubble and sent to callbacks. Only getProgressFromPos changes it,
     * and only while mLevels is non-zero, so with no levels it keeps its last value, which starts
     * at 4.
     */
    private int mTextCount = 4;
    /**
     * Number of equal blocks the bar snaps to; 0 means continuous progress.
     */
    private int mLevels = 0;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private static final String TAG = SliderTexture.class.getSimpleName();
    private int BTN_NORMAL_RES = Sprites.BTN_SEEKBAR_THUMB_NORMAL;
    private int BTN_FOCUSED_RES = Sprites.BTN_SEEKBAR_THUMB_FOCUSED;
    private int TEXT_BUBBLE_RES = Sprites.COUNT_SEEKBAR_BUBBLE;

    private static float TEXT_LEFT_MARGIN = 20;
    private int MIN_LEVEL = 1;
    private int MAX_LEVEL = 7;

    public interface SliderCallback {
        public void onSlide(float value, boolean drag);
        public void onSingleTap(float value);
    }

    /**
     * Single taps on the bar go through the same path as taps on the background.
     */
    private ProgressTexture mProgressTex = new ProgressTexture(mRenderer, WHITE, BLACK) {
        @Override
        protected void onSingleTap(PointF loc, long downTime, long eventTime) {
            progressSingleTap(loc);
        }
    };

    private ResourceTexture mProgressBgTex;

    private ResourceTexture mButtonTex;

    private ResourceTexture mBubble;
    private TextTexture mText;

    private TextTexture mFirstText;
    private TextTexture mLastText;

    public SliderTexture(iRenderer renderer, int progressResId, SliderCallback cb) {
        this(renderer, progressResId, ResourceTexture.INVALID_RES, 0, cb);
    }

    /**
     * bgRotation turns the background about the z axis; the shorter constructor passes INVALID_RES
     * and 0.
     */
    public SliderTexture(iRenderer renderer, int icon, int bg, float bgRotation, SliderCallback cb) {
        super(renderer);
        mProgressBgTex = new ResourceTexture(mRenderer, bg) {
            @Override
            protected void onSingleTap(PointF loc, long downTime, long eventTime) {
                progressSingleTap(loc);
            }
        };
        mButtonTex = new ResourceTexture(mRenderer, icon) {
            // mActiveDrag lets the first event after a drag start still report to the callback;
            // mStartDrag keeps the focused image from being set again while the drag lasts.
            boolean mActiveDrag;
            boolean mStartDrag = false;
            @Override
            protected void onDrag(boolean start, PointF startLoc, PointF deltaFromDown,
                    Vector3F glLoc, long downTime, long eventTime) {
                // Trace: a start event moves the thumb, reports onSlide(level, true) and leaves
                // mActiveDrag true. The next non-start event reports onSlide(level, false) and
                // clears it. Later non-start events report nothing until the next start.
                if (start) {
                    if (Util.VERBOSE) Log.v(SliderTexture.TAG, "onDrag loc:" + glLoc);
                    SliderTexture.this.setProgress(getProgressFromPos(glLoc));
                    mActiveDrag = true;
                }
                if (start || mActiveDrag) {
                    SliderCallback cb = mCallback.get();
                    if (cb != null) {
                        cb.onSlide(mTextCount, start);
                    }
                    mActiveDrag = start;
                }
                if (start && !mStartDrag) {
                    mButtonTex.setResource(BTN_FOCUSED_RES);
                    mStartDrag = true;
                } else if (!start){
                    mButtonTex.setResource(BTN_NORMAL_RES);
                    mStartDrag = false;
                }
            }
        };
        mText = new TextTexture(mRenderer, Integer.toString(MIN_LEVEL), 16, WHITE, 0);
        mProgressBgTex.setPreRotation(bgRotation, 0, 0, 1);
        mCallback = new WeakReference<SliderCallback>(cb);
        mFirstText = new TextTexture(mRenderer, Integer.toString(MIN_LEVEL), 16, WHITE, 0);
        mLastText = new TextTexture(mRenderer, Integer.toString(MAX_LEVEL), 16, WHITE, 0);
        mBubble = new ResourceTexture(mRenderer);
     }

    @Override
    public void loadTexture() {
        // The margin is in density-independent units, so scaling by surface density turns it into
        // surface units.
        float margin = mRenderer.getSurfaceDensity() * TEXT_LEFT_MARGIN;
        mProgressTex.loadTexture();
        mProgressTex.setDisplayOrientation(mDisplayOrientation);
        // Starts at the bar's middle. The thumb's post-translation is never set here, so it stays
        // at 0, which is also the middle.
        mProgressTex.setProgress(0.5f);
        mProgressBgTex.loadTexture();
        mProgressBgTex.setDisplayOrientation(mDisplayOrientation);
        mButtonTex.loadTexture();
        mButtonTex.setDisplayOrientation(mDisplayOrientation);
        mButtonTex.setDraggable(true);
        mText.loadTexture();
        mText.setVisibility(false);
        mText.setTypeface(TextTexture.SANS_SERIF_LIGHT);
        mText.setDisplayOrientation(mDisplayOrientation);
        mFirstText.loadTexture();
        // Each end label sits half the bar's layout width plus the margin from centre;
        // setTextLayout repeats this using the scaled width.
        mFirstText.setPostTranslation(-mProgressTex.getLayoutSize().x/ 2f - margin, 0, 0);
        mFirstText.setVisibility(true);
        mFirstText.setTypeface(TextTexture.SANS_SERIF_LIGHT);
        mFirstText.setDisplayOrientation(mDisplayOrientation);
        mLastText.loadTexture();
        mLastText.setPostTranslation(mProgressTex.getLayoutSize().x/ 2f + margin, 0, 0);
        mLastText.setVisibility(true);
        mLastText.setTypeface(TextTexture.SANS_SERIF_LIGHT);
        mLastText.setDisplayOrientation(mDisplayOrientation);
        mBubble.loadTexture();
        mBubble.setResource(TEXT_BUBBLE_RES);
        mBubble.setVisibility(true);
        setTouchable(true);
    }

    @Override
    public void unloadTexture() {
        mProgressTex.unloadTexture();
        mProgressBgTex.unloadTexture();
        mButtonTex.unloadTexture();
        mBubble.unloadTexture();
        mText.unloadTexture();
        mFirstText.unloadTexture();
        mLastText.unloadTexture();
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        // Children are drawn in this order, so later ones appear on top: the thumb over the
        // bubble, and the level text over both.
        Matrix.setIdentityM(mMvpMatrix, 0);
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);

        mProgressTex.draw(mMvpMatrix, projectionMatrix);
        mProgressBgTex.draw(mMvpMatrix, projectionMatrix);
        mBubble.draw(mMvpMatrix, projectionMatrix);
        mButtonTex.draw(mMvpMatrix, projectionMatrix);
        mText.draw(mMvpMatrix, projectionMatrix);
        mFirstText.draw(mMvpMatrix, projectionMatrix);
        mLastText.draw(mMvpMatrix, projectionMatrix);
    }

    public synchronized void setProgressAttr(int progressColor, int bgColor,
            float progressWidth, float progressHeight) {
        float scale = mRenderer.getSurfaceDensity();
        // Width and height are given in density-independent units and become pre-scale factors.
        mProgressTex.setPreScale(progressWidth * scale, progressHeight * scale, 1);
        mProgressTex.setColors(progressColor, bgColor);
    }

    public synchronized void setResources(int iconResId, int bgResId) {
        if (mButtonTex != null) {
            mButtonTex.setResource(iconResId);
            mProgressBgTex.setResource(bgResId);
        }
    }

    public synchronized void setButtonTouchSlop(float slop) {
        mButtonTex.setTouchSlop(mRenderer.getSurfaceDensity() * slop);
    }

    public synchronized void setSliderBarTouchSlop(float slop) {
        mProgressBgTex.setTouchSlop(mRenderer.getSurfaceDensity() * slop);
        mProgressTex.setTouchSlop(mRenderer.getSurfaceDensity() * slop);
    }

    public float getProgress() {
        return mProgressTex.getProgress();
    }

    public void setProgress(float progress) {
        // Puts the bubble above the bar: half the bar height plus half the thumb plus half the
        // bubble. For example, 4, 40 and 30 give 2 + 20 + 15 = 37.
        float textHeight = mProgressTex.getScaledHeight()/2f + mButtonTex.getLayoutSize().y / 2f  + mBubble.getLayoutSize().y/2f;
        mProgressTex.setProgress(progress);
        // Offset from centre. Progress 0.25 on a bar 400 wide gives (0.25 - 0.5) * 400 = -100.
        mButtonTex.setPostTranslation((progress - 0.5f) * mProgressTex.getScaledWidth(), 0, 0);
        mText.setPostTranslation((progress - 0.5f) * mProgressTex.getScaledWidth(), textHeight, 0);
        mBubble.setPostTranslation((progress - 0.5f) * mProgressTex.getScaledWidth(), textHeight, 0);
        mText.setText(String.valueOf(mTextCount));
    }

    public synchronized boolean onTouch(MotionEvent ev) {
        ev = undoMotionEventTransforms(ev);
        // Only the first child that handles the event gets it, so the thumb wins over the bar
        // beneath it.
        boolean handled = mButtonTex.onUiEvent(ev);
        if (!handled) handled = mProgressBgTex.onUiEvent(ev);
        if (!handled) handled = mProgressTex.onUiEvent(ev);
        // The event returned by the transform step is recycled after use, so callers keep their
        // own event.
        ev.recycle();
        return handled;
    }

    private float getProgressFromPos(PointF loc) {
        return getProgressFromPos(new Vector3F(loc.x, loc.y, 0));
    }

    private float getProgressFromPos(Vector3F loc) {
        float scaledWidth = mProgressTex.getScaledWidth();
        float relWidth = scaledWidth/2;
        // Clamps x to [-w/2, w/2] and shifts it to [0, w]. With w = 400 and x = 250, the result is
        // 200 + 200 = 400.
        float curValue = relWidth + Math.min(relWidth, Math.max(-relWidth, loc.x));
        if (Util.VERBOSE) {
            Log.v(TAG, "getProgressFromPos " + loc + " progress=" + curValue/scaledWidth);
        }
        // Snaps down to a block edge. Seven levels on w = 350 give blocks of 50, so curValue 130
        // becomes step 2, curValue 100, level 3 and progress about 0.286. At the right edge the
        // step equals mLevels, so the level becomes 8.
        if (mLevels != 0) {
            float block = scaledWidth/mLevels;
            int currentStep = (int)(curValue/block);
            curValue = block * currentStep;
            mTextCount = currentStep + 1;
        }
        return curValue/scaledWidth;
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        mAlpha = alpha;
        mProgressBgTex.setAlpha(mAlpha);
        mProgressTex.setAlpha(mAlpha);
        mButtonTex.setAlpha(mAlpha);
        mText.setAlpha(mAlpha);
        mBubble.setAlpha(mAlpha);
        mFirstText.setAlpha(mAlpha);
        mLastText.setAlpha(mAlpha);
    }

    /**
     * Fades the bar parts to half and hides all text. mAlpha is left unchanged, so a later
     * setAlpha restores every child.
     */
    public synchronized void setTranslucent() {
        mProgressBgTex.setAlpha(0.5f);
        mProgressTex.setAlpha(0.5f);
        mButtonTex.setAlpha(0.5f);
        mText.setAlpha(0f);
        mBubble.setAlpha(0.f);
        mFirstText.setAlpha(0f);
        mLastText.setAlpha(0f);
    }

    /**
     * Shows the bubble's level text only when snapping is on; the bubble image keeps its own
     * visibility.
     */
    public void setLevels(int levels) {
        mLevels = levels;
        if (mLevels != 0) {
            mText.setVisibility(true);
        } else {
            mText.setVisibility(false);
        }
    }

    public void setTouchable(boolean enable) {
        mButtonTex.setDraggable(enable);
        mProgressBgTex.setClickable(enable);
        mProgressTex.setClickable(enable);
    }

    public void setTextVisibility(boolean visible) {
        mText.setVisibility(visible);
    }

    /**
     * Moves the slider to the tap, then reports the level, which was updated while the position
     * was converted.
     */
    private void progressSingleTap(PointF loc) {
        if (Util.VERBOSE) Log.v(TAG, "onSingleTap loc:" + loc);
        setProgress(getProgressFromPos(loc));
        SliderCallback cb = mCallback.get();
        if (cb != null) cb.onSingleTap(mTextCount);
    }

    /**
     * Uses the scaled bar width, so the end labels follow any pre-scale set through
     * setProgressAttr.
     */
    public void setTextLayout() {
        float margin = mRenderer.getSurfaceDensity() * TEXT_LEFT_MARGIN;
    	if (mFirstText != null) {
            mFirstText.setPostTranslation(-mProgressTex.getScaledWidth() / 2 - margin, 0, 0);
    	}
    	if (mLastText != null) {
            mLastText.setPostTranslation(mProgressTex.getScaledWidth() / 2 + margin, 0, 0);
    	}
    }
}
