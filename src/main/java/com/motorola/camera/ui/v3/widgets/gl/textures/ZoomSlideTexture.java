/*
 * Draws a vertical zoom slider into a bitmap and hands that bitmap to the base bitmap texture. The
 * slider is a background line, a foreground line that grows up from the bottom with the zoom
 * fraction, and a dot at the current position. Each setter that changes how the slider looks
 * redraws the bitmap at once through updateTexture. setRatio turns a zoom ratio into that
 * fraction, and a display orientation change switches between two slider heights. If
 * setFixedBoundarySize has been called, each redraw reuses one bitmap; if not, each redraw
 * allocates a new one.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.settings.ZoomSetting;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class ZoomSlideTexture extends BitmapTexture {
    private static final String TAG = ZoomSlideTexture.class.getSimpleName();
    /**
     * Zoom ratio that maps to an empty slider; setRatio maps the last entry of the zoom ratio list
     * to a full slider.
     */
    private static final float ZOOM_DEFAULT_MIN_VALUE = 100.0f;
    private static final int SLIDE_LINE_WIDTH = 3;
    private static final int SLIDE_LINE_HEIGHT_VERTICAL = 255;
    private static final int SLIDE_LINE_HEIGHT_HORIZONTAL = 210;
    private static final int THROTTLE_RADIUS = 5;
    /**
     * Sample label, measured once to give the bitmap width.
     */
    private static final String ZOOM_LABEL_EXAMPLE = "0.0X";

    private Paint mPaint = new Paint();

    protected Bitmap mFixedBitmap;

    private int mBgColor = Color.BLACK;
    private int mFgColor = Color.WHITE;
    private int mSlideColor = Color.WHITE;

    private float mSlideLineWidth;
    private float mSlideLineHeight_vertical;
    private float mSlideLineHeight_horizontal;
    private float mThrottle;
    private int mTextWidth = 1;

    /**
     * Zoom fraction, kept between 0 and 1 by setRatio.
     */
    private float mPercent = 0f;

    public ZoomSlideTexture(iRenderer renderer) {
        super(renderer);

        mPaint.setStyle(Style.FILL);
        mPaint.setTextAlign(Align.CENTER);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Cap.ROUND);
        // Measured with the paint's default text size, because no text size is set on it here.
        mTextWidth = (int) mPaint.measureText(ZOOM_LABEL_EXAMPLE);
        // Sizes are given in density-independent units and multiplied by the surface density to
        // get pixels.
        mSlideLineWidth = SLIDE_LINE_WIDTH * mRenderer.getSurfaceDensity();
        mSlideLineHeight_vertical = SLIDE_LINE_HEIGHT_VERTICAL * mRenderer.getSurfaceDensity();
        mSlideLineHeight_horizontal = SLIDE_LINE_HEIGHT_HORIZONTAL * mRenderer.getSurfaceDensity();
        mThrottle = THROTTLE_RADIUS * mRenderer.getSurfaceDensity();

        mPaint.setStrokeWidth(mSlideLineWidth);
        mBgColor = CameraApp.getInstance().getResources().getColor(R.color.zoom_bg_line_color);
        mFgColor = CameraApp.getInstance().getResources().getColor(R.color.zoom_fore_line_color);

        updateTexture();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Each setter redraws only on a real change, because a redraw may allocate a whole bitmap.
        if (mBgColor != backgroundColor) {
            mBgColor = backgroundColor;
            updateTexture();
        }
    }

    public void setForegroundColor(int foregroundColor) {
        if (mFgColor != foregroundColor) {
            mFgColor = foregroundColor;
            updateTexture();
        }
    }

    public void setSlideColor(int slideColor) {
        if (mSlideColor != slideColor) {
            mSlideColor = slideColor;
            updateTexture();
        }
    }

    public void setSlideLineWidth(float lineWidth) {
        if (mSlideLineWidth != lineWidth) {
            mSlideLineWidth = lineWidth;
            mPaint.setStrokeWidth(mSlideLineWidth);
            updateTexture();
        }
    }

    /**
     * Takes effect at the next redraw, because it does not call updateTexture itself.
     */
    public void setTextWidth(int textWidth) {
        mTextWidth = textWidth;
    }

    public void setAlign(Align align) {
        if (mPaint != null && mPaint.getTextAlign() != align) {
            mPaint.setTextAlign(align);
            updateTexture();
        }
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        mPaint.setShadowLayer(radius, dx, dy, color);
        updateTexture();
    }

    @Override
    public synchronized void loadTexture() {
        // Redraws the bitmap unless the base class's mDirty flag is already set, and then lets the
        // base class load it.
        if (!mDirty) {
            updateTexture();
        }
        super.loadTexture();
    }

    @Override
    public synchronized void unloadTexture() {
        super.unloadTexture();
        // After this, redraws allocate a new bitmap each time until setFixedBoundarySize is called
        // again.
        if (mFixedBitmap != null) {
            mFixedBitmap.recycle();
            mFixedBitmap = null;
        }
    }

    /**
     * Boundary size here is the size required to hold the bitmap at its maximum size.
     * Once set, the texture is drawn into this bitmap instead of a new one per update.
     *
     * @param boundarySize the upper bound size of where the bitmap will render
     */
    public void setFixedBoundarySize(Point boundarySize) {
        // Does not redraw; the next updateTexture draws into this bitmap using layout coordinates,
        // clearing it to transparent first.
        mFixedBitmap = Bitmap.createBitmap(boundarySize.x, boundarySize.y, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void setBlendFunc() {
        // non transparent background.
        if (mBgColor != Color.TRANSPARENT) {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            // transparent background: blend with the current paint color as constant color
            int c = mPaint.getColor();
            GLES20.glBlendColor(Color.red(c), Color.green(c), Color.blue(c), Color.alpha(c));
            GLES20.glBlendFunc(GLES20.GL_CONSTANT_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    @Override
    protected void resetBlendFunc() {
        mRenderer.resetBlendFunc();
    }

    /**
     * Updates the textures of this layer
     */
    protected void updateTexture() {
        Rect layout = getLayout();
        Paint.Align align = mPaint.getTextAlign();
        boolean useFixedBitmap = mFixedBitmap != null;

        Bitmap image; // the actual render area
        if (useFixedBitmap) {
            image = mFixedBitmap;
            image.eraseColor(Color.TRANSPARENT);
        } else {
            image = Bitmap.createBitmap(layout.width(), layout.height(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(image);

        float startX = 0f;
        // Horizontal position of the slider: the left edge, the center or the right edge of the
        // layout, following the paint's alignment.
        if (align == Align.LEFT) {
            startX = 0f;
        } else if (align == Align.CENTER) {
            startX = layout.width() / 2f;
        } else {
            startX = layout.width();
        }

        //draw a line with background color
        mPaint.setColor(mBgColor);
        // The ends are inset by half the stroke width so that the round caps stay inside the
        // bitmap.
        canvas.drawLine(startX, mSlideLineWidth / 2f, startX, layout.height() - mSlideLineWidth / 2f, mPaint);

        //draw a line with fore color
        if (mSlideLineWidth / 2f < (layout.height() - mSlideLineWidth / 2f) * mPercent) {
            mPaint.setColor(mFgColor);
            canvas.drawLine(startX, (layout.height() - mSlideLineWidth / 2f) * (1 - mPercent), startX,
                    layout.height() - mSlideLineWidth / 2f, mPaint);
        }

        //draw a dot
        mPaint.setColor(mSlideColor);
        // The dot's travel is kept at least half a line width from the ends. At density 2, the
        // throttle of 10 beats 3, so at 0.5 the center is (510-20)*0.5+10 = 255.
        float throttleR = mThrottle > mSlideLineWidth / 2f ? mThrottle : mSlideLineWidth / 2f;
        canvas.drawCircle(startX, (layout.height() - 2 * throttleR) * (1 - mPercent) + throttleR, mThrottle, mPaint);

        if (Util.DEBUG){
            Log.v(TAG, "updateTexture -> bitmap:" + image.getWidth() + "x" + image.getHeight() + " " + this);
        }
        // hand the bitmap to the base texture; a fixed bitmap is kept
        setBitmap(image, !useFixedBitmap);
    }

    /**
     * For example, if the last zoom ratio is 400, a zoomRatio of 250 gives (250-100)/300 = 0.5;
     * values beyond either end are clamped to 0 or 1.
     */
    public void setRatio(int zoomRatio) {
        final ZoomSetting zoomSetting = CameraApp.getInstance().getSettings().getZoomSetting();
        // With no zoom ratios the call is ignored and the slider keeps its current fraction.
        if (!zoomSetting.getZoomRatios().isEmpty()) {
            final float zoomMaxValue = zoomSetting.getZoomRatios().get(zoomSetting.getZoomRatios().size() - 1);
            float percent = (zoomRatio - ZOOM_DEFAULT_MIN_VALUE)
                    / (zoomMaxValue - ZOOM_DEFAULT_MIN_VALUE);
            percent = Math.max(Math.min(1f, percent), 0f);

            if (Util.DEBUG){
                Log.d(TAG, "setRatio ratio: " + zoomRatio + " percent: " + percent);
            }

            if (percent != mPercent) {
                mPercent = percent;
                updateTexture();
            }
        }
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        // Redraws because getLayout picks a different slider height for each orientation.
        if (mDisplayOrientation != displayOrientation) {
            super.setDisplayOrientation(displayOrientation);
            updateTexture();
        }
    }

    protected Rect getLayout() {
        if (Util.DEBUG){
            Log.d(TAG, "getLayout -> mDisplayOrientation : " + mDisplayOrientation + " mSlideLineHeight_vertical :" + mSlideLineHeight_vertical + " mSlideLineHeight_horizontal: " + mSlideLineHeight_horizontal);
        }
        // The width is always the measured label width, and only the height depends on
        // orientation.
        if (mDisplayOrientation == 0 || mDisplayOrientation == 180) {
            return new Rect(0, 0, mTextWidth, (int) mSlideLineHeight_vertical);
        } else {
            return new Rect(0, 0, mTextWidth, (int) mSlideLineHeight_horizontal);
        }
    }
}
