/*
 * Draws capture feedback on the GL HUD in response to camera state changes. Single shot and video
 * snapshot play a frame-sequence shutter texture. Multi shot either plays the same shutter or, in
 * black blink mode, fades a bubble in and out with a running capture count. loadTexturesDeferred
 * reads the animation type, loads the textures and registers the shutter listener, and
 * unloadTextures undoes both. State entries record the shot type, start and hide animations and
 * clean up on error or close. The renderer runs continuously while an animation plays and returns
 * to dirty-only rendering when it ends.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;

import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.AnimatedBitmapTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Shows the shutter animation, or a fading bubble with a capture counter,
 * for single shot, multi shot and video snapshot captures.
 */
public class ShutterComponent extends CaptureComponent {
    private static final String TAG = ShutterComponent.class.getSimpleName();

    private static int[] SHUTTER_DRAWABLES = new int[] { Sprites.SHUTTER_1,
        Sprites.SHUTTER_2, Sprites.SHUTTER_3, Sprites.SHUTTER_4,
        Sprites.SHUTTER_5 };

    private static final int BUBBLE_ANIM_DUR = 200;

    /**
     * Integer division: 230 / 5 gives 46, so adding more drawables lowers the value handed to the
     * shutter texture.
     */
    private static final long SHUTTER_DURATION = 230 / SHUTTER_DRAWABLES.length;

    private static final float TEXT_SIZE = 38f;

    private static final int TEXT_SHADOW_COLOR = 0xaf000000;

