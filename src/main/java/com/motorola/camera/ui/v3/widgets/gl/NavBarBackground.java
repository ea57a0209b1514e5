/*
 * Draws a fixed-color strip along the bottom of the view, sized from the renderer's navigation bar
 * height, when hasSoftTSB reports true.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.os.Build;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.FrameTexture;

/**
 * Specific class used to create a background for the navbar area.
 */
public class NavBarBackground extends iGlComponent implements CameraStateListener {

    private final static String TAG = NavBarBackground.class.getSimpleName();
    protected FrameTexture mTexture;
    private static final int DEFAULT_NAV_COLOR = 1677721600;

    protected NavBarBackground(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        mTexture = new FrameTexture(mRenderer, new int[] {DEFAULT_NAV_COLOR, DEFAULT_NAV_COLOR, DEFAULT_NAV_COLOR, DEFAULT_NAV_COLOR}, false);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCameraStateEntry(States state) {
        // Do Nothing.
    }

    @Override
    public void onCameraStateExit(States state) {
        // Do Nothing.
    }

    /**
     * Loads nothing and returns false when hasSoftTSB is false, and the strip is made visible only
     * on Lollipop or later. height is half the bar height, and the center sits that far above the
     * bottom edge. For example, a 96 bar on a 1920 view gives height 48 and center y -960 + 48 =
     * -912.
     */
    @Override
    public synchronized boolean loadTexturesDeferred() {
        if (CameraApp.getInstance().hasSoftTSB()) {
            float height = mRenderer.getNavBarSize().y / 2.0f;

            mTexture.loadTexture();
            mTexture.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            mTexture.setDisplayOrientation(mOrientation);
            mTexture.setPreRotation(0, 0, 0, 1);
            mTexture.setPreScale(mViewSize.width, height, 1.0f);
            mTexture.setPreTranslation(0, -mViewSize.height / 2.0f + height, -1);
            return true;
        }
        return false;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {
            mTexture.unloadTexture();
        }
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[]hudProjection) {
        // Returns the texture's visibility, so drawing is skipped while it is hidden.
        return mTexture.mVisible;
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        // Recomputes the same scale and offset as the load step, from mViewSize and the current
        // bar size.
        float height = mRenderer.getNavBarSize().y / 2.0f;
        mTexture.setPreScale(mViewSize.width, height, 1.0f);
        mTexture.setPreTranslation(0, -mViewSize.height / 2.0f + height, -1);
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] cameraProjection, float[]hudProjection) {
        // Draws with the origin view matrix from CameraPreview instead of the supplied viewMatrix.
        mTexture.draw(CameraPreview.getViewMatrixOrigin(), hudProjection);
    }
}
