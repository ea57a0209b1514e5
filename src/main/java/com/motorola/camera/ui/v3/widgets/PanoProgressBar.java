package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar for a pan. The view's background is the empty track; the done part
 * grows from the edge the pan started at, and an indicator marks its leading end. Progress may be
 * negative: the sign is the pan's sense. The first clear progress after reset() fixes that sense,
 * and from then on progress that goes back past the start is refused.
 */
public class PanoProgressBar extends View {

    /**
     * Progress beyond this (either sign) is clear enough to fix the pan's sense, and going back
     * past the start by more than this counts as the wrong direction.
     */
    private static final int DIRECTION_THRESHOLD = 5;

    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_POSITIVE = 1;
    private static final int DIRECTION_NEGATIVE = -1;

    private final Paint mDonePaint = new Paint();
    private final Paint mIndicatorPaint = new Paint();

    private int mMaxProgress = 100;
    private int mProgress;
    private int mDirection = DIRECTION_NONE;
    private float mIndicatorWidth;

    public PanoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDonePaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Empties the bar and forgets the pan's sense.
     */
    public void reset() {
        mProgress = 0;
        mDirection = DIRECTION_NONE;
        invalidate();
    }

    /**
     * @param width the indicator's width in pixels.
     */
    public void setIndicatorWidth(float width) {
        mIndicatorWidth = width;
        invalidate();
    }

    /**
     * @param max the progress at which the bar is full; below 1 counts as 1.
     */
    public void setMaxProgress(int max) {
        mMaxProgress = Math.max(1, max);
        invalidate();
    }

    public void setDoneColor(int color) {
        mDonePaint.setColor(color);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * @param progress the pan so far; its sign is the pan's sense.
     * @return false, and the bar keeps its last progress, when the pan has gone back past the
     *         start against the sense fixed earlier; true otherwise.
     */
    public boolean setProgress(int progress) {
        if (mDirection == DIRECTION_NONE) {
            if (progress > DIRECTION_THRESHOLD) {
                mDirection = DIRECTION_POSITIVE;
            } else if (progress < -DIRECTION_THRESHOLD) {
                mDirection = DIRECTION_NEGATIVE;
            }
        } else if (progress * mDirection < -DIRECTION_THRESHOLD) {
            return false;
        }
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The thickness comes from android:minHeight; wrap_content must not take the whole
        // height the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (mDirection == DIRECTION_NONE || width <= 0) {
            return;
        }
        // Progress along the fixed sense, clamped to the bar; a small step back shows as empty.
        float done = Math.max(0, Math.min(mProgress * mDirection, mMaxProgress))
                * width / mMaxProgress;
        float indicator = Math.min(mIndicatorWidth, width);
        if (mDirection == DIRECTION_POSITIVE) {
            canvas.drawRect(0, 0, done, height, mDonePaint);
            float left = Math.max(0, Math.min(done - indicator / 2, width - indicator));
            canvas.drawRect(left, 0, left + indicator, height, mIndicatorPaint);
        } else {
            canvas.drawRect(width - done, 0, width, height, mDonePaint);
            float left = Math.max(0, Math.min(width - done - indicator / 2, width - indicator));
            canvas.drawRect(left, 0, left + indicator, height, mIndicatorPaint);
        }
    }
}
