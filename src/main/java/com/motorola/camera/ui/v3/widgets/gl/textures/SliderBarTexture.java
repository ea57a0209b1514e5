/*
 * Wraps one SliderTexture as a slider bar and configures it when loading: thumb and background
 * sprites, progress colors and size, a start progress of 0.5, touch slops and six levels. Drawing,
 * visibility, alpha and touch are passed on to the slider. Slide and tap callbacks go to the
 * owning component cast to FaceBeautySliderBar, with the float value truncated to int.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.opengl.Matrix;
import android.view.MotionEvent;

import com.motorola.camera.ui.v3.widgets.gl.FaceBeautySliderBar;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

public class SliderBarTexture extends Texture
        implements SliderTexture.SliderCallback {
    private static final String TAG = SliderBarTexture.class.getSimpleName();
    // ---------------------------------------------------------------------
    // config data
    // ---------------------------------------------------------------------

    private static final int BAR_LEVELS = 6;
    /**
     * loadTexture applies this on every load.
     */
    private static final float PROGRESS_START_VALUE = 0.5f;
    /**
     * The first slop is for the thumb and the second for the bar, passed as given with no density
     * scaling.
     */
    private static final float TOUCH_SLOP = 24f;
    private static final float BAR_TOUCH_SLOP = 46f;

    // default color values
    private int PROGRESS_BG_COLOR = 0xCCFFFFFF;
    /**
     * ARGB values: the background is white at 0xCC alpha, and the foreground uses 0xE6 alpha.
     */
    private int PROGRESS_FG_COLOR = 0xE6CBDB29;

    //default size values
    private int PROGRESS_WIDTH = 220;
    private int PROGRESS_HEIGHT = 3;

    // default res values
     private int mBtnRes = Sprites.BTN_SEEKBAR_THUMB_NORMAL;
     /**
      * INVALID_RES means no background sprite is set unless this is changed.
      */
     private int mBackgroundRes = ResourceTexture.INVALID_RES;


     private iGlComponent mGLComponent;
     private SliderTexture mSliderTexture;
     private float mProgressWidth;
     private float mProgressHeight;

     public SliderBarTexture(iRenderer renderer, iGlComponent glComponent) {
        super(renderer);
        mGLComponent = glComponent;
        // Created without resources; the sprites and progress attributes are applied in
        // loadTexture.
        mSliderTexture = new SliderTexture(renderer, ResourceTexture.INVALID_RES,
                ResourceTexture.INVALID_RES, 0, this);
        mProgressWidth = PROGRESS_WIDTH;
        mProgressHeight = PROGRESS_HEIGHT;
    }

    /**
     * loadTexture resets progress to 0.5, so call this after loading to keep the value.
     */
    public void setProgressStart(float progress){
        mSliderTexture.setProgress(progress);
    }

    public float getProgress(){
        // Returns 0 when there is no slider texture.
        return mSliderTexture == null ? 0 : mSliderTexture.getProgress();
    }

    @Override
    public void loadTexture() {
        mSliderTexture.loadTexture();
        mSliderTexture.setResources(mBtnRes, mBackgroundRes);
        mSliderTexture.setProgressAttr(PROGRESS_FG_COLOR, PROGRESS_BG_COLOR, mProgressWidth, mProgressHeight);
        mSliderTexture.setProgress(PROGRESS_START_VALUE);
        mSliderTexture.setTextLayout();
        mSliderTexture.setButtonTouchSlop(TOUCH_SLOP);
        mSliderTexture.setSliderBarTouchSlop(BAR_TOUCH_SLOP);
        mSliderTexture.setPostTranslation(0, 0, 0);
        mSliderTexture.setLevels(BAR_LEVELS);
    }

    @Override
    synchronized public void unloadTexture() {
        if (mSliderTexture != null) {
            mSliderTexture.unloadTexture();
        }
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        super.setDisplayOrientation(orientation);
    }

    @Override
    synchronized public void onDraw(float[] viewMatrix, float[] projMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        mSliderTexture.draw(mMvpMatrix, projMatrix);
    }

    /**
     * The owning component must be a FaceBeautySliderBar, or the cast throws; the index is
     * truncated, for example 2.7 becomes 2.
     */
    @Override
    public void onSlide(float barIndex, boolean slideBall) {
        ((FaceBeautySliderBar) mGLComponent).onSlide((int)barIndex, slideBall);
    }

    @Override
    public void onSingleTap(float element) {
        ((FaceBeautySliderBar) mGLComponent).onSingleTap((int)element);
    }

    synchronized public boolean getVisibility() {
        return mVisible;
    }

    @Override
    synchronized public void setVisibility(boolean visibility) {
        // Stores the flag and mirrors it onto the slider, without calling the base implementation.
        mVisible = visibility;
        if(mSliderTexture != null) {
            mSliderTexture.setVisibility(mVisible);
        }
    }

    @Override
    synchronized public void setAlpha(float alpha) {
        // Stores the alpha and forwards it, without calling the base implementation.
        mAlpha = alpha;
        if(mSliderTexture != null){
            mSliderTexture.setAlpha(mAlpha);
        }
    }

    synchronized public void setTranslucent() {
        if(mSliderTexture != null){
            mSliderTexture.setTranslucent();
        }
    }

    @Override
    synchronized public boolean onUiEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        // The slider reads local coordinates, and the transformed copy is recycled before
        // returning the slider's result.
        MotionEvent transEvent = undoMotionEventTransforms(event);
        boolean ret = mSliderTexture.onTouch(transEvent);
        transEvent.recycle();
        return ret;
    }

    public void setTouchable(boolean touchable){
        mSliderTexture.setTouchable(touchable);
    }

    public void setTextVisibility(boolean visible) {
        mSliderTexture.setTextVisibility(visible);
    }
}
