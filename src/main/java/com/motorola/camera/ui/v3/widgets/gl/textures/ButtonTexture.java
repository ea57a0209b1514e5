package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.motorola.camera.Event;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * A generic button. Extending classes should:
 * <ul>
 *  <li>Implement the respective on*Event() methods</li>
 *  <li>Call setButtonResources()</li>
 * </ul>
 */
public abstract class ButtonTexture extends Texture {
    private static final float MAX_ALPHA = 1f;

    /* Background (ie what image to show) */
    protected ResourceTexture mTexture;
    protected int mUnpressedRes;
    protected int mPressedRes;

    /* Foreground (ie an overlaid image) (optional) */
    protected ResourceTexture mTextureFg;
    /**
     * ResourceTexture.INVALID_RES means no foreground resource has been set.
     */
    protected int mFgRes = ResourceTexture.INVALID_RES;
    protected int mFgResPressed = ResourceTexture.INVALID_RES;

    /* Max allowable alpha while button is visible */
    protected float mMaxAlpha = MAX_ALPHA;

    /* Has the texture been loaded? */
    protected boolean mLoaded;

    public ButtonTexture(iRenderer renderer) {
        super(renderer);

        // Both child textures exist from construction, so methods can use them without loading
        // first.
        mTexture = new ResourceTexture(mRenderer);   //    set up the texture for the ButtonTexture
        mTextureFg = new ResourceTexture(mRenderer);
    }

    protected abstract String getTag();




    /**
     * Sets the texture to a {@link ResourceTexture}
     *
     * <ul>
     *  <li> <code>unpressedBg</code> = the unpressed background image (ie non-overlay)
     *  <li> <code>pressedBg</code> = the pressed background image (ie non-overlay)
     *  <li> <code>unpressedFg</code> = the unpressed foreground overlay image
     *  <li> <code>pressedFg</code> = the pressed foreground overlay image
     * </ul>
     *
     * @param unpressedBg resource id
     * @param pressedBg resource id
     * @param unpressedFg resource id
     * @param pressedFg resource id
     */
    public synchronized void setButtonResources(int unpressedBg,
                                                int pressedBg,
                                                int unpressedFg,
                                                int pressedFg) {
        mPressedRes = pressedBg;
        mUnpressedRes = unpressedBg;
        mFgRes = unpressedFg;
        mFgResPressed = pressedFg;
        // Applies the new resources to the children right away for the current pressed state.
        updateDrawableState();
    }

    /**
     * Sets the render alpha for this texture. <b>Note:</b> Does <b>not</b> request render
     * @param alpha
     */
    @Override
    public void setAlpha(float alpha) {
        // The children draw with their own alpha, so it is passed down to keep them in step.
        super.setAlpha(alpha);

        if (mTexture != null) {
            mTexture.setAlpha(alpha);
        }
        if (mTextureFg != null) {
            mTextureFg.setAlpha(alpha);
        }
    }

    public void setMaxAlpha(float alpha) {
        mMaxAlpha = alpha;
    }

    /**
     * Disables input and hides itself
     */
    public synchronized void hide() {
        // Ignored before loadTexture. loadTexture always leaves the button clickable, so an
        // earlier hide has no lasting effect.
        if (mLoaded) {
            setClickable(false);    //let the renderer know we're not taking any touch input
            setVisibility(false);
            setAlpha(0);
        }
    }

    /**
     * Enables input and shows itself
     */
    public synchronized void show() {
        if (mLoaded) {
            setClickable(true);     //let the renderer know we're taking touch input again
            // Shows at mMaxAlpha rather than fully opaque.
            setAlpha(mMaxAlpha);
            setVisibility(true);
        }
    }




    /* **********************
     * Abstract Renderer Methods
     * ********************** */

    /**
     * Loads all textures associated with this ButtonTexture
     */
    @Override
    public void loadTexture() {
        mTexture.loadTexture();     //      load the GL ResourceTexture
        mTexture.setVisibility(true);
        mTextureFg.loadTexture();
        mTextureFg.setVisibility(true);

        // Touch input is enabled on every load.
        setClickable(true);         //    receiver of events

        // Picks the pressed or unpressed resources now that the children are loaded.
        updateDrawableState();
        mLoaded = true;
    }

    /**
     * Unloads all ResourceTextures associated with this ButtonTexture
     */
    @Override
    public void unloadTexture() {
        if (mLoaded) {
            mTexture.unloadTexture();
            if (mTextureFg != null) {
                mTextureFg.unloadTexture();
            }
        }
        mLoaded = false;
    }

    /**
     * Does nothing.
     */
    @Override
    public void onPreDraw(float[] singleChannel, float[] viewMatrix) { }

    /**
     * Draws both ResourceTextures
     * @param viewMatrix the matrix combined with this button's model matrix
     * @param projectionMatrix The matrix passed on to the child textures
     */
    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // The children get this button's combined matrix as their projection-view, so they are
        // placed relative to the button's model matrix.
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        if (mTexture != null) mTexture.onDraw(mMvpMatrix, projectionMatrix);
        if (mTextureFg != null) mTextureFg.onDraw(mMvpMatrix, projectionMatrix);
    }

    @Override
    public PointF getLayoutSize() {
        PointF buttonBg = mTexture.getLayoutSize();
        PointF buttonFg = mTextureFg.getLayoutSize();
        // The larger area wins. On a tie the foreground size is used.
        return buttonBg.x * buttonBg.y > buttonFg.x * buttonFg.y ? buttonBg : buttonFg;
    }

    @Override
    synchronized public RectWrapper getRect() {
        RectWrapper buttonRect = super.getRect();
        PointF buttonSize = getLayoutSize();
        // A negative inset grows the rect by half the layout size on each side, e.g. an 80x60
        // layout adds 40 horizontally and 30 vertically per side.
        buttonRect.inset(buttonSize.x/-2f, buttonSize.y/-2f);
        return buttonRect;
    }

    /**
     * Produce a new {@link Event} for the {@link ButtonTexture}<br>
     * The button event is triggered <b>when this button is tapped!</b>
     * @return a {@link Event} for this button
     */
    protected abstract Event getButtonEvent();

    /**
     * Produce a new long-press {@link Event} for the {@link ButtonTexture}<br>
     * The button event is triggered <b>when this button is long-pressed</b>
     * @return a {@link Event} for this button
     */
    protected Event getButtonLongPressEvent(boolean held) {
        return null;
    }




    /* **********************
     * User Actions
     * ********************** */

    @Override
    protected void onSingleTap(PointF eventPos, long downTime, long eventTime) {
        mRenderer.dispatchEvent(getButtonEvent());
    }

    @Override
    protected void onLongPress(boolean longPress, PointF eventPos, long downTime, long eventTime) {
        final Event e = getButtonLongPressEvent(longPress);
        // null is the default and means this button has no long-press action.
        if (e != null) {
            mRenderer.dispatchEvent(e);
        }
    }

    /**
     * React to a drawable state change.
     */
    @Override
    protected void updateDrawableState() {
        if (mTexture != null) mTexture.setResource(isPressed() ? mPressedRes : mUnpressedRes);
        if (mTextureFg != null) mTextureFg.setResource(isPressed() ? mFgResPressed : mFgRes);
    }
}
