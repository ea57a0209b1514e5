package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.lang.ref.WeakReference;

/**
 * A slider built from a curved progress strip, an image behind the strip, and a draggable button
 * with its own background. The button is rotated around the arc to follow the progress.
 */
public class CurvedSliderTexture extends Texture {
    private static final String TAG = CurvedSliderTexture.class.getSimpleName();
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * Held weakly so the slider does not keep its listener alive; get() may return null, and
     * onDrag checks for that.
     */
    private WeakReference<SliderCallback> mCallback;

    private ButtonSlider mButtonTex;
    private ButtonSlider mButtonBgTex;
    private CurvedProgressTexture mProgressTex;
    private ResourceTexture mProgressBgTex;

    private Vector3F mButtonOffset = new Vector3F();
    private Vector3F mButtonBgOffset = new Vector3F();

    public CurvedSliderTexture(iRenderer renderer, int aButtonRes, int aButtonBgRes, int aProgressBgRes,
            float aProgressBgPostRotate, SliderCallback aCallback) {
        super(renderer);
        mCallback = new WeakReference<SliderCallback>(null);
        mProgressTex = new CurvedProgressTexture(mRenderer, WHITE, BLACK);
        mButtonTex = new ButtonSlider(mRenderer, aButtonRes);
        mButtonBgTex = new ButtonSlider(mRenderer, aButtonBgRes);
        mProgressBgTex = new ResourceTexture(mRenderer, aProgressBgRes);
        mProgressBgTex.setPostRotation(aProgressBgPostRotate, 0F, 0F, 1F);
        mCallback = new WeakReference<SliderCallback>(aCallback);
    }

    public CurvedSliderTexture(iRenderer renderer, int aButtonRes, SliderCallback aCallback) {
        // A resource id of INVALID_RES means the part has no image. getProgressFromPos and
        // onUiEvent test for INVALID_RES.
        this(renderer, aButtonRes, ResourceTexture.INVALID_RES, ResourceTexture.INVALID_RES, 0F,
                aCallback);
    }


    @Override
    public void loadTexture() {
        mProgressTex.loadTexture();
        mProgressTex.setDisplayOrientation(mDisplayOrientation);
        // Sets the strip's progress only. The buttons are positioned only when this class's
        // setProgress is called.
        mProgressTex.setProgress(0.5f);

        mProgressBgTex.loadTexture();
        mProgressBgTex.setDisplayOrientation(mDisplayOrientation);

        mButtonTex.loadTexture();
        mButtonTex.setDisplayOrientation(mDisplayOrientation);

        mButtonBgTex.loadTexture();
        mButtonBgTex.setDisplayOrientation(mDisplayOrientation);

        mButtonTex.setDraggable(true);
        mButtonBgTex.setDraggable(true);
    }

    @Override
    public void unloadTexture() {
        mProgressTex.unloadTexture();
        mProgressBgTex.unloadTexture();
        mButtonTex.unloadTexture();
        mButtonBgTex.unloadTexture();
    }

    @Override
    protected void onDraw(float[] aVMatrix, float[] aPMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // The projection is left out here and passed to each child separately, so each child's own
        // model matrix is applied on top of this one.
        multiplyMatrix(mMvpMatrix, mMMatrix, aVMatrix);

        // Draw order sets stacking: the strip, then its background image, then the button
        // background, then the button on top.
        mProgressTex.draw(mMvpMatrix, aPMatrix);
        mProgressBgTex.draw(mMvpMatrix, aPMatrix);
        mButtonBgTex.draw(mMvpMatrix, aPMatrix);
        mButtonTex.draw(mMvpMatrix, aPMatrix);
    }

    @Override
    public PointF getLayoutSize() {
        return mProgressTex.getLayoutSize();
    }

    public RectWrapper getButtonRect() {
        return mButtonBgTex.getRect();
    }

    @Override
    public synchronized void setAlpha(float aAlpha) {
        super.setAlpha(aAlpha);
        mProgressTex.setAlpha(aAlpha);
        mProgressBgTex.setAlpha(aAlpha);
        mButtonBgTex.setAlpha(aAlpha);
        mButtonTex.setAlpha(aAlpha);
    }

    public synchronized void setButtonAttr(Vector3F aButtonOffset, Vector3F aButtonBgOffset) {
        // The offsets are scaled by the density at call time. setProgress reads them, so call this
        // first.
        float lDensity = mRenderer.getSurfaceDensity();
        mButtonOffset.set(aButtonOffset);
        mButtonBgOffset.set(aButtonBgOffset);
        mButtonOffset.multiply(lDensity);
        mButtonBgOffset.multiply(lDensity);
    }

    /**
     * Sets the attributes for the progression strip that the slider uses to display
     *   the progress bar.
     *
     * @param aProgressColor color of the progressing section of the slider's progress strip
     * @param aMinimumColor color of the remaining section of the slider's progress strip
     * @param aProgressStripWidth width of the progress strip, scaled by the surface density
     * @param aProgressStripHeight height of the progress strip, scaled by the surface density
     * @param aSliderAngles a float[2] array with the two angles of the slider's progress strip.
     * @param aSliderRadii a float[2] array with the two radii of the slider's progress strip.
     */
    public synchronized void setProgressAttr(int aProgressColor, int aMinimumColor,
            float aProgressStripWidth, float aProgressStripHeight,
            float[] aSliderAngles, float[] aSliderRadii) {
        float lDensity = mRenderer.getSurfaceDensity();
        // The strip's scaled width, including this density factor, sets how far from the center
        // setProgress places the buttons.
        mProgressTex.setPreScale(aProgressStripWidth * lDensity, aProgressStripHeight * lDensity, 1f);
        mProgressTex.setColors(aProgressColor, aMinimumColor);
        mProgressTex.setProgressAttr(aSliderAngles, aSliderRadii);
    }

