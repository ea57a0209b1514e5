package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureAtlas;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * A texture that is used for gl based drawable resources
 */
public class ResourceTexture extends BitmapTexture {

    //-------------------------------------------------------------------------------------------
    // FIELDS
    //-------------------------------------------------------------------------------------------

    private static final String TAG = ResourceTexture.class.getSimpleName();

    /** No resource is currently active */
    public static final int INVALID_RES = -1;

    /** Current resource being used */
    private int mResource = INVALID_RES;

    /** Scale ratio to be applied to the resource */
    public float mScaleRatio = 0.5f;

    /** Resource is loaded on the next draw because the atlas was not yet available */
    private boolean mLazyLoad;

    /** The density of the device this texture is being rendered on */
    private DPI mDisplayDpi;

    /** The density of the atlas this texture was last loaded from */
    private DPI mResourceDpi;

    //-------------------------------------------------------------------------------------------
    // PUBLIC API
    //-------------------------------------------------------------------------------------------

    public ResourceTexture(iRenderer renderer) {
        this(renderer, INVALID_RES);
    }

    public ResourceTexture(iRenderer renderer, int resource) {
        super(renderer);
        // Resource density starts at the display density, so the density scale is 1 until a sprite
        // has loaded.
        mDisplayDpi = mRenderer.getSurfaceDpi();
        mResourceDpi = mDisplayDpi;
        setResource(resource);
    }

    public ResourceTexture(iRenderer renderer, int resource, float ratio) {
        super(renderer);
        // Ratio is clamped to [-1, 1]: 3 becomes 1 and -2 becomes -1.
        mScaleRatio = Math.min(1f, Math.max(-1f, ratio));
        mDisplayDpi = mRenderer.getSurfaceDpi();
        mResourceDpi = mDisplayDpi;
        setResource(resource);
    }

    public void setScaleRatio(float ratio) {
        synchronized (this) {
            mScaleRatio = Math.min(1f, Math.max(-1f, ratio));
            // A resource that is already loaded is reloaded so its pre-scale uses the new ratio
            if(mResource != INVALID_RES && !mLazyLoad && mRenderer.getTextureAtlas() != null) {
                loadResource();
            }
        }
    }

    @Override
    public synchronized void setBitmap(Bitmap bitmap) {
        // do nothing
    }

    public synchronized void setResource(int resource) {
        if(Util.VERBOSE) Log.v(TAG, "setResource -> to:"+ (resource == INVALID_RES ? "INVALID_RES" : resource) + " for: " + this);
        // Repeating the current resource or passing INVALID_RES does nothing, so INVALID_RES never
        // clears a resource that is already set.
        if(mResource != resource && resource != INVALID_RES) {
            mResource = resource;
            if(mRenderer.getTextureAtlas() != null) {
                loadResource();
            } else {
                // No atlas yet; onPreDraw calls loadResource on the next draw instead.
                mLazyLoad = true;
            }
        }
    }

    public synchronized int getResource() {
        return mResource;
    }

    @Override
    public synchronized boolean onPreDraw() {
        boolean result = false;
        // With no resource, this returns false unless the texture is dirty, in which case
        // loadTexture runs first.
        if(INVALID_RES == mResource) {
            if (!mDirty) return result;
            loadTexture();
        }
        // A pending delete takes priority and makes this frame return false.
        if(mDeleteTex) {
            deleteTexture();
        } else {
            if(mLazyLoad) {
                loadResource();
            }
            if(mUpdateVertices) {
                updateVerticesVbo();
            }
            result = true;
        }
        return result;
    }

    @Override
    public synchronized void deleteTexture() {
        if(Util.VERBOSE) Log.v(TAG, "deleteTexture -> " + this);
        // Only the vertex buffer is freed here; the flag is cleared so repeat calls do nothing.
        if(mDeleteTex) {
            GlToolBox.deleteVbo(mVbo);
            mVbo = 0;
            mDeleteTex = false;
        }
    }

    @Override
    protected void setViewScale() {
        // Half the scaled size on each axis, e.g. 64x32 gives a pre-scale of 32, 16.
        setPreScale(mScaledSize.x / 2f, mScaledSize.y / 2f, 1f);
    }

    //-------------------------------------------------------------------------------------------
    // PRIVATE API
    //-------------------------------------------------------------------------------------------

