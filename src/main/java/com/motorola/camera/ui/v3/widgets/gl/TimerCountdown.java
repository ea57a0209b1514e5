package com.motorola.camera.ui.v3.widgets.gl;

import android.content.Context;
import android.graphics.Color;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.wearable.DataMap;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.wear.GoogleServicesClient;

/**
 * Displays a countdown of the active timer
 */
public class TimerCountdown extends iGlComponent {

    /**
     * The tag also names the AsyncPlayer that plays each beep.
     */
    private static final String TAG = TimerCountdown.class.getSimpleName();

    /** One player is reused for every beep so that each play releases the previous clip. */
    private static final AsyncPlayer sSoundPlayer = new AsyncPlayer(TAG);

    /**
     * This is the name of an AudioManager field read by reflection in getTTSStreamType;
     * STREAM_SYSTEM is used when the field is absent.
     */
    private static final String STREAM_TTS = "STREAM_TTS";

    /** Handler messages */
    private static final int MSG_START_ANIMATION = 1;
    private static final int MSG_TIMER_COMPLETE = 2;

    /** Time in millis for the animation length */
    private static final int PULSE_DURATION = 1000;
    /** Deceleration factor of the pulse */
    private static final float PULSE_FRACTION = 0.4F;

    private static final float TEXT_SIZE = 50.0F;

    /** The semi-transparent black shadow so the timer shows up during bright backgrounds */
    private static final int TEXT_SHADOW_COLOR = 0x7F << 24;

    /**
     * The time limit in milliseconds used to determine whether to double
     * beep the remaining time.
     */
    private static final int DOUBLE_BEEP_REMAINING = 2000;
    /**
     * The time limit in milliseconds used to determine whether to double
     * beep the total (initial) time.
     */
    private static final int DOUBLE_BEEP_TOTAL = 5000;

    private AnimationTracker mAnimationTracker = new AnimationTracker();

    private ResourceTexture mBackground;

    /** The countdown text */
    private TextTexture mCounterText;

    /** Flag to indicate timer is canceled; used by MSG_TIMER_COMPLETE */
    private boolean mTimerCanceled;

