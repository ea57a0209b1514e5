package com.motorola.camera.ui.v3.widgets.gl;

/**
 * Interface of TextureManager
 *
 */
public interface iTextureManager {
    /**
     * GL projection modes available
     */
    public enum Projection {
        ORTHO,
        PERSPECTIVE,
    }

    public void setProjection(Projection projection);

    public void setViewMatrix(float[] matrix);

    public void setProjectionMatrices(Matrices matrices);

    public float[] getViewMatrix();

    public float[] getHudProjectionMatrix();

    public float[] getCameraProjectionMatrix();

    public void setViewMatrixOffsetFromOrigin(Vector3F positionOffset);

    public Vector3F getViewMatrixOffsetFromOrigin();

    /**
     *
     * @param which in TextureManager.DrawOrder
     * @return iGlComponent associated with which
     */
    public iGlComponent getComponent(TextureManager.DrawOrder which);

    /**
     *
     * @param viewport [x, y, w, h]
     */
    public void setViewPort(int[] viewport);

    /**
     * Uses the same [x, y, w, h] layout as setViewPort; getNormalizedTouchCoords reads only width
     * and height from it.
     */
    public int[] getViewPort();

    /**
     * Called when the atlas has loaded, so the component can continue with
     * any pending operations dependent on the atlas.
     */
    public void atlasLoaded();

    /**
     * Reset to SRC_ALPHA, ONE_MINUS_SRC_ALPHA
     */
    public void resetBlendFunc();

    /**
     *
     * @return iTextureAtlas for this renderer
     */
    public iTextureAtlas getTextureAtlas();
}