    @Override
    protected void generateTexture() {
        // don't do anything for textures loaded from a resource
    }

    @Override
    protected int getActiveTexture() {
        return GLES20.GL_TEXTURE2;
    }

    @Override
    protected boolean shouldBindTexture() {
        // don't bind to any textures here as they are handled by the set atlas
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + ", res:" + mResource + ", lazyLoad:" + mLazyLoad + ", dpi:" + mResourceDpi;
    }

    protected void loadResource() {
        try {
            // If the atlas has no sprite for mResource, nothing below runs and mLazyLoad keeps its
            // value, so a deferred load retries on every draw.
            iTextureAtlas.SpriteData spriteData = mRenderer.getTextureAtlas().getSpriteData(mResource);
            mSourceSize = spriteData.mSourceSize;
            // Sizes are then scaled from this density to the display's: a 40 px sprite from an
            // XXHDPI atlas on an XHDPI display draws 40 * 2/3, about 26.7 px.
            mResourceDpi = spriteData.mAtlasDpi;
            // the default draw size will be specific to the resources dpi and scaled to that of the
            // device we are rendering on
            mScaledSize.set(spriteData.mSpriteSize.width() * DPI.getScale(mResourceDpi, mDisplayDpi),
                            spriteData.mSpriteSize.height() * DPI.getScale(mResourceDpi, mDisplayDpi));
            // the scale ratio can be used to scale the resource relative to the destination size
            setPreScale(mScaledSize.x * mScaleRatio, mScaledSize.y * mScaleRatio, 1f);
            // Distance from the source centre to the sprite centre. Source 100 wide, sprite left
            // 10 and width 20: 50 - 20 = 30, so the x translation is -30.
            float xOffset = (mSourceSize.x / 2f) - (spriteData.mSpriteSize.left + spriteData.mSpriteSize.width() / 2f);
            float yOffset = (mSourceSize.y / 2f) - (spriteData.mSpriteSize.top + spriteData.mSpriteSize.height() / 2f);
            setPreTranslation(-xOffset, yOffset, 0f);
            setVerticesData(spriteData.mVerticeData);
            mLazyLoad = false;
            if(Util.VERBOSE) Log.v(TAG, "loadResource -> " + this);
        } catch (NoSuchElementException e) {
            Log.w(TAG, "Resource not found in atlas " + mResource);
        }
    }

    //-------------------------------------------------------------------------------------------
    // DENSITY CLASS
    //-------------------------------------------------------------------------------------------

    /**
     * Calibrates all the atlas densities to a single scale
     * @see android.util.DisplayMetrics
     */
    public enum DPI {

        /**
         * Scale is density / 160, so density 160 has scale 1.
         */
        LDPI_SCALE(0.75f, 120), MDPI_SCALE(1f, 160), HDPI_SCALE(1.5f, 240), XHDPI_SCALE(2f, 320),
        HDPI400_SCALE(2.5f, 400), XXHDPI_SCALE(3f, 480), HDPI560_SCALE(3.5f, 560), XXXHDPI_SCALE(4f, 640);

        // maps densities to a dpi so we can round to the nearest lower known density
        private static final TreeMap<Integer, DPI> DPI_MAP = new TreeMap<Integer, DPI>();
        static {
            // Keyed by density so getDpi can round down: 420 gives HDPI400_SCALE, and anything
            // below 120 falls back to LDPI_SCALE.
            for(DPI dpi: DPI.values()) {
                DPI_MAP.put(dpi.mDensity, dpi);
            }
        }

        public final float mScale;
        public final int mDensity;

        DPI(float scale, int density) {
            this.mScale = scale;
            this.mDensity = density;
        }

        /**
         * This will return the scaling value between two different densities
         * @param source source density
         * @param target target density
         * @return the scale between the two desities
         */
        public static float getScale(DPI source, DPI target) {
            // Target over source: from HDPI (1.5) to XXHDPI (3) gives 2.
            return  target.mScale / source.mScale;
        }

        /**
         * Returns a dpi enum describing the supplied density
         * @param density density to return
         * @return DPI enum describing the density
         */
        public static DPI getDpi(int density) {
            // return the next smallest dpi from the supplied value
            Map.Entry<Integer, DPI> entry = DPI_MAP.floorEntry(density);
            // default to the lowest scale
            return entry != null ? entry.getValue() : DPI_MAP.firstEntry().getValue();
        }
    }

}
