/*
 * Draws guide lines over a rectangle as a batch of LineTexture objects. Setters that change
 * geometry (type, rect, padding) rebuild the whole line list. Color, line width and alpha setters
 * update the existing lines instead. HALF, THIRDS and QUARTERS split the rect into 2, 3 and 4
 * equal bands, PHI sets two lines per axis at golden-ratio offsets from the edges, and NONE clears
 * the batch. Height is taken as top minus bottom, so the rect is read with y pointing up.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.RectF;

import com.motorola.camera.ui.v3.widgets.gl.BatchDraw;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.ArrayList;
import java.util.List;

public class GridTexture extends Texture {

    // Grid Types:
    public static final int NONE = 0;
    public static final int HALF = 1;
    public static final int THIRDS = 2;
    public static final int PHI = 3;
    public static final int QUARTERS = 4;
    /**
     * About 1.618; used only by the PHI layout.
     */
    private static final float GOLDEN_RATIO = (float) (1 + Math.sqrt(5)) / 2;
    /**
     * Multiplied by the surface density in the constructor to get mLineWidth.
     */
    private static final int LINE_WIDTH = 5;
    /**
     * Holds the current lines. Every entry is a LineTexture, which the casts in setColor and
     * setLineWidth rely on.
     */
    private BatchDraw mBatch = new BatchDraw();
    private float mPadding;
    private int mGridType = NONE;
    private RectF mRect = new RectF();
    private GlToolBox.Color mColor = GlToolBox.Color.WHITE;
    private float mLineWidth;

    public GridTexture(iRenderer renderer) {
        super(renderer);
        // The initial type is NONE, so this build only clears the batch.
        mLineWidth = LINE_WIDTH * mRenderer.getSurfaceDensity();
        setGridType(mGridType);
    }

    @Override
    public void loadTexture() {
        // Lines are created when the grid is built.
    }

    @Override
    public void unloadTexture() {
        // Only empties the draw list; buildGrid creates fresh lines on the next geometry change.
        mBatch.clearDrawList();
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projMatrix) {
        mBatch.batchDraw(viewMatrix, projMatrix);
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Forwards the value stored by the superclass. Lines created later also copy mAlpha when
        // they are built.
        for (BatchDrawTexture texture : mBatch.getDrawList()) {
            texture.setAlpha(mAlpha);
        }
    }

    public void setGridType(int gridType) {
        this.mGridType = gridType;
        buildGrid();
    }

    public synchronized void setRect(RectF rect) {
        // The identity check means that editing the held RectF in place and passing the same
        // object back does not rebuild. The rect is kept by reference rather than copied.
        if (rect == null || rect == mRect)
            return;

        this.mRect = rect;
        buildGrid();
    }

    public synchronized void setPadding(float padding) {
        this.mPadding = padding;
        buildGrid();
    }

    public synchronized void setColor(GlToolBox.Color color) {
        mColor = color;
        for (BatchDrawTexture texture : mBatch.getDrawList()) {
            ((LineTexture) texture).setColor(color);
        }
    }

    public synchronized void setLineWidth(float width) {
        mLineWidth = width;
        for (BatchDrawTexture texture : mBatch.getDrawList()) {
            ((LineTexture) texture).setLineWidth(width);
        }
    }

    private void buildGrid() {
        // An unknown type value matches no case and leaves the previous lines in place.
        switch (mGridType) {
            case NONE:
                mBatch.clearDrawList();
                break;
            case HALF:
                createGrid(HALF + 1);
                break;
            case THIRDS:
                createGrid(THIRDS + 1);
                break;
            case PHI:
                // Each offset is size minus size/φ, about 0.382 of the size. For a width of 1000,
                // the vertical lines sit about 382 in from the left and right edges.
                createThirdsGridWithOffset(mRect.width() - mRect.width() / GOLDEN_RATIO,
                        getHeight(mRect) - getHeight(mRect) / GOLDEN_RATIO);
                break;
            case QUARTERS:
                createGrid(QUARTERS);
                break;
        }
    }

    private float getHeight(RectF rect) {
        // Positive only when top has the larger y. A zero result makes both builders return early,
        // and a negative one flips the offsets and spacing.
        return rect.top - rect.bottom;
    }

    private synchronized void createThirdsGridWithOffset(float offsetWidth, float offsetHeight) {
        // Ensure the rect has width and height.
        if (mRect.width() == 0 || getHeight(mRect) == 0) {
            return;
        }

        mBatch.clearDrawList();
        List<BatchDrawTexture> drawList = new ArrayList<>();

        // Top horizontal line.
        LineTexture line = new LineTexture(mRenderer, mColor);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        // Horizontal lines run the rect's width less the padding at each end; vertical lines below
        // run its height less the padding.
        Vector3F topLeft = new Vector3F(mRect.left + mPadding, mRect.top - offsetHeight, 0f);
        Vector3F topRight = new Vector3F(mRect.right - mPadding, mRect.top - offsetHeight, 0f);
        line.setVerts(topLeft, topRight);
        drawList.add(line);

        // Bottom horizontal line.
        line = new LineTexture(mRenderer, mColor);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        Vector3F bottomLeft = new Vector3F(mRect.left + mPadding, mRect.bottom + offsetHeight, 0f);
        Vector3F bottomRight = new Vector3F(mRect.right - mPadding, mRect.bottom + offsetHeight, 0f);
        line.setVerts(bottomLeft, bottomRight);
        drawList.add(line);

        // Left vertical line.
        line = new LineTexture(mRenderer, mColor);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        topLeft = new Vector3F(mRect.left + offsetWidth, mRect.top - mPadding, 0f);
        bottomLeft = new Vector3F(mRect.left + offsetWidth, mRect.bottom + mPadding, 0f);
        line.setVerts(topLeft, bottomLeft);
        drawList.add(line);

        // Right vertical line.
        line = new LineTexture(mRenderer, mColor);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        topRight = new Vector3F(mRect.right - offsetWidth, mRect.top - mPadding, 0f);
        bottomRight = new Vector3F(mRect.right - offsetWidth, mRect.bottom + mPadding, 0f);
        line.setVerts(topRight, bottomRight);
        drawList.add(line);

        mBatch.setDrawList(drawList);
    }

    private synchronized void createGrid(int spacing) {
        // Ensure the rect has width and height.
        if (mRect.width() == 0 || getHeight(mRect) == 0 || spacing < 2) {
            return;
        }

        mBatch.clearDrawList();
        List<BatchDrawTexture> drawList = new ArrayList<>();

        // Grid lines are evenly spaced by grid spacing.
        float widthSpacing = mRect.width() / spacing;
        float heightSpacing = getHeight(mRect) / spacing;

        // Create and add grid line.
        for (int i = 1; i < spacing; i++) {

            LineTexture line = new LineTexture(mRenderer, mColor);
            line.loadTexture();
            line.setLineWidth(mLineWidth);
            line.setAlpha(mAlpha);
            Vector3F topLeftHorizontal = new Vector3F(mRect.left + mPadding, mRect.top - heightSpacing * i, 0f);
            Vector3F topRightHorizontal = new Vector3F(mRect.right - mPadding, mRect.top
                    - heightSpacing * i, 0f);
            line.setVerts(topLeftHorizontal, topRightHorizontal);
            drawList.add(line);

            line = new LineTexture(mRenderer, mColor);
            line.loadTexture();
            line.setLineWidth(mLineWidth);
            line.setAlpha(mAlpha);
            Vector3F topLeftVertical = new Vector3F(mRect.left + widthSpacing * i, mRect.top - mPadding, 0f);
            Vector3F bottomLeftVertical = new Vector3F(mRect.left + widthSpacing * i, mRect.bottom
                    + mPadding, 0f);
            line.setVerts(topLeftVertical, bottomLeftVertical);
            drawList.add(line);
        }

        mBatch.setDrawList(drawList);
    }
}
