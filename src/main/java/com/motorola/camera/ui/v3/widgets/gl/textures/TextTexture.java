package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * Creates the Text {@link Texture}
 *
 * @see Texture
 */
public class TextTexture extends BitmapTexture {
    private static final String TAG = TextTexture.class.getSimpleName();
    /**
     * With this value the layout is as wide as the text's single-line width.
     */
    public static final int NO_WORD_WRAP_WIDTH = -1;
    /**
     * Sizes are compared after density scaling, so float noise does not trigger a re-render.
     */
    private static final float EPSILON = 0.03f;
    public static final Typeface SANS_SERIF_LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public static final Typeface SANS_SERIF_MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public static final Typeface SANS_SERIF_BOLD = Typeface.create("sans-serif", Typeface.BOLD);
    public static final Typeface SANS_SERIF = Typeface.create("sans-serif", Typeface.NORMAL);

    protected TextPaint mTextPaint;
    protected String mValue;
    protected int mWordWrapWidth;
    protected Bitmap mFixedBitmap;
    protected int mBgColor;
    protected float mLineSpaceMultiplier;

    /**
     * Text Texture constructor
     *
     * @param renderer Renderer
     * @param text  Text to be constructed
     * @param size  Text size
     * @param color Text color
     * @param bgColor Background color
     */
    public TextTexture(iRenderer renderer, String text, float size, int color, int bgColor) {
        super(renderer);
        mTextPaint = new TextPaint();
        mWordWrapWidth = NO_WORD_WRAP_WIDTH;
        mLineSpaceMultiplier = 1.0f;
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Align.CENTER);
        // The size is in density-independent units, e.g. 16 at density 3 gives 48 px.
        mTextPaint.setTextSize(mRenderer.getSurfaceDensity() * size);
        mTextPaint.setAntiAlias(true);
        mValue = text;
        mBgColor = bgColor;
        mTextPaint.setColor(color);
        updateTexture();
    }

    @Override
    public void setBackgroundColor(int color) {
        if (mBgColor != color) {
            mBgColor = color;
            updateTexture();
        }
    }

    public String getText() {
        return mValue;
    }

    /**
     * Set text color
     *
     * @param color Text color
     */
    public void setTextColor(int color) {
        if (mTextPaint.getColor() != color) {
            mTextPaint.setColor(color);
            updateTexture();
        }
    }

    /**
     * Set text size
     *
     * @param size Text size
     */
    public void setTextSize(float size) {
        if (Math.abs(mTextPaint.getTextSize() - (mRenderer.getSurfaceDensity() * size)) > EPSILON) {
            mTextPaint.setTextSize(mRenderer.getSurfaceDensity() * size);
            updateTexture();
        }
    }

    /**
     * Set text
     *
     * @param text Text to set
     */
    public void setText(String text) {
        // A null starting text is replaced by the first non-null text. Setting null on a non-null
        // text keeps the old bitmap, because updateTexture returns early.
        if (mValue == null ? text != null : !mValue.equals(text)) {
            mValue = text;
            updateTexture();
        }
    }

    /**
     * Set typeface to use
     *
     * @param typeface {@link Typeface}
     */
    public void setTypeface(Typeface typeface) {
        // This is a reference comparison, so passing the shared constants avoids needless
        // re-renders.
        if (mTextPaint.getTypeface() != typeface) {
            mTextPaint.setTypeface(typeface);
            updateTexture();
        }
    }

    /**
     * Set text align
     *
     * @param align {@link Align}
     */
    public void setTextAlign(Align align) {
        if (mTextPaint != null && mTextPaint.getTextAlign() != align) {
            mTextPaint.setTextAlign(align);
            updateTexture();
        }
    }

    /**
     * Set shadow layer
     *
     * @param radius Radius of shadow
     * @param dx     Horizontal shadow offset from original texture position
     * @param dy     Vertical shadow offset from original texture position
     * @param color  Color of shadow
     */
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        mTextPaint.setShadowLayer(radius, dx, dy, color);
        updateTexture();
    }

    /**
     * Set fixed boundary size
     *
     * @param size Size for bitmap to alloc
     */
    public void setFixedBoundarySize(Point size) {
        // Takes effect only at the next updateTexture. Every later update draws into this same
        // bitmap instead of allocating one.
        mFixedBitmap = Bitmap.createBitmap(size.x, size.y, Config.ARGB_8888);
    }

    /**
     * Set word wrap width for multi-line text
     *
     * @param width width of {@link StaticLayout}
     */
    public void setWordWrapWidth(int width) {
        mWordWrapWidth = width;
        updateTexture();
    }

    /**
     * Get word wrap width of multi-line text
     */
    public int getWordWrapWidth() {
        return mWordWrapWidth;
    }

    /**
     * Set line spacing multiplier
     *
     * @param multiplier multiplier for line spacing in {@link StaticLayout}
     */
    public void setLineSpacingMultiplier(float multiplier) {
        mLineSpaceMultiplier = multiplier;
        updateTexture();
    }

    /**
     * Get StaticLayout size of text
     *
     * @param text text to measure
     * @return {@link Point} width and height
     */
    public Point getLayoutSize(String text) {
        StaticLayout layout = getLayout(text);
        return new Point(layout.getWidth(), layout.getHeight());
    }

    /**
     * Get text size using the paint's text bounds and measured width
     *
     * @param text text to measure
     * @return {@link Point} width and height
     */
    public Point getTextSize(String text) {
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        float textWidth = mTextPaint.measureText(text);
        // Adds a small padding of 2 px in width and 4 px in height around the measured glyphs.
        return new Point((int) textWidth+2, bounds.height()+4);
    }

    @Override
    public synchronized void loadTexture() {
        // Rebuilds the bitmap only when mDirty is false. A dirty texture is handed to the base
        // class as is.
        if (!mDirty) updateTexture();
        super.loadTexture();
    }

    @Override
    public synchronized void unloadTexture() {
        super.unloadTexture();
        if (mFixedBitmap != null) {
            // After this, the next update allocates a bitmap sized to the text again.
            mFixedBitmap.recycle();
            mFixedBitmap = null;
        }
    }

    @Override
    protected void setBlendFunc() {
        // A transparent background (0) tints the glyphs with the paint's colour as a constant
        // blend colour. Any other background uses plain alpha blending.
        if (mBgColor != 0x0) {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            int color = mTextPaint.getColor();
            GLES20.glBlendColor(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
            GLES20.glBlendFunc(GLES20.GL_CONSTANT_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    @Override
    protected void resetBlendFunc() {
        mRenderer.resetBlendFunc();
    }

    @Override
    public String toString() {
        return super.toString() +
               ", value:" + mValue +
               ", wordWrapWidth:" + mWordWrapWidth +
               ", lineSpacingMult:" + mLineSpaceMultiplier +
               ", fixedBitmap:" + (mFixedBitmap != null ?
               (mFixedBitmap.getWidth() + "x" + mFixedBitmap.getHeight()) : "no");
    }

    protected void updateTexture() {
        // Null or empty text keeps whatever bitmap was set before.
        if (mValue == null || mValue.isEmpty()) return;
        StaticLayout layout = getLayout(mValue);
        Align align = mTextPaint.getTextAlign();
        Bitmap textBitmap;
        boolean isFixedBitmap = (mFixedBitmap != null);
        if (isFixedBitmap) {
            textBitmap = mFixedBitmap;
        } else {
            textBitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(textBitmap);
        // SRC replaces alpha too, so a reused fixed bitmap loses the previous text. A background
        // of 0 leaves it fully transparent.
        canvas.drawColor(mBgColor, Mode.SRC);
        float dx;
        // The layout places lines from x=0 while the paint's alignment draws around the origin.
        // The shift keeps CENTER and RIGHT text inside the bitmap.
        if (align == Align.LEFT) {
            dx = 0;
        } else if (align == Align.CENTER) {
            dx = layout.getWidth() / 2f;
        } else {
            dx = layout.getWidth();
        }
        canvas.translate(dx, 0);
        layout.draw(canvas);
        if (Util.VERBOSE) {
            Log.v(TAG, "updateTexture -> bitmap:" + textBitmap.getWidth() +
                  "x" + textBitmap.getHeight() + " " + this);
        }
        setBitmap(textBitmap, !isFixedBitmap);
    }

    protected StaticLayout getLayout(String text) {
        // The layout gets a copy, so later changes to mTextPaint cannot alter an already built
        // layout.
        TextPaint textPaint = new TextPaint(mTextPaint);
        // Rounded up so the unwrapped text fits on one line.
        int wordWrapWidth = (mWordWrapWidth != NO_WORD_WRAP_WIDTH) ? mWordWrapWidth : (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        return new StaticLayout(text, textPaint , wordWrapWidth, Alignment.ALIGN_NORMAL, mLineSpaceMultiplier, 0.0f, false);
    }
}
