package com.motorola.camera.ui.v3.widgets.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One vertex attribute of a shader program. A texture describes where the data comes from with
 * one of the set methods, either a range of a vertex buffer object or a float array held by the
 * client, and Shader.pushAttributes hands it to GL.
 */
public class ProgramAttribute {
    private static final int FLOAT_SIZE_BYTES = 4;

    /**
     * The attributes the shaders declare. Every shader names an attribute the same way, see
     * getName.
     */
    public enum AttributeKey {
        POSITION("aPosition"),
        TEXTURE_COORD("aTextureCoord"),
        COLOR("aColor");

        private final String mName;

        AttributeKey(String name) {
            mName = name;
        }

        /**
         * @return the GLSL name of the attribute
         */
        public String getName() {
            return mName;
        }
    }

    private final AttributeKey mKey;

    /**
     * -1 when the program does not declare the attribute; such an attribute is never pushed.
     */
    private final int mLocation;

    private int mSize;
    private int mType;
    private boolean mNormalized;
    private int mStrideBytes;
    private int mOffsetBytes;
    private int mVbo;

    /**
     * Client data; null when the data comes from a VBO.
     */
    private float[] mClientData;

    /**
     * Direct copy of mClientData for GL, kept until the next push so GL can read it at draw time.
     */
    private FloatBuffer mClientBuffer;

    /**
     * Set by the set methods and cleared once the attribute has been pushed.
     */
    private boolean mDirty;

    ProgramAttribute(AttributeKey key, int location) {
        mKey = key;
        mLocation = location;
    }

    /**
     * Takes the attribute from a vertex buffer object.
     *
     * @param size components per vertex (1 to 4)
     * @param type component type, e.g. GL_FLOAT
     * @param normalized whether fixed point values are normalised
     * @param strideBytes bytes from one vertex to the next, 0 when tightly packed
     * @param offsetBytes byte offset of the first component in the buffer
     * @param vbo the buffer object
     */
    public void set(int size, int type, boolean normalized, int strideBytes, int offsetBytes,
            int vbo) {
        mSize = size;
        mType = type;
        mNormalized = normalized;
        mStrideBytes = strideBytes;
        mOffsetBytes = offsetBytes;
        mVbo = vbo;
        mClientData = null;
        mDirty = true;
    }

    /**
     * Takes the attribute from a float array held by the caller. The floats are copied when the
     * attribute is pushed.
     */
    public void set(int size, int type, boolean normalized, int strideBytes, float[] clientData) {
        mSize = size;
        mType = type;
        mNormalized = normalized;
        mStrideBytes = strideBytes;
        mOffsetBytes = 0;
        mVbo = 0;
        mClientData = clientData;
        mDirty = true;
    }

    /**
     * Takes non-normalised floats from a vertex buffer object.
     */
    public void set(int size, int strideBytes, int offsetBytes, int vbo) {
        set(size, GLES20.GL_FLOAT, false, strideBytes, offsetBytes, vbo);
    }

    int getLocation() {
        return mLocation;
    }

    boolean isDirty() {
        return mDirty;
    }

    /**
     * Forgets the last description, so the attribute is pushed again only after a new set call.
     */
    void reset() {
        mDirty = false;
        mClientData = null;
    }

    /**
     * Enables the attribute array and points it at the data. VBO data binds that buffer; client
     * data unbinds ARRAY_BUFFER first, as GL requires for client arrays.
     *
     * @return true if the array was enabled
     */
    boolean push() {
        mDirty = false;
        if (mLocation < 0) {
            return false;
        }
        GLES20.glEnableVertexAttribArray(mLocation);
        if (mClientData != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            if (mClientBuffer == null || mClientBuffer.capacity() < mClientData.length) {
                mClientBuffer = ByteBuffer.allocateDirect(mClientData.length * FLOAT_SIZE_BYTES)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
            }
            mClientBuffer.clear();
            mClientBuffer.put(mClientData).position(0);
            GLES20.glVertexAttribPointer(mLocation, mSize, mType, mNormalized, mStrideBytes,
                    mClientBuffer);
        } else {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbo);
            GLES20.glVertexAttribPointer(mLocation, mSize, mType, mNormalized, mStrideBytes,
                    mOffsetBytes);
        }
        return true;
    }

    @Override
    public String toString() {
        return "ProgramAttribute{" + mKey + " location:" + mLocation + " size:" + mSize
                + " stride:" + mStrideBytes + " offset:" + mOffsetBytes + " vbo:" + mVbo
                + " client:" + (mClientData != null) + "}";
    }
}
