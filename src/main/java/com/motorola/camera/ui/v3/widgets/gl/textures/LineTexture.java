/*
 * Draws one colored line segment between two 3D points within the batch-draw texture lifecycle.
 * setVerts stores the two endpoints in a six-float array, and after loadTexture has made a direct
 * buffer it also copies them into that buffer. onProgramSetup sets source-alpha blending and
 * activates the FRAME_1 shader. onRender then passes the endpoint array, MVP matrix, opacity and
 * color to that shader and draws with GL_LINES at the set width.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.v3.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A line drawn between 2 points.
 */
public class LineTexture extends BatchDrawTexture {

    private FloatBuffer mVertexBuffer;
    /**
     * Two endpoints as x, y, z; both stay at the origin until setVerts is called.
     */
    private float[] mVertices = {0, 0, 0, 0, 0, 0};
    private GlToolBox.Color mColor;
    private float mLineWidth = 1.0f;

    private static final int DATA_POSITION_SIZE = 3;
    /**
     * 3 floats × 4 bytes = 12 bytes between consecutive vertices.
     */
    private static final int VERTICES_DATA_STRIDE_BYTES = DATA_POSITION_SIZE * Float.BYTES;

    public LineTexture(iRenderer renderer, GlToolBox.Color color) {
        super(renderer);
        setColor(color);
    }

    public synchronized void setColor(GlToolBox.Color color) {
        mColor = color;
    }

    public synchronized void setLineWidth(float width) {
        mLineWidth = width;
    }

    public synchronized void setVerts(Vector3F point1, Vector3F point2) {
        mVertices[0] = point1.x;
        mVertices[1] = point1.y;
        mVertices[2] = point1.z;
        mVertices[3] = point2.x;
        mVertices[4] = point2.y;
        mVertices[5] = point2.z;
        // The buffer exists only after loadTexture; before that only the array changes, and
        // loadTexture copies it later. The position is rewound to 0 so reads start at the first
        // vertex.
        if (mVertexBuffer != null) {
            ((Buffer) mVertexBuffer.put(mVertices)).position(0);
        }
    }

    @Override
    public synchronized void loadTexture() {
        // 6 floats × 4 bytes = 24 bytes, in native byte order as OpenGL expects.
        mVertexBuffer = ByteBuffer.allocateDirect(mVertices.length * Float.BYTES).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mVertexBuffer.put(mVertices)).position(0);
        // An identity model matrix leaves the endpoints in world space as given.
        Matrix.setIdentityM(mMMatrix, 0);
    }

    @Override
    public void unloadTexture() {
        //do nothing
    }

    @Override
    public boolean onPreDraw() {
        return true;
    }

    @Override
    public Shader onProgramSetup() {
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // GL error checks run only in non-user builds.
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glBlendFunc");
        }
        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_1);
        shader.use();
        return shader;
    }

    @Override
    public void onRender(Shader shader, float[] viewM, float[] perspectiveM) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewM, perspectiveM);
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(
                DATA_POSITION_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, mVertices);
        shader.pushAttributes();
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR,
                mColor.mValue);
        GLES20.glLineWidth(mLineWidth);
        // 6 floats / 3 per vertex = 2 vertices, so GL_LINES draws exactly one segment.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, mVertices.length / 3);
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glDrawElements");
        }
    }

    @Override
    public void onPostDraw(Shader shader) {
        //do nothing
    }

}
