package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * Padding texture class
 */
public class TexturePadding {
    @SuppressWarnings("unused")
    private static final String TAG = TexturePadding.class.getSimpleName();
    private static final boolean LOCAL_LOGV = false;

    private static final int NORMAL_SIZE_IN_ELEMENTS = 2;
    private static final int POSITION_SIZE_IN_ELEMENTS = 5;
    private static final int ELEMENTS_PER_SIDE = 4;
    private static final int VERTEX_SIZE_IN_ELEMENTS = 3;

    /**
     * Order in which the 4x4 grid of map vertices is emitted, row by row,
     * with repeated vertices joining the rows
     */
    private static final int[] VERTEX_ORDER = {
        0, 4, 1, 5, 2, 6, 3, 7,
        7, 4, 4, 8, 5, 9, 6, 10, 7, 11,
        11, 8, 8, 12, 9, 13, 10, 14, 11, 15,
    };

    /**
     * Expands the 16-vertex map into a 28-vertex strip in VERTEX_ORDER. Each vertex keeps its 5
     * floats (x, y, z, u, v), so the result holds 140 floats.
     */
    protected static float[] createVerticesTexCoord(
            int textureHash, PointF size, Region padding, float texelEdgeFix, iRenderer renderer) {
        float[] vertices = createVerticesTexCoordMap(textureHash, size, padding, texelEdgeFix, renderer);
        float[] order = new float[VERTEX_ORDER.length * POSITION_SIZE_IN_ELEMENTS];

        for (int i = 0; i < VERTEX_ORDER.length; i++) {
            System.arraycopy(vertices, VERTEX_ORDER[i] * POSITION_SIZE_IN_ELEMENTS, order, i * POSITION_SIZE_IN_ELEMENTS,
                    POSITION_SIZE_IN_ELEMENTS);
        }

        return order;
    }

    /**
     * Method that returns a vertice attribute array where first 3 float values are for vertices coordinates,
     * next 2 float values for texture coordinates
     */
    protected static float[] createVerticesTexCoordMap(
            int textureHash, PointF size, Region padding, float texelEdgeFix, iRenderer renderer) {

        float[] v = new float[ELEMENTS_PER_SIDE * ELEMENTS_PER_SIDE * POSITION_SIZE_IN_ELEMENTS];
        int i = 0;

        padding = padding.adjustForDensity(renderer.getSurfaceDensity());

        // Half of the padded extent, so the quad is centred on the origin. Example: size.x 100,
        // left 10 and right 20 give x = 65 and columns -65, -55, 45, 65.
        float x = (padding.mLeft + padding.mRight + size.x) / 2f;
        float y = (padding.mTop + padding.mBottom + size.y) / 2f;

        // Position vertex data, centered on the origin
        float[] vx = new float[] { -x, -x + padding.mLeft,  x - padding.mRight, x };
        float[] vy = new float[] { y, y - padding.mTop, -y + padding.mBottom, -y };

        // Calculate the normalized texture coordinates for the textureHash passed in
        RectF rect = new RectF(renderer.getTextureAtlas().getNormalizedAltasRect(textureHash));

        // Inset the texture coordinates by the given number of atlas pixels
        if (texelEdgeFix != 0.0f) {
            Point atlas = renderer.getTextureAtlas().getAtlasSize();
            // Converts the pixel inset to normalized atlas units. Example: 0.5 on a 1024-wide
            // atlas moves each edge in by about 0.00049.
            rect.inset(texelEdgeFix / atlas.x, texelEdgeFix / atlas.y);
        }

        // Texture coordinates for u and v
        float[] nx = new float[] { rect.left, rect.left, rect.right, rect.right };
        // The outer columns and rows repeat the edge coordinate. The padding strips therefore
        // stretch the border texels of the region, and only the inner cell maps the whole region.
        float[] ny = new float[] { rect.top, rect.top, rect.bottom, rect.bottom };

        // Row-major order, so the vertex index is j * 4 + h, which is what VERTEX_ORDER refers to.
        // Rows run top to bottom because vy starts positive.
        for (int j = 0; j < ELEMENTS_PER_SIDE; j++) {
            for (int h = 0; h < ELEMENTS_PER_SIDE; h++) {
                v[i++] = vx[h];
                v[i++] = vy[j];
                v[i++] = 0.0f;
                v[i++] = nx[h];
                v[i++] = ny[j];
            }
        }

        return v;
    }
}
