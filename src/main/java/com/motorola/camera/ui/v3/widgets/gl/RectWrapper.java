package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A rectangle in GL world space, where y grows upward: top is greater than bottom. The plain
 * RectF methods assume top < bottom, so the geometry is done here on the wrapped RectF.
 */
public class RectWrapper {
    /**
     * The wrapped rect. Callers read and write its edges directly.
     */
    public final RectF mRectF;

    /**
     * Wraps the given rect itself, not a copy: changes through this wrapper show in it.
     */
    public RectWrapper(RectF rect) {
        mRectF = rect;
    }

    public RectWrapper(float left, float top, float right, float bottom) {
        mRectF = new RectF(left, top, right, bottom);
    }

    public float width() {
        return mRectF.right - mRectF.left;
    }

    /**
     * @return top - bottom, positive for a y-up rect.
     */
    public float height() {
        return mRectF.top - mRectF.bottom;
    }

    public float centerX() {
        return (mRectF.left + mRectF.right) * 0.5f;
    }

    public float centerY() {
        return (mRectF.top + mRectF.bottom) * 0.5f;
    }

    /**
     * @return true if the point lies inside or on the edges.
     */
    public boolean contains(PointF point) {
        return mRectF.left <= point.x && point.x <= mRectF.right
                && mRectF.bottom <= point.y && point.y <= mRectF.top;
    }

    /**
     * Moves each side inward: positive values shrink the rect, negative values grow it.
     */
    public void inset(float dx, float dy) {
        mRectF.left += dx;
        mRectF.right -= dx;
        mRectF.top -= dy;
        mRectF.bottom += dy;
    }

    public void offset(float dx, float dy) {
        mRectF.offset(dx, dy);
    }

    /**
     * Moves the rect so its left-top corner is at the given point, keeping width and height:
     * bottom becomes newTop minus the height.
     */
    public void offsetTo(float newLeft, float newTop) {
        float width = width();
        float height = height();
        mRectF.left = newLeft;
        mRectF.right = newLeft + width;
        mRectF.top = newTop;
        mRectF.bottom = newTop - height;
    }

    /**
     * Like RectF.intersect: if the two rects overlap, this rect becomes their intersection and
     * true is returned; otherwise this rect is left unchanged.
     */
    public boolean intersect(RectWrapper other) {
        if (intersects(this, other)) {
            mRectF.left = Math.max(mRectF.left, other.mRectF.left);
            mRectF.right = Math.min(mRectF.right, other.mRectF.right);
            mRectF.top = Math.min(mRectF.top, other.mRectF.top);
            mRectF.bottom = Math.max(mRectF.bottom, other.mRectF.bottom);
            return true;
        }
        return false;
    }

    /**
     * Like RectF.intersects: true if the rects overlap in an area; touching edges do not count.
     */
    public static boolean intersects(RectWrapper a, RectWrapper b) {
        return a.mRectF.left < b.mRectF.right && b.mRectF.left < a.mRectF.right
                && a.mRectF.bottom < b.mRectF.top && b.mRectF.bottom < a.mRectF.top;
    }

    @Override
    public String toString() {
        return "RectWrapper(" + mRectF.left + ", " + mRectF.top + ", " + mRectF.right + ", "
                + mRectF.bottom + ")";
    }
}
