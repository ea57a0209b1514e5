package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.v3.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * Rendering engine for an off screen texture
 *
 */
public class OffScreenTexture extends Texture {

    private static final String TAG = OffScreenTexture.class.getSimpleName();

    private static final int POSITION_DATA_SIZE = 3;
    private static final int NORMAL_DATA_SIZE = 2;

    // offsets and stride in bytes, 4 bytes per float
    private static final int VBO_POSITION_OFFSET = 0;
    /**
     * Texture coordinates start after the three position floats, so at byte 3 * 4 = 12.
     */
    private static final int VBO_NORMAL_OFFSET = POSITION_DATA_SIZE * FLOAT_SIZE_BYTES;

    /**
     * Each vertex is 5 floats, so 5 * 4 = 20 bytes. The same stride serves both attributes of the
     * interleaved VBO.
     */
    private static final int VERTICES_DATA_STRIDE_BYTES = (POSITION_DATA_SIZE + NORMAL_DATA_SIZE) * FLOAT_SIZE_BYTES;

    /**
     * Four vertices in triangle-strip order (0,1,2 then 1,2,3) covering -1..1 in x and y. Texture
     * coordinates run 0..1 with (0,0) at vertex 0.
     */
    static final float[] VERTICES_DATA = {
            // Position | Texture Coordinate
            /*  0  */
            -1f,
            -1f,
            0f,
            0f,
            0f,
            /*  1  */
            1f,
            -1f,
            0f,
            1f,
            0f,
            /*  2  */
            -1f,
            1f,
            0f,
            0f,
            1f,
            /*  3  */
            1f,
            1f,
            0f,
            1f,
            1f
    };

    private int mFb;
    private int mRenderTex;
    private int mDepthRb;
    protected int mVbo;
    protected float mResolutionFactor = 1.0f;

    private int mWidth;
    private int mHeight;
    protected boolean mResize = false;

    /**
     * Constructor for off screen rendering
     *
     * @param renderer the toolbox of the context.
     */
    public OffScreenTexture(final iRenderer renderer) {
        super(renderer);
        Matrix.setIdentityM(mMMatrix, 0);
    }

    public int getFb() {
        return mFb;
    }

    /**
     * Sets the dimensions of the FBO and triggers a resize if it has already been loaded.
     *
     * @param size the width and height to set.
     */
    public void setSize(final Point size) {
        setSize(size.x, size.y);
    }

    /**
     * Sets the dimensions of the FBO and triggers a resize if it has already been loaded.
     *
     * @param width  the width to set.
     * @param height the height to set.
     */
    public synchronized void setSize(final int width, final int height) {
        // This only records the new size; the GL objects are reallocated on the next draw(), which
        // runs on the render thread. A zero width or height leaves the FBO unloaded.
        mResize = true;
        mWidth = width;
        mHeight = height;
        if (Util.VERBOSE) Log.v(TAG, "Setting size:" + width + "x" + height + " for {" + this.hashCode() + "}");
    }

    /**
     * Get the size of the OffScreenTexture.
     *
     * @return The size.
     */
    public Point getSize() {
        return new Point(mWidth, mHeight);
    }

    /**
     * Default is 1.0f
     *
     * @param percentage of image resolution to use.
     */
    public void setResolutionFactor(float percentage) {
        mResolutionFactor = percentage;
        // Indices 8, 14, 18 and 19 are the 1-valued texture coordinates of vertices 1, 2 and 3.
        // With factor 0.5 the quad samples only the lower-left quarter of the texture, matching
        // setViewPort(). This writes into mVbo, so it needs createTexture() to have run. A reload
        // uploads the coordinates scaled by the current factor again.
        float verts[] = new float[VERTICES_DATA.length];
        System.arraycopy(VERTICES_DATA, 0, verts, 0, VERTICES_DATA.length);

        // only scale the texture coordinates
        verts[8] = verts[14] = verts[18] = verts[19] = mResolutionFactor;

        GlToolBox.setVboFloats(mVbo, verts);
    }

    /**
     * Restricts rendering into the FBO to the scaled region, e.g. 1080x1920 at factor 0.5 gives a
     * 540x960 viewport.
     */
    public void setViewPort() {
        GLES20.glViewport(0, 0,
                (int) (getSize().x * mResolutionFactor),
                (int) (getSize().y * mResolutionFactor));
    }

    @Override
    public synchronized void loadTexture() {
        // With either dimension zero nothing is created and mFb stays 0, so draw() skips this
        // texture.
        if (mWidth != 0 && mHeight != 0) {
            // The texture and depth buffer must exist before createFrameBuffer() attaches them.
            createTexture();
            createDepthBuffer();
            createFrameBuffer();
            mResize = false;
        }
    }

