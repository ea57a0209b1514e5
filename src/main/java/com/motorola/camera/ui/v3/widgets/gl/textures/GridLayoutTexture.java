/*
 * Lays out the adapter's textures in a grid with a set number of columns, filling each row left to
 * right and then moving down. Every cell takes the largest item width and height. onChanged
 * recomputes the row count from the item count before handing off to the parent. layout clears
 * each texture's transforms and then centers it in its cell through a post-translation measured
 * from the grid center.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;

import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;

public class GridLayoutTexture extends ListTexture {
    private static final int MIN_ROWS = 1;
    private static final int MIN_COLS = 1;

    int mCols = MIN_COLS;
    int mRows = MIN_ROWS;

    public GridLayoutTexture(iTextureManager textureManager, iRenderer renderer,
                             iGlComponent component) {
        super(textureManager, renderer, component);
    }

    public void setColumns(int cols) {
        // Values below 1 become 1, so the division and modulo by mCols never hit zero.
        mCols = Math.max(1, cols);
    }

    @Override
    protected synchronized void layout() {

        float maxWidth = 0;
        float maxHeight = 0;

        for (Texture texture : getAdapter()) {
            texture.clearRotation();
            texture.clearTranslation();
            texture.clearScale();

            maxWidth = Math.max(maxWidth, texture.getLayoutSize().x);
            maxHeight = Math.max(maxHeight, texture.getLayoutSize().y);
        }

        mSize.x = mCols * maxWidth;
        mSize.y = mRows * maxHeight;

        for (int i = 0; i < getAdapter().size(); i++) {
            Texture tex = getAdapter().get(i);
            // With 3 columns, item 4 goes to row 1, column 1.
            tex.setPostTranslation(getItemPos(i / mCols, i % mCols, maxWidth, maxHeight));
        }
    }

    @Override
    public void onChanged() {
        // For example, 7 items in 3 columns give ceil(2.33) = 3 rows, and an empty adapter still
        // gives 1 row. setColumns does not recompute rows itself; that waits for the next
        // onChanged.
        mRows = Math.max(1, (int) Math.ceil((float) getAdapter().size() / mCols));
        super.onChanged();
    }

    Vector3F getItemPos(int row, int col, float width, float height) {

        PointF pos = new PointF();

        // The origin is the grid center, with y pointing up. In a 2×2 grid of 10×10 cells, column
        // 0 centers at x = -10 + 5 = -5 and row 0 at y = 10 - 5 = 5.
        pos.x = -mSize.x / 2.f + width / 2.f + col * width;
        pos.y = mSize.y / 2.f - height / 2.f - row * height;

        return new Vector3F(pos.x, pos.y, 0);
    }


}
