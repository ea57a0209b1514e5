package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A container for one child that it turns to the UI orientation. At 90 and 270 degrees the child
 * is measured and laid out with width and height swapped, so the container takes the child's
 * turned size. The child is turned through its view properties, so touches reach it turned too.
 */
public class RotateLayout extends ViewGroup {

    /**
     * The orientation in degrees, always one of 0..359. The child is turned this far
     * counter-clockwise, so it stays upright on a device turned this far clockwise.
     */
    private int mOrientation;

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param degrees the orientation; any value, it is taken modulo 360 (630 acts as 270, -90 as
     *         270).
     */
    public void setOrientation(int degrees) {
        int orientation = ((degrees % 360) + 360) % 360;
        if (orientation == mOrientation) {
            return;
        }
        mOrientation = orientation;
        requestLayout();
        invalidate();
    }

    public int getOrientation() {
        return mOrientation;
    }

    private boolean isSwapped() {
        return mOrientation == 90 || mOrientation == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        int width = 0;
        int height = 0;
        if (child != null && child.getVisibility() != GONE) {
            LayoutParams lp = child.getLayoutParams();
            if (isSwapped()) {
                // The child's width lies along the screen's vertical axis, and its height along
                // the horizontal one.
                child.measure(getChildMeasureSpec(heightMeasureSpec, vPadding, lp.width),
                        getChildMeasureSpec(widthMeasureSpec, hPadding, lp.height));
                width = child.getMeasuredHeight();
                height = child.getMeasuredWidth();
            } else {
                child.measure(getChildMeasureSpec(widthMeasureSpec, hPadding, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height));
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            }
        }
        width = Math.max(width + hPadding, getSuggestedMinimumWidth());
        height = Math.max(height + vPadding, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null || child.getVisibility() == GONE) {
            return;
        }
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        child.layout(0, 0, childWidth, childHeight);

        // The size the child takes on screen once turned, centred in the padded area.
        int turnedWidth = isSwapped() ? childHeight : childWidth;
        int turnedHeight = isSwapped() ? childWidth : childHeight;
        int left = getPaddingLeft()
                + (r - l - getPaddingLeft() - getPaddingRight() - turnedWidth) / 2;
        int top = getPaddingTop()
                + (b - t - getPaddingTop() - getPaddingBottom() - turnedHeight) / 2;

        // Turning about the child's top left corner moves it out of its box; the translation
        // brings the turned box back to (left, top).
        int dx = 0;
        int dy = 0;
        switch (mOrientation) {
            case 90:
                dy = childWidth;
                break;
            case 180:
                dx = childWidth;
                dy = childHeight;
                break;
            case 270:
                dx = childHeight;
                break;
            default:
                break;
        }
        child.setPivotX(0);
        child.setPivotY(0);
        child.setRotation(-mOrientation);
        child.setTranslationX(left + dx);
        child.setTranslationY(top + dy);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
