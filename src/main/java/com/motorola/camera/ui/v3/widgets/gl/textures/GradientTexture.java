/*
 * Draws a unit quad (x and y from 0 to 1, z 0) as a four-vertex triangle strip with the gradient
 * shader, tinted by one RGBA color. loadTexture uploads the quad into a vertex buffer, and
 * onProgramSetup points the shader's position attribute at that buffer. onRender then sets the
 * matrix, opacity, color and the direction flags as uniforms and draws, and onPostDraw unbinds the
 * array buffer. loadTexture must run before any draw, since mVertexVbo stays 0 until then. The
 * direction is only read inside onRender, so setDirection takes effect on the next frame.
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

public class GradientTexture extends BatchDrawTexture {

    /**
     * Each vertex carries only a position of three floats, with no texture coordinates or
     * per-vertex colors.
     */
    private static final int DATA_POSITION_SIZE = 3;
    private static final int VERTICES_DATA_POS_OFFSET = 0;
    // Three floats of four bytes each per vertex.
    private static final int VERTICES_DATA_STRIDE_BYTES = DATA_POSITION_SIZE * FLOAT_SIZE_BYTES;

    /**
     * The order (0,0), (1,0), (0,1), (1,1) makes GL_TRIANGLE_STRIP emit two triangles that cover
     * the unit square; any other order would leave a gap or fold the quad.
     */
    private static final float[] VERTICES_DATA = new float[] {
            // x, y, z per vertex
            0.0f, 0.0f, 0.0f, // (0,0)
            1.0f, 0.0f, 0.0f, // (1,0)
            0.0f, 1.0f, 0.0f, // (0,1)
            1.0f, 1.0f, 0.0f // (1,1)
    };

    /**
     * Each constant holds five flags that onRender sends to the shader: mDiagonal as DIAGONAL,
     * mInvertX and mInvertY as INVERT, and mXFactor and mYFactor as FACTOR. The four diagonal
     * constants set no factor flag, while each straight constant sets exactly one.
     */
    public enum DIRECTION {

        DOWN_RIGHT(true, true, false, false, false),
        DOWN(false, false, false, false, true),
        DOWN_LEFT(true, false, false, false, false),
        LEFT(false, false, false, true, false),
        UP_LEFT(true, false, true, false, false),
        UP(false, false, true, false, true),
        UP_RIGHT(true, true, true, false, false),
        RIGHT(false, true, false, true, false);

        boolean mDiagonal;
        boolean mInvertX, mInvertY;
        boolean mXFactor, mYFactor;

        DIRECTION(boolean diagonal, boolean invertX, boolean invertY, boolean xFactor,
                boolean yFactor) {
            this.mDiagonal = diagonal;
            this.mInvertX = invertX;
            this.mInvertY = invertY;
            this.mXFactor = xFactor;
            this.mYFactor = yFactor;
        }
    }

    /**
     * Red, green, blue and alpha, each normalized to 0..1 and uploaded as the COLOR uniform.
     */
    private float[] mColor = new float[4];
    /**
     * 0 means no buffer exists; unloadTexture resets it to 0 so a second unload skips the delete.
     */
    private int mVertexVbo;
    private DIRECTION mDirection;

    public GradientTexture(iRenderer renderer, int color, DIRECTION direction) {
        super(renderer);
        setColor(color);
        mDirection = direction;
    }

    public GradientTexture(iRenderer renderer, GlToolBox.Color color, DIRECTION direction) {
        super(renderer);
        setColor(color);
        mDirection = direction;
    }

    /**
     * Copies the first four values of mValue as they are, with no scaling, unlike the int
     * overload.
     */
    private void setColor(GlToolBox.Color c) {
        for (int i = 0; i < 4; ++i)
            mColor[i] = c.mValue[i];
    }

    /**
     * Splits a packed ARGB int into channels and divides each by 255; for example, 0x80FF0000
     * gives red 1.0, green 0, blue 0 and alpha 128/255, about 0.502.
     */
    private void setColor(int color) {
        mColor[0] = (float) Color.red(color) / 255f;
        mColor[1] = (float) Color.green(color) / 255f;
        mColor[2] = (float) Color.blue(color) / 255f;
        mColor[3] = (float) Color.alpha(color) / 255f;
    }

    public void setDirection(DIRECTION direction) {
        mDirection = direction;
    }

    @Override
    public void loadTexture() {
        // Must run before onProgramSetup, which binds mVertexVbo to the position attribute.
        mVertexVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVertexVbo, VERTICES_DATA);
    }

    @Override
    public void unloadTexture() {
        // Guards against deleting buffer 0 when the texture was never loaded or was already
        // unloaded.
        if (mVertexVbo != 0) {
            GlToolBox.deleteVbo(mVertexVbo);
            mVertexVbo = 0;
        }
    }

    @Override
    public boolean onPreDraw() {
        return true;
    }

    @Override
    public Shader onProgramSetup() {
        // Activates the shared gradient shader and describes the buffer layout: three floats per
        // vertex, a 12-byte stride and offset 0. pushAttributes applies those settings.
        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.GRADIENT);
        shader.use();
        ProgramAttribute attribute = shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        attribute.set(DATA_POSITION_SIZE, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, VERTICES_DATA_POS_OFFSET, mVertexVbo);
        shader.pushAttributes();
        return shader;
    }

    @Override
    public void onRender(Shader program, float[] viewMatrix, float[] projMatrix) {

        // The MVP is rebuilt each frame from identity, the model matrix mMMatrix and the given
        // view and projection matrices, so earlier frames leave nothing behind in it.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projMatrix);

        // Copy the model / view / projection matrix over.
        program.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        // mAlpha is sent separately from the color's own alpha component.
        program.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        program.setUniformValue(ProgramUniform.UniformKey.COLOR, mColor);

        // Specify Gradient parameters:
        program.setUniformValue(ProgramUniform.UniformKey.DIAGONAL, mDirection.mDiagonal ? 1.0f : 0.0f);
        // Booleans become 0.0 or 1.0 floats; for example, UP_RIGHT sends DIAGONAL 1, INVERT (1, 1)
        // and FACTOR (0, 0).
        program.setUniformValue(ProgramUniform.UniformKey.INVERT, new float[]{
                mDirection.mInvertX ? 1.f : 0.f,
                mDirection.mInvertY ? 1.f : 0.f});
        program.setUniformValue(ProgramUniform.UniformKey.FACTOR, new float[]{
                mDirection.mXFactor ? 1.f : 0.f,
                mDirection.mYFactor ? 1.f : 0.f});

        // Draws the four vertices of the bound buffer as a strip, which yields two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onPostDraw(Shader program) {

        // Unbind the vertex buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }


}
