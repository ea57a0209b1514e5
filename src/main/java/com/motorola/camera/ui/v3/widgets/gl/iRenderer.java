package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.motorola.camera.EventListener;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

public interface iRenderer extends EventListener{

    /**
     * Compared against the value returned by getGlesVersion.
     */
    public static final double GLES_30 = 3.0;
    public static final double GLES_20 = 2.0;

    public void setSurface(SurfaceTexture st);

    /*
     * these int values are intended to be used as GL_TEXTUREX
     */
    public static final int BITMAP_TEXTURE  = GLES20.GL_TEXTURE0;
    /**
     * Each constant names a distinct texture unit (GL_TEXTURE0 to GL_TEXTURE5), so textures bound
     * at once do not replace each other; a new one needs a unit not used here.
     */
    public static final int PREVIEW_TEXTURE = GLES20.GL_TEXTURE1;
    public static final int ATLAS_TEXTURE   = GLES20.GL_TEXTURE2;
    public static final int YUV_Y_TEXTURE   = GLES20.GL_TEXTURE3;
    public static final int YUV_UV_TEXTURE  = GLES20.GL_TEXTURE4;

    /**
     * Unit set apart for the offscreen texture, distinct from the bitmap, preview, atlas and YUV
     * units.
     */
    public static final int OFFSCREEN_TEXTURE = GLES20.GL_TEXTURE5;

    public double getGlesVersion();

    /**
     * Brightness of screen
     */
    public float getScreenBrightness();

    /**
     * Override brightness of the screen.
     *
     * @param screenBrightness  desired screen brightness
     */
    public void setScreenBrightness(float screenBrightness);

    /**
     * @param hapticName  haptic to play
     *
     */
    public void playHaptic(int hapticName);

    /**
     * @return Size of the GL Surface in pixels.
     */
    public Point getSurfaceSize();

    /**
     * @return Offset from the requested TSB height.
     */
    public float getTsbOffsetIfNotWideScreen();

    /**
     * @param screenSize  the current screen sizes
     * @return Offset from the requested TSB height.
     */
    public float getTsbOffsetIfNotWideScreen(PreviewSize screenSize);

    /**
     * @return Offset from the requested TSB position, based on orientation.
     */
    public PointF getTsbOffsetBasedOnOrientation();

    /**
     * @return Offset from the requested Y position.
     */
    public float getYOffsetIfNotWideScreen();

    /**
     * @return Size of the nav bar in pixels.
     */
    public PointF getNavBarSize();

    /**
     * Requests a render of the surface.
     */
    public void requestRenderSurface();

    /**
     *
     * @param requestor to be notified every frame
     */
    public void requestRenderContinuesly(iGlComponent requestor);

    /**
     *
     * @param requestor to be notified every on view draw
     */
    public void requestRenderWhenDirty(iGlComponent requestor);

    /**
     *
     * @return the maximum size of the surface texture
     */
    public Point getMaxSurfaceSize();

    /**
     * Reset to SRC_ALPHA, ONE_MINUS_SRC_ALPHA
     */
    public void resetBlendFunc();

    /**
     *
     * @return Density of Surface
     */
    public float getSurfaceDensity();

    /**
     *
     * @return bin of density
     */
    public ResourceTexture.DPI getSurfaceDpi();

    /**
     *
     * @return TextureAtlas for drawing
     */
    public iTextureAtlas getTextureAtlas();

}
