/*
 * Holds a layout type and integer width and height, with no setters after construction. The size
 * constructor implies FIXED, the type-only constructor leaves both dimensions 0, and the copy
 * constructor copies all three fields of another instance.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

public class LayoutBounds {
    private int mHeight;
    private int mWidth;

    enum Type {
        FIXED,
        MATCH_VIEW,
        WRAP_CONTENT
    }

    private Type mLayoutType;

    public LayoutBounds(int width, int height) {
        this(Type.FIXED, width, height);
    }

    public LayoutBounds(Type layoutType) {
        this(layoutType, 0, 0);
    }

    public LayoutBounds(LayoutBounds other) {
        this(other.mLayoutType, other.mWidth, other.mHeight);
    }

    /**
     * Every public constructor ends here.
     */
    private LayoutBounds(Type layoutType, int width, int height) {
        mLayoutType = layoutType;
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Type getType() {
        return mLayoutType;
    }

    @Override
    public String toString() {
        return "LayoutBounds{" +
                "mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mLayoutType=" + mLayoutType +
                '}';
    }
}
