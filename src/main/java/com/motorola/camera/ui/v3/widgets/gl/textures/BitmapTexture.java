package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.v3.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.Arrays;

/**
 * Holds one bitmap as a 2D GL texture drawn on a quad scaled to the bitmap size. All GL work is
 * deferred to onPreDraw on the GL thread. The other setters only store state and raise flags.
 */
public class BitmapTexture extends BatchDrawTexture {
    private static final String TAG = BitmapTexture.class.getSimpleName();
    private static final boolean LOCAL_LOGV = false;

    private static final int POSITION_DATA_SIZE = 3;
    private static final int NORMAL_DATA_SIZE = 2;
    private static final int VBO_POSITION_OFFSET = 0;
    /**
     * The texture coordinates start after x, y, z: 3 floats * 4 bytes = 12 bytes into each vertex.
     */
    private static final int VBO_NORMAL_OFFSET = POSITION_DATA_SIZE * FLOAT_SIZE_BYTES;

    protected int mTextureID = INVALID_TEXTURE_ID;
    protected Bitmap mBitmap;
    protected boolean mDirty = false;
    protected boolean mRecycle;
    protected boolean mDeleteTex;
    protected PointF mOldScaledSize;
    protected int mVbo;
    protected boolean mHasCalledTexImage2D;
    protected int mMask;
    protected int mColorChange;
    protected float[] mBackgroundColor;
    protected boolean mUpdateVertices;

    private static final int VERTICES_DATA_STRIDE = POSITION_DATA_SIZE + NORMAL_DATA_SIZE;
    /**
     * 5 floats * 4 bytes = 20 bytes from one vertex to the next.
     */
    private static final int VERTICES_DATA_STRIDE_BYTES = VERTICES_DATA_STRIDE * FLOAT_SIZE_BYTES;
    /**
     * Triangle-strip order is bottom-left, bottom-right, top-left, top-right, 5 floats each (x, y,
     * z, u, v). v is 1 at y = -1 and 0 at y = 1 because texImage2D puts the bitmap's top row at v
     * = 0, so this keeps the image upright.
     */
    static final float[] VERTICES_DATA = {
                                          -1.0f, -1.0f,
                                          0.0f, 0.0f, 1.0f,

                                          1.0f, -1.0f,
                                          0.0f, 1.0f, 1.0f,

                                          -1.0f, 1.0f,
                                          0.0f, 0.0f, 0.0f,

                                          1.0f, 1.0f,
                                          0.0f, 1.0f, 0.0f
    };

    // Four vertices of 5 floats each (position + texture coordinates)
    public static final int VERTICES_DATA_SIZE = 20;
    /**
     * Per-instance copy, so setVerticesData can replace it without touching the shared static
     * array.
     */
    protected float[] mVerticesData;

    /**
     * Written back after each draw so the shared BITMAP shader does not carry this background into
     * the next texture drawn with it.
     */
    private static final float[] CLEAR_COLOR = new float[] {0f, 0f, 0f, 0f};

    /**
     * Initialize the bitmap texture
     * @param renderer the renderer that will manage this texture
     */
    public BitmapTexture(iRenderer renderer) {
        super(renderer);
        mOldScaledSize = new PointF();
        mVerticesData = new float[VERTICES_DATA_SIZE];
        Matrix.setIdentityM(mMMatrix, 0);
        System.arraycopy(VERTICES_DATA, 0, mVerticesData, 0, VERTICES_DATA_SIZE);
    }

    /**
     * Set bitmap, recycling it once it has been uploaded
     * @param bmp the new bitmap texture
     */
    public synchronized void setBitmap(Bitmap bmp) {
        setBitmap(bmp, true);
    }

    /**
     * Set bitmap
     * @param bmp the new bitmap texture
     * @param recycle whether to recycle bmp once it has been uploaded or unloaded
     */
    public synchronized void setBitmap(Bitmap bmp, boolean recycle) {
        if (Util.VERBOSE) Log.v(TAG, "setBitmap with a bitmap");
        mBitmap = bmp;
        // bmp must not be null. The size is taken now so layout and scale are correct before the
        // upload happens.
        mScaledSize.set(mBitmap.getWidth(), mBitmap.getHeight());
        setViewScale();
        // The upload itself waits for the next onPreDraw on the GL thread.
        mDirty = true;
        mRecycle = recycle;
    }

    /**
     * Colors the background of the framebuffer with the given color.<br>
     * Does not do a glclear!
     * @param color to clear the background with
     */
    public synchronized void setBackgroundColor(int color) {
        if (mBackgroundColor == null) {
            mBackgroundColor = new float[4];
        }
        // Channels go from 0..255 to 0..1, e.g. 0x80 becomes about 0.502.
        mBackgroundColor[0] = Color.red(color) / 255f;
        mBackgroundColor[1] = Color.green(color) / 255f;
        mBackgroundColor[2] = Color.blue(color) / 255f;
        mBackgroundColor[3] = Color.alpha(color) / 255f;
    }

    public synchronized void clearBackgroundColor() {
        mBackgroundColor = null;
    }

