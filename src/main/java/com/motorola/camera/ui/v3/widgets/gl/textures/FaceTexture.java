/*
 * Draws a face-detection box as a four-vertex line loop, transformed by a caller-supplied face
 * matrix and then the model, view and projection matrices. setFace writes the rectangle edges into
 * the vertex array and sets visibility, and setFaceMatrix copies in the face matrix. Both then
 * recompute a touch rectangle by projecting two opposite corners to window coordinates with
 * GLU.gluProject and shifting them so the view centre is the origin. getRect returns that
 * rectangle, and it is computed only after updateScreenSize has supplied a size. The mirror flag
 * swaps which x edge each projected corner uses.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.util.Log;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.v3.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class FaceTexture extends Texture
{
    private static final String TAG = FaceTexture.class.getSimpleName();

    private static final int DATA_POSITION_SIZE = 3;
    /**
     * 3 floats of 4 bytes each, so 12 bytes per vertex.
     */
    private static final int VERTICES_DATA_STRIDE_BYTES = DATA_POSITION_SIZE * (Float.SIZE / Byte.SIZE);
    private static final int SHORT_SIZE_BYTES = 2;
    /**
     * Indices for GL_LINE_LOOP, which also joins vertex 3 back to vertex 0.
     */
    private static final short[] DRAW_ORDER =
    {
            0, 1, 2, 3
    };

    /**
     * Supplies the view matrix, HUD projection and viewport used to project the touch rectangle.
     */
    private final iTextureManager mTextureManager;
    private float[] mVertices;
    private float mLineWidth = 1;
    private GlToolBox.Color mColor;
    private float[] mFaceMatrix = new float[16];

    private ShortBuffer mDrawOrder;
    private RectWrapper mTouchRect = new RectWrapper(new RectF());
    /**
     * Stays null until updateScreenSize runs, and until then updateTouchRect leaves the touch
     * rectangle untouched.
     */
    private PreviewSize mViewSize;
    private boolean mMirror;

    /* Lifecycle */

    public FaceTexture(@NonNull final iTextureManager textureManager, @NonNull iRenderer renderer, @NonNull GlToolBox.Color color)
    {
        super(renderer);
        mTextureManager = textureManager;

        // The 12-byte constant doubles as a float count: 12 floats hold 4 vertices of x, y, z, and
        // the z entries keep their default of 0.
        mVertices = new float[VERTICES_DATA_STRIDE_BYTES];

        // A direct, native-order buffer of 4 shorts (8 bytes) that glDrawElements reads as
        // client-side indices.
        mDrawOrder = ByteBuffer.allocateDirect(DRAW_ORDER.length * SHORT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        // Rewinds after put so drawing reads from index 0.
        mDrawOrder.put(DRAW_ORDER).position(0);

        setColor(color);

        // Hidden until setFace makes it visible.
        mVisible = false;

        Matrix.setIdentityM(mMMatrix, 0);
    }

    /* Client's API */

    public synchronized void setColor(GlToolBox.Color color)
    {
        mColor = color;
    }

    public synchronized void setLineWidth(float width)
    {
        mLineWidth = width;
    }

    public synchronized void setFace(boolean visible, RectF rect, final int facing, final int orientation)
    {
        if(Util.VERBOSE) Log.v(TAG, "setFace: " + visible + ", " + rect + ", " + facing + ", " + orientation);

        setVisibility(visible);

        // Vertex 0 is (left, top), 1 is (left, bottom), 2 is (right, bottom), 3 is (right, top).
        // The line loop draws segments 0-1, 1-2, 2-3 and 3-0.
        mVertices[0] = mVertices[3] = rect.left;
        // Vertex v, component c sits at index v * 3 + c, so vertex 3's y is index 10.
        mVertices[1] = mVertices[10] = rect.top;
        mVertices[4] = mVertices[7] = rect.bottom;
        mVertices[6] = mVertices[9] = rect.right;

        // Moves the box along z: 1 when visible, 50 when hidden.
        setPostTranslation(0, 0, visible ? 1 : 50);

        updateTouchRect();
    }

    public synchronized void setFaceMatrix(final float[] faceMatrix)
    {
        // Copies faceMatrix.length floats, so a source longer than 16 throws.
        System.arraycopy(faceMatrix, 0, mFaceMatrix, 0, faceMatrix.length);

        updateTouchRect();
    }

    /* Texture API */

    @Override
    public synchronized void loadTexture()
    {
        // Only disables touch handling; no GPU resources are needed because vertices and indices
        // come from client arrays.
        setDraggable(false);
        setClickable(false);
        setLongClickable(false);
    }

    @Override
    public void unloadTexture()
    {
        /* no-op */
    }

    @Override
    protected synchronized void onDraw(float[] viewM, float[] projM)
    {
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // GL error checks are skipped on user builds.
        if(!Util.USER_BUILD) { GlToolBox.checkGlError("glBlendFunc"); }

        Shader shader = ShaderFactory.getShader(ShaderFactory.Shaders.FRAME_1);

        shader.use();

        ProgramAttribute attribute = shader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        attribute.set(DATA_POSITION_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, mVertices);
        shader.pushAttributes();

        Matrix.setIdentityM(mMvpMatrix, 0);
        // Multiplied in the order face, model, view, projection.
        multiplyMatrix(mMvpMatrix, mFaceMatrix, mMMatrix, viewM, projM);

        shader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        shader.setUniformValue(ProgramUniform.UniformKey.OPACITY, mAlpha);
        shader.setUniformValue(ProgramUniform.UniformKey.COLOR, mColor.mValue);

        GLES20.glLineWidth(mLineWidth);
        GLES20.glDrawElements(GLES20.GL_LINE_LOOP, DRAW_ORDER.length, GLES20.GL_UNSIGNED_SHORT, mDrawOrder);
        if(!Util.USER_BUILD) { GlToolBox.checkGlError("glDrawElements"); }
    }

    @Override
    public synchronized RectWrapper getRect()
    {
        // Returns the same instance each time, updated in place by updateTouchRect.
        return mTouchRect;
    }

    public void updateScreenSize(PreviewSize viewSize)
    {
        // Does not recompute the touch rectangle; the new size is used on the next setFace or
        // setFaceMatrix.
        mViewSize = viewSize;
    }

    public void onStopFaceDetected()
    {
        cancelTouch();
    }

    public void setMirror(boolean mirror)
    {
        // Takes effect only on the next touch-rectangle update.
        mMirror = mirror;
    }

    /* Private API */

    private void updateTouchRect()
    {
        if (mViewSize != null)
        {
            float[] viewM = mTextureManager.getViewMatrix();
            float[] hudM = mTextureManager.getHudProjectionMatrix();
            int[] viewport = mTextureManager.getViewPort();

            final float[] matrix = new float[16];

            float halfWidth = mViewSize.width / 2f;
            float halfHeight = mViewSize.height / 2f;

            // Top Left corner
            float[] output = new float[3]; // results
            // With mirror on, this corner takes the right edge (vertex 3's x) instead of the left;
            // its y is rect.bottom.
            float x = mMirror ? mVertices[6] : mVertices[0];
            float y = mVertices[4];
            float z = 0;

            Matrix.setIdentityM(matrix, 0);
            // Leaves out the projection, which gluProject receives separately as hudM.
            multiplyMatrix(matrix, mFaceMatrix, mMMatrix, viewM);

            GLU.gluProject(x, y, z, matrix, 0, hudM, 0, viewport, 0, output, 0);
            // Subtracting half the view size makes the coordinates relative to the centre: in a
            // 1080x1920 view, a projected x of 540 becomes 0.
            mTouchRect.mRectF.left = output[0] - halfWidth;
            mTouchRect.mRectF.top = output[1] - halfHeight;

            // Bottom right corner
            x = mMirror ? mVertices[0] : mVertices[6];
            // The opposite corner uses rect.top and the other x edge, so both corners share one
            // matrix.
            y = mVertices[1];
            z = 0;

            GLU.gluProject(x, y, z, matrix, 0, hudM, 0, viewport, 0, output, 0);
            mTouchRect.mRectF.right = output[0] - halfWidth;
            mTouchRect.mRectF.bottom = output[1] - halfHeight;

            if (Util.VERBOSE) Log.v(TAG, "updateTouchRect mTouchRect:" + mTouchRect);
        }
    }
}
