/*
 * Draws a horizontal progress bar as one 8-vertex triangle strip in a unit square, with the first
 * four vertices in the progress color and the last four in the background color. setProgress moves
 * the four middle vertices to x = progress - 0.5 and marks the vertex buffer dirty, and onDraw
 * re-uploads it on the next frame. Colors are not in the buffer; they are passed from a client
 * array on each draw. The VBO exists only between loadTexture and unloadTexture.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.v3.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class ProgressTexture extends Texture {
    /**
     * Set by setProgress and cleared by onDraw once the new vertices are uploaded.
     */
    private volatile boolean mDirty;
    private float[] mVertices;
    private float[] mColors;

    private static final int VERTICES_COUNT = 8;

    private static final int VERTICE_SIZE = 3;
    /**
     * Three floats of 4 bytes per vertex.
     */
    private static final int VERTICES_DATA_STRIDE_BYTES = 12;
    private static final int VERTICES_DATA_POS_OFFSET = 0;

    /**
     * Eight vertices times four RGBA floats.
     */
    private static final int COLOR_DATA_LENGTH = 32;
    private static final int COLOR_DATA_STRIDE_BYTES = 16;
    private static final int COLOR_POSITION_SIZE = 4;

    private int mVertexVbo;
    private float mProgress;

    /**
     * Vertices 0 and 1 sit on the left edge, 2 to 5 on the progress edge and 6 and 7 on the right
     * edge. Because 2 to 5 share one x, the triangles among them have no area, so the two colors
     * meet at a sharp edge instead of blending across the bar.
     */
    public ProgressTexture(iRenderer renderer, int progressColor, int bgColor) {
        super(renderer);
        // @formatter:off
        mVertices = new float[] {
                -0.5f, 0.5f, 0.0f,
                -0.5f, -0.5f, 0.0f,
                0.0f, 0.5f, 0.0f,

                0.0f, -0.5f, 0.0f,
                0.0f, 0.5f, 0.0f,
                0.0f, -0.5f, 0.0f,

                0.5f, 0.5f, 0.0f,
                0.5f, -0.5f, 0.0f
        };
        // @formatter:on
        mColors = new float[COLOR_DATA_LENGTH];
        setColors(progressColor, bgColor);
    }

    /**
     * Channels are scaled to 0..1, e.g. red 255 gives 1.0. No dirty flag is needed, because colors
     * are read on every draw.
     */
    public void setColors(int progressColor, int bgColor) {

        for (int index = 0; index < 4; index++) {
            mColors[index * COLOR_POSITION_SIZE] = Color.red(progressColor) / 255f;
            mColors[index * COLOR_POSITION_SIZE + 1] = Color.green(progressColor) / 255f;
            mColors[index * COLOR_POSITION_SIZE + 2] = Color.blue(progressColor) / 255f;
            mColors[index * COLOR_POSITION_SIZE + 3] = Color.alpha(progressColor) / 255f;

        }

        for (int index = 4; index < VERTICES_COUNT; index++) {
            mColors[index * COLOR_POSITION_SIZE] = Color.red(bgColor) / 255f;
            mColors[index * COLOR_POSITION_SIZE + 1] = Color.green(bgColor) / 255f;
            mColors[index * COLOR_POSITION_SIZE + 2] = Color.blue(bgColor) / 255f;
            mColors[index * COLOR_POSITION_SIZE + 3] = Color.alpha(bgColor) / 255f;
        }
    }

    @Override
    public synchronized void loadTexture() {
        mVertexVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVertexVbo, mVertices);
    }

    @Override
    public void unloadTexture() {
        // The buffer is deleted, so loadTexture must run again before the next draw.
        GLES20.glDeleteBuffers(1, new int[] { mVertexVbo }, 0);
        mVertexVbo = 0;
    }

    @Override
    protected synchronized void onDraw(float[] view, float[] projection) {
        // Runs on the GL thread, so vertex changes made in setProgress reach the buffer here.
        if (mDirty) {
            GlToolBox.setVboFloats(mVertexVbo, mVertices);
            mDirty = false;
        }

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_2);
        shader.use();

        ProgramAttribute vertices = shader
                .getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        vertices.set(VERTICE_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES,
                VERTICES_DATA_POS_OFFSET, mVertexVbo);

        ProgramAttribute color = shader.getProgramAttribute(ProgramAttribute.AttributeKey.COLOR);
        color.set(COLOR_POSITION_SIZE, GLES20.GL_FLOAT, false, COLOR_DATA_STRIDE_BYTES, mColors);

        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, view, projection);
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        shader.pushAttributes();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTICES_COUNT);
        // Unbinding the array buffer keeps client-side arrays set later from being read as offsets
        // into this VBO.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    public float getScaledWidth() {
        // Product of the x components of the first three scale entries, with each null entry
        // counting as 1; e.g. 2 and 1.5 with a null third give 3.
        float width = 1;
        for (int v = 0; v < VERTICE_SIZE; v++) {
            width *= (mScales[v] != null ? mScales[v].x : 1);
        }
        return width;
    }

    @Override
    public float getScaledHeight() {
        float height = 1;
        for (int v = 0; v < VERTICE_SIZE; v++) {
            height *= (mScales[v] != null ? mScales[v].y : 1);
        }
        return height;
    }

    public synchronized void setProgress(float progress) {
        // Clamped to [0, 1], e.g. 1.3 becomes 1 and -0.2 becomes 0. A value of 0.25 puts the edge
        // at x -0.25, filling a quarter of the width.
        progress = Math.min(1, Math.max(0, progress));
        mProgress = progress;
        float x = progress - 0.5f;
        // These are the x components of vertices 2 to 5 (array index is 3 * vertex).
        mVertices[6] = x;
        mVertices[9] = x;
        mVertices[12] = x;
        mVertices[15] = x;
        mDirty = true;
    }

    public synchronized float getProgress() {
        return mProgress;
    }

}
