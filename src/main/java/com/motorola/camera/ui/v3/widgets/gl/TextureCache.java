package com.motorola.camera.ui.v3.widgets.gl;

import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Texture cache
 */
public class TextureCache<T> {
    private final String TAG = getClass().getSimpleName();

    /**
     * This hash map is the cached textures. Texture resources are stored by IDs (which are not limited
     * to R.drawable.* constants....can be anything arbitrary) and mapped to information about the
     * texture (OpenGL texture ID, bitmap width and height).
     */
    private Map<T, CacheEntry> mTextureCacheMap;

    private ResourceTexture.DPI mDefaultDpi;

    public static class CacheEntry {
        /**
         * The OpenGL texture ID
         */
        public int mTextureId;

        /**
         * The bitmap width
         */
        public int mWidth;

        /**
         * The bitmap height
         */
        public int mHeight;

        public CacheEntry(int textureId, int width, int height, ResourceTexture.DPI dpi) {
            mTextureId = textureId;
            mWidth = width;
            mHeight = height;
        }
    }

    public TextureCache() {
        // ConcurrentHashMap lets lookups run alongside inserts from other threads without locking.
        // It rejects null ids and null entries.
        mTextureCacheMap = new ConcurrentHashMap<T, CacheEntry>();
        // The default DPI is read once, from the display density at construction time.
        mDefaultDpi = ResourceTexture.DPI.getDpi(CameraApp.getInstance().getResources()
                .getDisplayMetrics().densityDpi);
    }

    /**
     * Adds entry to the texture cache
     * @param mapId The ID for the texture
     * @param textureId The OpenGL texture ID
     * @param width The bitmap width
     * @param height The bitmap height
     */
    public void addTexture(T mapId, int textureId, int width, int height) {
        // A duplicate id is only logged. The put below replaces the old entry, and this class does
        // not delete the replaced GL texture.
        if (mTextureCacheMap.containsKey(mapId)) {
            Log.e(TAG, "Inserting a resource that is all ready in the map!");
        }

        mTextureCacheMap.put(mapId, new CacheEntry(textureId, width, height, mDefaultDpi));
        reportCacheSize();
    }

    /**
     * Adds entry to the texture cache
     * @param mapId The ID for the texture
     * @param textureId The OpenGL texture ID
     * @param width The bitmap width
     * @param height The bitmap height
     * @param dpi The DPI scaling information
     */
    public void addTexture(T mapId, int textureId, int width, int height, ResourceTexture.DPI dpi) {
        // Same rule as the other overload: a duplicate is logged and then overwritten.
        if (mTextureCacheMap.containsKey(mapId)) {
            Log.e(TAG, "Inserting a resource that is all ready in the map!");
        }

        mTextureCacheMap.put(mapId, new CacheEntry(textureId, width, height, dpi));
        reportCacheSize();
    }

    /**
     * Gets an entry from the texture cache
     * @param mapId The ID for the texture
     * @return An entry in the cache, a structure that contains the OpenGL texture ID, the bitmap
     * width, and bitmap height, or null if the ID cannot be found
     */
    public CacheEntry getTexture(T mapId) {
        // Returns null for an id that has not been added.
        return mTextureCacheMap.get(mapId);
    }

    public boolean contains(T mapId) {
        return mTextureCacheMap.containsKey(mapId);
    }

    /**
     * Removes all entries from the texture cache, but does not delete any OpenGL textures!
     */
    public void clear() {
        mTextureCacheMap.clear();
    }

    private void reportCacheSize() {
        if (Util.VERBOSE) {
            long size = 0;
            // Only runs when Util.VERBOSE is set. For example, a 512 x 256 entry counts as 512 *
            // 256 * 4 = 524288 bytes.
            for (CacheEntry entry : mTextureCacheMap.values()) {
                // Counted as 4 bytes per pixel
                size += entry.mHeight * entry.mWidth * 4;
            }

            Log.v(TAG, "Cache size: " + size);
        }
    }
}