    @Override
    public void unloadTexture() {
        // mRenderTex guards all four handles. Zeroing them makes a second call a no-op.
        if (mRenderTex != 0) {
            GlToolBox.deleteFbo(mFb);
            GlToolBox.deleteTexture(mRenderTex);
            GlToolBox.deleteVbo(mVbo);
            GlToolBox.deleteRenderBuffer(mDepthRb);

            mFb = 0;
            mDepthRb = 0;
            mRenderTex = 0;
            mVbo = 0;
        }
    }

    /**
     * Deletes and recreates every GL object at the current mWidth x mHeight. It must run on the GL
     * thread.
     */
    public void resizeTexture() {
        if (mResize) {
            if (Util.VERBOSE) Log.v(TAG, "resizing FBO " + this);
            unloadTexture();
            loadTexture();
            mResize = false;
        }
    }

    @Override
    public void draw(float[] viewMatrix, float[] hudProjection) {
        if (mResize) {
            resizeTexture();
        }

        // disables drawing to an un-bound fbo
        if (mFb != 0) {
            super.draw(viewMatrix, hudProjection);
        }
    }

    @Override
    protected synchronized void onDraw(float[] viewMatrix, float[] hudProjection) {
        Matrix.setIdentityM(mMvpMatrix, 0);

        // Source colour is added unscaled and the destination is scaled by (1 - source alpha),
        // i.e. blending for premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        final Shader bitmapShader = ShaderFactory.getShader(ShaderFactory.Shaders.BITMAP);

        bitmapShader.use();

        // bind the fbo tex
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        // Unit 5 must match the TEXTURE uniform set below.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRenderTex);

        // position attribute
        ProgramAttribute pa = bitmapShader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        pa.set(POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, //
                VERTICES_DATA_STRIDE_BYTES, VBO_POSITION_OFFSET, mVbo);

        // texture coordinate attribute
        pa = bitmapShader.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD);
        pa.set(NORMAL_DATA_SIZE, GLES20.GL_FLOAT, false, //
                VERTICES_DATA_STRIDE_BYTES, VBO_NORMAL_OFFSET, mVbo);
        bitmapShader.pushAttributes();
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, hudProjection);

        bitmapShader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        bitmapShader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        bitmapShader.setUniformValue(ProgramUniform.UniformKey.MASK, 0);
        // texture unit 5 as it is hard bound to that.
        bitmapShader.setUniformValue(ProgramUniform.UniformKey.TEXTURE, 5);
        // Four strip vertices give two triangles forming the full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        if (!Util.USER_BUILD)
            GlToolBox.checkGlError("glDrawArrays");
    }

    @Override
    public void setDisplayOrientation(int degree) {
        super.setDisplayOrientation(degree);
        setViewScale();
    }

    @Override
    public String toString() {
        return TAG + "(" + hashCode() + "){" + super.toString() + " size:" + mWidth + "x" + mHeight + " mResize:" + mResize + "}";
    }

    public void setViewScale() {
        // The quad spans -1..1, so scaling by half the size gives full pixel size: 1080 wide
        // scales by 540 to 2 * 540 = 1080.
        setPreScale(mWidth / 2f, mHeight / 2f, 1f);
    }

    private void createTexture() {
        // generate and bind the render texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        mRenderTex = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
        // Set parameters and generate the render texture.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);

        GlToolBox.checkGlError("glTexParameter mRenderTex in " + TAG);
        // The VBO is created and deleted together with the render texture.
        mVbo = GlToolBox.generateVbo();
        setResolutionFactor(mResolutionFactor);
    }

    private void createDepthBuffer() {
        // Generate and bind the depth buffer.
        int[] tmp = new int[1];
        GLES20.glGenRenderbuffers(1, tmp, 0);
        mDepthRb = tmp[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthRb);
        // Same dimensions as the colour texture; ES 2.0 requires all attachments to match for the
        // framebuffer to be complete.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mWidth, mHeight);
        GlToolBox.checkGlError("Creating depth buffer in " + TAG);
    }

    private void createFrameBuffer() {
        mFb = GlToolBox.generateFbo();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFb);
        GlToolBox.checkGlError("Binding frame buffer in " + TAG);

        /* Specify texture as color attachment */
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                mRenderTex, 0);
        GlToolBox.checkGlError("Attaching texture in " + TAG);

        // Attach the depth buffer to the framebuffer object
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
                mDepthRb);
        GlToolBox.checkGlError("Attaching depth buffer in " + TAG);

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer is only logged. mFb stays non-zero, so draw() still proceeds.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "Failed to create FBO: " + status);
        } else {
            if (Util.VERBOSE) Log.v(TAG, "Successfully created FBO {" + this.hashCode() + "}");
        }

        /* Unbind */
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

}
