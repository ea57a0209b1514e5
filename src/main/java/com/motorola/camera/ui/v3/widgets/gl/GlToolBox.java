package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.PreviewSize;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Static helpers shared by the GL components: GL object creation and deletion, error checks,
 * and conversions between touch coordinates (origin top-left, y down) and GL world coordinates
 * (origin at the view centre, y up).
 */
public final class GlToolBox {
    private static final String TAG = GlToolBox.class.getSimpleName();

    private static final int FLOAT_SIZE_BYTES = 4;

    /**
     * Colours as RGBA floats in 0..1, in the form the shaders take them.
     */
    public enum Color {
        WHITE(1f, 1f, 1f, 1f),
        YELLOW(1f, 1f, 0f, 1f),
        TRANSPARENT_50_BLACK(0f, 0f, 0f, 0.5f),
        TRANSPARENT_40_BLACK(0f, 0f, 0f, 0.4f);

        public final float[] mValue;

        Color(float r, float g, float b, float a) {
            mValue = new float[] { r, g, b, a };
        }
    }

    private GlToolBox() {
    }

    /**
     * Creates a texture object and binds it to the target on the active texture unit, so the
     * caller can upload the image straight away. Filtering is linear and the edges are clamped,
     * which is all that external (OES) and non-power-of-two textures allow.
     *
     * @param target GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES
     * @return the texture id
     */
    public static int generateTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        checkGlError("glBindTexture " + ids[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
        return ids[0];
    }

    /**
     * @return a new vertex buffer object id
     */
    public static int generateVbo() {
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        checkGlError("glGenBuffers");
        return ids[0];
    }

    /**
     * Uploads the floats into the buffer object, replacing what it held.
     */
    public static void setVboFloats(int vbo, float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * FLOAT_SIZE_BYTES, buffer,
                GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        checkGlError("glBufferData");
    }

    /**
     * Creates a framebuffer object without binding it.
     */
    public static int generateFbo() {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        checkGlError("glGenFramebuffers");
        return ids[0];
    }

    public static void deleteTexture(int id) {
        GLES20.glDeleteTextures(1, new int[] { id }, 0);
    }

    public static void deleteVbo(int id) {
        GLES20.glDeleteBuffers(1, new int[] { id }, 0);
    }

    public static void deleteFbo(int id) {
        GLES20.glDeleteFramebuffers(1, new int[] { id }, 0);
    }

    public static void deleteRenderBuffer(int id) {
        GLES20.glDeleteRenderbuffers(1, new int[] { id }, 0);
    }

    /**
     * Logs every pending GL error, naming the operation that preceded the check.
     */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Converts a touch event into GL world coordinates: x' = x - w/2, y' = h/2 - y. The caller's
     * event is left unchanged; the returned event is new and must be recycled by the caller.
     */
    public static MotionEvent convertToGlWorldCoords(MotionEvent event, PreviewSize viewSize) {
        MotionEvent result = MotionEvent.obtain(event);
        Matrix matrix = new Matrix();
        matrix.setScale(1f, -1f);
        matrix.postTranslate(-viewSize.width / 2f, viewSize.height / 2f);
        result.transform(matrix);
        return result;
    }

    /**
     * Touch (x, y) to world: (x - w/2, h/2 - y). z is ignored.
     */
    public static PointF convertToWorldCoords(Vector3F touch, PreviewSize viewSize) {
        return new PointF(touch.x - viewSize.width / 2f, viewSize.height / 2f - touch.y);
    }

    /**
     * World (x, y) to touch: (x + w/2, h/2 - y), the inverse of convertToWorldCoords.
     */
    public static PointF convertToTouchCoords(Vector3F world, PreviewSize viewSize) {
        return new PointF(world.x + viewSize.width / 2f, viewSize.height / 2f - world.y);
    }

    /**
     * Un-projects a touch location into world space through the view and projection matrices.
     *
     * @param x touch x
     * @param y touch y, growing downward; flipped here with the viewport height
     * @param z normalised depth, 0 at the near plane and 1 at the far plane
     * @param viewport [x, y, width, height]
     * @return world x, y, z and w (1)
     */
    public static float[] mapTouchToWorldCoords(float x, float y, float z, float[] viewMatrix,
            float[] projectionMatrix, int[] viewport) {
        float[] result = new float[] { 0, 0, 0, 0 };
        GLU.gluUnProject(x, viewport[3] - y, z, viewMatrix, 0, projectionMatrix, 0, viewport, 0,
                result, 0);
        // perspective divide from homogeneous to cartesian coordinates
        result[0] = result[0] / result[3];
        result[1] = result[1] / result[3];
        result[2] = result[2] / result[3];
        result[3] = 1.0f;
        return result;
    }
}
