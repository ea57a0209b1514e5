/*
 * Looks up atlas sprite data by integer sprite id in a SparseArray and exposes the atlas size;
 * getAtlasSize and getAtlasImageSize both return the same mSize field.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.util.SparseArray;

/**
 * Keeps map information for the atlas
 */
public class AtlasMap {
    protected SparseArray<AtlasData> mAtlasMap;
    protected Point mSize;

    public AtlasMap() {
        mAtlasMap = new SparseArray<AtlasData>();
    }

    public Point getAtlasSize() {
        return mSize;
    }

    void clear() {
        mAtlasMap.clear();
    }

    /**
     * A stored null counts as absent.
     */
    boolean containsKey(int sprite) {
        return mAtlasMap.get(sprite) != null;
    }

    AtlasData get(int sprite) {
        return mAtlasMap.get(sprite);
    }

    Point getAtlasImageSize() {
        return mSize;
    }
}
