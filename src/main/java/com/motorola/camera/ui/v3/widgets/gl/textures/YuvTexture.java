/*
 * Shows one camera frame, given as a luma plane followed by interleaved two-byte chroma pairs, as
 * a textured quad on the GL surface. setYuvData may run on any thread: it copies the frame, sets
 * the view scale, marks the texture dirty and asks the renderer for a frame. loadTexture must run
 * on the GL thread first to create the two textures and the vertex buffer. After that, onDraw
 * uploads any dirty data and draws it with the YUV shader, which reads texture units 3 and 4. The
 * public methods share state under the object lock, and unloadTexture frees both the GL objects
 * and the pending data.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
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

import java.nio.ByteBuffer;
import java.util.Arrays;

public class YuvTexture extends Texture {
    private static final String TAG = YuvTexture.class.getSimpleName();
    private static final boolean LOCAL_LOGV = true;

    // interleaved vertices for GL_TRIANGLE_STRIP
    private static final float[] VERTICES_DATA = {
        // x, y, s, t
        -1.0f, -1.0f, 0.0f, 1.0f,
         1.0f, -1.0f, 1.0f, 1.0f,
        -1.0f,  1.0f, 0.0f, 0.0f,
         1.0f,  1.0f, 1.0f, 0.0f
    };
    /**
     * VERTICES_DATA runs t opposite to y (y=-1 gets t=1), so the first row of the uploaded frame
     * appears at the top of the quad.
     */
    private static final int POSITION_COMP_SIZE = 2;
    private static final int NORMAL_COMP_SIZE = 2;
    private static final int SIZEOF_FLOAT = Float.SIZE / Byte.SIZE;
    /**
     * Each vertex is four floats, so the stride is 16 bytes and the texture coordinate starts 8
     * bytes into each vertex.
     */
    private static final int DATA_STRIDE = (POSITION_COMP_SIZE + NORMAL_COMP_SIZE) * SIZEOF_FLOAT;
    private static final int VBO_POSITION_OFFSET = 0;
    private static final int ROW_COMP_STRIDE = Float.SIZE / Byte.SIZE;
    private static final int VBO_NORMAL_OFFSET = POSITION_COMP_SIZE * ROW_COMP_STRIDE;

    /**
     * Slots in mTextureID; loadTexture, onDraw and loadYuvTex pair slot Y_IDX with unit 3 and slot
     * UV_IDX with unit 4.
     */
    protected static final int Y_IDX = 0;
    protected static final int UV_IDX = 1;

    /**
     * CPU copies of the frame live only from setYuvData until the next upload or unloadTexture,
     * and are null the rest of the time.
     */
    private byte[] mYData;
    private byte[] mUVData;
    private ByteBuffer mYBuffer;
    private ByteBuffer mUVBuffer;

    protected int[] mTextureID = new int[2];
    private int mVbo;

    private int mOrientationOffset;

    /**
     * True while the CPU copies hold a frame that the GPU textures do not yet have.
     */
    private boolean mDirty;

    public YuvTexture(iRenderer renderer) {
        super(renderer);
        // use identity model matrix
        Matrix.setIdentityM(mMMatrix, 0);

        mTextureID[Y_IDX] = INVALID_TEXTURE_ID;
        mTextureID[UV_IDX] = INVALID_TEXTURE_ID;
    }

    /**
     * Expects data to hold at least width*height*3/2 bytes; a shorter array makes System.arraycopy
     * throw and leaves the frame half set. For a 640x480 frame, yLength is 307200 and uvLength is
     * 153600, which fills a 320x240 two-byte texture.
     */
    public synchronized void setYuvData(byte[] data, int width, int height, int orientationOffset) {
        mScaledSize.set(width, height);
        mDirty = true;
        mOrientationOffset = orientationOffset;

        setPreRotation(orientationOffset, 0f, 0f, -1f);

        final int yLength = (int) (mScaledSize.x * mScaledSize.y);
        final int uvLength = yLength / 2;

        mYData = new byte[yLength];
        mUVData = new byte[uvLength];
        System.arraycopy(data, 0, mYData, 0, yLength);
        System.arraycopy(data, yLength, mUVData, 0, uvLength);

        mYBuffer = ByteBuffer.wrap(mYData, 0, yLength);
        mUVBuffer = ByteBuffer.wrap(mUVData, 0, uvLength);

        // Must follow the mOrientationOffset update, since setViewScale reads the new offset.
        setViewScale();

        // request a new frame
        mRenderer.requestRenderSurface();
        if (Util.DEBUG) {
            Log.d(TAG, "setYuvData " + this);
        }

    }

    @Override
    public synchronized PointF getLayoutSize() {
        PointF point = super.getLayoutSize();

        // At 90 or 270 degrees the frame is drawn rotated, so its on-screen width is the frame
        // height.
        if (mOrientationOffset == 0 || mOrientationOffset == 180) {
            return point;
        } else {
            // flip x and y
            return new PointF(point.y, point.x);
        }
    }

    @Override
    public synchronized void loadTexture() {
        // These units must match the ones bound in onDraw and the sampler values 3 and 4 sent to
        // the shader.
        int TEXTURE_Y = GLES20.GL_TEXTURE3;
        int TEXTURE_UV = GLES20.GL_TEXTURE4;

        //create YUV textures
        GLES20.glActiveTexture(TEXTURE_Y);
        mTextureID[Y_IDX] = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glActiveTexture(TEXTURE_UV);
        mTextureID[UV_IDX] = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);

        mVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVbo, VERTICES_DATA);

        if (Util.VERBOSE) Log.v(TAG, "loadTexture " + this);

        // Data set before the textures existed is uploaded on the next onDraw.
        if (mYData != null) {
            // we have yuv data to load
            mDirty = true;
        } else {
            if (Util.DEBUG) Log.d (TAG, "No YUV to load");
        }
    }

    @Override
    public synchronized void unloadTexture() {
        if (Util.VERBOSE) Log.v(TAG, "unloadTexture " + this);

        mYData = null;
        mUVData = null;
        mYBuffer = null;
        mUVBuffer = null;

        // Clearing the flag with the data keeps onDraw from uploading null buffers after a reload.
        mDirty = false;

        if (mTextureID[Y_IDX] != INVALID_TEXTURE_ID) {
            GlToolBox.deleteTexture(mTextureID[Y_IDX]);
            mTextureID[Y_IDX] = INVALID_TEXTURE_ID;
        }
        if (mTextureID[UV_IDX] != INVALID_TEXTURE_ID) {
            GlToolBox.deleteTexture(mTextureID[UV_IDX]);
            mTextureID[UV_IDX] = INVALID_TEXTURE_ID;
        }

        if (mVbo != 0) {
            GlToolBox.deleteVbo(mVbo);
            mVbo = 0;
        }
    }

    @Override
    protected synchronized void onDraw(float[] vMatrix, float[] pMatrix) {
        if (Util.VERBOSE) Log.v(TAG, "onDraw " + this);

        // Draws nothing until loadTexture has created the textures; any pending frame stays dirty
        // and is uploaded once they exist.
        if (mTextureID[Y_IDX] == INVALID_TEXTURE_ID) {
            return;
        }

        if (mDirty) {
            // load data into textures if we have texture IDs
            loadYuvTex ();
        }

        // Reset first, then filled by multiplyMatrix below from the model, view and projection
        // matrices.
        Matrix.setIdentityM(mMvpMatrix, 0);

        setBlendFunc();
        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.YUV);
        shader.use();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID[Y_IDX]);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID[UV_IDX]);

        shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION).set(POSITION_COMP_SIZE,
                DATA_STRIDE, VBO_POSITION_OFFSET, mVbo);
        shader.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD).set(NORMAL_COMP_SIZE,
                DATA_STRIDE, VBO_NORMAL_OFFSET, mVbo);

        // apply vbo to VAAs
        shader.pushAttributes();

        multiplyMatrix(mMvpMatrix, mMMatrix, vMatrix, pMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.Y_TEXTURE, 3);
        shader.setUniformValue(ProgramUniform.UniformKey.UV_TEXTURE, 4);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (Util.DEBUG) GlToolBox.checkGlError("glDrawArrays");

        // release vbo
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    protected void setBlendFunc() {
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    protected void loadYuvTex() {
        if (Util.VERBOSE) Log.v(TAG, "loadYuvTex " + this);

        // Rows are tightly packed, so any width whose row length is not a multiple of four bytes
        // would be misread with the default alignment.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID[Y_IDX]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                (int) mScaledSize.x, (int) mScaledSize.y, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mYBuffer);
        if (Util.DEBUG) GlToolBox.checkGlError("texImage2D");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID[UV_IDX]);
        // Each chroma texel takes two bytes, so a 640x480 frame gives a 320x240 texture of 153600
        // bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA,
                (int) mScaledSize.x / 2, (int) mScaledSize.y / 2, 0,
                GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, mUVBuffer);
        if (Util.DEBUG) GlToolBox.checkGlError("texImage2D");

        // now that we've sent the data to the GPU, we can clear out this space on the cpu
        mYBuffer = null;
        mUVBuffer = null;
        mYData = null;
        mUVData = null;

        mDirty = false;
    }

    /**
     * Scales by half of each dimension, to match the quad's two-unit span from -1 to 1. For
     * example, a 640x480 layout with an offset of 90 becomes 480x640, and with display orientation
     * 0 it gives a post scale of 240 by 320.
     */
    protected void setViewScale() {
        PointF point = super.getLayoutSize();
        if (mOrientationOffset != 0 && mOrientationOffset != 180) {
            // flip x and y
            point = new PointF(point.y, point.x);
        }

        if (mDisplayOrientation == 0 || mDisplayOrientation == 180) {
            setPostScale(point.x / 2, point.y / 2, 1);
        } else {
            // invert x and y scaling factors
            setPostScale(point.y / 2, point.x / 2, 1);
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", mTextureID=" + Arrays.toString(mTextureID) + ", mVbo=" + mVbo + ", mOrientationOffset="
                + mOrientationOffset + ", mDirty=" + mDirty + ", mYBuffer=" + mYBuffer + ", mUVBuffer=" + mUVBuffer;
    }

    public float getOrientationOffset() {
        return mOrientationOffset;
    }
}