    /**
     * This Handler binds to the looper of the thread that constructs the component, so both
     * messages are handled on that thread, not the render thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (MSG_START_ANIMATION == msg.what) {
                // msg.obj is the whole-second millisecond count boxed by startCounter, for example
                // 3000.
                animateCountdown((Integer) msg.obj);
            } else if (MSG_TIMER_COMPLETE == msg.what) {
                // The flag is set by stopCounter, so a completion that arrives after the
                // CAPTURE_TIMER state was left or closed only reports a cancel and dispatches no
                // TIMER_COMPLETE event.
                if (mTimerCanceled) {
                    GoogleServicesClient
                            .getInstance(CameraApp.getInstance())
                            .sendMsg("/camera/timer/cancel", null /* can be null */);
                } else {
                    mRenderer.dispatchEvent(new Event(Event.ACTION.TIMER_COMPLETE, null));

                    GoogleServicesClient
                            .getInstance(CameraApp.getInstance())
                            .sendMsg("/camera/timer/complete", null /* can be null */);
                }
            }

            return true;
        }
    });

    protected TimerCountdown(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);

        mBackground = new ResourceTexture(mRenderer);
        mCounterText = new TextTexture(mRenderer, "", TEXT_SIZE, Color.WHITE, Color.TRANSPARENT);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        mBackground.loadTexture();
        mBackground.setResource(Sprites.COUNT_BURST_BUBBLE);
        // Both textures stay hidden until the first pulse starts.
        mBackground.setVisibility(false);
        mBackground.setDisplayOrientation(mOrientation);

        mCounterText.loadTexture();
        mCounterText.setVisibility(false);
        mCounterText.setTypeface(TextTexture.SANS_SERIF_LIGHT);
        mCounterText.setShadowLayer(2.0F, 0.0F, 4.0F, TEXT_SHADOW_COLOR);
        mCounterText.setDisplayOrientation(mOrientation);

        // This reapplies the current orientation now that both textures exist and are loaded.
        onRotate(mOrientation);

        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {
            mBackground.unloadTexture();
            mCounterText.unloadTexture();
        }
    }

    @Override
    public synchronized boolean onPreDraw(final float[] viewMatrix, final float[] cameraProjection,
            final float[] hudProjection) {
        mAnimationTracker.animationUpdate(viewMatrix);
        // The animation update runs first so that visibility changed by its callbacks applies to
        // this frame; nothing is drawn while the text is hidden.
        return mCounterText.mVisible;
    }

    @Override
    public synchronized void onDraw(final float[] viewMatrix, final float[] cameraProjection,
            final float[] hudProjection) {
        mBackground.draw(viewMatrix, hudProjection);
        mCounterText.draw(viewMatrix, hudProjection);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case CAPTURE_TIMER:
                // Each new run starts uncanceled, because stopCounter from the previous run left
                // the flag set.
                mTimerCanceled = false;
                // A missing bundle or "timer" key gives 0, which completes the timer at once with
                // no pulses.
                int timer = 0;
                Bundle bundle = (Bundle) state.getStateData();
                if (null != bundle) {
                    timer = bundle.getInt("timer", timer);
                }

                // The position must be set before the first pulse; it has no effect until textures
                // are loaded.
                setLocation();
                startCounter(timer);
                break;

            case CLOSE:
            case ERROR:
                // This method is not synchronized, so it locks here to avoid hiding textures while
                // a draw holds the lock.
                synchronized (TimerCountdown.this) {
                    stopCounter();

                    if (mCounterText != null) {
                        mCounterText.setVisibility(false);
                    }

                    if (mBackground != null) {
                        mBackground.setVisibility(false);
                    }

                    // One more frame is requested so the hidden textures actually disappear from
                    // the screen.
                    mRenderer.requestRenderSurface();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        if (States.CAPTURE_TIMER.equals(state)) {
            // Leaving the state always marks the timer canceled, including after a normal
            // completion.
            stopCounter();
        }
    }

    @Override
    public synchronized void onRotate(int degree) {
        super.onRotate(degree);
        if (mBackground != null){
            mBackground.setDisplayOrientation(degree);
            mBackground.setRotation(degree, 0.0F, 0.0F, 1.0F);
        }
        if (mCounterText != null){
            mCounterText.setDisplayOrientation(degree);
            mCounterText.setPreRotation(degree, 0.0F, 0.0F, 1.0F);
        }
    }

    private synchronized void setLocation() {
        if (isTexInitialized()) {
            // Both textures are offset by half the height not taken by the background; for
            // example, a 1920 surface and a 200 background give (1920 - 200) / 2 = 860.
            float translation = (mRenderer.getMaxSurfaceSize().y - mBackground.getLayoutSize().y) / 2.0F;
            mCounterText.setPostTranslation(0.0F, translation, 0.0F);
            mBackground.setPostTranslation(0.0F, translation, 0.0F);
        }
    }

    /**
     * From a given remaining timer millisecond value start the set of
     * animations or call a method to complete the timer.
     * @param remaining The time remaining on the timer in millis.
     */
    private void startCounter(final int remaining) {
        if (Util.VERBOSE) {
            Log.v(TAG, "timer started (ms): " + remaining);
        }

        // Wait out the sub-second remainder first so that every following
        // pulse lands on a whole second.
        final int delay = remaining % PULSE_DURATION;
        // For example, 3500 gives delay 500 and millis 3000, so three pulses follow; 800 gives
        // delay 800 and millis 0, so the timer completes after 800 ms.
        final int millis = remaining - delay;

        Message msg;
        // millis is always a multiple of 1000, so this means at least one whole second is left.
        if (millis >= PULSE_DURATION) {
            msg = mHandler.obtainMessage(MSG_START_ANIMATION, millis);
        } else {
            // No animations; just complete the timer (can occur when less than 1 sec)
            msg = mHandler.obtainMessage(MSG_TIMER_COMPLETE, millis);

        }
        // A negative remaining value gives a negative delay, which Handler treats as zero.
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Cancels the countdown animation and sets a flag to indicate the
     * timer is canceled so that the completion message reports a cancel
     * instead of a completed timer.
     */
    private synchronized void stopCounter() {
        // The flag is set before the cancel so any completion message handled afterwards reports a
        // cancel.
        mTimerCanceled = true;
        mHandler.removeMessages(MSG_START_ANIMATION);
        mAnimationTracker.cancelAnimation(MSG_START_ANIMATION);
        sSoundPlayer.stop();
    }

    /**
     * The animation for pulsing the timer text and background while it
     * also updates the text (in an onAnimationStart callback) and
     * repeats for the remaining time count. Once the remaining time
     * reaches zero, the animation is accumulatively completed via the
     * onAnimationEnd callback and messages the timer to perform
     * necessary completion actions.
     *
     * @param timer The time remaining on the timer in millis.
     */
    private synchronized void animateCountdown(final int timer) {
        // cancel countdown then start animation
        mAnimationTracker.cancelAnimation(MSG_START_ANIMATION);
        FadeAnimation animation = new FadeAnimation(
                new AnimationCallbackAdapter() {
                    // Per-countdown state: mRemaining drops by 1000 per pulse, while mTotal keeps
                    // the starting length for the double-beep rule.
                    private int mRemaining = timer;
                    private int mTotal = timer;

                    // Get cached tts stream type once on construct since
                    // stream type never changes throughout instance life.
                    private final int mStreamType = getTTSStreamType();
                    // The tone setting is read once per countdown, so changing it mid-countdown
                    // has no effect until the next timer.
                    private final boolean playTone =
                            CameraApp.getInstance().getSettings()
                                    .getShutterToneSetting().getValue();

                @Override
                public void onAnimationStart(final Animation animation) {
                    // Continuous rendering is needed while the pulse animates; onAnimationEnd
                    // switches back to render-when-dirty.
                    mRenderer.requestRenderContinuesly(TimerCountdown.this);

                    int currentTime;
                    synchronized (TimerCountdown.this) {
                        // mRemaining is a whole-second multiple here, so 3000 shows "3".
                        currentTime = mRemaining / 1000;
                        mCounterText.setText(Integer.toString(currentTime));
                        mCounterText.setVisibility(true);
                        mBackground.setVisibility(true);
                    }

                    DataMap msgMap = new DataMap();
                    msgMap.putInt("timer", currentTime);

                    GoogleServicesClient
                            .getInstance(CameraApp.getInstance())
                            .sendMsg("/camera/timer/update", msgMap.toByteArray());

                    // The double beep plays only in the last two seconds of a countdown that
                    // started at 5 s or more; a 10 s timer beeps once at 10 to 3 and twice at 2
                    // and 1, while a 3 s timer always beeps once.
                    int resId = (mRemaining <= DOUBLE_BEEP_REMAINING
                            && mTotal >= DOUBLE_BEEP_TOTAL) ? R.raw.beep_twice
                            : R.raw.beep_once;
                    if (playTone) {
                        playTone(CameraApp.getInstance(), resId, mStreamType);
                    }
                    // The decrement happens after display so the next repeat shows one less.
                    mRemaining -= 1000;
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    synchronized (TimerCountdown.this) {
                        mCounterText.setVisibility(false);
                        mBackground.setVisibility(false);
                        // Completion goes through mHandler, where mTimerCanceled decides between
                        // the complete and cancel paths.
                        mHandler.sendEmptyMessage(MSG_TIMER_COMPLETE);
                    }
                    mRenderer.requestRenderWhenDirty(TimerCountdown.this);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                    // This mirrors onAnimationStart, but the textures are already visible and
                    // rendering is already continuous.
                    int currentTime;
                    synchronized (TimerCountdown.this) {
                        currentTime = mRemaining / 1000;
                        mCounterText.setText(Integer.toString(currentTime));
                    }

                    DataMap msgMap = new DataMap();
                    msgMap.putInt("timer", currentTime);

                    GoogleServicesClient
                            .getInstance(CameraApp.getInstance())
                            .sendMsg("/camera/timer/update", msgMap.toByteArray());

                    int resId = (mRemaining <= DOUBLE_BEEP_REMAINING
                            && mTotal >= DOUBLE_BEEP_TOTAL) ? R.raw.beep_twice
                            : R.raw.beep_once;
                    if (playTone) {
                        playTone(CameraApp.getInstance(), resId, mStreamType);
                    }
                    mRemaining -= 1000;
                }
        }, PULSE_DURATION, 1.0F, 0.3F, Animation.RepeatMode.RESTART,
                timer / 1000 - 1);

        // Factor 0.4 makes the curve 1 - (1 - t)^0.8, a milder slowdown than the default factor of
        // 1.
        animation.setInterpolator(new DecelerateInterpolator(PULSE_FRACTION));
        animation.startAnimation(new Texture[] {
                mCounterText, mBackground
        }, mOrientation);
        // The animation is tracked under the same id used by stopCounter and the next
        // animateCountdown, so either can cancel it.
        mAnimationTracker.addAnimation(animation, MSG_START_ANIMATION);
    }

    /**
     * Plays a one shot sound (not a ringtone).
     * @param context The application context where the resource Uri is
     * retrieved from.
     * @param resId The resource id of the audio clip to be played.
     * @param streamType The stream is to be used for the media to be
     * played.
     */
    private static void playTone(final Context context, final int resId, final int streamType)
    {
        Uri toneUri = CameraApp.getInstance().getResourceUri(resId);

        // With looping set to false, the clip plays once on the player's own thread.
        sSoundPlayer.play(context, toneUri, false, streamType);
    }

    /**
     * Retrieve the text to speech stream type for this device.
     * @return The stream type this thread should be run in or the
     * default value of AudioManager.STREAM_SYSTEM if the device is not
     * found to contain this unpublished value.
     */
    private static int getTTSStreamType() {
        int streamType = AudioManager.STREAM_SYSTEM;
        try {
            // A static field is read from null; any lookup or access failure leaves STREAM_SYSTEM.
            streamType = AudioManager.class.getField(STREAM_TTS).getInt(null);
        } catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException e) {
            // handled by assigning current type
        }
        return streamType;
    }
}
