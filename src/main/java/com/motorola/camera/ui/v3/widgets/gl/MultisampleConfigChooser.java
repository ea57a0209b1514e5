/*
 * Chooses the GL surface's EGL config by trying two attribute lists in turn, first with
 * multisampling and then without it. chooseConfig passes each list to choose, moving to the second
 * only when the first finds nothing, and throws when neither matches. choose asks EGL for the
 * number of matches before asking for the configs themselves.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an RGB888 ES 2.0 config with 4x multisampling for the GL surface. When the display
 * offers none, it falls back to the same config without multisampling.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private static final String TAG = MultisampleConfigChooser.class.getSimpleName();

    /**
     * EGL10 defines no constant for the ES 2.0 renderable bit, so the value EGL gives that bit is
     * declared here.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private static final int SAMPLES = 4;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig config = choose(egl, display, new int[] {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, SAMPLES,
                EGL10.EGL_NONE
        });
        if (config == null) {
            Log.w(TAG, "No multisampling config, falling back to a plain one");
            config = choose(egl, display, new int[] {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            });
        }
        if (config == null) {
            throw new IllegalArgumentException("No EGL config matches");
        }
        return config;
    }

    private static EGLConfig choose(EGL10 egl, EGLDisplay display, int[] attribs) {
        int[] numConfigs = new int[1];
        // With a null array this call only counts the matches; a count of zero returns null so the
        // caller can fall back.
        if (!egl.eglChooseConfig(display, attribs, null, 0, numConfigs)
                || numConfigs[0] <= 0) {
            return null;
        }
        EGLConfig[] configs = new EGLConfig[numConfigs[0]];
        if (!egl.eglChooseConfig(display, attribs, configs, configs.length, numConfigs)) {
            return null;
        }
        // EGL returns matches in its own preference order, so the first one is taken.
        return configs[0];
    }
}
