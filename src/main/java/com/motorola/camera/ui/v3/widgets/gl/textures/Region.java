/*
 * Holds four float edges (left, top, right, bottom) that cannot change after construction, and
 * compares them by value. Every constructor chains to the four-argument form, and adjustForDensity
 * returns a scaled copy instead of changing this instance.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

/**
 * Container for storing float coordinates (left, top, right, bottom).
 */
public class Region {

    final float mLeft; final float mTop; final float mRight; final float mBottom;

    public Region() {
        this(0f, 0f, 0f, 0f);
    }

    public Region(Region region) {
        // A null region throws NullPointerException here, because its fields are read directly.
        this(region.mLeft, region.mTop, region.mRight, region.mBottom);
    }

    public Region(float left, float top, float right, float bottom) {
        this.mLeft = left;
        this.mTop = top;
        this.mRight = right;
        this.mBottom = bottom;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = this == o;
        // The exact getClass check means an instance of a subclass is never equal to a plain
        // Region, even with the same edges.
        if(!result && o != null && getClass() == o.getClass()) {
            Region region = (Region) o;
            // Float.compare counts NaN as equal to NaN and tells 0.0 from -0.0, unlike ==.
            result = Float.compare(region.mLeft, mLeft) == 0 && Float.compare(region.mRight, mRight) == 0 && Float.compare(region.mTop, mTop) == 0 && Float.compare(region.mBottom, mBottom) == 0;
        }
        return result;
    }

    @Override
    public String toString() {
        return "Region{" + "left:" + mLeft + " top:" + mTop + " right:" + mRight + " bottom:" + mBottom;
    }

    // -------------------------------------------------------------------------------------------
    // PUBLIC API
    // -------------------------------------------------------------------------------------------

    public Region adjustForDensity(float scale) {
        // Each edge is multiplied by the same factor, so scale 2 turns (1, 2, 3, 4) into (2, 4, 6,
        // 8).
        return new Region(mLeft * scale, mTop * scale, mRight * scale, mBottom * scale);
    }
}