    /**
     * Enables masking for this image.
     * @param isMasked has been masked
     */
    public void setMask(boolean isMasked) {
        // Stored as an int because it is passed straight into an int shader uniform.
        mMask = isMasked ? 1 : 0;
    }

    /**
     * Enables the bitmap to use the color chage shader vs. regular bitmap
     * @param shouldColorChange true = use the color change shader
     */
    public void setColorChange(boolean shouldColorChange) {
        // Also an int for the shader uniform: 1 selects the color change path, 0 the regular
        // bitmap.
        mColorChange = shouldColorChange ? 1 : 0;
    }

    /**
     * Call this to tell the texture to load any textures it has.
     */
    @Override
    synchronized public void loadTexture() {
        if (Util.VERBOSE) Log.v(TAG, "loadTexture " + this);
        // Needs a current GL context. onPreDraw calls this when no texture exists yet.
        generateTexture();
        mVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVbo, mVerticesData);

        // A bitmap still held from before an unload is uploaded again into the new texture.
        if (mBitmap != null) {
            mDirty = true;
        } else if (Util.DEBUG) {
        }

        mDeleteTex = false;
        // A new texture object has no storage yet, so the first upload must use texImage2D rather
        // than texSubImage2D.
        mHasCalledTexImage2D = false;
        mUpdateVertices = false;
    }

    /**
     * Call this to tell the texture to unload any textures it has
     */
    @Override
    synchronized public void unloadTexture() {
        if (Util.VERBOSE) Log.v(TAG, "unloadTexture " + this);
        // GL objects are freed later on the GL thread by onPreDraw, and only if a texture was
        // generated.
        if (mTextureID != INVALID_TEXTURE_ID) {
            mDeleteTex = true;
        }
        if (mBitmap != null) {
            // Only bitmaps handed over with recycle = true are owned here and recycled.
            if (mRecycle) {
                mBitmap.recycle();
            }
            mBitmap = null;
            mDirty = false;
        }
    }

    /**
     * Update this texture for the given display orientation and rescale it
     * @param rotation angle
     */
    @Override
    public void setDisplayOrientation(int rotation) {
        super.setDisplayOrientation(rotation);

        setViewScale();
    }

    /**
     * Print out this texture's information
     * @return A String representation of this texture
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString())
        .append("texId:").append( mTextureID)
        .append(" bmp:").append(mBitmap)
        .append(" dirty:").append(mDirty)
        .append(" recycle:").append(mRecycle)
        .append(" delete:").append(mDeleteTex)
        .append(Util.VERBOSE ? " vertices:" + Arrays.toString(mVerticesData)
                                + " scaling:" + Arrays.toString(mScales)
                                + " rotations:" + Arrays.toString(mRotations)
                                + " tranlations:" + Arrays.toString(mTranslations)
                             : "");


        return sb.toString();
    }

    /**
     * The array is copied. Its length should be a multiple of 5, since the draw count is length /
     * 5. The VBO is rewritten on the next onPreDraw.
     */
    synchronized void setVerticesData(float[] vertices) {
        mVerticesData = new float[vertices.length];
        System.arraycopy(vertices, 0, mVerticesData, 0, vertices.length);
        mUpdateVertices = true;
    }

    /* *********************
     * GL Wrapper Routines *
     * ********************* */

    public synchronized void deleteTexture() {
        if (Util.VERBOSE) Log.v(TAG, "deleteTexture " + this);

        /* If a delete request set then delete and reset dirty */
        if (mDeleteTex) {
            // The VBO goes with the texture. mTextureID = INVALID_TEXTURE_ID makes the next
            // onPreDraw with a pending bitmap call loadTexture again.
            GlToolBox.deleteTexture(mTextureID);
            mTextureID = INVALID_TEXTURE_ID;
            GlToolBox.deleteVbo(mVbo);
            mVbo = 0;
            mDeleteTex = false;
        }
    }

    @Override
    synchronized public boolean onPreDraw() {
        boolean draw = false;

        // Nothing is created or drawn until a bitmap is pending.
        if (mTextureID == INVALID_TEXTURE_ID) { /* Texture not generated yet */
            if (!mDirty) {
                return draw;
            }
            loadTexture();
        }

        // A pending delete wins over a pending upload, and this frame is not drawn.
        if (mDeleteTex) { /* Deletes if need be */
            deleteTexture();
        } else { /* Check if dirty */
            if (mDirty) {
                setBitmapPriv();
            }
            if (mUpdateVertices) {
                updateVerticesVbo();
            }
            draw = true;
        }

        return draw;
    }

    @Override
    synchronized public Shader onProgramSetup() {
        /* Let subclasses set up blending */
        setBlendFunc();

        final Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.BITMAP);
        shader.use();

        /* Load the vertex buffer object that contains the position and the texture coordinates */
        ProgramAttribute programAttribute = shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        // Only position is bound here. Texture coordinates are bound per draw in onRender.
        programAttribute.set(POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, VBO_POSITION_OFFSET, mVbo);


        /* Flag shader to send its attributes into the gl context */
        shader.pushAttributes();

        if (!Util.USER_BUILD) GlToolBox.checkGlError("onProgramSetup");
        return shader;
    }



    @Override
    synchronized public void onRender(Shader shader, float[] viewMatrix, float[] projMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projMatrix);

        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);

        /*
         * tell the fragment shader to use this particular texture
         * 0 = textures[0] in the renderer
         * 1 = textures[1] in the renderer
         * etc...
         */
        shader.setUniformValue(ProgramUniform.UniformKey.TEXTURE, getActiveTexture() - GLES20.GL_TEXTURE0);
        shader.setUniformValue(ProgramUniform.UniformKey.MASK, mMask);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR_CHANGE, mColorChange);

        if (mBackgroundColor != null) {
            shader.setUniformValue(ProgramUniform.UniformKey.COLOR_BG, mBackgroundColor);
        }

        if (shouldBindTexture()) {
            GLES20.glActiveTexture(getActiveTexture());
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
        }

        /*
         * Stride:
         * -------
         *    |   POSITION    | NORMAL |
         *    +---------------+--------+
         *    | x | y | z     | u | v  |
         *    +---------------+--------+
         */
        ProgramAttribute programAttribute = shader.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD);
        programAttribute.set(NORMAL_DATA_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, VBO_NORMAL_OFFSET, mVbo);
        shader.pushAttributes();

        /* Draws a square from the vertices with this texture bound onto it */
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVerticesData.length / VERTICES_DATA_STRIDE);

        if (mBackgroundColor != null) {
            shader.setUniformValue(ProgramUniform.UniformKey.COLOR_BG, CLEAR_COLOR);
        }

        if (!Util.USER_BUILD) GlToolBox.checkGlError("onRender - draw arrays");
    }

    @Override
    public void onPostDraw(Shader shader) {
        // Unbinding keeps later attribute setup from reading this VBO by accident.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        resetBlendFunc();
        if (!Util.USER_BUILD) GlToolBox.checkGlError("onPostDraw");
    }




    /* ************
     * Internals
     * ************* */

    /**
     * Sets OpenGL blend mode
     */
    protected void setBlendFunc() {
    }

    /**
     * neutralizes OpenGL blending mode
     */
    protected void resetBlendFunc() {
    }

    /**
     * Which GL texture does this use?
     * @return the GLES20 id for any texture reserved
     */
    protected int getActiveTexture() {
        return GLES20.GL_TEXTURE0;
    }

    /**
     * Do we even have a texture?
     * @return true if this should bind one, otherwise false
     */
    protected boolean shouldBindTexture() {
        return true;
    }

    /**
     * Sets the bitmap to the texture. Clear out any previous data.
     */
    protected void setBitmapPriv() {
        if (Util.VERBOSE) Log.v(TAG, "setBitmapPriv " + this);

        GLES20.glActiveTexture(getActiveTexture());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
        GlToolBox.checkGlError("glBindTexture mTextureID");


        /*
         *  If we've already called texImage2D, and we're the exact same size, then
         *  we'll just use texSubImage2D to update
         *  else we'll call texImage2D
         */
        if (!mHasCalledTexImage2D ||
            mOldScaledSize.equals(0, 0) ||
            !mOldScaledSize.equals(mScaledSize.x, mScaledSize.y)) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, //which texture bound to?
                               0,                    //which level of detail 0 = base
                               mBitmap,              //the bitmap itself
                               0);                   //the border value 0 or 1
            GlToolBox.checkGlError("texImage2D");
            mHasCalledTexImage2D = true;
        } else {
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, //which texture bound to?
                                  0,                    //which level of detail 0 = base
                                  0,                    //x offset
                                  0,                    //y offset
                                  mBitmap);             //the bitmap itself
            GlToolBox.checkGlError("texSubImage2D");
        }
        // Remembered so the next upload of an equal-sized bitmap can reuse the storage.
        mOldScaledSize.set(mScaledSize.x, mScaledSize.y);

        // The GPU keeps its own copy, so the bitmap is released after upload. A later loadTexture
        // has nothing to re-upload until setBitmap is called again.
        if (mRecycle) {
            mBitmap.recycle();
        }
        mBitmap = null;
        mDirty = false;
    }

    /**
     * Scales the unit square to half the scaled bitmap size.
     */
    protected void setViewScale() {
        // The quad spans -1..1, so half the size scales it to full pixel size, e.g. 200x100 gives
        // scale 100, 50 and a 200 by 100 quad.
        setPreScale(mScaledSize.x / 2f, mScaledSize.y / 2f, 1);
    }

    /**
     * Generates a texture on the active texture unit and stores its id.
     */
    protected void generateTexture() {
        // Selected first so the new texture sits on the same unit that onRender binds and samples.
        GLES20.glActiveTexture(getActiveTexture());
        mTextureID = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
        if (Util.VERBOSE) Log.v(TAG, "generateTexture ID: " + mTextureID);
    }

    protected void updateVerticesVbo() {
        GlToolBox.setVboFloats(mVbo, mVerticesData);
        mUpdateVertices = false;
    }
}
