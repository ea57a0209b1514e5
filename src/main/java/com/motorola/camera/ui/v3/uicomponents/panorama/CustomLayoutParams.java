/*
 * Holds one precomputed placement for a view in a RelativeLayout: width, height, an orientation in
 * degrees, rule pairs of verb and value, and a bottom margin.
 */
package com.motorola.camera.ui.v3.uicomponents.panorama;

public class CustomLayoutParams {
    public final int mWidth;
    public final int mHeight;
    public final int mOrientation;
    public final int[][] mRules;
    public final float mMargin;

    CustomLayoutParams(int width, int height, int orientation, int[][] rules, float margin) {
        mWidth = width;
        mHeight = height;
        mRules = rules;
        mOrientation = orientation;
        mMargin = margin;
    }
}
