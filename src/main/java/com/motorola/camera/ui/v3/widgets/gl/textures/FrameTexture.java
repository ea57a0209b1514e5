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

public class FrameTexture extends Texture
{
    private static final int COLOR_POSITION_SIZE = 4;
    /**
     * 4 corners x 4 RGBA floats = 16.
     */
    private static final int COLOR_DATA_LENGTH = 16;
    /**
     * One RGBA colour per vertex: 4 floats x 4 bytes = 16 bytes.
     */
    private static final int COLOR_DATA_STRIDE_BYTES = 16;

    private static final int DATA_POSITION_SIZE = 3;
    private static final int VERTICES_DATA_STRIDE_BYTES = DATA_POSITION_SIZE * (Float.SIZE / Byte.SIZE);
    private static final int VERTICES_DATA_POS_OFFSET = 0;
    /**
     * Corner order bottom-left, bottom-right, top-left, top-right lets a triangle strip of 4
     * vertices fill the -1..1 quad with two triangles.
     */
    private static final float[] VERTICES_DATA =
    {
            -1, -1, 0,
            1, -1, 0,
            -1, 1, 0,
            1, 1, 0,
    };

    private int mVertexVbo;
    private float[] mColors = new float[COLOR_DATA_LENGTH];
    private boolean mHasDropShadow;
    private DropShadow mDropShadow;
    private float mDropShadowScale;

    /**
     * Creates a frame with the given colors and drop shadow flag.
     * @param renderer Renderer object.
     * @param color ARGB color ints, one per corner.
     * @param dropShadow Flag to render a drop shadow or not.
     */
    public FrameTexture(iRenderer renderer, int[] color, boolean dropShadow)
    {
        super(renderer);
        setColors(color);
        init(dropShadow);
    }

    /**
     * Creates a frame with the given colors and drop shadow flag.
     * @param renderer Renderer object.
     * @param color Colors, one per corner.
     * @param dropShadow Flag to render a drop shadow or not.
     */
    public FrameTexture(iRenderer renderer, GlToolBox.Color[] color, boolean dropShadow)
    {
        super(renderer);
        setColors(color);
        init(dropShadow);
    }

    /**
     * Creates a frame with the given color and drop shadow flag.
     * @param renderer Renderer object.
     * @param color Color used for all corners.
     * @param dropShadow Flag to render a drop shadow or not.
     */
    public FrameTexture(iRenderer renderer, GlToolBox.Color color, boolean dropShadow)
    {
        this(renderer, new GlToolBox.Color[]{color, color, color, color}, dropShadow);
    }

    private void init(boolean dropShadow)
    {
        setDropShadow(dropShadow);
        Matrix.setIdentityM(mMMatrix, 0);
    }

    private void setColors(GlToolBox.Color[] color)
    {
        // More than 4 colours overflow mColors. With fewer, the remaining corners keep their
        // previous values, which start as 0.
        for (int i = 0; i < color.length; i++)
        {
            mColors[i*4] = color[i].mValue[0];
            mColors[i*4+1] = color[i].mValue[1];
            mColors[i*4+2] = color[i].mValue[2];
            mColors[i*4+3] = color[i].mValue[3];
        }
    }

    public synchronized void setColors(int[] color)
    {
        for (int i = 0; i < color.length; i++)
        {
            // Channels are scaled to 0..1, e.g. 0x80FF0000 gives r 1, g 0, b 0 and alpha about
            // 0.502.
            mColors[i*4] = Color.red(color[i]) / 255f;
            mColors[i*4+1] = Color.green(color[i]) / 255f;
            mColors[i*4+2] = Color.blue(color[i]) / 255f;
            mColors[i*4+3] = Color.alpha(color[i]) / 255f;
        }
    }

    public void setDropShadow(boolean dropShadow)
    {
        mHasDropShadow = dropShadow;

        // Turning the shadow off keeps the old DropShadow object; only the flag stops it from
        // being drawn.
        if (mHasDropShadow)
        {
            mDropShadow = new DropShadow();
            mDropShadowScale = DropShadow.calculateScale(250f);
        }
    }

    @Override
    public void loadTexture()
    {
        mVertexVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVertexVbo, VERTICES_DATA);
    }

    @Override
    public void unloadTexture()
    {
        // Release the vertex buffer created in loadTexture
        GlToolBox.deleteVbo(mVertexVbo);
        mVertexVbo = 0;
    }

    @Override
    protected void onDraw(float[] viewM, float[] projM)
    {
        Matrix.setIdentityM(mMvpMatrix, 0);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_2);
        shader.use();
        ProgramAttribute programAttribute = shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        programAttribute.set(DATA_POSITION_SIZE,
                GLES20.GL_FLOAT,
                false,
                VERTICES_DATA_STRIDE_BYTES,
                VERTICES_DATA_POS_OFFSET,
                mVertexVbo);

        multiplyMatrix(mMvpMatrix, mMMatrix, viewM, projM);

        if (mHasDropShadow)
        {
            // Called before the frame's own uniforms and colour attribute are set, so those are
            // set for the frame draw afterwards.
            mDropShadow.drawDropShadow(shader, mMvpMatrix, mDropShadowScale, mDropShadowScale);
        }

        // Pass the MVP matrix to the Vertex Shader
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);

        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);

        programAttribute = shader.getProgramAttribute(ProgramAttribute.AttributeKey.COLOR);

        programAttribute.set(COLOR_POSITION_SIZE,
                GLES20.GL_FLOAT,
                false,
                COLOR_DATA_STRIDE_BYTES,
                mColors);

        shader.pushAttributes();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinds the VBO so later client-side attribute arrays are not read as offsets into it.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Restores the blend function changed above for the textures drawn after this one.
        mRenderer.resetBlendFunc();
    }
}
