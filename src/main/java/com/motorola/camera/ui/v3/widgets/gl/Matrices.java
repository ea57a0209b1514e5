/*
 * Keeps one 4x4 matrix, stored as a 16-float array, for each of the four camera and HUD projection
 * kinds, and starts each one as the identity. The copy constructor duplicates every array, while
 * get and set hand out and store the caller's array itself.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.opengl.Matrix;

import java.util.EnumMap;

/**
 * Container for data held by the Renderer.
 * Responsible for duplicating all the matrix data contained
 * in the renderer
 *
 */
public class Matrices {

    public enum Type {
        CAMERA_PERSPECTIVE,
        CAMERA_ORTHO,
        HUD_PERSPECTIVE,
        HUD_ORTHO
    };

    private EnumMap<Type, float[]> mTypeMap = new EnumMap<Type, float[]>(Type.class);

    public Matrices() {
        for (Type type : Type.values()) {
            float[] matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
            mTypeMap.put(type, matrix);
        }
    }

    public Matrices(Matrices matrices) {
        for (Type type : Type.values()) {
            float[] matrix = new float[16];
            // Each source matrix must hold at least 16 floats, otherwise arraycopy throws.
            System.arraycopy(matrices.get(type), 0, matrix, 0, 16);
            mTypeMap.put(type, matrix);
        }
    }

    public float[] get(Type type) {
        return mTypeMap.get(type);
    }

    public void set(Type type, float[] matrix) {
        mTypeMap.put(type, matrix);
    }
}
