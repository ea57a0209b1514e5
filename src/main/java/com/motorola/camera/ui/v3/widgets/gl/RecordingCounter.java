package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.capturedmediadata.RecordingTime;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.interpolator.HeartbeatInterpolator;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Widget which displays the elapsed recording time, along with a red-dot indicator.
 * Visible while a recording is in progress (including when paused).
 */
public class RecordingCounter extends iGlComponent implements Notifier.Listener {
    private static final String TAG = RecordingCounter.class.getSimpleName();

    /** The unique Animate tag */
    private static final int ANIM_VISIBILITY = 1;
    private static final int ANIM_PROGRESS = 2;
    private static final long FADE_DURATION = 300;

    /** Time counter settings. */
    private static final float TEXT_SIZE = 16;

    /** Padding values in dp. */
    private static final float PADDING_EDGE = 8;
    private static final float PADDING_SPACING = 8;

    /** The progress effect settings */
    private static final float PULSE_FRACTION  = 0.4f;
    private static final int PULSE_DURATION = 1400;

    /** The text shadow color for the time counter */
    private static final int TEXT_SHADOW_COLOR = 0xAF000000;

    /** The standard frame rate 30fps */
    private static final int STANDARD_FRAME_RATE = 30;

    /** Position and size values. */
    private float mPaddingEdge;
    private float mPaddingSpacing;

    /** AnimationTracker object to support animations */
    private AnimationTracker mAnimationTracker = new AnimationTracker();

    /** The Recording Time object from the event */
    private RecordingTime mRecordingTime;

    /** Elapsed recording time text. */
    private StringBuilder mCounterString = new StringBuilder();

    /** Recording time counter, NOT visible by default. */
    private TextTexture mCounter = new TextTexture(mRenderer, " ",
                                                   TEXT_SIZE, 0xFFFFFFFF, 0);

    /** Red-dot Recording indicator, NOT visible by default. */
    private ResourceTexture mRecInd = new ResourceTexture(mRenderer,
            Sprites.RECORD_INDICATOR);


