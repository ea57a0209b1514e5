/*
 * Draws a circle, or the part of it between two angles, by running the CIRCLE shader over a
 * four-vertex quad that spans -1 to 1 on x and y, with one RGBA color per corner. loadTexture
 * uploads the quad to a VBO, onDraw reads that VBO and unloadTexture deletes it, so loading must
 * come before drawing. The color setters write a shared 16-float array, and onDraw takes a copy of
 * it under the object lock. When a drop shadow is enabled, onDraw first draws the shadow bands
 * with the same shader and quad, then draws the circle over them.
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

/**
 * A circle texture.
 */
public class CircleTexture extends Texture {
    private static final int VERTICES_DATA_POS_OFFSET = 0;
    /**
     * Each vertex is three 4-byte floats, so consecutive positions lie 12 bytes apart.
     */
    private static final int VERTICES_DATA_STRIDE_BYTES = 12;
    /**
     * The corner order bottom-left, bottom-right, top-left, top-right forms two triangles when
     * drawn as a triangle strip.
     */
    private static final float[] VERTICES_DATA = {
        -1.0f, -1.0f, 0.0f,
        1.0f, -1.0f, 0.0f,
        -1.0f, 1.0f, 0.0f,
        1.0f, 1.0f, 0.0f,
    };

    /**
     * Holds four RGBA colors, one per vertex in VERTICES_DATA order, and vertex i uses indices 4i
     * to 4i+3. All values are zero until a setter runs.
     */
    private float[] mColors = new float[16];

    private static final int DATA_POSITION_SIZE = 3;
    private static final int COLOR_POSITION_SIZE = 4;
    private static final int COLOR_DATA_LENGTH = 16;
    private static final int COLOR_DATA_STRIDE_BYTES = 16;

    private int mVertexVbo;

    /**
     * Start and finish angles in degrees, sent to the shader's ANGLES uniform. The default of 0 to
     * 360 covers a whole turn.
     */
    private float[] mAngles = new float[] {
        0, 360
    };

    private boolean mHasDropShadow;
    private DropShadow mDropShadow;
    /**
     * Scale factor applied per shadow band on both axes.
     */
    private float mDropShadowScale;

    /**
     * Instantiates a circle where each of the four vertices can have its own color.
     * @param renderer the {@link iRenderer} that will render this {@link Texture}.
     * @param colors Array of color values, one per vertex.
     */
    public CircleTexture(iRenderer renderer, GlToolBox.Color[] colors, boolean hasDropShadow) {
        super(renderer);
        setColors(colors);
        init(hasDropShadow);
    }

    public CircleTexture(iRenderer renderer, int[] colors, boolean hasDropShadow) {
        super(renderer);
        setColors(colors);
        init(hasDropShadow);
    }

    /**
     * Instantiates a circle with the same color for each vertex.
     * @param renderer the {@link iRenderer} that will render this {@link Texture}.
     * @param color Color of the circle.
     */
    public CircleTexture(iRenderer renderer, GlToolBox.Color color, boolean hasDropShadow) {
        // Repeats the single color for all four corners so that the array form fills every slot.
        this(renderer, new GlToolBox.Color[] {color, color, color, color}, hasDropShadow);
    }

    private void init(boolean hasDropShadow) {
        setDropShadow(hasDropShadow);
        // The model matrix starts as identity, so before any other transform the circle spans -1
        // to 1.
        Matrix.setIdentityM(mMMatrix, 0);
    }

    /**
     * Sets the start and finish angles, in degrees, of the visible part of the circle.
     *
     * @param aStartAngle the start angle in degrees
     * @param aFinishAngle the finish angle in degrees
     */
    public void setAngles(float aStartAngle, float aFinishAngle) {
        // Replaces the array rather than writing into it, and does not range-check the values.
        mAngles = new float[] { aStartAngle, aFinishAngle };
    }

