package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is turned to the UI orientation, about the view's centre. The
 * background stays as it is, so round or square button backgrounds need no turning.
 */
public class RotateImageView extends ImageView {

    /**
     * The orientation in degrees, 0..359; the image is turned this far counter-clockwise.
     */
    private int mOrientation;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param degrees the UI orientation, taken modulo 360.
     */
    public void setOrientation(int degrees) {
        int orientation = ((degrees % 360) + 360) % 360;
        if (orientation == mOrientation) {
            return;
        }
        mOrientation = orientation;
        invalidate();
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mOrientation == 0) {
            super.onDraw(canvas);
            return;
        }
        int saveCount = canvas.save();
        canvas.rotate(-mOrientation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
