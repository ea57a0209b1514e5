/*
 * Builds a heads-up panel from a frame background, an environment feedback texture and a memory
 * texture. It renders them into an off-screen framebuffer and then draws that buffer as a single
 * texture. loadTexture sizes the frame and the buffer from getLayoutSize and builds an
 * orthographic projection for the off-screen pass. onDrawFbo redraws the children only when the
 * feedback or memory texture reports itself dirty, and onDraw draws the off-screen result.
 * Translation, rotation, visibility and orientation calls are forwarded to the children, and the
 * two items are stacked down from the panel's top edge.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class HudTexture extends Texture {

    private static final String TAG = HudTexture.class.getSimpleName();
    /**
     * ARGB values with only alpha set, handed to the frame in light, dark, light, dark order.
     */
    private static final int TRANSPARENT_LIGHT = 0X26000000;
    private static final int TRANSPARENT_DARK = 0X60000000;
    /**
     * Spacing around and between the items, multiplied by the surface density in the constructor.
     */
    private static final float COMP_PADDING_DP = 3f;
    private final float mCompPadding;

    private OffScreenTexture mOffScreenTexture;
    private EnvFdbkTexture mEnvFdbkTexture;
    private MemoryTexture mMemoryTexture;
    private FrameTexture mFrame;
    /**
     * Null until loadTexture builds it.
     */
    private float[] mOffScreenProj;

    public HudTexture(iRenderer renderer) {
        super(renderer);

        mCompPadding = COMP_PADDING_DP * renderer.getSurfaceDensity();
        mEnvFdbkTexture = new EnvFdbkTexture(mRenderer);
        mMemoryTexture = new MemoryTexture(mRenderer);
        mFrame = new FrameTexture(mRenderer,
                new int[]{TRANSPARENT_LIGHT, TRANSPARENT_DARK, TRANSPARENT_LIGHT, TRANSPARENT_DARK},
                false);
        mOffScreenTexture = new OffScreenTexture(mRenderer);
    }

    @Override
    public void loadTexture() {
        // Initialize the component items.
        mEnvFdbkTexture.loadTexture();
        // The children start hidden; setVisibility shows them later.
        mEnvFdbkTexture.setVisibility(false);
        mMemoryTexture.loadTexture();
        mMemoryTexture.setVisibility(false);

        final PointF layout = getLayoutSize();
        // Half extents put the panel center at the origin of the off-screen projection below.
        float halfX = layout.x / 2.f;
        float halfY = layout.y / 2.f;

        // Set the size of the frame background.
        mFrame.loadTexture();
        mFrame.setPostScale(halfX, halfY, 0);
        mFrame.setVisibility(false);

        // Set the off-screen texture size to that of the component.
        mOffScreenTexture.setSize((int) layout.x, (int) layout.y);
        mOffScreenTexture.setViewScale();
        mOffScreenTexture.loadTexture();
        mOffScreenTexture.setVisibility(false);

        //create projection matrix;
        mOffScreenProj = new float[16];
        Matrix.setIdentityM(mOffScreenProj, 0);
        // For a 1080-wide surface, the layout width is 270, so x spans -135 to 135.
        Matrix.orthoM(mOffScreenProj, 0, -halfX, halfX, -halfY, halfY, 10.0f,
                20.0f);
    }

    @Override
    public void unloadTexture() {
        mFrame.unloadTexture();
        mEnvFdbkTexture.unloadTexture();
        mMemoryTexture.unloadTexture();
        mOffScreenTexture.unloadTexture();
    }

    @Override
    protected void onDrawFbo(float[] viewMatrix, float[] projMatrix) {

        // When neither item is dirty, the pass is skipped and the buffer's previous content is
        // drawn again; a change to the frame alone does not trigger a redraw.
        if (mEnvFdbkTexture.isDirty() || mMemoryTexture.isDirty()) {
            // Clear the offscreen frame buffer
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffScreenTexture.getFb());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // The children use mOffScreenProj rather than projMatrix, so they are placed in the
            // panel's own centered space.
            mOffScreenTexture.setViewPort();
            mFrame.draw(viewMatrix, mOffScreenProj);
            mEnvFdbkTexture.draw(viewMatrix, mOffScreenProj);
            mMemoryTexture.draw(viewMatrix, mOffScreenProj);
        }
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projMatrix) {
        mOffScreenTexture.draw(viewMatrix, projMatrix);
    }

    @Override
    public void setPostTranslation(Vector3F points) {
        // Only the off-screen texture takes the panel's position; the frame and the items stay
        // relative to the panel center.
        super.setPostTranslation(points);
        mOffScreenTexture.setPostTranslation(points);

        // Set the frame translation.
        mFrame.setPostTranslation(0, 0, 0);

        // Set the item translation.
        float envFdbkHalf = mEnvFdbkTexture.getLayoutSize().y / 2.f;
        float memoryHalf = mMemoryTexture.getLayoutSize().y / 2.f;

        // Stick to the top.
        float tempTranslation = (getHeight() / 2.0f - (envFdbkHalf + mCompPadding));
        mEnvFdbkTexture.setPostTranslation(new Vector3F(0, tempTranslation, 0));

        tempTranslation -= (envFdbkHalf + memoryHalf + mCompPadding);
        mMemoryTexture.setPostTranslation(new Vector3F(0, tempTranslation, 0));
    }

    @Override
    public void setPostTranslation(float x, float y, float z) {
        // Routed through the Vector3F overload so the children move as well.
        setPostTranslation(new Vector3F(x, y, z));
    }

    @Override
    public void setPreRotation(Rotation rotation) {
        super.setPreRotation(rotation);
        mOffScreenTexture.setPreRotation(rotation);
    }

    @Override
    public void setPreRotation(float degrees, float x, float y, float z) {
        // Routed through the Rotation overload so the off-screen texture rotates as well.
        setPreRotation(new Rotation(degrees, x, y, z));
    }

    @Override
    public synchronized void setVisibility(boolean visibility) {
        if (Util.VERBOSE) {
            Log.v(TAG, "setVisibility:" + visibility);
        }
        super.setVisibility(visibility);
        mOffScreenTexture.setVisibility(visibility);
        mFrame.setVisibility(visibility);
        mEnvFdbkTexture.setVisibility(visibility);
        // The memory item shows only when the memory stats setting is "on", read fresh on each
        // call.
        mMemoryTexture.setVisibility(visibility && isMemoryStatsEnabled());
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        super.setDisplayOrientation(orientation);
        mOffScreenTexture.setDisplayOrientation(orientation);
    }

    @Override
    public PointF getLayoutSize() {
        Point surfaceSize = mRenderer.getSurfaceSize();
        // Recomputed on each call from the surface and child sizes, using the same formulas as
        // getWidth and getHeight.
        return new PointF(surfaceSize.x / 4f,
                mEnvFdbkTexture.getLayoutSize().y + mMemoryTexture.getLayoutSize().y + 3 * mCompPadding);
    }

    public void updateFromUiSettings() {
        mEnvFdbkTexture.updateUiFromSettings();
    }

    public void onDebugFeatureChange() {
        mEnvFdbkTexture.onDebugFeatureChange(isHudFeatureEnabled());
        // The memory item is enabled only when both the HUD feature and memory stats are on.
        mMemoryTexture.onDebugFeatureChange(isHudFeatureEnabled() && isMemoryStatsEnabled());
    }

    public float getWidth() {
        return mRenderer.getSurfaceSize().x / 4f;
    }

    public float getHeight() {
        return mEnvFdbkTexture.getLayoutSize().y + mMemoryTexture.getLayoutSize().y + 3 * mCompPadding;
    }

    public void updateLensMovement(boolean lensIsOut) {
        if (mEnvFdbkTexture != null) {
            mEnvFdbkTexture.updateLensMovement(lensIsOut);
        }
    }

    private boolean isHudFeatureEnabled() {
        return FeatureConfig.getBoolean(R.string.feature_hud_ui, R.bool.pref_camera_hud_ui_default);
    }

    private boolean isMemoryStatsEnabled() {
        return "on".equals(CameraApp.getInstance().getSettings().getMemoryStatsSetting().getValue());
    }
}
