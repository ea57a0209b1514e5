/*
 * Draws a curved progress bar with the CURVED_PROGRESS shader over an eight-vertex strip that
 * fills a unit square. Foreground and background colors, two radii, two angles and a progress
 * factor are passed as uniforms. loadTexture creates and fills the vertex VBO, onDraw binds it and
 * draws, and unloadTexture deletes it. The setters, the getters and onDraw all synchronize on the
 * instance, so each frame sees a consistent set of values. The reported size is the product of the
 * texture's first three scale entries applied to the unit square.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.v3.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * A curved progress bar texture.
 */
public class CurvedProgressTexture extends Texture {

    /**
     * RGBA in 0..1 for the progressed part of the bar. mBackgroundColor holds the color for the
     * rest.
     */
    private float mForegroundColor[];
    private float mBackgroundColor[];
    /**
     * Arc geometry for the RADII and ANGLES uniforms. Both arrays always hold two values and are
     * only ever filled by copying.
     */
    private float mRadii[];
    private float mAngles[];
    /**
     * Progress factor sent as the FACTOR uniform. It is stored as given, with no clamping to 0..1.
     */
    private float mProgress;

    private int mVertexVbo;

    private static final int VERTICES_COUNT = 8;
    private static final int VERTICE_SIZE = 3;
    /**
     * Vertices sit in three columns at x = -0.5, 0 and 0.5. The middle pairs repeat, so the extra
     * triangles have no area and the square splits at x = 0.
     */
    private float[] mVertices = {
        // Triangle strip covering a unit square centered on the origin
        -0.5F, 0.5F, 0F,
        -0.5F, -0.5F, 0F,
        0F,    0.5F, 0F,
        0F,    -0.5F, 0F,
        0F,    0.5F, 0F,
        0F,    -0.5F, 0F,
        0.5F,  0.5F, 0F,
        0.5F,  -0.5F, 0F
    };

    private static final int VERTICES_DATA_POS_OFFSET = 0;
    private static final int VERTICES_DATA_STRIDE_BYTES = 12;

    /**
     * When true, onDraw re-uploads mVertices to the VBO before drawing. The field is volatile so
     * that a write from another thread is seen.
     */
    private volatile boolean mDirty;

    public CurvedProgressTexture(iRenderer renderer, int aProgressingColor, int aBackgroundColor) {
        super(renderer);
        mForegroundColor = new float[4];
        mBackgroundColor = new float[4];
        mRadii = new float[2];
        mAngles = new float[2];
        setColors(aProgressingColor, aBackgroundColor);
        mRadii[0] = 1F / 4F;
        // A radius of 0.5 equals the unit square's half-width.
        mRadii[1] = 1F / 2F;
        mAngles[0] = 0F;
        mAngles[1] = 180F;
    }


    public synchronized void setColors(int aProgressingColor, int aBackgroundColor) {
        // Scales the packed ARGB channels to 0..1. For example, 0xFFFFFFFF gives 1,1,1,1 and
        // 0xFF000000 gives 0,0,0,1.
        mForegroundColor[0] = Color.red(aProgressingColor) / 255f;
        mForegroundColor[1] = Color.green(aProgressingColor) / 255f;
        mForegroundColor[2] = Color.blue(aProgressingColor) / 255f;
        mForegroundColor[3] = Color.alpha(aProgressingColor) / 255f;

        mBackgroundColor[0] = Color.red(aBackgroundColor) / 255f;
        mBackgroundColor[1] = Color.green(aBackgroundColor) / 255f;
        mBackgroundColor[2] = Color.blue(aBackgroundColor) / 255f;
        mBackgroundColor[3] = Color.alpha(aBackgroundColor) / 255f;
    }

    @Override
    public synchronized void loadTexture() {
        mVertexVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVertexVbo, mVertices);

        // GL error checks run only on non-user builds.
        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("setVboFloats");
        }
    }

    @Override
    public void unloadTexture() {
        // Release the vertex buffer created in loadTexture
        GlToolBox.deleteVbo(mVertexVbo);
        // Clears the id so it no longer refers to the deleted buffer.
        mVertexVbo = 0;
    }

    @Override
    protected synchronized void onDraw(float[] aVMatrix, float[] aPMatrix) {
        if (mDirty) {
            // The upload happens inside the draw because GL buffer writes need the rendering
            // context.
            GlToolBox.setVboFloats(mVertexVbo, mVertices);
            mDirty = false;
        }

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        ProgramAttribute programAttribute;

        final Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.CURVED_PROGRESS);

        shader.use();

        programAttribute = shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        programAttribute.set(VERTICE_SIZE, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, VERTICES_DATA_POS_OFFSET, mVertexVbo);

        // The MVP is rebuilt each frame from the model, view and projection matrices.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, aVMatrix, aPMatrix);

        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR_FG, mForegroundColor);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR_BG, mBackgroundColor);
        shader.setUniformValue(ProgramUniform.UniformKey.RADII, mRadii);
        shader.setUniformValue(ProgramUniform.UniformKey.ANGLES, mAngles);
        shader.setUniformValue(ProgramUniform.UniformKey.FACTOR, mProgress);
        shader.pushAttributes();

        // Draw the angles
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTICES_COUNT);
        // Unbinds the VBO so that later draws using client-side arrays do not read from it.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        if (!Util.USER_BUILD) {
            GlToolBox.checkGlError("glDrawArrays");
        }
    }

    @Override
    public float getScaledWidth() {
        float lWidth = 1F;
        // Multiplies the x factors of the first three scale entries and treats a null entry as 1.
        // For example, entries with x of 200, null and 1.5 give 300.
        for (int i = 0; i < 3; i++) {
            lWidth *= (mScales[i] != null) ? mScales[i].x : 1F;
        }
        return lWidth;
    }

    @Override
    public float getScaledHeight() {
        float lHeight = 1F;
        // Works the same way as the width, using the y factors.
        for (int i = 0; i < 3; i++) {
            lHeight *= (mScales[i] != null) ? mScales[i].y : 1F;
        }
        return lHeight;
    }

    @Override
    public PointF getLayoutSize() {
        // The layout size is the scaled unit square, so it follows any change to the three scales.
        return new PointF(getScaledWidth(), getScaledHeight());
    }

    /**
     * Sets progress normalized between 0F and 1F.
     * @param aProgress 0F start of progress, 1F end of progress
     */
    public synchronized void setProgress(float aProgress) {
        // No range check is made, so values outside 0..1 reach the shader unchanged.
        mProgress = aProgress;
    }

    public synchronized float getProgress() {
        return mProgress;
    }

    /**
     * Sets the two angles and the two radii of the progress arc.
     */
    public synchronized void setProgressAttr(float[] aAngles, float[] aRadii) {
        // Copies only the first two elements, so the caller's arrays are not shared. Any shorter
        // array throws IndexOutOfBoundsException.
        System.arraycopy(aAngles, 0, mAngles, 0, 2);
        System.arraycopy(aRadii, 0, mRadii, 0, 2);
    }

    public synchronized float[] getAngles() {
        // Returns a copy so callers cannot change the arc state outside the lock.
        float[] lAngles = new float[2];
        System.arraycopy(mAngles, 0, lAngles, 0, 2);
        return lAngles;
    }

    public synchronized float[] getRadii() {
        float[] lRadii = new float[2];
        System.arraycopy(mRadii, 0, lRadii, 0, 2);
        return lRadii;
    }
}
