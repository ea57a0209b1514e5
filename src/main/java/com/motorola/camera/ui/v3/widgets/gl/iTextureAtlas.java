package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

import java.util.NoSuchElementException;

/**
 * Interface to TextureAtlas functions required by textures to initialize/update
 */
public interface iTextureAtlas {
    /**
     * NoSuchElementException is declared, so callers handle a missing resID by catching rather
     * than by a null check.
     */
    public SpriteData getSpriteData(int resID) throws NoSuchElementException;
    public Point getAtlasSize();
    public RectF getNormalizedAltasRect(int resID);


    /** Sprite data of a texture packed into the atlas **/

    public static class SpriteData {

        // Size of sprite as packed into the texture
        public Rect mSpriteSize;
        public ResourceTexture.DPI mAtlasDpi;

        // Source size - size of source texture before packing to TextureAtlas
        public Point mSourceSize;
        public float[] mVerticeData;
    }
}
