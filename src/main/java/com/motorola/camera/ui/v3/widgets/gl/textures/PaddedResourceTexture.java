/*
 * Resource texture whose layout size and quad include a padding, given in dp, around the image.
 * setPadding() and setResource() recompute the padded size at once. If the texture is loaded they
 * also rebuild the vertices through TexturePadding; before that they only set mUpdateVertices, so
 * loadTexture() does the rebuild after the base load. The view scale is fixed at 1 because the
 * built vertices already carry the size.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * Texture that supports padding around the image.
 */

public class PaddedResourceTexture extends ResourceTexture {
    private static final String TAG = PaddedResourceTexture.class.getSimpleName();
    private static final float INSET = -2f;

    private Region mPadding = new Region();
    /**
     * Padded size in pixels. getLayoutSize() returns this same object, which is updated in place,
     * and it stays (0,0) until setPadding() or setResource() changes a value.
     */
    private PointF mPaddedScaledSize = new PointF();
    private boolean mUpdateVertices;
    private boolean mLoaded;

    public PaddedResourceTexture(iRenderer renderer) {
        super(renderer);
    }

    public PaddedResourceTexture(iRenderer renderer, int resourceId) {
        super(renderer, resourceId);
    }

    /**
     * Sets the padding for the image.
     * @param padding the padding in dp around the image.
     */
    public synchronized void setPadding(Region padding) {
        // An equal padding does nothing, so repeating the same values triggers no vertex rebuild.
        if (!mPadding.equals(padding)) {
            mPadding = padding;
            updateImageSize();
            if (Util.VERBOSE) Log.v(TAG, "padding:" + padding);
            if (mLoaded) {
                setVerticesData(TexturePadding.createVerticesTexCoord(
                                        getResource(), getScaledSize(), mPadding,
                                        INSET, mRenderer));
                setViewScale();    
            } else {
                mUpdateVertices = true;
            }
        }
    }

    @Override
    public synchronized void loadTexture() {
        super.loadTexture();
        // Runs after super.loadTexture() so that the pending rebuild happens once the base texture
        // has loaded.
        if (mUpdateVertices) {
            setVerticesData(TexturePadding.createVerticesTexCoord(
                                    getResource(), getScaledSize(), mPadding,
                                    INSET, mRenderer));
            setViewScale();
            mUpdateVertices = false;
        }
        mLoaded = true;
    }

    @Override
    public synchronized void setResource(int resource) {
        // The same resource id is ignored; otherwise the padded size follows the new image's
        // scaled size.
        if (getResource() != resource) {
            super.setResource(resource);
            updateImageSize();
            if (mLoaded) {
                setVerticesData(TexturePadding.createVerticesTexCoord(
                                        getResource(), getScaledSize(), mPadding,
                                        INSET, mRenderer));
                setViewScale();
            } else {
                mUpdateVertices = true;
            }
        }
    }

    @Override
    protected void setViewScale() {
        // The pre-scale of the vertices may change based on the
        // padding and the scale of the resource.  Therefore we want to
        // remove the default behavior of the pre-scale based on 
        // the resource size.
        setPreScale(1f, 1f, 1f);
    }

    @Override
    public PointF getLayoutSize() {
        return mPaddedScaledSize;
    }

    /**
     * Padding is converted from dp to pixels and added on both sides. Example: 8dp on each side at
     * density 2 around a 100x50 scaled image gives 132x82.
     */
    private void updateImageSize() {
        PointF scaledSize = getScaledSize();
        float density = mRenderer.getSurfaceDensity();
        Region padding = 
            new Region(mPadding.mLeft * density,
                       mPadding.mTop * density,
                       mPadding.mRight * density,
                       mPadding.mBottom * density);
        mPaddedScaledSize.set(padding.mLeft + padding.mRight + scaledSize.x,
                              padding.mTop + padding.mBottom + scaledSize.y);
    }

}
