/*
 * Draws a colored mesh as a single triangle strip. The constructor takes an interleaved array in
 * which each vertex is three position floats followed by four color floats. loadTexture uploads
 * that array into a vertex buffer, onDraw binds both position and color from that one buffer
 * through the FRAME_2 shader, and unloadTexture deletes the buffer. loadTexture must run before
 * onDraw, because mBufferID stays 0 until then.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.v3.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class MeshTexture extends Texture {
    // Constants
    private static final int DATA_POSITION_SIZE = 3;
    private static final int COLOR_POSITION_SIZE = 4;
    private static final int DATA_POSITION_VBO_OFFSET = 0;
    /**
     * Color floats begin right after the three position floats, 3 * 4 = 12 bytes into each vertex.
     */
    private static final int COLOR_POSITION_VBO_OFFSET = DATA_POSITION_SIZE * (Float.SIZE / Byte.SIZE);
    /**
     * One vertex spans 7 floats, so the stride is 7 * 4 = 28 bytes.
     */
    private static final int STRIDE_BYTES = (DATA_POSITION_SIZE + COLOR_POSITION_SIZE)
            * (Float.SIZE / Byte.SIZE);

    // Position data
    private float[] mData;
    private int mDataLength;

    // Vertex buffer
    private int mBufferID;

    public MeshTexture(iRenderer renderer, float[] data) {
        super(renderer);

        // This counts vertices, not floats: a 28-float array gives 4 vertices, and integer
        // division drops any trailing floats short of a full vertex.
        mDataLength = data.length / (COLOR_POSITION_SIZE + DATA_POSITION_SIZE);
        mData = data;

        // Center the Texture
        Matrix.setIdentityM(mMMatrix, 0);
    }

    @Override
    public void loadTexture() {
        // Generate buffer
        mBufferID = GlToolBox.generateVbo();

        // Push data to buffer
        GlToolBox.setVboFloats(mBufferID, mData);
    }

    @Override
    public void unloadTexture() {
        // Release the vertex buffer created in loadTexture
        GLES20.glDeleteBuffers(1, new int[] { mBufferID }, 0);
        mBufferID = 0;
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        // Reset MVP matrix
        Matrix.setIdentityM(mMvpMatrix, 0);

        // Protected so a subclass can choose another blend mode; the default is ordinary
        // source-alpha blending.
        setBlendFunc();

        // Retrieve the shader object
        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_2);
        shader.use();

        // Set the data attribute in the vbo
        ProgramAttribute attribute = shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        attribute.set(DATA_POSITION_SIZE, GLES20.GL_FLOAT, false, STRIDE_BYTES,
                DATA_POSITION_VBO_OFFSET, mBufferID);

        // Set the color attribute in the vbo
        attribute = shader.getProgramAttribute(ProgramAttribute.AttributeKey.COLOR);
        attribute.set(COLOR_POSITION_SIZE, GLES20.GL_FLOAT, false, STRIDE_BYTES,
                COLOR_POSITION_VBO_OFFSET, mBufferID);

        shader.pushAttributes();

        // Create the MVP matrix
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projectionMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);

        // Draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDataLength);

        // Unbind
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    protected void setBlendFunc() {
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
