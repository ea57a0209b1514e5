package com.motorola.camera.ui.v3.widgets.gl;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;

/**
 * Builds the shader programs of the GL UI from the GLSL sources in res/raw and hands them out.
 * loadShaders and clearShaders run on the GL thread, with the context current.
 */
public final class ShaderFactory {
    private static final String TAG = ShaderFactory.class.getSimpleName();

    /**
     * The programs, each with its vertex and fragment source. FRAME_1 and FRAME_2 share the
     * fragment shader.
     */
    public enum Shaders {
        BITMAP(R.raw.bitmap_glvs, R.raw.bitmap_glfs),
        CAMERA_PREVIEW(R.raw.camera_preview_glvs, R.raw.camera_preview_glfs),
        CIRCLE(R.raw.circle_glvs, R.raw.circle_glfs),
        CURVED_PROGRESS(R.raw.curved_progress_glvs, R.raw.curved_progress_glfs),
        FRAME_1(R.raw.frame_1_glvs, R.raw.frame_glfs),
        FRAME_2(R.raw.frame_2_glvs, R.raw.frame_glfs),
        GRADIENT(R.raw.gradient_glvs, R.raw.gradient_glfs),
        YUV(R.raw.yuv_rgb_glvs, R.raw.yuv_rgb_glfs);

        private final int mVertexRes;
        private final int mFragmentRes;

        Shaders(int vertexRes, int fragmentRes) {
            mVertexRes = vertexRes;
            mFragmentRes = fragmentRes;
        }
    }

    private static final EnumMap<Shaders, Shader> sShaders =
            new EnumMap<Shaders, Shader>(Shaders.class);

    private static volatile boolean sLoaded;

    private ShaderFactory() {
    }

    /**
     * @return the program, or null before loadShaders
     */
    public static synchronized Shader getShader(Shaders shader) {
        return sShaders.get(shader);
    }

    /**
     * @return true once every program is built; drawing waits for it
     */
    public static boolean isLoaded() {
        return sLoaded;
    }

    /**
     * Compiles and links every program for the current context.
     */
    public static synchronized void loadShaders() {
        Resources res = CameraApp.getInstance().getResources();
        sShaders.clear();
        for (Shaders shader : Shaders.values()) {
            int program = createProgram(shader.name(), readSource(res, shader.mVertexRes),
                    readSource(res, shader.mFragmentRes));
            sShaders.put(shader, new Shader(program));
        }
        sLoaded = true;
        if (Util.DEBUG) {
            Log.d(TAG, "loadShaders " + sShaders);
        }
    }

    /**
     * Deletes the programs; drawing waits until they are loaded again.
     */
    public static synchronized void clearShaders() {
        sLoaded = false;
        for (Shader shader : sShaders.values()) {
            shader.delete();
        }
        sShaders.clear();
    }

    private static String readSource(Resources res, int resId) {
        InputStream in = res.openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Cannot read shader source " + res.getResourceEntryName(
                    resId), e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private static int compileShader(String name, int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile " + name + " "
                    + (type == GLES20.GL_VERTEX_SHADER ? "vertex" : "fragment") + " shader: "
                    + log);
        }
        return shader;
    }

    private static int createProgram(String name, String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(name, GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(name, GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        // Fixed locations, so Shader can disable whatever the previous program enabled.
        for (ProgramAttribute.AttributeKey key : ProgramAttribute.AttributeKey.values()) {
            GLES20.glBindAttribLocation(program, key.ordinal(), key.getName());
        }
        GLES20.glLinkProgram(program);
        // The program keeps the compiled shaders; these names are no longer needed.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link " + name + " program: " + log);
        }
        GlToolBox.checkGlError("createProgram " + name);
        return program;
    }
}