    private void setColors(GlToolBox.Color[] aColor) {
        // An array longer than four entries runs past mColors and throws
        // ArrayIndexOutOfBoundsException. A shorter array leaves the later corners with their
        // earlier values.
        for (int i = 0 ; i < aColor.length ; ++i) {
            mColors[i * 4] = aColor[i].mValue[0];
            mColors[i * 4 + 1] = aColor[i].mValue[1];
            mColors[i * 4 + 2] = aColor[i].mValue[2];
            mColors[i * 4 + 3] = aColor[i].mValue[3];
        }
    }

    public synchronized void setColors(int[] aColor) {
        for (int i = 0 ; i < aColor.length ; i++) {
            // Scales the packed ARGB channels from 0..255 to 0..1. For example, 0x80FF0000 gives
            // red 1.0 and alpha of about 0.502.
            mColors[i * 4] = Color.red(aColor[i]) / 255f;
            mColors[i * 4 + 1] = Color.green(aColor[i]) / 255f;
            mColors[i * 4 + 2] = Color.blue(aColor[i]) / 255f;
            mColors[i * 4 + 3] = Color.alpha(aColor[i]) / 255f;
        }
    }

    public void setDropShadow(boolean hasDropShadow) {
        mHasDropShadow = hasDropShadow;
        // Turning the shadow off only clears the flag. The DropShadow instance stays, but onDraw
        // skips it.
        if (mHasDropShadow) {
            mDropShadow = new DropShadow();
            // calculateScale(250) gives 1 + 1/250 = 1.004, so each shadow band is 0.4% larger than
            // the band before it.
            mDropShadowScale = DropShadow.calculateScale(250.0f);
        }
    }

    @Override
    public void loadTexture() {
        mVertexVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVertexVbo, VERTICES_DATA);
    }

    @Override
    public void unloadTexture() {
        // Resets the id so the field no longer names the deleted buffer. Drawing again needs a new
        // loadTexture.
        GLES20.glDeleteBuffers(1, new int[] {mVertexVbo}, 0);
        mVertexVbo = 0;
    }

    @Override
    protected void onDraw(float[] aVMatrix, float[] aPMatrix) {

        // The MVP is rebuilt each frame from the model, view and projection matrices.
        Matrix.setIdentityM(mMvpMatrix, 0);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        ProgramAttribute programAttribute;

        final Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.CIRCLE);

        shader.use();

        programAttribute = shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        programAttribute.set(DATA_POSITION_SIZE, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, VERTICES_DATA_POS_OFFSET, mVertexVbo);

        multiplyMatrix(mMvpMatrix, mMMatrix, aVMatrix, aPMatrix);

        // The shadow is drawn before the circle's uniforms are set, because drawDropShadow
        // overwrites the MVP uniform and the color attribute on the shared shader. Both are set
        // again below for the circle.
        if (mHasDropShadow)
            mDropShadow.drawDropShadow(shader, mMvpMatrix, mDropShadowScale, mDropShadowScale);

        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        // A radius of 1 equals the quad's half-extent in model units.
        shader.setUniformValue(ProgramUniform.UniformKey.RADIUS, 1f);
        shader.setUniformValue(ProgramUniform.UniformKey.ANGLES, mAngles);

        final float[] colors;
        synchronized (this) {
            // Copies the colors under the same lock that setColors(int[]) holds, so a concurrent
            // color change cannot be seen half-written during the upload.
            colors = mColors.clone();
        }
        programAttribute = shader.getProgramAttribute(ProgramAttribute.AttributeKey.COLOR);
        programAttribute.set(COLOR_POSITION_SIZE, GLES20.GL_FLOAT, false,
                COLOR_DATA_STRIDE_BYTES, colors);

        shader.pushAttributes();

        // Draw the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Leaves GL_ARRAY_BUFFER unbound so that later draws using client-side arrays do not read
        // from this VBO.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Restores the renderer's blend setting, which was changed at the start of onDraw.
        mRenderer.resetBlendFunc();
    }

}
