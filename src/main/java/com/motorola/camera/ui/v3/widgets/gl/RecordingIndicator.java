package com.motorola.camera.ui.v3.widgets.gl;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

/**
 * The recording overlay ring around the shutter. It fades in when recording starts, pulses
 * while recording, stays dimmed while paused and fades out when recording stops. It is drawn
 * below the shutter button, centred on it.
 */
public class RecordingIndicator extends iGlComponent {
    private static final String TAG = RecordingIndicator.class.getSimpleName();

    /** Atlas sprite rec_overlay. */
    private static final int REC_OVERLAY = Sprites.REC_OVERLAY;

    /** Animation ids. */
    private static final int ANIM_VISIBILITY = 1;
    private static final int ANIM_PULSE = 2;

    private static final long FADE_DURATION = 300;
    private static final long PULSE_DURATION = 700;

    /** The pulse runs between these; a cancelled pulse rests at the lower, the paused look. */
    private static final float MAX_ALPHA = 1.0f;
    private static final float MIN_ALPHA = 0.4f;

    private final AnimationTracker mAnimationTracker = new AnimationTracker();

    /** The ring, NOT visible by default. */
    private final ResourceTexture mOverlay = new ResourceTexture(mRenderer, REC_OVERLAY);

    /** True while recording runs, that is while the ring should pulse. */
    private boolean mPulse;

    public RecordingIndicator(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        mOverlay.loadTexture();
        mOverlay.setVisibility(false);
        mOverlay.setDisplayOrientation(mOrientation);
        mOverlay.setPreRotation(mOrientation, 0, 0, 1);
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {
            mOverlay.unloadTexture();
        }
    }

    @Override
    public synchronized boolean onPreDraw(float[] viewMatrix, float[] cameraProjection,
            float[] hudProjection) {
        mAnimationTracker.animationUpdate(viewMatrix);
        return mOverlay.mVisible;
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] cameraProjection,
            float[] hudProjection) {
        mOverlay.draw(viewMatrix, hudProjection);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        if (mOverlay.mVisible) {
            mOverlay.setPostTranslation(getShutterPosition());
        }
    }

    @Override
    public synchronized void onRotate(int degree) {
        super.onRotate(degree);
        if (isTexInitialized()) {
            mOverlay.setDisplayOrientation(degree);
            mOverlay.setPreRotation(degree, 0, 0, 1);
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        if (!isTexInitialized()) {
            return;
        }
        switch (state) {
            case VID_CAPTURING:
                // Entered on start and again on every resume.
                synchronized (this) {
                    mPulse = true;
                    if (mOverlay.mVisible) {
                        startPulse();
                    } else {
                        animateShow();
                    }
                }
                break;
            case VID_PAUSED:
                synchronized (this) {
                    mPulse = false;
                    // A cancelled pulse leaves the ring at the dimmed alpha.
                    mAnimationTracker.cancelAnimation(ANIM_PULSE);
                    mRenderer.requestRenderSurface();
                }
                break;
            case VID_STOP_CAPTURE:
                animateHide();
                break;
            case VID_IDLE:
            case CLOSE:
            case ERROR:
                synchronized (this) {
                    mPulse = false;
                    mAnimationTracker.clearAnimations();
                    mOverlay.setVisibility(false);
                    mRenderer.requestRenderWhenDirty(this);
                    mRenderer.requestRenderSurface();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
    }

    /**
     * The ring is centred on the shutter, whose position depends on the surface and nav bar.
     */
    private Vector3F getShutterPosition() {
        return mTextureManager.getComponent(TextureManager.DrawOrder.SHUTTER_BUTTON).getPosition();
    }

    private synchronized void animateShow() {
        mAnimationTracker.cancelAnimation(ANIM_PULSE);
        mOverlay.setDisplayOrientation(mOrientation);
        mOverlay.setPreRotation(mOrientation, 0, 0, 1);
        mOverlay.setPostTranslation(getShutterPosition());

        FadeAnimation anim = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(RecordingIndicator.this);
                // Visible only as the fade starts at alpha 0, so it does not flash.
                mOverlay.setVisibility(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(RecordingIndicator.this);
                if (!animation.isCanceled()) {
                    // Posted: this runs inside the tracker's update loop, which must not get a
                    // new animation while it iterates.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (RecordingIndicator.this) {
                                if (mPulse && mOverlay.mVisible) {
                                    startPulse();
                                }
                            }
                        }
                    });
                }
            }
        }, FADE_DURATION, 0f, MAX_ALPHA, Animation.RepeatMode.RESTART, 0);
        anim.startAnimation(mOverlay, mOrientation);
        mAnimationTracker.addAnimation(anim, ANIM_VISIBILITY);
    }

    private synchronized void animateHide() {
        mPulse = false;
        mAnimationTracker.cancelAnimation(ANIM_PULSE);
        if (!mOverlay.mVisible) {
            return;
        }

        FadeAnimation anim = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(RecordingIndicator.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(RecordingIndicator.this);
                // Hidden once the fade-out is done.
                mOverlay.setVisibility(false);
            }
        }, FADE_DURATION, mOverlay.getAlpha(), 0f, Animation.RepeatMode.RESTART, 0);
        anim.startAnimation(mOverlay, mOrientation);
        mAnimationTracker.addAnimation(anim, ANIM_VISIBILITY);
    }

    /**
     * Pulses between full and dimmed alpha until cancelled. It runs with the preview's frames and
     * asks for no rendering of its own.
     */
    private synchronized void startPulse() {
        FadeAnimation pulse = new FadeAnimation(null, PULSE_DURATION, MAX_ALPHA, MIN_ALPHA,
                Animation.RepeatMode.REVERSE, Animation.INFINITE);
        pulse.startAnimation(mOverlay, mOrientation);
        mAnimationTracker.addAnimation(pulse, ANIM_PULSE);
    }
}
