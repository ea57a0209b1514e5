/*
 * Outlines a rectangle with a single-color GL_LINE_LOOP through four corners taken from setRect,
 * drawn with the FRAME_1 shader. It owns no GL objects, so load and unload do nothing. Vertices,
 * color and the index list are passed as client data on every draw. It starts hidden; until
 * setRect runs, all corners are zero and getRect returns null.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.v3.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Draws a simple rectangle (LINE_LOOP) with a single color.
 */
public class RectangleTexture extends Texture {
    private static final int SHORT_SIZE_BYTES = 2;
    private static final int DATA_POSITION_SIZE = 3;

    private static final int VERTICES_LENGTH = 4 * DATA_POSITION_SIZE;
    private static final int VERTICES_DATA_STRIDE_BYTES = (DATA_POSITION_SIZE) * FLOAT_SIZE_BYTES;
    /**
     * Corners are visited in stored order, and the loop closes from 3 back to 0.
     */
    private static final short[] DRAW_ORDER = { 0, 1, 2, 3 };

    private float[] mVertices = new float[VERTICES_LENGTH];
    private float[] mColor = new float[4];
    private RectWrapper mRect;
    private float mLineWidth = 1.0f;

    /**
     * A direct buffer in native order, as glDrawElements needs for client-side indices.
     */
    private ShortBuffer mDrawOrder = ByteBuffer.allocateDirect(DRAW_ORDER.length * SHORT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder())
            .asShortBuffer();

    public RectangleTexture(iRenderer renderer, int color) {
        super(renderer);
        // The position is reset to 0 after the put, so GL reads the indices from the start.
        mDrawOrder.put(DRAW_ORDER).position(0);
        setColor(color);
        // Starts hidden, with an identity model matrix, until a caller changes them.
        mVisible = false;
        Matrix.setIdentityM(mMMatrix, 0);
    }

    public RectangleTexture(iRenderer renderer, GlToolBox.Color color) {
        super(renderer);
        mDrawOrder.put(DRAW_ORDER).position(0);
        setColor(color);
        mVisible = false;
        Matrix.setIdentityM(mMMatrix, 0);
    }

    public synchronized void setColor(GlToolBox.Color color) {
        mColor[0] = color.mValue[0];
        mColor[1] = color.mValue[1];
        mColor[2] = color.mValue[2];
        mColor[3] = color.mValue[3];
    }

    /**
     * ARGB channels are scaled to 0..1, e.g. 0x80FF0000 gives 1, 0, 0 and about 0.5 alpha.
     */
    public synchronized void setColor(int color) {
        mColor[0] = Color.red(color) / 255.0f;
        mColor[1] = Color.green(color) / 255.0f;
        mColor[2] = Color.blue(color) / 255.0f;
        mColor[3] = Color.alpha(color) / 255.0f;
    }

    public synchronized void setLineWidth(float width) {
        mLineWidth = width;
    }

    public synchronized void setRect(RectWrapper rect) {
        mRect = rect;
        // Corners in draw order: 0 left-top, 1 left-bottom, 2 right-bottom, 3 right-top. The z
        // components stay 0, and a null rect throws here.
        mVertices[0] = mVertices[3] = mRect.mRectF.left;
        mVertices[1] = mVertices[10] = mRect.mRectF.top;
        mVertices[4] = mVertices[7] = mRect.mRectF.bottom;
        mVertices[6] = mVertices[9] = mRect.mRectF.right;
    }

    @Override
    public synchronized RectWrapper getRect() {
        return mRect;
    }

    @Override
    public synchronized void loadTexture() {
    }

    @Override
    public void unloadTexture() {
    }

    @Override
    protected synchronized void onDraw(float[] view, float[] projection) {
        // Reset before multiplyMatrix fills it with model, view and projection.
        Matrix.setIdentityM(mMvpMatrix, 0);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // GL error checks run only when Util.USER_BUILD is false.
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glBlendFunc");
        }

        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_1);
        shader.use();

        ProgramAttribute vertices = shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        vertices.set(DATA_POSITION_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, mVertices);
        shader.pushAttributes();

        multiplyMatrix(mMvpMatrix, mMMatrix, view, projection);
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR, mColor);

        // The line width set here is applied to the line loop drawn just below.
        GLES20.glLineWidth(mLineWidth);
        GLES20.glDrawElements(GLES20.GL_LINE_LOOP, DRAW_ORDER.length, GLES20.GL_UNSIGNED_SHORT, mDrawOrder);
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glDrawElements");
        }
    }
}