    public synchronized void setResources(int aButtonRes, int aButtonBgRes, int aProgressBgRes) {
        mButtonTex.setResource(aButtonRes);
        mButtonBgTex.setResource(aButtonBgRes);
        mProgressBgTex.setResource(aProgressBgRes);
    }

    /**
     * Not synchronized and not clamped. Values outside 0 to 1 rotate the button beyond the arc's
     * ends.
     */
    public void setProgress(float aPercent) {
        mProgressTex.setProgress(aPercent);

        float[] lAngles = mProgressTex.getAngles();
        // Rotation follows the arc: -90 plus the start angle plus the span times the progress.
        // With angles 0 and 180, a progress of 0 gives -90, 0.5 gives 0 and 1 gives 90.
        float lRotation = -90f
                + lAngles[0] + (lAngles[1] - lAngles[0]) * aPercent;

        mButtonTex.setPostRotation(lRotation, 0f, 0f, 1f);
        mButtonBgTex.setPostRotation(lRotation, 0f, 0f, 1f);
        // The pre-rotation cancels the post-rotation plus 90, so the button image always ends at a
        // net 90 degrees. The background turns with the arc.
        mButtonTex.setPreRotation(-lRotation + 90f, 0f, 0f, 1f); // keep subtex level
        mButtonBgTex.setPreRotation(90f, 0f, 0f, 1f);

        Vector3F lMv = new Vector3F(mButtonOffset);
        // Places each button half the strip's scaled width from the center, which matches the
        // strip's 0.5 outer edge in unit coordinates.
        lMv.add(0f, mProgressTex.getScaledWidth() / 2f, 0f);
        mButtonTex.setTranslation(lMv);

        lMv = new Vector3F(mButtonBgOffset);
        lMv.add(0f, mProgressTex.getScaledWidth() / 2f, 0f);
        mButtonBgTex.setTranslation(lMv);

        if (Util.DEBUG) {
            Log.d(TAG, "setProgress " + aPercent);
        }
    }

    public float getProgress() {
        return mProgressTex.getProgress();
    }

    private float getProgressFromPos(Vector3F aPos) {
        // Uses the button background's width when it has an image, otherwise the button's width.
        float lBtnWidth = (mButtonBgTex.getResource() == ResourceTexture.INVALID_RES)
                ? mButtonTex.getScaledWidth() : mButtonBgTex.getScaledWidth();
        float lTotalWidth = lBtnWidth + mProgressTex.getScaledWidth();
        float lMidpointPx = lTotalWidth / 2f;
        // clamp the position to the slider's extent
        float lPx = Math.min(lMidpointPx, Math.max(-lMidpointPx, -aPos.x)) + lMidpointPx;
        float lPercent = lPx / lTotalWidth;

        if (Util.VERBOSE) {
            Log.v(TAG, "getProgressFromPos " + aPos + " progress=" + lPercent);
        }

        return lPercent;
    }

    @Override
    public synchronized boolean onUiEvent(MotionEvent aMotionEvent) {
        boolean lHandled = false;
        if (mVisible) {

            MotionEvent lScaledMotionEvent = undoMotionEventTransforms(aMotionEvent);

            // the background button only gets the event if the button did not handle it
            if (mButtonTex.getResource() != ResourceTexture.INVALID_RES
                    && mButtonTex.onUiEvent(lScaledMotionEvent)
                    || mButtonBgTex.getResource() != ResourceTexture.INVALID_RES
                    && mButtonBgTex.onUiEvent(lScaledMotionEvent)) {
                lHandled = true;
            }
            lScaledMotionEvent.recycle();
        }

        return lHandled;
    }

    /**
     * Sets how far a drag must move before we interpret motion actions
     * as a drag
     *
     * @param aPixels touch slop, scaled by the surface density
     */
    public synchronized void setButtonTouchSlop(float aPixels) {
        // The slop is scaled by the surface density and set on this slider and its buttons.
        float lSlop = aPixels * mRenderer.getSurfaceDensity();
        setTouchSlop(lSlop);
        mButtonTex.setTouchSlop(lSlop);
        mButtonBgTex.setTouchSlop(lSlop);
    }

    public static interface SliderCallback {
        /**
         * called when progress updated or slide re/begins input
         *
         * @param aPercent progress percentage (0-1)
         * @param aActive true if slide begins or continues, false if ends
         */
        void onSlide(float aPercent, boolean aActive);
    }

    /**
     * A resource texture whose drags move the enclosing slider's progress.
     */
    private class ButtonSlider extends ResourceTexture {
        private boolean mActiveDrag;

        public ButtonSlider(iRenderer aRenderer, int aResourceId) {
            super(aRenderer, aResourceId);
        }

        @Override
        protected void onDrag(boolean aActive, PointF aMotionEvent, PointF aDragEvent,
                Vector3F aGlLocation, long aDownTime, long aEventTime) {

            // Only active drag events change the progress.
            if (aActive) {
                if (Util.VERBOSE) {
                    Log.v(CurvedSliderTexture.TAG, "onDrag origin: " + aMotionEvent + " loc:" + aGlLocation);
                }
                CurvedSliderTexture.this.setProgress(CurvedSliderTexture.this.getProgressFromPos(aGlLocation));
                mActiveDrag = true;
            }
            // The callback runs with true for each active event and once with false when the drag
            // ends. Inactive events with no drag in progress are ignored.
            if (aActive || mActiveDrag) {
                SliderCallback lCallback = CurvedSliderTexture.this.mCallback.get();
                if (lCallback != null) {
                    lCallback.onSlide(CurvedSliderTexture.this.getProgress(), aActive);
                }
                mActiveDrag = aActive;
            }
        }

    }
}
