package com.motorola.camera.ui.v3.widgets.gl;

import android.opengl.GLES20;

/**
 * One uniform of a shader program: its key and the location GL gave it. The value is set through
 * Shader.setUniformValue, which picks the GL call from the value's type and length.
 */
public class ProgramUniform {

    /**
     * The uniforms the shaders declare. A key has the same GLSL name in every shader, see
     * getName; a shader that does not declare one gets location -1 for it.
     */
    public enum UniformKey {
        ALPHA("uAlpha"),
        ANGLES("uAngles"),
        COLOR("uColor"),
        COLOR_BG("uColorBg"),
        COLOR_CHANGE("uColorChange"),
        COLOR_FG("uColorFg"),
        DIAGONAL("uDiagonal"),
        FACTOR("uFactor"),
        INVERT("uInvert"),
        MASK("uMask"),
        MVP_MATRIX("uMVPMatrix"),
        OPACITY("uOpacity"),
        RADII("uRadii"),
        RADIUS("uRadius"),
        ST_MATRIX("uSTMatrix"),
        TEXTURE("sTexture"),
        UV_TEXTURE("sTextureUV"),
        Y_TEXTURE("sTextureY");

        private final String mName;

        UniformKey(String name) {
            mName = name;
        }

        /**
         * @return the GLSL name of the uniform
         */
        public String getName() {
            return mName;
        }
    }

    private final int mLocation;

    ProgramUniform(int location) {
        mLocation = location;
    }

    /**
     * glUniform1f.
     */
    void set(float value) {
        if (mLocation >= 0) {
            GLES20.glUniform1f(mLocation, value);
        }
    }

    /**
     * glUniform1i, for samplers and flags.
     */
    void set(int value) {
        if (mLocation >= 0) {
            GLES20.glUniform1i(mLocation, value);
        }
    }

    /**
     * By length: 16 floats are a mat4, 4/3/2/1 floats a vec4/vec3/vec2/float. The same key can
     * be a float in one shader and a vector in another, so the value decides.
     */
    void set(float[] value) {
        if (mLocation < 0) {
            return;
        }
        switch (value.length) {
            case 16:
                GLES20.glUniformMatrix4fv(mLocation, 1, false, value, 0);
                break;
            case 4:
                GLES20.glUniform4fv(mLocation, 1, value, 0);
                break;
            case 3:
                GLES20.glUniform3fv(mLocation, 1, value, 0);
                break;
            case 2:
                GLES20.glUniform2fv(mLocation, 1, value, 0);
                break;
            case 1:
                GLES20.glUniform1fv(mLocation, 1, value, 0);
                break;
            default:
                throw new IllegalArgumentException("No uniform type with " + value.length
                        + " floats");
        }
    }
}
