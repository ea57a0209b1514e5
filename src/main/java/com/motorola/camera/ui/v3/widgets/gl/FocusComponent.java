/*
 * Shows the focus ring on the HUD and spins it while auto-focus runs. Auto-focus states post a
 * delayed message to a Handler, which starts or stops a looping rotation, registers it with the
 * inherited animation tracker and switches the renderer between continuous and on-demand
 * rendering. Precapture states move the ring to the touch location carried in the state data, and
 * ROI states return it to the default metering location. Both state callbacks do nothing until the
 * textures are initialized, so loadTexturesDeferred must run first.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Component definition for the focus ring animation
 * that spins kind of like a "throbber". Also handles
 * position updates on state transitions.
 */
public class FocusComponent extends CaptureComponent {
    private static final String TAG = FocusComponent.class.getSimpleName();

    /**
     * Delay before the focus animation is started.
     */
    private static final long AUTO_FOCUS_ANIMATION_DELAY = 100;
    /**
     * Length in milliseconds of one rotation pass.
     */
    private static final long FOCUS_ROTATION_DURATION = 750;

    /**
     * Used both as the message what and as the animation tracker key, so stopAnimation can cancel
     * the pending start and the running animation together.
     */
    private static final int ANIMATION_MSG = 1;

    private ResourceTexture mFocusTexture;
    private RotateAnimation mFocusRotation;

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the component, so delayed
     * starts run on that thread. msg.obj must be a Boolean.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final boolean isFocusing = (Boolean) msg.obj;
            if (isFocusing) {
                startAnimation();
            } else {
                stopAnimation();
            }
            return true;
        }
    });

    /**
     * Constructs a new focus component instance
     */
    public FocusComponent(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        mFocusTexture = new ResourceTexture(mRenderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        mFocusTexture.setResource(Sprites.FOCUS_10);
        mFocusTexture.loadTexture();
        mFocusTexture.setVisibility(false);
        // The animation is built here, not in the constructor. It repeats forever, reversing on
        // each 750 ms pass.
        mFocusRotation = new RotateAnimation(new AnimationCallbackAdapter(), FOCUS_ROTATION_DURATION, 360, 270, Animation.RepeatMode.REVERSE, Animation.INFINITE);
        //Jittery back and forth motion to show that focus is being searched.
        mFocusRotation.setInterpolator(new AccelerateDecelerateInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // An arctan curve centered at 0.5: input 0 gives about 0.001, input 0.5 gives 0.5
                // and input 1 gives about 0.999. It is flat at the ends and steep in the middle.
                return (float) (Math.atan((input - 0.5) * 2.5 * Math.PI) / 2.65f) + 0.5f;
            }
        });
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {
            mFocusTexture.unloadTexture();
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        if (isTexInitialized()) {
            switch (state) {
                case PANO_WAIT_FOR_MEMORY:
                case SWITCH_CAMERA_CLOSE:
                case VID_PRE_UNLOCK_ROI:
                case CLOSE:
                case ERROR:
                    stopAnimation();
                    break;
                case MS_AUTO_FOCUS:
                    // The 100 ms delay means a focus that leaves MS_AUTO_FOCUS sooner is cancelled
                    // by stopAnimation removing the pending message, so the ring never shows.
                    sendFocus(true, AUTO_FOCUS_ANIMATION_DELAY);
                    break;
                case MS_PRECAPTURE_SETUP:
                    // Multi-shot precapture only moves the ring, while single-shot precapture also
                    // starts the spin.
                    setTouchFromStateData((Bundle) state.getStateData());
                    break;
                case SS_PRECAPTURE_SETUP:
                    setTouchFromStateData((Bundle) state.getStateData());
                    sendFocus(true, AUTO_FOCUS_ANIMATION_DELAY);
                    break;
                case INIT_SET_ROI:
                case SETTINGS_UPDATE_SET_ROI:
                    resetFocusLocation();
                    break;
            }
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        if (isTexInitialized()) {
            switch (state) {
                case SS_AUTO_FOCUS:
                case MS_AUTO_FOCUS:
                    stopAnimation();
                    break;
            }
        }
    }

    @Override
    public synchronized boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        super.onPreDraw(viewMatrix, cameraProjection, hudProjection);

        // Only visibility decides whether the ring is drawn, and it is drawn with the HUD
        // projection.
        return mFocusTexture.mVisible;
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        mFocusTexture.draw(viewMatrix, hudProjection);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        //no-op
    }

    private synchronized void setTouchFromStateData(Bundle bundle) {
        if (bundle != null) {
            // The ring is moved to the PointF stored under "location"; a null bundle leaves it
            // where it is.
            setTouchLocation((PointF) bundle.getParcelable("location"), new Texture[]{mFocusTexture});
        }
    }

    private synchronized void startAnimation() {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        // The ring spins only on cameras whose focus modes include "auto"; otherwise a start
        // request does nothing.
        if (settings.getFocusModeSetting().getSupportedValues().contains("auto")) {
            // Stopping first clears any pending start and running animation, so a restart never
            // stacks two animations.
            stopAnimation();
            mFocusTexture.setVisibility(true);
            mFocusRotation.startAnimation(mFocusTexture, mOrientation);
            mAnimationTracker.addAnimation(mFocusRotation, ANIMATION_MSG);
            // The renderer stays in continuous mode while the ring spins, and stopAnimation
            // returns it to rendering when dirty.
            mRenderer.requestRenderContinuesly(this);
        }
    }

    private synchronized void stopAnimation() {
        mHandler.removeMessages(ANIMATION_MSG);
        mFocusTexture.setVisibility(false);
        mAnimationTracker.cancelAnimation(ANIMATION_MSG);
        mRenderer.requestRenderWhenDirty(this);
    }

    private void sendFocus(boolean showFocus, long delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(ANIMATION_MSG, showFocus), delay);
    }

    /**
     * Resets the focus ring to the default location
     */
    public void resetFocusLocation() {
        final MeteringAreasSetting meteringAreasSetting = getMeteringAreasSetting();
        // The default touch rectangle takes the same non-widescreen y offset as the face outlines,
        // and the ring is centered on it.
        final RectWrapper meteringRect = meteringAreasSetting.getDefaultTouchRect(mRenderer.getYOffsetIfNotWideScreen());
        mFocusTexture.setPostTranslation(meteringRect.centerX(), meteringRect.centerY(), 0);
    }

    private MeteringAreasSetting getMeteringAreasSetting() {
        return CameraApp.getInstance().getSettings().getMeteringAreasSetting();
    }

}