    /**
     * Hides the shutter on a shutter notification only for non-multi shots with loaded textures in
     * IND_SHUTTER mode. That mode ends its animation with the shutter still visible, so this is
     * what hides it. The hide is posted to mHandler instead of running on the notifying thread.
     */
    Notifier.Listener mNotifierListener = new Notifier.Listener() {
        @Override
        public void onUpdate(Notifier.TYPE type, Object bundle) {
            if (Notifier.TYPE.SHUTTER == type
                && iGlComponent.CaptureType.MULTI != mShotType
                && isTexInitialized()
                && CAP_ANIM_TYPE_IND_SHUTTER == mAnimationType) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        animateSingleShot(false);
                    }
                });
            }
        }
    };

    private AnimatedBitmapTexture mShutterTexture;
    private ResourceTexture mBubble;
    private TextTexture mText;

    private iGlComponent.CaptureType mShotType;
    private int mCaptureCount;
    private int mAnimationType;

    public ShutterComponent(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        mBubble = new ResourceTexture(mRenderer);
        mShutterTexture = new AnimatedBitmapTexture(mRenderer,
                                                    SHUTTER_DRAWABLES,
                                                    SHUTTER_DURATION,
                                                    AnimatedBitmapTexture.RepeatMode.RESTART,
                                                    0);
        mText = new TextTexture(mRenderer, "0", TEXT_SIZE, Color.WHITE, 0);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        // The animation type is read once per load, and every later branch uses this cached value,
        // so a change in the type only takes effect after textures are reloaded.
        mAnimationType = getAnimationType();
        // Black blink mode loads only the bubble and other modes load only the shutter; both start
        // hidden either way.
        if (CAP_ANIM_TYPE_BLACK_BLINK == mAnimationType) {
            mBubble.loadTexture();
            mBubble.setResource(Sprites.COUNT_BURST_BUBBLE);
            mBubble.setRotation(mOrientation, 0, 0, 1);
            // Moves the bubble along y by half the view height minus half its own height, so its
            // edge meets the view edge. For example, with a 1920 high view and a 200 high bubble
            // the offset is 960 - 100 = 860.
            mBubble.setPostTranslation(0,
                    (mViewSize.height / 2f) - (mBubble.getLayoutSize().y / 2f),
                    0);
        } else {
            mShutterTexture.loadTexture();
        }
        mBubble.setVisibility(false);
        mShutterTexture.setVisibility(false);
        mText.loadTexture();
        mText.setVisibility(false);
        mText.setTypeface(TextTexture.SANS_SERIF_LIGHT);
        mText.setShadowLayer(2, 2, 2, TEXT_SHADOW_COLOR);
        mText.setDisplayOrientation(mOrientation);
        mText.setPreRotation(mOrientation, 0, 0, 1);
        // The text uses the same offset as the bubble so the count sits on it.
        mText.setPostTranslation(0,
                (mViewSize.height / 2f) - (mBubble.getLayoutSize().y / 2f), 0);

        // Registered only after loading; unloadTextures removes it under the same initialized
        // check, keeping add and remove paired.
        Notifier.getInstance().addListener(Notifier.TYPE.SHUTTER, mNotifierListener);
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {
            if (mShutterTexture != null) {
                mShutterTexture.unloadTexture();
            }

            if (mBubble != null) {
                mBubble.unloadTexture();
            }

            mText.unloadTexture();
            Notifier.getInstance().removeListener(Notifier.TYPE.SHUTTER, mNotifierListener);
        }
    }

    @Override
    protected synchronized void setTouchLocation(PointF location,
                                                 Texture[] textures) {
        // The touch location is ignored; text and bubble always use a fixed
        // vertical offset.
        if (isTexInitialized()) {
            // Uses the renderer's maximum surface height rather than mViewSize. A 1920 high
            // surface and a 200 high bubble give (1920 - 200) / 2 = 860.
            float trnsY = (mRenderer.getMaxSurfaceSize().y - mBubble
                .getLayoutSize().y) / 2f;
            mText.setPostTranslation(0, trnsY, 0);
            mBubble.setPostTranslation(0, trnsY, 0);
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        // Before textures load, state changes are ignored entirely, so the shot type and capture
        // count are not updated either.
        if (!isTexInitialized()) {
            return;
        }

        // Precapture states record the shot type, capture states show the animation,
        // MS_CAPTURE_COMPLETE hides it, and ERROR or CLOSE stop everything.
        switch (state) {
        case VID_SNAPSHOT:
        case VID_PAUSED_SNAPSHOT:
            setVideoTouch();
            break;
        case SS_CAPTURE:
            animateSingleShot(true);
            break;
        case SS_PRECAPTURE_SETUP:
            setSingleTouchFromStateData((Bundle) state.getStateData());
            break;
        case MS_CAPTURE_COMPLETE:
            animateMultiShot(false);
            break;
        case MS_LOCK_EXPOSURE:
            animateMultiShot(true);
            break;
        case MS_PRECAPTURE_SETUP:
            setMultiTouchFromStateData((Bundle) state.getStateData());
            break;
        case ERROR:
        case CLOSE:
            stopAnimations();
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        if (!isTexInitialized()) {
            return;
        }

        switch (state) {
        case MS_CAPTURE:
            // The count advances on leaving MS_CAPTURE, so each frame of a burst adds one.
            updateCaptureCount();
            break;
        }
    }

    @Override
    public synchronized boolean onPreDraw(float[] viewMatrix,
                                          float[] cameraProjection,
                                          float[] hudProjection) {
        super.onPreDraw(viewMatrix, cameraProjection, hudProjection);

        if ((mShutterTexture != null) && mShutterTexture.mVisible) {
            mShutterTexture.onPreDraw(viewMatrix, hudProjection);
        }

        // Reports whether any of the three textures is currently visible.
        return mShutterTexture != null && mShutterTexture.mVisible ||
                mBubble != null && mBubble.mVisible || mText.mVisible;
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix,
            float[] cameraProjection, float[] hudProjection) {
        // Drawn in the order shutter, bubble, text, so the count text lands on top of the bubble.
        if (mShutterTexture != null) {
            mShutterTexture.draw(viewMatrix, hudProjection);
        }

        if (mBubble != null) {
            mBubble.draw(viewMatrix, hudProjection);
        }

        mText.draw(viewMatrix, hudProjection);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        // nop;
    }

    @Override
    public synchronized void onRotate(int degree) {
        super.onRotate(degree);
        if (isTexInitialized()) {
            // The text and bubble follow the new orientation.
            mText.setDisplayOrientation(degree);
            mText.setPreRotation(degree, 0, 0, 1);
            if (mBubble != null) {
                mBubble.setRotation(degree, 0, 0, 1);
            }
            // No rotation for shutter
        }
    }

    private synchronized void setSingleTouchFromStateData(Bundle stateData) {
        if (stateData == null) {
            return;
        }

        // In black blink mode this returns before mShotType is set, so the previous shot type is
        // kept.
        if (CAP_ANIM_TYPE_BLACK_BLINK == mAnimationType) {
            return;
        }

        setTouchLocation((PointF) stateData
            .getParcelable("location"), new Texture[] { mShutterTexture });
        mShotType = iGlComponent.CaptureType.SINGLE;
    }

    private synchronized void setMultiTouchFromStateData(Bundle stateData) {
        if (stateData == null) {
            return;
        }

        setTouchLocation((PointF) stateData
            .getParcelable("location"),
            new Texture[] { CAP_ANIM_TYPE_BLACK_BLINK == mAnimationType ? mBubble
                : mShutterTexture, mText });
        // The counter restarts at zero for each new burst.
        mCaptureCount = 0;
        mShotType = iGlComponent.CaptureType.MULTI;
    }

    private synchronized void setVideoTouch() {
        setTouchLocation(new PointF(0, 0),
            mShutterTexture != null ? new Texture[] { mShutterTexture } : null);
        mShotType = iGlComponent.CaptureType.VIDEO;
        // Video snapshot has no separate capture state here, so the animation starts as soon as
        // the state is entered.
        animateSingleShot(true);
    }

    private synchronized void animateSingleShot(boolean show) {
        if (CAP_ANIM_TYPE_BLACK_BLINK == mAnimationType) {
            return;
        }

        if (show) {
            // Video and the default mode play the frames forward and then in reverse once, ending
            // hidden. IND_SHUTTER plays once with no repeat and ends visible until the shutter
            // notification hides it.
            if (iGlComponent.CaptureType.VIDEO == mShotType) {
                mShutterTexture.setAnimationCallback(new ShutterAnimationCallback(
                    mShutterTexture, false));
                mShutterTexture.setRepeatCount(1);
                mShutterTexture.setRepeatMode(AnimatedBitmapTexture.RepeatMode.REVERSE);
                mShutterTexture.setVisibility(true);
                mShutterTexture.startAnimation();
            } else if (CAP_ANIM_TYPE_IND_SHUTTER == mAnimationType) {
                mShutterTexture.setRepeatCount(0);
                mShutterTexture.setAnimationCallback(new ShutterAnimationCallback(
                    mShutterTexture, true));
                mShutterTexture.setVisibility(true);
                mShutterTexture.startAnimation();
            } else {
                mShutterTexture.setAnimationCallback(new ShutterAnimationCallback(
                    mShutterTexture, false));
                mShutterTexture.setRepeatCount(1);
                mShutterTexture.setRepeatMode(AnimatedBitmapTexture.RepeatMode.REVERSE);
                mShutterTexture.setVisibility(true);
                mShutterTexture.startAnimation();
            }
            // Continuous rendering lasts until ShutterAnimationCallback.onAnimationEnd or the hide
            // branch switches back to dirty-only rendering.
            mRenderer.requestRenderContinuesly(this);
        } else {
            mShutterTexture.setVisibility(false);

            // Render one more frame without the shutter, then go back to
            // rendering only when dirty.
            mRenderer.requestRenderSurface();
            mRenderer.requestRenderWhenDirty(this);
        }
    }

    private synchronized void animateMultiShot(final boolean show) {
        if (CAP_ANIM_TYPE_BLACK_BLINK == mAnimationType) {
            animateBubble(show);
        } else {
            if (show) {
                mShutterTexture.setRepeatCount(0);
                mShutterTexture.setAnimationCallback(new ShutterAnimationCallback(
                    mShutterTexture, true));
                mShutterTexture.setVisibility(true);
                mShutterTexture.startAnimation();
                mRenderer.requestRenderContinuesly(this);
            } else {
                mShutterTexture.setVisibility(false);
                mText.setVisibility(false);
                // Clears the count text and counter so the next burst starts from zero.
                mText.setText("0");
                mCaptureCount = 0;

                mRenderer.requestRenderSurface();
                mRenderer.requestRenderWhenDirty(this);
            }
        }
    }

    private synchronized void stopAnimations() {
        // Cancels a bubble fade registered under MULTI_SHOT_ANIM. Bubble and text visibility are
        // left as they are; only the shutter is hidden.
        mAnimationTracker.cancelAnimation(MULTI_SHOT_ANIM);
        if (mShutterTexture != null) {
            mShutterTexture.setVisibility(false);
        }

        mRenderer.requestRenderSurface();
        mRenderer.requestRenderWhenDirty(this);
    }

    private class ShutterAnimationCallback
        implements
            AnimatedBitmapTexture.AnimationCallback {
        private final boolean mEndVisibility;
        private final Texture mTexture;

        public ShutterAnimationCallback(Texture texture, boolean endVisibility) {
            mEndVisibility = endVisibility;
            mTexture = texture;
        }

        @Override
        public void onAnimationEnd() {
            // Applies the final visibility, switches back to dirty-only rendering and requests one
            // more frame so the final state is drawn.
            mTexture.setVisibility(mEndVisibility);

            mRenderer.requestRenderWhenDirty(ShutterComponent.this);
            mRenderer.requestRenderSurface();
        }

        @Override
        public void onAnimationRepeat() {
        }
    }

    private void animateBubble(final boolean show) {
        // Fades opacity from 0 to 1 when showing and from 1 to 0 when hiding, over 200 ms, on the
        // bubble and text together. The bubble is made visible at the start of a show. On a hide,
        // the bubble and text are hidden and the count reset only at the end, so the fade-out
        // stays visible.
        FadeAnimation fadeAnimation = new FadeAnimation(
            new AnimationCallbackAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                    synchronized (ShutterComponent.this) {
                        mRenderer.requestRenderContinuesly(ShutterComponent.this);
                        if (show) {
                            mBubble.setVisibility(show);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    synchronized (ShutterComponent.this) {
                        mRenderer.requestRenderWhenDirty(ShutterComponent.this);

                        if (!show) {
                            mBubble.setVisibility(show);
                            mText.setVisibility(false);
                            mText.setText("0");
                            mCaptureCount = 0;
                        }
                    }
                }
            }, BUBBLE_ANIM_DUR, show ? 0 : 1, !show ? 0 : 1,
            Animation.RepeatMode.RESTART, 0);
        fadeAnimation.startAnimation(new Texture[] { mBubble, mText },
            mOrientation);
        // Tracked under MULTI_SHOT_ANIM so stopAnimations can cancel it.
        mAnimationTracker.addAnimation(fadeAnimation, MULTI_SHOT_ANIM);
    }

    private synchronized void updateCaptureCount() {
        mCaptureCount++;
        mText.setText(String.valueOf(mCaptureCount));
        // The text becomes visible on the first increment, and one frame is requested without
        // switching to continuous rendering. After three MS_CAPTURE exits it shows "3".
        if (!mText.mVisible) {
            mText.setVisibility(true);
        }
        mRenderer.requestRenderSurface();
    }
}
