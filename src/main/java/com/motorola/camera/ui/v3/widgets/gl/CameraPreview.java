/*
 * Renders the live camera preview with GL and runs the animations tied to camera state changes.
 * These are a dim and flip on camera switch, a black blink on capture, a slide-and-shrink of a
 * frozen frame after capture, and a cross-fade with a moving scissor when the preview aspect ratio
 * changes between video and still. State entry and exit callbacks and the shutter and postview
 * notifier events set bits in mFlags and raise mCopyFrame. onDrawFbo then renders the preview or
 * the postview YUV data, the white frame borders and the play icon into a half-resolution
 * offscreen framebuffer, which onDraw draws over the preview. The post-capture slide starts only
 * when shouldAnimatePostCapture sees the right mix of preview-start and copy-complete bits, so
 * whichever of the copy or the preview restart finishes last triggers it. onSurfaceChanged
 * rebuilds the projections and texture sizes, but holds them back during a camera switch until the
 * flip reaches its closing step.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.callables.SetDisplayOrientationCallable;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.CameraFacingSetting;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.CameraSwitchAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.ScaleAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.ScissorAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.CameraPreviewTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.OffScreenTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.YuvTexture;

import java.util.BitSet;

public class CameraPreview extends iGlComponent {

    /**
     * The eye sits at z = VIEW_EYE_Z and looks at the origin, so textures on the z = 0 plane are
     * 20 units away. With the perspective near plane at 19.99 and the frustum spanning half the
     * view size there, the visible half-width at z = 0 is halfWidth * 20 / 19.99, almost exactly
     * one unit per pixel.
     */
    public static final float PROJ_FAR_CLIP = 36.0f;
    public static final float PROJ_PERSP_NEAR_CLIP = 19.99f;
    public static final float PROJ_ORTHO_NEAR_CLIP = 10f;
    public static final float VIEW_EYE_Z = 20f;

    private static final String TAG = CameraPreview.class.getSimpleName();

    private static final long CAMERA_SWITCH_FADE_DURATION = 750;
    private static final long POST_CAPTURE_DURATION = 200;
    private static final long CAPTURE_ANIM_DURATION = 200;
    private static final long IMAGE_RATIO_ANIM_DURATION = 200;

    /**
     * Alpha the preview settles at after the camera-switch fade.
     */
    private static final float CAMERA_SWITCH_FADE_ALPHA = 0.33f;
    private static final float CAMERA_DARKEN_PREVIEW_ALPHA = 0.37f;
    /**
     * End scale of the offscreen copy in the post-capture shrink. 0.90 is used when mOrientation
     * is 0 or 180, and 0.80 for any other value.
     */
    private static final float PORTRAIT_POST_ZOOM = 0.90f;
    private static final float LANDSCAPE_POST_ZOOM = 0.80f;
    /**
     * The post-capture slide ends at the view size times this, just past the edge. For example, a
     * 1080 wide view gives an x of about 1155.6.
     */
    private static final float POST_CAPTURE_TRANSLATE_MULT = 1.07f;
    /**
     * The offscreen framebuffer is rendered at half resolution and scaled back up when drawn.
     */
    private static final float OFF_SCREEN_SCALE = 0.5f;

    private static final boolean SHOW_WHITE_FRAMES = true;

    /**
     * Number of white frame textures. Only the last one is untilted.
     */
    private static final int NUM_POST_CAPTURE_FRAMES = 3;

    /**
     * Keys for mAnimationTracker, so one animation can be cancelled by id.
     */
    private static final int CAMERA_SWITCH_ANIM = 10;
    private static final int POST_CAPTURE_TRANSLATE_ANIM = 20;
    private static final int POST_CAPTURE_SCALE_ANIM = 21;

    private static final int CAMERA_SWITCH_FADE_ANIM = 30;
    private static final int CAPTURE_BLACK_ANIM = 40;
    private static final int IMAGE_RATIO_ANIM = 25;

    // Indices into mFlags
    private static final int CAMERA_SWITCH_ACTIVE_IDX = 5;
    private static final int POST_CAPTURE_ANIMATED_IDX = 3;
    private static final int POST_CAPTURE_ACTIVE_IDX = 4;
    /**
     * Set when a postview arrives during an active capture. copyFrame then draws the YUV postview
     * instead of the live preview.
     */
    private static final int POSTVIEW_RX_IDX = 2;
    private static final int SHUTTER_RX_IDX = 1;
    private static final int CAPTURE_ACTIVE_IDX = 11;
    private static final int ANIMATE_FOR_IMAGE_RATIO_IDX = 6;
    /**
     * Set by copyFrame once a post-capture copy is in the offscreen buffer. It is one of the
     * inputs to shouldAnimatePostCapture.
     */
    private static final int COPY_COMPLETE_IDX = 8;
    private static final int SERVICE_MODE_IDX = 7;
    /**
     * PREVIEW_STARTED is set on entry to SS_START_PREVIEW and PREVIEW_START_COMPLETE on its exit.
     * The zsl or background-processing path checks the first, and the other paths check the
     * second.
     */
    private static final int PREVIEW_STARTED_IDX = 9;
    private static final int PREVIEW_START_COMPLETE_IDX = 10;

    /**
     * A ratio change larger than this triggers the cross-fade. For example, going from 1.33 to
     * 1.78 differs by 0.45.
     */
    private static final float PREVIEW_SIZE_ANIM_TOLERANCE = 0.1f;

    /**
     * Shared by every caller of getViewMatrixOrigin, which rewrites and returns this same array.
     */
    private static final float[] VIEW_MATRIX = new float[16];

    /**
     * At most one of these is assigned per ratio change. Each clips its texture in onDraw only
     * while it is unfinished.
     */
    private ScissorAnimation mOffScreenScissor;
    private ScissorAnimation mCameraPreviewScissor;

    /**
     * Pairs a view size with a preview size for applyPreviewChange. The two-argument constructor
     * copies the values into its own PreviewSize objects through set.
     */
    private static final class PreviewHolder {
        private PreviewSize mViewSize = new PreviewSize();
        private PreviewSize mPreviewSize = new PreviewSize();

        public PreviewHolder() {}

        public PreviewHolder(PreviewSize viewSize, PreviewSize previewSize) {
            mViewSize.set(viewSize);
            mPreviewSize.set(previewSize);
        }
    }

    /**
     * Filled in by onSurfaceChanged while a camera switch is active, and applied at the flip's
     * CLOSING step.
     */
    private PreviewHolder mStoredPreviewHolder = new PreviewHolder();
    private AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * While this is SINGLE or MULTI, onSurfaceChanged ignores surface changes. It also picks which
     * frames and overlays createPostCaptureFrame shows.
     */
    private CaptureType mCaptureType = CaptureType.NONE;

    private CameraPreviewTexture mCameraPreviewTex;
    private OffScreenTexture mOffscreenTex;

    private YuvTexture mYuvTex;
    private ResourceTexture mPlayTex;

    // Requests handled in onDrawFbo.
    private volatile boolean mClearFrame;
    /**
     * A pending copy also makes onPreDraw return true when the preview is hidden, so the copy
     * still gets a draw pass.
     */
    private volatile boolean mCopyFrame;

    private BitSet mFlags = new BitSet(11);

    // Animation data
    private float mTsbOffset;
    private FrameTexture[] mFrameTextures = new FrameTexture[3];
    /**
     * Last degree passed to onRotate. It picks the slide direction and the zoom, and orients the
     * animations.
     */
    private int mOrientation;
    /**
     * Orthographic projection for the offscreen buffer, built in loadTextures from the buffer's
     * half size.
     */
    private float[] mOffScreenProj;

    /**
     * Preview sizes read before and after a video setup or cleanup, compared by
     * checkPreviewSizeForAnim and used for the scissor rects.
     */
    private PreviewSize mStartPreviewSize;
    private PreviewSize mEndPreviewSize;

    public CameraPreview(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);

        // Builds the three white post-capture frames. Frame i is tilted by -i degrees about z and
        // stored at index 2 - i, so index 2 is untilted and indices 1 and 0 are tilted by -1 and
        // -2 degrees.
        for (int i = 0; i < NUM_POST_CAPTURE_FRAMES; ++i) {
            FrameTexture tex = new FrameTexture(mRenderer, GlToolBox.Color.WHITE, true) {
                private static final int BORDER_SIZE = 8;

                @Override
                public void setSizes(PreviewSize viewSize, PreviewSize previewSize) {
                    boolean landscape = CameraApp.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    float widthMult = 1;
                    float heightMult = 1;
                    float viewRatio = viewSize.getAspectRatio();
                    float frameRatio = previewSize.getAspectRatio();
                    if (!landscape && frameRatio < viewRatio - 0.03f){
                        heightMult = 1/frameRatio;
                    }
                    if (landscape && frameRatio < viewRatio - 0.03f){
                        widthMult = 1/frameRatio;
                    }
                    setPreScale(viewSize.width /2f * widthMult + BORDER_SIZE,
                            viewSize.height/2f * heightMult + BORDER_SIZE, 1);
                }
            };
            tex.setPreRotation(-1 * i, 0, 0, 1);
            tex.setVisibility(false);

            mFrameTextures[NUM_POST_CAPTURE_FRAMES - i - 1] = tex;
        }

        mCameraPreviewTex = new CameraPreviewTexture(mRenderer);
        mPlayTex = new ResourceTexture(mRenderer);
        mYuvTex = new YuvTexture(mRenderer);
        mOffscreenTex = new OffScreenTexture(mRenderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTextures() {
        setViewMatrixOrigin();

        // Camera preview
        mCameraPreviewTex.setAlpha(1.0f);
        mCameraPreviewTex.setEnabled(true);
        mCameraPreviewTex.setPreRotation(null);

        enableFpsReporting();

        // Offscreen fb
        mPlayTex.setVisibility(false);
        mYuvTex.setVisibility(false);
        Point screenSize = mRenderer.getMaxSurfaceSize();
        // Both dimensions are oversized by 1.15, which leaves room for the rotated frame borders.
        // For example, 1080 becomes about 1242.
        int offscreenWidth = (int) (screenSize.x * 1.15f);
        int offscreenHeight = (int) (screenSize.y * 1.15f);

        // The int *= float compound assignment truncates. For example, 1242 becomes 621.
        offscreenWidth *= OFF_SCREEN_SCALE;
        offscreenHeight *= OFF_SCREEN_SCALE;

        final float halfWidth = offscreenWidth / 2f;
        final float halfHeight = offscreenHeight / 2f;

        mOffscreenTex.setSize(offscreenWidth, offscreenHeight);
        // Dividing by OFF_SCREEN_SCALE makes the half-size buffer draw at its full-size extent on
        // screen. For example, a half-width of 310.5 becomes 621, covering 1242 pixels.
        mOffscreenTex.setPreScale(halfWidth / OFF_SCREEN_SCALE, halfHeight / OFF_SCREEN_SCALE,
                1);
        mOffscreenTex.setVisibility(false);

        mOffScreenProj = new float[16];
        Matrix.setIdentityM(mOffScreenProj, 0);
        // The far plane is at VIEW_EYE_Z, the eye's distance to the z = 0 plane where the textures
        // lie.
        Matrix.orthoM(mOffScreenProj, 0, -halfWidth, halfWidth, -halfHeight, halfHeight,
                PROJ_ORTHO_NEAR_CLIP, VIEW_EYE_Z);

        // Post capture frames
        for (FrameTexture tex : mFrameTextures) {
            tex.loadTexture();
        }

        mCameraPreviewTex.loadTexture();
        mPlayTex.loadTexture();
        mOffscreenTex.loadTexture();
        mYuvTex.loadTexture();

        Notifier.getInstance().addListener(Notifier.TYPE.SHUTTER, mNotifierListener);
        Notifier.getInstance().addListener(Notifier.TYPE.POSTVIEW, mNotifierListener);

        mCaptureType = CaptureType.NONE;
        // Clearing here also drops any capture state left over from before a reload.
        mFlags.clear();
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {

            Notifier.getInstance().removeListener(Notifier.TYPE.SHUTTER, mNotifierListener);
            Notifier.getInstance().removeListener(Notifier.TYPE.POSTVIEW, mNotifierListener);
            for (FrameTexture tex : mFrameTextures) {
                tex.unloadTexture();
            }

            mCameraPreviewTex.unloadTexture();

            mPlayTex.unloadTexture();
            mOffscreenTex.unloadTexture();
            mYuvTex.unloadTexture();

            mAnimationTracker.clearAnimations();

            if ((mCameraPreviewScissor != null) && !mCameraPreviewScissor.isFinished()) {
                mCameraPreviewScissor.cancelAnimation();
            }

            if ((mOffScreenScissor != null) && !mOffScreenScissor.isFinished()) {
                mOffScreenScissor.cancelAnimation();
            }

            mFlags.clear();
        }
    }

    /**
     * Required by iRenderer.onPreDraw().
     *
     * @param viewMatrix is this components viewing matrix.
     * @param cameraProjection is this component camera projection matrix.
     * @param hudProjection is this component hud projection matrix.
     * @return true if this component requires onDraw to be called, false if not.
     */
    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        // Tracked animations only advance while the preview is visible. A pending copy still asks
        // for a draw even when the preview is hidden, for example after a video stop hides it.
        if (mCameraPreviewTex.mVisible) {
            mAnimationTracker.animationUpdate(viewMatrix);
        }
        return (mCameraPreviewTex.mVisible || mCopyFrame);
    }

    /**
     * Called when FBO is bound and ready for rendering.
     * @param viewMatrix is this components viewing matrix.
     * @param cameraProjection is this component camera projection matrix.
     * @param hudProjection is this component hud projection matrix.
     */
    @Override
    public synchronized void onDrawFbo(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        // The copy runs before the clear. Each handler resets its own request flag when it
        // finishes.
        if (mCopyFrame) {
            copyFrame(viewMatrix);
        }

        if (mClearFrame) {
            clearFrame();
        }
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        // An unfinished scissor clips the preview while its rect moves. Once it finishes, the
        // preview is drawn without clipping.
        if ((mCameraPreviewScissor != null) && !mCameraPreviewScissor.isFinished()) {
            mCameraPreviewScissor.animationUpdate(viewMatrix);
            mCameraPreviewScissor.onPreCut();
            mCameraPreviewTex.draw(viewMatrix, cameraProjection);
            mCameraPreviewScissor.onPostCut();
        } else {
            mCameraPreviewTex.draw(viewMatrix, cameraProjection);
        }

        // The offscreen texture is drawn after the preview, so the frozen copy lies on top of the
        // live image.
        if ((mOffScreenScissor != null) && !mOffScreenScissor.isFinished()) {
            mOffScreenScissor.animationUpdate(viewMatrix);
            mOffScreenScissor.onPreCut();
            mOffscreenTex.draw(viewMatrix, cameraProjection);
            mOffScreenScissor.onPostCut();
        } else {
            mOffscreenTex.draw(viewMatrix, cameraProjection);
        }
    }

    private void copyFrame(final float[] viewMatrix) {

        final float[] scaledViewMatix = new float[16];
        System.arraycopy(viewMatrix, 0, scaledViewMatix, 0, 16);
        Texture.scale(scaledViewMatix, OFF_SCREEN_SCALE, OFF_SCREEN_SCALE, 1);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffscreenTex.getFb());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mOffscreenTex.setViewPort();

        // On the post-capture path it draws the frames, then the preview or the postview, then the
        // play icon, and marks the copy complete. On the image-ratio path it draws only the
        // preview and leaves COPY_COMPLETE unset.
        if (!mFlags.get(ANIMATE_FOR_IMAGE_RATIO_IDX)) {
            for (FrameTexture tex : mFrameTextures) {
                tex.draw(scaledViewMatix, mOffScreenProj);
            }

            // Without a postview frame draw the preview, otherwise draw the postview data
            if (!mFlags.get(POSTVIEW_RX_IDX)) {
                // The preview is drawn centered and fully opaque even if it is offset or mid-fade,
                // for example during the capture blink. Its translation and alpha are put back
                // afterwards.
                Vector3F savedPos = mCameraPreviewTex.getPostTranslation();
                mCameraPreviewTex.setPostTranslation(0f, 0f, 0f);

                float alpha = mCameraPreviewTex.getAlpha();
                mCameraPreviewTex.setAlpha(1.0f);
                mCameraPreviewTex.draw(scaledViewMatix, mOffScreenProj);
                mCameraPreviewTex.setAlpha(alpha);
                mCameraPreviewTex.setPostTranslation(savedPos);
            }
            else {
                mYuvTex.draw(scaledViewMatix, mOffScreenProj);
            }
            mPlayTex.draw(scaledViewMatix, mOffScreenProj);

            mFlags.set(COPY_COMPLETE_IDX);

            // If the preview restart already happened, this copy is the last condition. The
            // animation then runs later on mHandler, outside this draw pass.
            if (shouldAnimatePostCapture()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        animatePostCapture();
                    }
                });
            }
        } else {
            // Draw the preview so we have something to animate.
            mCameraPreviewTex.draw(scaledViewMatix, mOffScreenProj);
        }
        // Reset on both paths, so one request gives exactly one copy.
        mCopyFrame = false;
    }

    private void clearFrame() {
        // Clear the intermediate texture to clean up from this draw
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffscreenTex.getFb());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        mClearFrame = false;
    }

    @Override
    public synchronized void onRotate(int degree) {
        // The degree is stored even before the textures load. The offscreen and YUV textures are
        // not reoriented here.
        mOrientation = degree;
        if (isTexInitialized()) {
            for (FrameTexture tex : mFrameTextures) {
                tex.setDisplayOrientation(degree);
            }
            mCameraPreviewTex.setDisplayOrientation(degree);
            mPlayTex.setDisplayOrientation(degree);
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch(state) {
        case INIT_START_PREVIEW:
            // Service mode is cached in a flag at preview start. Only in service mode is a redraw
            // requested right away.
            mFlags.set(SERVICE_MODE_IDX, isServiceMode());
            setCameraView(true, true);
            if (mFlags.get(SERVICE_MODE_IDX)) {
                mRenderer.requestRenderSurface();
            }
            break;
        case SWITCH_CAMERA_CLOSE:
            // Sets CAMERA_SWITCH_ACTIVE and fades the preview down. cameraSwitchLockTexture and
            // cameraSwitchFlip follow on the next states.
            cameraSwitchDarken();
            break;
        case PANO_STOP_PREVIEW:
            setCameraView(false, false);
            mRenderer.requestRenderSurface();
            break;
        case SWITCH_START_PREVIEW:
            cameraSwitchLockTexture();
            break;
        case VID_REVIEW:
        case SS_REVIEW:
            // Entering review drops the postview and marks the capture as already animated.
            // shouldAnimatePostCapture then returns false, and MS_CAPTURE_COMPLETE skips the
            // slide.
            synchronized (this) {
                // Clear post capture state
                mYuvTex.setVisibility(false);
                mFlags.clear(POSTVIEW_RX_IDX);
                mFlags.set(POST_CAPTURE_ANIMATED_IDX);

                setCameraView(false, false);
                mRenderer.requestRenderSurface();
            }
            break;
        case SS_PRECAPTURE_SETUP:
            setCaptureType(CaptureType.SINGLE);
            break;
        case MS_PRECAPTURE_SETUP:
            setCaptureType(CaptureType.MULTI);
            // Multi-shot marks the capture active at setup. Single shot does so on SS_CAPTURE
            // entry and clears it on exit. A postview is only accepted while this bit is set.
            mFlags.set(CAPTURE_ACTIVE_IDX);
            break;
        case VID_PRECAPTURE_SETUP:
            setCaptureType(CaptureType.VIDEO);
            // Records the starting preview size. checkPreviewSizeForAnim compares it with the new
            // size when this state exits.
            storePreviewSize();
            break;
        case VID_POSTCAPTURE_CLEANUP:
            // The size is stored before the capture type returns to NONE, and it is compared again
            // on exit.
            storePreviewSize();
            setCaptureType(CaptureType.NONE);
            break;
        case VID_POST_STOP_PREVIEW:
        case SETTINGS_UPDATE_STOP_PREVIEW:
            setCameraView(true, false);
            break;
        case FIRST_USE:
        case SETTINGS_OPENED_HELP:
        case DEBUG_UI:
            darkenPreview(true);
            break;
        case SS_POSTCAPTURE_CLEANUP:
        case MS_POSTCAPTURE_CLEANUP:
            setCaptureType(CaptureType.NONE);
            mFlags.clear(SHUTTER_RX_IDX);
            mFlags.clear(POSTVIEW_RX_IDX);
            mFlags.clear(CAPTURE_ACTIVE_IDX);
            break;
        case SS_START_PREVIEW:
            // If the copy already finished, as with zsl or background processing, starting the
            // preview is the last condition and the slide starts now.
            mFlags.set(PREVIEW_STARTED_IDX);
            if (shouldAnimatePostCapture()) {
                animatePostCapture();
            }
            break;
        case MS_LOCK_EXPOSURE: {
            // The black blink is skipped only when background processing and zsl are both on.
            final int captureAnimationType = CaptureComponent.getAnimationType();
            if ((CaptureComponent.CAP_ANIM_TYPE_BLACK_BLINK == captureAnimationType)
                    && !(isBgProc() && isZsl())) {
                animateCapture();
            }
            break;
        }
        case VID_PAUSED_SNAPSHOT:
        case VID_SNAPSHOT:
            if (CaptureComponent.CAP_ANIM_TYPE_BLACK_BLINK == CaptureComponent.getAnimationType()) {
                animateCapture();
            }
            break;
        case SS_CAPTURE:
            mFlags.set(CAPTURE_ACTIVE_IDX);
            break;
        case CLOSE:
            // Stops every tracked animation when the camera closes.
            mAnimationTracker.cancelAnimations();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch(state) {
        case SWITCH_START_PREVIEW:
            // The flip starts as the new camera's preview comes up, after the texture was locked
            // on entry.
            cameraSwitchFlip();
            enableFpsReporting();
            break;
        case SS_START_PREVIEW:
            setCameraView(true, true);
            // In service mode this only redraws. Otherwise the preview restart may be the last
            // condition for the post-capture slide.
            mFlags.set(PREVIEW_START_COMPLETE_IDX);
            if (mFlags.get(SERVICE_MODE_IDX)) {
                mRenderer.requestRenderSurface();
            } else if (shouldAnimatePostCapture()) {
                animatePostCapture();
            }
            break;
        case PANO_START_PREVIEW:
            setCameraView(true, true);
            break;
        case VID_PRECAPTURE_SETUP:
        case VID_POSTCAPTURE_CLEANUP:
            checkPreviewSizeForAnim();
            enableFpsReporting();
            break;
        case FIRST_USE:
        case SETTINGS_OPENED_HELP:
            darkenPreview(false);
            break;
        case DEBUG_UI:
            enableFpsReporting();
            darkenPreview(false);
            break;
        case CLOSE:
        case ERROR:
            setCameraView(false, false);
            break;
        case SETTINGS_UPDATE_START_PREVIEW:
        case VID_REVIEW_CANCELED:
        case VID_POST_START_PREVIEW:
            setCameraView(true, true);
            mRenderer.requestRenderSurface();
            break;
        case MS_CAPTURE_COMPLETE:
            // Starts the multi-shot slide unless it already ran or review has marked it as done.
            if (!mFlags.get(POST_CAPTURE_ANIMATED_IDX)) {
                animatePostCapture();
            }
            break;
        case SS_CAPTURE:
            // After SS_CAPTURE exits, postview events are ignored until the next capture.
            mFlags.clear(CAPTURE_ACTIVE_IDX);
            break;
        case VID_STOP_CAPTURE:
            if (!mFlags.get(SERVICE_MODE_IDX)) {
                // The state data bundle may carry "pause" and "error" keys. A null bundle counts
                // as a normal stop.
                Bundle b = (Bundle) state.getStateData();

                // If paused or error, keep preview, else capture the frame
                if (b == null || (!b.getBoolean("pause")
                        && !b.getBoolean("error"))) {
                    synchronized (this) {
                        // A video gets only the play icon, with no white frames. Clearing
                        // POSTVIEW_RX makes the copy use the live preview. No render is requested
                        // here, but onPreDraw reports the pending copy.
                        createPostCaptureFrame(CaptureType.VIDEO);
                        mFlags.clear(POSTVIEW_RX_IDX);
                        mCopyFrame = true;
                    }
                }
            }
            // The state data is cleared on every exit, including in service mode.
            state.setStateData(null);
            break;
        default:
            break;
        }
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        PreviewSize previewSize = CameraApp.getInstance().getSettings().getPreviewSizeSetting().
                getValue();

        if ((mViewSize != null) && (previewSize != null) && (previewSize.height != 0)) {
            if (mCaptureType != CaptureType.SINGLE
                    && mCaptureType != CaptureType.MULTI) {
                if (Util.DEBUG) {
                    float viewRatio = viewSize.getAspectRatio();
                    float previewRatio = previewSize.getAspectRatio();
                    Log.d(TAG, "onPreviewStarted viewRatio: " + viewRatio +
                            ", previewRatio: " + previewRatio);
                }

                // Outside a switch the change is applied at once. During a switch it is stored,
                // and the switch flag is cleared, so the next surface change is applied directly.
                if (!mFlags.get(CAMERA_SWITCH_ACTIVE_IDX)) {
                    applyPreviewChange(new PreviewHolder(viewSize, previewSize));
                    // Puts projection back into ortho mode in case we stopped in perspective
                    mTextureManager.setProjection(iTextureManager.Projection.ORTHO);
                } else {
                    if (Util.DEBUG) {
                        Log.d(TAG, "surface changes deferred until camera switch");
                    }
                    // Store changes and apply when flip starts.
                    mStoredPreviewHolder.mViewSize.set(viewSize);
                    mStoredPreviewHolder.mPreviewSize.set(previewSize);
                    mFlags.clear(CAMERA_SWITCH_ACTIVE_IDX);
                }

                // Do this after store preview size so we animate to the correct size.
                if (mFlags.get(ANIMATE_FOR_IMAGE_RATIO_IDX)) {
                    mFlags.clear(ANIMATE_FOR_IMAGE_RATIO_IDX);
                    animateViewfinderChange();
                }
            }
        }
    }

    private void applyPreviewChange(final PreviewHolder previewHolder) {
        // Builds the four projections from half the view size and resizes the frames, preview and
        // YUV textures. It also publishes the preview rect to CameraApp.
        final float halfWidth = previewHolder.mViewSize.width / 2f;
        final float halfHeight = previewHolder.mViewSize.height / 2f;

        // Resets the projection matrices for the new view size.
        mTsbOffset = mRenderer.getTsbOffsetIfNotWideScreen();
        Matrices matrices = new Matrices();

        Matrix.frustumM(matrices.get(Matrices.Type.CAMERA_PERSPECTIVE), 0,
                -halfWidth, halfWidth, -halfHeight, halfHeight, PROJ_PERSP_NEAR_CLIP, PROJ_FAR_CLIP);
        Matrix.orthoM(matrices.get(Matrices.Type.CAMERA_ORTHO), 0,
                -halfWidth, halfWidth, -halfHeight, halfHeight, PROJ_ORTHO_NEAR_CLIP, PROJ_FAR_CLIP);
        Matrix.orthoM(matrices.get(Matrices.Type.HUD_PERSPECTIVE), 0,
                -halfWidth, halfWidth, -halfHeight, halfHeight, PROJ_PERSP_NEAR_CLIP, PROJ_FAR_CLIP);
        Matrix.orthoM(matrices.get(Matrices.Type.HUD_ORTHO), 0,
                -halfWidth, halfWidth, -halfHeight, halfHeight, PROJ_ORTHO_NEAR_CLIP, PROJ_FAR_CLIP);

        mTextureManager.setProjectionMatrices(matrices);

        for (FrameTexture frame : mFrameTextures) {
            frame.setSizes(previewHolder.mViewSize, previewHolder.mPreviewSize);
        }

        mCameraPreviewTex.setSizes(previewHolder.mViewSize, previewHolder.mPreviewSize);
        Vector3F viewScale = mCameraPreviewTex.getPostScale();
        // Top-aligns the preview. For example, with a view height of 1920 (half 960) and a preview
        // half-height of 720, the preview moves up by 240, so its top edge meets the top of the
        // view.
        mCameraPreviewTex.setPostTranslation(0, halfHeight - viewScale.y, 0);
        // The postview is drawn at the same scale as the preview.
        mYuvTex.setPostScale(viewScale.x, viewScale.y, viewScale.z);

        // The rect is twice the post scale, since the scale is a half extent.
        Rect previewRect = new Rect(0, 0, (int) (viewScale.x * 2), (int) (viewScale.y * 2));
        previewRect.offsetTo(0, 0);
        CameraApp.getInstance().setPreviewRect(previewRect);
        if (Util.DEBUG) {
            Log.d(TAG, "applyPreviewChange viewScale: "
                    + mCameraPreviewTex.getPostScale() + ", translation: "
                    + mCameraPreviewTex.getPostTranslation() + ", previewRect: " + previewRect);
        }
    }

    /**
     * Show or hide camera preview.
     * @param visible is camera preview visibility.
     * @param enable is camera preview touch enabled.
     */
    public synchronized void setCameraView(boolean visible, boolean enable) {
        mCameraPreviewTex.setVisibility(visible);
        mCameraPreviewTex.setEnabled(enable);
    }

    private synchronized void cameraSwitchDarken() {
        // The switch flag makes onSurfaceChanged defer its sizes. The fade eases the preview from
        // 1 down to 0.33 while rendering continuously, then returns to dirty-only rendering.
        mFlags.set(CAMERA_SWITCH_ACTIVE_IDX);

        FadeAnimation fade = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation anim) {
                mRenderer.requestRenderContinuesly(CameraPreview.this);
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                mCameraPreviewTex.setAlpha(CAMERA_SWITCH_FADE_ALPHA);
                mRenderer.requestRenderSurface();
                mRenderer.requestRenderWhenDirty(CameraPreview.this);
            }
        }, CAMERA_SWITCH_FADE_DURATION, (1f), CAMERA_SWITCH_FADE_ALPHA, Animation.RepeatMode.RESTART, 0);
        fade.setInterpolator(new DecelerateInterpolator());

        fade.startAnimation(mCameraPreviewTex, mOrientation);
        mAnimationTracker.addAnimation(fade, CAMERA_SWITCH_FADE_ANIM);
    }

    private synchronized void cameraSwitchLockTexture() {
        // Cancels the darken fade in case it is still running, then pins the alpha it would have
        // ended at.
        mAnimationTracker.cancelAnimation(CAMERA_SWITCH_FADE_ANIM);
        mCameraPreviewTex.setAlpha(CAMERA_SWITCH_FADE_ALPHA);
        mCameraPreviewTex.setEnabled(false);

        // The perspective projection allows us to zoom to the object as long as it stays centered
        // in the frustum.
        mTextureManager.setProjection(iTextureManager.Projection.PERSPECTIVE);

        // Since this is a special circumstance, we must request full rate for now.
        mRenderer.requestRenderContinuesly(this);
    }

    private synchronized void cameraSwitchFlip() {
        // At the CLOSING step it applies the deferred sizes and restores the preview's input and
        // full alpha. At the end it returns to ortho projection and the origin view matrix.
        if (Util.DEBUG) {
            Log.d(TAG, "cameraSwitchFlip begin");
        }
        final CameraSwitchAnimation anim = new CameraSwitchAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationStep(Animation anim, int animStep) {
                        if (CameraSwitchAnimation.ANIM_STEP.CLOSING.ordinal() == animStep) {
                            applyPreviewChange(mStoredPreviewHolder);
                            mCameraPreviewTex.setEnabled(true);
                            mCameraPreviewTex.setAlpha(1.0f);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        if (Util.DEBUG) {
                            Log.d(TAG, "cameraSwitchFlip end");
                        }
                        mTextureManager.setProjection(iTextureManager.Projection.ORTHO);
                        setViewMatrixOrigin();
                        mRenderer.requestRenderWhenDirty(CameraPreview.this);
                    }
                });

        anim.startAnimation(mCameraPreviewTex, mOrientation);
        mAnimationTracker.addAnimation(anim, CAMERA_SWITCH_ANIM);

        // Since this is a special circumstance, we must request full rate for the beginning of this.
        mRenderer.requestRenderContinuesly(this);
    }

    private synchronized void animateCapture() {
        // Black blink. The preview alpha rises linearly from 0 to 1 over CAPTURE_ANIM_DURATION,
        // and rendering is continuous only for that span.
        FadeAnimation fade = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation anim) {
                mRenderer.requestRenderContinuesly(CameraPreview.this);
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                mCameraPreviewTex.setAlpha(1.0f);
                mRenderer.requestRenderSurface();
                mRenderer.requestRenderWhenDirty(CameraPreview.this);
            }
        }, CAPTURE_ANIM_DURATION, 0.0f, 1.0f, Animation.RepeatMode.RESTART, 0);

        fade.setInterpolator(new LinearInterpolator());

        fade.startAnimation(mCameraPreviewTex, mOrientation);
        mAnimationTracker.addAnimation(fade, CAPTURE_BLACK_ANIM);
    }

    private synchronized void animatePostCapture() {
        // Slides the offscreen copy from the preview's position to just off screen while shrinking
        // it from 1 to the zoom for the orientation. The start callback shows the copy at the
        // preview's translation.
        if (Util.DEBUG) {
            Log.d(TAG, "animatePostCapture begin");
        }

        TranslateAnimation anim = new TranslateAnimation(new AnimationCallbackAdapter() {

            @Override
            public void onAnimationStart(Animation anim) {
                synchronized (CameraPreview.this) {
                    mFlags.set(POST_CAPTURE_ACTIVE_IDX);
                    mOffscreenTex.setPostTranslation(mCameraPreviewTex.getPostTranslation());
                    mOffscreenTex.setVisibility(true);
                }
                mRenderer.requestRenderContinuesly(CameraPreview.this);
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                synchronized (CameraPreview.this) {
                    mOffscreenTex.setVisibility(false);
                    mOffscreenTex.setPostTranslation(0, mTsbOffset, 0);
                    mFlags.clear(POST_CAPTURE_ACTIVE_IDX);
                    // These bits are reset so the next capture starts with
                    // shouldAnimatePostCapture's inputs cleared. mClearFrame wipes the copy on the
                    // next FBO pass.
                    mFlags.clear(POST_CAPTURE_ANIMATED_IDX);
                    mFlags.clear(COPY_COMPLETE_IDX);
                    mFlags.clear(PREVIEW_STARTED_IDX);
                    mFlags.clear(PREVIEW_START_COMPLETE_IDX);
                    mClearFrame = true;
                    if (Util.DEBUG) {
                        Log.d(TAG, "animatePostCapture end");
                    }
                }
                mRenderer.requestRenderWhenDirty(CameraPreview.this);
            }
        }, POST_CAPTURE_DURATION,
        mCameraPreviewTex.getPostTranslation(), getPostCaptureAnimEndPos(), Animation.RepeatMode.RESTART, 0);
        anim.setInterpolator(new AccelerateInterpolator());

        ScaleAnimation scaleAnim = new ScaleAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animation anim) {
                synchronized (CameraPreview.this) {
                    // Resets the shrink so the next time the copy is shown, it is shown at full
                    // size.
                    mOffscreenTex
                            .setPostScale(1, 1, 1);
                }
            }
        }, POST_CAPTURE_DURATION, 1, (mOrientation == 0 || mOrientation == 180) ?
                PORTRAIT_POST_ZOOM : LANDSCAPE_POST_ZOOM, Animation.RepeatMode.RESTART, 0);
        scaleAnim.setInterpolator(new DecelerateInterpolator());

        anim.startAnimation(new Texture[] { mOffscreenTex }, mOrientation);
        scaleAnim.startAnimation(new Texture[] { mOffscreenTex }, mOrientation);

        mAnimationTracker.addAnimation(anim, POST_CAPTURE_TRANSLATE_ANIM);
        mAnimationTracker.addAnimation(scaleAnim, POST_CAPTURE_SCALE_ANIM);

        // Set right away, before the start callback runs, so any repeated trigger makes
        // shouldAnimatePostCapture return false.
        mFlags.set(POST_CAPTURE_ANIMATED_IDX);
    }

    /**
     * Sets the UI CameraPreview background alpha.
     * @param alpha value used for the alpha of camera preview background.
     */
    public void setPreviewAlpha(float alpha) {
        mCameraPreviewTex.setAlpha(alpha);
    }

    private void darkenPreview(boolean darken) {
        // 0.37 dims the preview under overlays such as help, first use and debug UI. false
        // restores full alpha.
        mCameraPreviewTex.setAlpha(darken ? CAMERA_DARKEN_PREVIEW_ALPHA : 1.0f);
    }

    /**
     * Resets the view matrix to the origin view matrix.
     */
    private void setViewMatrixOrigin() {
        // Set the shared viewMatrix of all iTextureManager.Projections to the viewMatrixOrigin.
        mTextureManager.setViewMatrix(getViewMatrixOrigin());
    }

    private Vector3F getPostCaptureAnimEndPos() {
        // The copy slides off along x for 0 and 180 and along y for 90 and 270, then gets the tsb
        // offset added. For example, orientation 90 with a 1920 high view gives a y of 2054.4 plus
        // the offset. Any other degree gives only the offset.
        Vector3F pos = new Vector3F();
        switch (mOrientation) {
        case 0:
            pos.add(mViewSize.width * POST_CAPTURE_TRANSLATE_MULT, 0, 0);
            break;
        case 180:
            pos.add(mViewSize.width * -POST_CAPTURE_TRANSLATE_MULT, 0, 0);
            break;
        case 90:
            pos.add(0, mViewSize.height * POST_CAPTURE_TRANSLATE_MULT, 0);
            break;
        case 270:
            pos.add(0, mViewSize.height * -POST_CAPTURE_TRANSLATE_MULT, 0);
            break;
        }
        pos.add(0, mRenderer.getTsbOffsetIfNotWideScreen(), 0);
        return pos;
    }

    public static float[] getViewMatrixOrigin() {
        // Eye at (0, 0, 20) looking at the origin with y up. The shared static array is recomputed
        // on every call.
        Matrix.setLookAtM(VIEW_MATRIX, 0, 0, 0, VIEW_EYE_Z, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        return VIEW_MATRIX;
    }

    private synchronized void createPostCaptureFrame(CaptureType type) {
        // Index 2, the untilted frame, shows for single and multi. The two tilted frames show only
        // for multi. The play icon shows only for video, rotated to the current orientation.
        mFrameTextures[0].setVisibility(type == CaptureType.MULTI);
        mFrameTextures[1].setVisibility(type == CaptureType.MULTI);
        mFrameTextures[2].setVisibility((type == CaptureType.MULTI) || (type == CaptureType.SINGLE));

        // If it is a video, show the play overlay
        mPlayTex.setPreRotation(mOrientation, 0, 0, 1);
        mPlayTex.setVisibility(type == CaptureType.VIDEO);
        if (CaptureType.VIDEO == type) {
            mPlayTex.setResource(Sprites.BTN_PLAY);
        }
    }

    // Used to determine when to use offscreen animation.
    private synchronized void setCaptureType(CaptureType captureType) {
        mCaptureType = captureType;
    }

    private synchronized void storePreviewSize() {
        // Caching start preview size instead of relying on saved settings.
        mStartPreviewSize = CameraApp.getInstance().getSettings().getPreviewSizeSetting()
                .getValue();
    }

    private synchronized void checkPreviewSizeForAnim() {
        // Runs on exit from the video setup and cleanup states, after storePreviewSize ran on
        // entry. A ratio change beyond the tolerance requests a preview-only copy, shown
        // unshifted, for onSurfaceChanged to cross-fade from.
        mEndPreviewSize = CameraApp.getInstance().getSettings().getPreviewSizeSetting()
                .getValue();

        float startAspectRatio = mStartPreviewSize.getAspectRatio();
        float endAspectRatio = mEndPreviewSize.getAspectRatio();

        if ((endAspectRatio < (startAspectRatio - PREVIEW_SIZE_ANIM_TOLERANCE))
                || (endAspectRatio > (startAspectRatio + PREVIEW_SIZE_ANIM_TOLERANCE))) {
            if (Util.DEBUG) {
                Log.d(TAG, "Need to animate preview for image ratio change");
            }

            // This will let us use the offscreen texture for the animation.
            mCopyFrame = true;
            mFlags.set(ANIMATE_FOR_IMAGE_RATIO_IDX);
            mOffscreenTex.setVisibility(true);
            mOffscreenTex.setPostTranslation(0, 0, 0);
            mRenderer.requestRenderSurface();
        }
    }

    private void animateViewfinderChange() {
        // Cross-fades with value running 0 to 1. The offscreen alpha is 1 - value and the preview
        // alpha is value, so at 0.25 they are 0.75 and 0.25. The scissor is not tracked; onDraw
        // advances it.
        if (Util.DEBUG) {
            Log.d(TAG, "animateViewfinderChange");
        }

        // Cross fade from the offscreen copy to the live preview.
        GeneralAnimation fade = new GeneralAnimation(
                new GeneralAnimation.GeneralAnimationCallback() {
                    @Override
                    public void applyValue(Animation anim, float value) {
                        mOffscreenTex.setAlpha(1.0f - value);
                        mCameraPreviewTex.setAlpha(value);
                    }

                    @Override
                    public void onAnimationStart(Animation anim) {
                        mOffscreenTex.setVisibility(true);
                        mOffscreenTex.setAlpha(1.0f);
                        mRenderer.requestRenderContinuesly(CameraPreview.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        mOffscreenTex.setVisibility(false);
                        mOffscreenTex.setAlpha(1.0f);
                        mFlags.clear(COPY_COMPLETE_IDX);
                        mRenderer.requestRenderWhenDirty(CameraPreview.this);
                        mClearFrame = true;
                    }
                }, IMAGE_RATIO_ANIM_DURATION, 0.0f, 1.0f, Animation.RepeatMode.RESTART, 0);

        // This handles cutting excess of the smaller aspect ratio.
        final ScissorAnimation anim = new ScissorAnimation(null, IMAGE_RATIO_ANIM_DURATION,
                getScissorRect(mStartPreviewSize), getScissorRect(mEndPreviewSize));
        // When the start size is larger, the old copy is the one cut back. Otherwise the live
        // preview is cut back.
        if (mStartPreviewSize.getSize() > mEndPreviewSize.getSize()) {
            // Cut back the offscreen texture, so use the offscreen scissor animation.
            mOffScreenScissor = anim;
        } else {
            // Cut back the screen preview, so use the standard scissor animation.
            mCameraPreviewScissor = anim;
        }

        fade.startAnimation(new Texture[] { mOffscreenTex, mCameraPreviewTex }, mOrientation);
        // Started with no texture, because onDraw applies it through onPreCut and onPostCut.
        anim.startAnimation((Texture) null, mOrientation);

        mAnimationTracker.addAnimation(fade, IMAGE_RATIO_ANIM);
    }

    private Rect getScissorRect(PreviewSize previewSize) {
        // Uses the same ratio rule as the frame sizes, centered on the view. For example, a
        // 1080x1920 portrait view with heightMult 1.333 gives a height of 2560, a top of (1920 -
        // 2560) / 2 = -320 and a bottom of 2240, before the tsb offset.
        float widthMult = 1.0f;
        float heightMult = 1.0f;
        float viewRatio = mViewSize.getAspectRatio();
        float frameRatio = previewSize.getAspectRatio();
        boolean landscape = CameraApp.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!landscape && frameRatio < viewRatio - 0.03f){
            heightMult = 1/frameRatio;
        }
        if (landscape && frameRatio < viewRatio - 0.03f){
            widthMult = 1/frameRatio;
        }
        // Get the scissor rect for this preview size ratio.
        int width = (int) (mViewSize.width * widthMult);
        int height = (int) (mViewSize.height * heightMult);
        int left = (mViewSize.width - width) / 2;
        int top = (mViewSize.height - height) / 2;
        int right = left + width;
        int bottom = top + height;
        Rect rect = new Rect(left, top, right, bottom);

        // Offset the rect by the tsb offset when not wide screen.
        rect.offset(0, (int) mRenderer.getTsbOffsetIfNotWideScreen(previewSize));

        if (Util.DEBUG) {
            Log.d(TAG, "getScissorRect for " + previewSize + " is " + rect);
        }

        return rect;
    }

    /**
     * Called to show/hide view finder fps analysis overlay.
     */
    private synchronized void enableFpsReporting() {
        // Switches the preview texture's fps overlay according to the HUD feature flag.
        if (mCameraPreviewTex != null) {
            mCameraPreviewTex.reportFps(FeatureConfig.getBoolean(R.string.feature_hud_ui,
                    R.bool.pref_camera_hud_ui_default));
        }
    }

    private synchronized boolean shouldAnimatePostCapture() {
        // Returns false in service mode or once the slide is marked as done. Otherwise it needs
        // one of three cases: a video with the copy done, zsl or background processing with the
        // preview started and the copy done, or neither with the preview start complete.
        boolean result = true;
        final boolean previewStarted = mFlags.get(PREVIEW_STARTED_IDX);
        final boolean previewStartComplete = mFlags.get(PREVIEW_START_COMPLETE_IDX);
        final boolean copyFrameComplete = mFlags.get(COPY_COMPLETE_IDX);
        final boolean postCaptureAnimated = mFlags.get(POST_CAPTURE_ANIMATED_IDX);

        if (Util.DEBUG) {
            Log.d(TAG, "shouldAnimatePostCapture"
                    + " previewStarted:" + previewStarted
                    + " previewStartComplete:" + previewStartComplete
                    + " copyFrameComplete:" + copyFrameComplete
                    + " postCaptureAnimated: " + postCaptureAnimated);
        }

        if (isServiceMode() || postCaptureAnimated) {
            result = false;
        } else if (!((CaptureType.VIDEO == mCaptureType) && copyFrameComplete)
                && !(shouldAnimateAtStartPreview() && previewStarted && copyFrameComplete)
                && !(!shouldAnimateAtStartPreview() && previewStartComplete)) {
            result = false;
        }

        return result;
    }

    /**
     * Used for determining the appropriate time to perform postview animation
     * if the photo was taken in zsl or with background processing.
     * @return true if zsl or background processing.
     */
    private boolean shouldAnimateAtStartPreview() {
        final boolean isBgProc = isBgProc();
        // Reduces to: not in service mode, and background processing or zsl is on.
        return !isServiceMode() && ((!isBgProc && isZsl()) || (isBgProc));
    }

    private boolean isZsl() {
        // A null setting value compares as not on.
        return "on".equals(CameraApp.getInstance().getSettings().getQcZslSetting()
                .getValue());
    }

    private boolean isBgProc() {
        // Reads the framework default value, not the value currently set.
        return "on".equals(
                CameraApp.getInstance().getSettings().getBackgroundProcessingSetting()
                        .getFrameworkDefaultValue());
    }

    private boolean isServiceMode() {
        return CameraApp.getInstance().getSettings().getCaptureIntentSetting().isServiceMode();
    }

    Notifier.Listener mNotifierListener = new Notifier.Listener() {

        @Override
        public void onUpdate(Notifier.TYPE key, Object data) {
            if (Notifier.TYPE.SHUTTER == key) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Rx shutter callback");
                }

                mFlags.set(SHUTTER_RX_IDX);
                if ((CaptureComponent.CAP_ANIM_TYPE_BLACK_BLINK
                        == CaptureComponent.getAnimationType())
                        && !(isBgProc() && isZsl()) && (CaptureType.MULTI != mCaptureType)) {
                    animateCapture();
                }

                if (!mFlags.get(POSTVIEW_RX_IDX)) {
                    // Need intermediate frame here as quickly as possible.
                    createPostCaptureFrame(mCaptureType);
                    mCopyFrame = true;
                    mRenderer.requestRenderSurface();
                }

            } else if (Notifier.TYPE.POSTVIEW == key) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Rx post view callback");
                }
                // Postviews arriving outside an active capture are ignored.
                if (mFlags.get(CAPTURE_ACTIVE_IDX)) {
                    mFlags.set(POSTVIEW_RX_IDX);

                    final Bundle bundle = (Bundle) data;
                    final CameraApp app = CameraApp.getInstance();
                    final PreviewSize previewSize = app.getSettings().getPreviewSizeSetting()
                            .getValue();
                    final CameraFacingSetting cameraFacingSetting = app.getSettings()
                            .getCameraFacingSetting();

                    mYuvTex.setVisibility(true);

                    final int cameraFacing = cameraFacingSetting.getValue();
                    final Vector3F savedPostScale = mYuvTex.getPostScale();
                    // The YUV data is sized by the preview size setting and rotated by the display
                    // orientation of the current camera.
                    mYuvTex.setYuvData(bundle.getByteArray("DATA"), previewSize.width,
                            previewSize.height, SetDisplayOrientationCallable
                            .getDisplayOrientation(app.getCameraInfo(cameraFacing)));
                    // Using abs makes repeated postviews set the sign instead of toggling it.
                    // The front camera gets a negative y scale.
                    mYuvTex.setPostScale(savedPostScale.x,
                            (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraFacing)
                            ? -Math.abs(savedPostScale.y) : Math.abs(savedPostScale.y),
                            savedPostScale.z);

                    // Recopies, so the offscreen buffer now holds the postview instead of the
                    // earlier preview frame.
                    createPostCaptureFrame(mCaptureType);
                    mCopyFrame = true;
                    mRenderer.requestRenderSurface();
                }
            }
        }
    };
}