    /**
     * Constructor
     * @param textureManager The {@link iTextureManager} used by this
     *          widget to load and unload textures.
     * @param renderer The renderer reference
     */
    protected RecordingCounter(iTextureManager textureManager,
            iRenderer renderer) {
        super(textureManager, renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {

        // Get the standard pixel values from dp.
        mPaddingEdge = mRenderer.getSurfaceDensity() * PADDING_EDGE;
        mPaddingSpacing = mRenderer.getSurfaceDensity() * PADDING_SPACING;

        // Load and setup time counter.
        mCounter.loadTexture();
        mCounter.setVisibility(false);
        mCounter.setTypeface(TextTexture.SANS_SERIF_LIGHT);
        mCounter.setShadowLayer(2, 2, 2, TEXT_SHADOW_COLOR);
        mCounter.setDisplayOrientation(mOrientation);
        mCounter.setPreRotation(mOrientation, 0, 0, 1);
        // The "00:00" text gives the counter a real size before the red dot is positioned from it
        // below.
        resetCounter();

        // Load Recording Indicator.
        mRecInd.loadTexture();
        mRecInd.setVisibility(false);
        mRecInd.setDisplayOrientation(mOrientation);
        mRecInd.setPreRotation(mOrientation, 0, 0, 1);
        mRecInd.setPostTranslation(getRedDotPosition());

        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {
            mCounter.unloadTexture();
            mRecInd.unloadTexture();
        }
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix,
            float[] cameraProjectionMatrix,
            float[] hudProjectionMatrix) {
        mAnimationTracker.animationUpdate(viewMatrix);

        // Keep drawing while either element is visible, including during a fade.
        return mCounter.mVisible || mRecInd.mVisible;
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix,
            float[] cameraProjectionMatrix,
            float[] hudProjectionMatrix) {
        mCounter.draw(viewMatrix, hudProjectionMatrix);
        mRecInd.draw(viewMatrix, hudProjectionMatrix);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        mCounter.setPostTranslation(getCounterPosition());
        mRecInd.setPostTranslation(getRedDotPosition());
    }

    @Override
    public void onCameraStateEntry(States state) {

        switch (state) {

        case VID_CAPTURING:
            // The pulse starts only if it is not already running, so entering VID_CAPTURING again
            // (after resume) does not restart it mid-beat.
            if (!mAnimationTracker.hasAnimation(ANIM_PROGRESS)) {
                animateRecordingPulse();
            }
            startCounter();
            break;

        case VID_START_CAPTURE:
            animateShow();
            break;

        case VID_PAUSE_CAPTURE:
            stopCounter();
            break;

        case VID_PAUSED:
            // Cancel the progress animation.
            mAnimationTracker.cancelAnimation(ANIM_PROGRESS);
            mRecInd.setResource(Sprites.IC_PAUSE_INDICATOR);
            break;

        case VID_RESUME_CAPTURE:
            // Resuming only restores the icon. Ticking restarts through VID_CAPTURING or the next
            // time update.
            mRecInd.setResource(Sprites.RECORD_INDICATOR);
            break;

        case VID_STOP_CAPTURE:
            stopCounter();
            animateHide();
            break;

        case VID_IDLE:
            mRecInd.setResource(Sprites.RECORD_INDICATOR);
            resetCounter();
            break;

        case INIT_OPEN_CAMERA:
            // The time listener lives from camera open to CLOSE or ERROR, where it is removed.
            Notifier.getInstance().addListener(Notifier.TYPE.VID_CAPTURING_TIME, this);
            resetCounter();
            break;

        case CLOSE:
        case ERROR:
            // Locked so teardown cannot interleave with the synchronized onDraw or the animations.
            synchronized (this) {
                Notifier.getInstance().removeListener(Notifier.TYPE.VID_CAPTURING_TIME, this);
                stopCounter();

                if (mCounter != null) mCounter.setVisibility(false);
                if (mRecInd != null)  mRecInd.setVisibility(false);

                // No animation is running here, so one render is needed to show the hidden state.
                mRenderer.requestRenderSurface();
            }
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {}

    @Override
    public void onUpdate(Notifier.TYPE type, Object value) {
        if (Notifier.TYPE.VID_CAPTURING_TIME.equals(type)) {
            mRecordingTime = (RecordingTime) value;
            startCounter();
        }
    }

    /**
     * Retrieves the combined size of the counter text and the red-dot
     * indicator.
     *
     * @return the counter size, or a zero size if not initialized.
     */
    private PointF getCounterSize() {

        // Default to a zero size container.
        PointF size = new PointF();

        // Only calculate if component is initialized, otherwise return 0 size.
        if (isTexInitialized()) {

            // Combined size is text width + spacing + dot width, with the text height. It is zero
            // until textures load.
            Point counterSize = mCounter.getTextSize(mCounter.getText());

            size = new PointF(counterSize.x + mPaddingSpacing +
                                  mRecInd.getLayoutSize().x,
                              counterSize.y);
        }
        return size;
    }

    /**
     * Stops the counter and removes the callback
     * from the handler.
     */
    private synchronized void stopCounter() {
        // Removes every pending post of mUpdateRunnable, which stops the self-rescheduling loop.
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    /** Updates the counter text and reschedules itself shortly after the next full second. */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time excludes time spent paused. mRecordingTime must already be set when
            // this runs.
            long timeMs = SystemClock.elapsedRealtime() -
                    mRecordingTime.getStartTime() - mRecordingTime.getPauseDuration();
            if (mCounter != null) {
                // The shared StringBuilder is reused for the text. Whole seconds are truncated,
                // e.g. 65432 ms gives 65 s, shown as "01:05".
                mCounter.setText(DateUtils.formatElapsedTime(mCounterString, timeMs / 1000));
            }
            // The next tick is aligned just past the next whole second. Example: timeMs 3250 gives
            // 1000 - 250 + 10 = 760 ms, so the next run happens near 4010 ms and shows 4 s. The
            // extra 10 ms keeps timeMs / 1000 from landing a tick before the boundary.
            mHandler.postDelayed(this, (1000 - timeMs % 1000) + 10);
        }
    };

    /**
     * Starts the counter
     */
    private void startCounter() {
        mHandler.post(mUpdateRunnable);
    }

    /*
     * Resets the counter, removing any handler callbacks.
     */
    private synchronized void resetCounter() {
        stopCounter();

        if (mCounter != null) {
            mCounter.setText(DateUtils.formatElapsedTime(mCounterString, 0));
        }
    }

    /**
     * Provides the counter position.  All animated components should have a method such as this
     * so that position is maintained when container is active.
     * @return the vector position
     */
    private Vector3F getCounterPosition() {

        Vector3F pos = getRedDotPosition();
        // Distance between the two centres is half the dot + half the counter + spacing. Example:
        // 12 + 50 + 16 = 78 px.
        float dist = mRecInd.getLayoutSize().x / 2 + mCounter.getLayoutSize().x / 2 + mPaddingSpacing;

        // The offset turns with the display orientation. Any other orientation value leaves the
        // counter centred on the dot.
        switch (mOrientation) {
        case 0:
            pos.add(dist, 0, 0);
            break;
        case 90:
            pos.add(0, dist, 0);
            break;
        case 180:
            pos.add(-dist, 0, 0);
            break;
        case 270:
            pos.add(0, -dist, 0);
            break;
        }

        return pos;
    }

    /**
     * Provides the red-dot position.  All animated components should have a method such as this
     * so that position is maintained when container is active.
     * @return the vector position
     */
    private Vector3F getRedDotPosition() {
        Vector3F pos = new Vector3F();
        float halfSurfaceWidth = mViewSize.width / 2f;
        float halfSurfaceHeight = mViewSize.height / 2f;
        float topBarHeight = 0;

        // Assumes the SETTING_CONTROLS component is a registered SettingTopBar.
        SettingTopBar settingsTopBar = (SettingTopBar)
                mTextureManager.getComponent(TextureManager.DrawOrder.SETTING_CONTROLS);

        // Adjust the position for the top control bar, if visible.
        topBarHeight = settingsTopBar.isVisible() ? settingsTopBar.getLayoutSize().y : 0;
        float halfRedDotWidth = mRecInd.getLayoutSize().x / 2;
        PointF counterSize = getCounterSize();

        // The origin is the surface centre with y pointing up, so the group is anchored at the
        // top-left inside the padding and below a visible top bar.
        switch (mOrientation) {
        case 0:
            // Example: width 1080, height 1920, padding 16, dot half-width 12, text height 40 and
            // no top bar give x = -540 + 16 + 12 = -512 and y = 960 - 16 - 20 = 924.
            pos.set(-halfSurfaceWidth + mPaddingEdge + halfRedDotWidth,
                    halfSurfaceHeight - topBarHeight - mPaddingEdge - counterSize.y / 2, 0);
            break;
        case 90:
            pos.set(-halfSurfaceWidth + mPaddingEdge + counterSize.y / 2,
                    halfSurfaceHeight - topBarHeight - mPaddingEdge - counterSize.x +
                            halfRedDotWidth / 2, 0);
            break;
        case 180:
            pos.set(-halfSurfaceWidth + mPaddingEdge + counterSize.x - halfRedDotWidth / 2,
                    halfSurfaceHeight - topBarHeight - mPaddingEdge - counterSize.y / 2, 0);
            break;
        case 270:
            pos.set(-halfSurfaceWidth + mPaddingEdge + counterSize.y / 2,
                    halfSurfaceHeight - topBarHeight - mPaddingEdge - halfRedDotWidth, 0);
            break;
        }

        return pos;
    }


    /**
     * Animates the counter & red-dot visible.
     */
    private synchronized void animateShow() {
        // Clear any previous animations
        mAnimationTracker.cancelAnimation(ANIM_VISIBILITY);
        // The pulse is cancelled too, because it would otherwise fight this fade over the red
        // dot's alpha.
        mAnimationTracker.cancelAnimation(ANIM_PROGRESS);

        // Position both elements at the correct location before starting the animation
        mCounter.setDisplayOrientation(mOrientation);
        mCounter.setPreRotation(mOrientation, 0, 0, 1);
        mCounter.setPostTranslation(getCounterPosition());

        mRecInd.setDisplayOrientation(mOrientation);
        mRecInd.setPreRotation(mOrientation, 0, 0, 1);
        mRecInd.setPostTranslation(getRedDotPosition());

        FadeAnimation anim = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(RecordingCounter.this);
                // Elements become visible only as the fade starts at alpha 0, so they do not flash
                // at full alpha.
                mCounter.setVisibility(true);
                mRecInd.setVisibility(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(RecordingCounter.this);
            }
        }, FADE_DURATION, 0f, 1f, Animation.RepeatMode.RESTART, 0);

        anim.startAnimation(new Texture[] { mCounter, mRecInd }, mOrientation);
        mAnimationTracker.addAnimation(anim, ANIM_VISIBILITY);
    }

    /**
     * Animates the counter & red-dot invisible.
     */
    private synchronized void animateHide() {
        // Clear any previous animations
        mAnimationTracker.cancelAnimation(ANIM_VISIBILITY);
        mAnimationTracker.cancelAnimation(ANIM_PROGRESS);

        FadeAnimation anim = new FadeAnimation(new AnimationCallbackAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(RecordingCounter.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(RecordingCounter.this);
                // Hiding waits until the fade-out has finished.
                mCounter.setVisibility(false);
                mRecInd.setVisibility(false);
            }
        }, FADE_DURATION, 1f, 0f, Animation.RepeatMode.RESTART, 0);

        anim.startAnimation(new Texture[] { mCounter, mRecInd }, mOrientation);
        mAnimationTracker.addAnimation(anim, ANIM_VISIBILITY);
    }

    /**
     * Animates the red-dot to pulse while in progress.
     */
    private synchronized void animateRecordingPulse() {
        // Clear any previous animations
        mAnimationTracker.cancelAnimation(ANIM_VISIBILITY);

        FadeAnimation animation = new FadeAnimation(new AnimationCallbackAdapter() {

            public void onAnimationEnd(Animation animation) {
                // Restores full opacity so the dot is not left at a partial pulse alpha.
                mRecInd.setAlpha(1.0f);
            }
        }, PULSE_DURATION, 1f, 0.3f, Animation.RepeatMode.RESTART, Animation.INFINITE);

        animation.setInterpolator(new HeartbeatInterpolator(PULSE_FRACTION));
        animation.startAnimation(mRecInd, mOrientation);
        mAnimationTracker.addAnimation(animation, ANIM_PROGRESS);
    }
}
