package host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the phone's GL driver where the app reads from it: the strings a GLES 2.0 driver
 * with the external-image extension reports. Drawing calls stay no-ops (there is no GPU here);
 * Robolectric's ShadowGLES20 hands out object names and reports compile and link success.
 */
@Implements(GLES20.class)
public class HostGLES20 extends ShadowGLES20 {

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_EXTENSIONS:
                return "GL_OES_EGL_image GL_OES_EGL_image_external GL_OES_rgb8_rgba8 "
                        + "GL_OES_packed_depth_stencil GL_OES_texture_npot";
            case GLES20.GL_VERSION:
                return "OpenGL ES 2.0 host";
            case GLES20.GL_VENDOR:
                return "host";
            case GLES20.GL_RENDERER:
                return "host renderer";
            case GLES20.GL_SHADING_LANGUAGE_VERSION:
                return "OpenGL ES GLSL ES 1.00";
            default:
                return null;
        }
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }
}
