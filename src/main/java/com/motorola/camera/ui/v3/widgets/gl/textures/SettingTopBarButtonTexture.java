/*
 * A clickable button that draws one resource icon, sized to the icon's source size and centred on
 * its origin. Taps are forwarded with the constructor's token to onSingleTap(location, token),
 * which is empty here. Alpha and icon changes take effect only while the texture is loaded.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class SettingTopBarButtonTexture extends Texture {
    private static final String TAG = SettingTopBarButtonTexture.class.getSimpleName();
    private ResourceTexture mIcon;
    private int mToken;
    /**
     * Set by loadTexture and cleared by unloadTexture; it gates setAlpha and setIcon.
     */
    private boolean mLoaded;


    public SettingTopBarButtonTexture(iRenderer renderer, int token) {
        super(renderer);
        mIcon = new ResourceTexture(mRenderer);

        mToken = token;
    }

    // ==========================================================
    // Lifecycle Methods
    // ==========================================================
    @Override
    public void loadTexture() {
        mIcon.loadTexture();
        mIcon.setVisibility(true);
        // The button becomes clickable only once it has loaded.
        setClickable(true);
        mLoaded = true;
    }

    @Override
    public void unloadTexture() {
        mIcon.unloadTexture();
        mLoaded = false;
    }

    // ==========================================================
    // Methods
    // ==========================================================
    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // The model and view matrices are combined so the icon draws at this button's transform.
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        mIcon.draw(mMvpMatrix, projectionMatrix);

    }

    // ==========================================================
    // iGlRect Methods
    // ==========================================================
    @Override
    public PointF getLayoutSize() {
        Point layoutPoint = mIcon.getSourceSize();
        return new PointF(layoutPoint.x,layoutPoint.y);
    }

    @Override
    public synchronized RectWrapper getRect() {
        PointF layoutSize = getLayoutSize();
        // The rect is centred on the origin with y up. For example, a 48x32 icon gives left -24,
        // top 16, right 24, bottom -16.
        return new RectWrapper(layoutSize.x/-2f,
                layoutSize.y/2f,
                layoutSize.x/2f,
                layoutSize.y/-2f);
    }

    // ==========================================================
    // iUiElement interface
    // ==========================================================
    @Override
    public void setDisplayOrientation(int orientation) {
        super.setDisplayOrientation(orientation);
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        // Before load, alpha changes are dropped rather than kept for later.
        if(mLoaded) {
            super.setAlpha(alpha);
            mIcon.setAlpha(alpha);
        }
    }

    // ==========================================================
    // Touch Methods
    // ==========================================================

    @Override
    protected void onSingleTap(PointF location, long downTime, long eventTime) {
        onSingleTap(location,mToken);
    }

    /**
     * Receives the constructor's token on each single tap.
     */
    protected void onSingleTap(PointF location, int token) {

    }

    // ==========================================================
    // update methods
    // ==========================================================
    public void setIcon(int icon) {
        // Icon changes are ignored until loaded.
        if(mLoaded) {
            mIcon.setResource(icon);
        }
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        // The transform-undone copy is recycled after touch handling, and only the result is kept.
        MotionEvent obtain = undoMotionEventTransforms(event);
        boolean result = mTouchBehavior.onTouch(obtain);
        obtain.recycle();
        return result;
    }

}
